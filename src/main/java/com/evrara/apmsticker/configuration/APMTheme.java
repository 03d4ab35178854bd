/*
 * String keys for the badge theme settings: feature switches, badge placement and size, the
 * notification marker, per-kind pictogram styling, and the large screens' fonts, sizes and frames.
 * Each value is the constant's name without the APM_THEME_ prefix. The dialogs pass these values
 * to BadgeThemeStore, through getInt or its static styling helpers. So the string value, not the
 * Java name, decides which stored entry is read, and changing a value points every caller at a
 * different entry.
 */
package com.evrara.apmsticker.configuration;

public class APMTheme {
	
	/**
	 * Feature keys, one per account action, from logout to the about screen; none of them is read
	 * by the dialogs in this document.
	 */
	public static final String APM_THEME_FEATURE_LOGOUT = "FEATURE_LOGOUT";
	public static final String APM_THEME_FEATURE_CONVERT = "FEATURE_CONVERT";
	public static final String APM_THEME_FEATURE_LAST_BURNS = "FEATURE_LAST_BURNS";
	public static final String APM_THEME_FEATURE_LAST_EARNS = "FEATURE_LAST_EARNS";
	public static final String APM_THEME_FEATURE_MORE_GIFT = "FEATURE_MORE_GIFT";
	public static final String APM_THEME_FEATURE_UNSUBSCRIBE = "FEATURE_UNSUBSCRIBE";
	public static final String APM_THEME_FEATURE_EDIT_PASSWORD = "FEATURE_EDIT_PASSWORD";
	public static final String APM_THEME_FEATURE_EDIT_ACCOUNT = "FEATURE_EDIT_ACCOUNT";
	public static final String APM_THEME_FEATURE_ABOUT = "FEATURE_ABOUT";
	
	public static final String APM_THEME_BADGE_AUTO = "BADGE_AUTO";
	public static final String APM_THEME_BADGE_MOVABLE = "BADGE_MOVABLE";

	/**
	 * Geometry keys for the small badge: position, size, alpha, corner radius and stroke width.
	 */
	public static final String APM_THEME_BADGE_POSITION_X = "BADGE_POSITION_X";
	public static final String APM_THEME_BADGE_POSITION_Y = "BADGE_POSITION_Y";
	/**
	 * BALANCE, BALANCE_HEIGHT, BALANCE_FONT and BALANCE_COLOR form the balance text's own subgroup
	 * inside the badge layout keys.
	 */
	public static final String APM_THEME_BADGE_BALANCE = "BADGE_BALANCE";
	public static final String APM_THEME_BADGE_ALPHA = "BADGE_ALPHA";
	public static final String APM_THEME_BADGE_HEIGHT = "BADGE_HEIGHT";
	public static final String APM_THEME_BADGE_WIDTH = "BADGE_WIDTH";
	public static final String APM_THEME_BADGE_BALANCE_HEIGHT = "BADGE_BALANCE_HEIGHT";
	public static final String APM_THEME_BADGE_RADIUS_CORNER = "BADGE_RADIUS_CORNER";
	public static final String APM_THEME_BADGE_WIDTH_STROKE = "BADGE_WIDTH_STROKE";
	public static final String APM_THEME_BADGE_BALANCE_FONT = "BADGE_BALANCE_FONT";
	public static final String APM_THEME_BADGE_BALANCE_COLOR = "BADGE_BALANCE_COLOR";
	
	/**
	 * Notification marker keys: its own X and Y position, background and text colors, and an on
	 * key.
	 */
	public static final String APM_THEME_BADGE_POSITION_NOTIF_X = "BADGE_POSITION_NOTIF_X";
	public static final String APM_THEME_BADGE_POSITION_NOTIF_Y = "BADGE_POSITION_NOTIF_Y";
	public static final String APM_THEME_BADGE_NOTIF_BACKGROUND_COLOR = "BADGE_NOTIF_BACKGROUND_COLOR";
	public static final String APM_THEME_BADGE_NOTIF_TEXT_COLOR = "BADGE_NOTIF_TEXT_COLOR";
	public static final String APM_THEME_BADGE_NOTIF_ON = "BADGE_NOTIF_ON";
	
	/**
	 * Pictogram group for the INIT badge. The WIN, GIFT, MORE, INFOS and ADMIN groups below repeat
	 * the same six suffixes: PICTO, PICTO_COLOR, PICTO_FONT, PICTO_SIZE, BACKGROUND_COLOR and
	 * BORDER_COLOR. A new badge kind can follow that same pattern.
	 */
	public static final String APM_THEME_BADGE_INIT_PICTO = "BADGE_INIT_PICTO";
	public static final String APM_THEME_BADGE_INIT_PICTO_COLOR = "BADGE_INIT_PICTO_COLOR";
	public static final String APM_THEME_BADGE_INIT_PICTO_FONT = "BADGE_INIT_PICTO_FONT";
	public static final String APM_THEME_BADGE_INIT_PICTO_SIZE = "BADGE_INIT_PICTO_SIZE";
	public static final String APM_THEME_BADGE_INIT_BACKGROUND_COLOR = "BADGE_INIT_BACKGROUND_COLOR";
	public static final String APM_THEME_BADGE_INIT_BORDER_COLOR = "BADGE_INIT_BORDER_COLOR";
	
	public static final String APM_THEME_BADGE_WIN_PICTO = "BADGE_WIN_PICTO";
	public static final String APM_THEME_BADGE_WIN_PICTO_COLOR = "BADGE_WIN_PICTO_COLOR";
	public static final String APM_THEME_BADGE_WIN_PICTO_FONT = "BADGE_WIN_PICTO_FONT";
	public static final String APM_THEME_BADGE_WIN_PICTO_SIZE = "BADGE_WIN_PICTO_SIZE";
	public static final String APM_THEME_BADGE_WIN_BACKGROUND_COLOR = "BADGE_WIN_BACKGROUND_COLOR";
	public static final String APM_THEME_BADGE_WIN_BORDER_COLOR = "BADGE_WIN_BORDER_COLOR";
	
	/**
	 * GIFT, like INIT, WIN, INFOS and ADMIN, shares its name with a code in APMConfig; MORE below
	 * has no matching code there.
	 */
	public static final String APM_THEME_BADGE_GIFT_PICTO = "BADGE_GIFT_PICTO";
	public static final String APM_THEME_BADGE_GIFT_PICTO_COLOR = "BADGE_GIFT_PICTO_COLOR";
	public static final String APM_THEME_BADGE_GIFT_PICTO_FONT = "BADGE_GIFT_PICTO_FONT";
	public static final String APM_THEME_BADGE_GIFT_PICTO_SIZE = "BADGE_GIFT_PICTO_SIZE";
	public static final String APM_THEME_BADGE_GIFT_BACKGROUND_COLOR = "BADGE_GIFT_BACKGROUND_COLOR";
	public static final String APM_THEME_BADGE_GIFT_BORDER_COLOR = "BADGE_GIFT_BORDER_COLOR";
	
	public static final String APM_THEME_BADGE_MORE_PICTO = "BADGE_MORE_PICTO";
	public static final String APM_THEME_BADGE_MORE_PICTO_COLOR = "BADGE_MORE_PICTO_COLOR";
	public static final String APM_THEME_BADGE_MORE_PICTO_FONT = "BADGE_MORE_PICTO_FONT";
	public static final String APM_THEME_BADGE_MORE_PICTO_SIZE = "BADGE_MORE_PICTO_SIZE";
	public static final String APM_THEME_BADGE_MORE_BACKGROUND_COLOR = "BADGE_MORE_BACKGROUND_COLOR";
	public static final String APM_THEME_BADGE_MORE_BORDER_COLOR = "BADGE_MORE_BORDER_COLOR";
	
	public static final String APM_THEME_BADGE_INFOS_PICTO = "BADGE_INFOS_PICTO";
	public static final String APM_THEME_BADGE_INFOS_PICTO_COLOR = "BADGE_INFOS_PICTO_COLOR";
	public static final String APM_THEME_BADGE_INFOS_PICTO_FONT = "BADGE_INFOS_PICTO_FONT";
	public static final String APM_THEME_BADGE_INFOS_PICTO_SIZE = "BADGE_INFOS_PICTO_SIZE";
	public static final String APM_THEME_BADGE_INFOS_BACKGROUND_COLOR = "BADGE_INFOS_BACKGROUND_COLOR";
	public static final String APM_THEME_BADGE_INFOS_BORDER_COLOR = "BADGE_INFOS_BORDER_COLOR";
	
	public static final String APM_THEME_BADGE_ADMIN_PICTO = "BADGE_ADMIN_PICTO";
	public static final String APM_THEME_BADGE_ADMIN_PICTO_COLOR = "BADGE_ADMIN_PICTO_COLOR";
	public static final String APM_THEME_BADGE_ADMIN_PICTO_FONT = "BADGE_ADMIN_PICTO_FONT";
	public static final String APM_THEME_BADGE_ADMIN_PICTO_SIZE = "BADGE_ADMIN_PICTO_SIZE";
	public static final String APM_THEME_BADGE_ADMIN_BACKGROUND_COLOR = "BADGE_ADMIN_BACKGROUND_COLOR";
	public static final String APM_THEME_BADGE_ADMIN_BORDER_COLOR = "BADGE_ADMIN_BORDER_COLOR";
	
	/**
	 * Text keys for the large screens. ListDialog and MessageDialog pass DEFAULT_TEXT_COLOR,
	 * TEXT_SIZE_HEADER and FONT_HEADER together to applyTextStyle as the color, size and font of a
	 * title.
	 */
	public static final String APM_THEME_BADGE_BIG_FORM_TEXT_COLOR = "BADGE_BIG_FORM_TEXT_COLOR";
	public static final String APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR = "BADGE_BIG_DEFAULT_TEXT_COLOR";
	public static final String APM_THEME_BADGE_BIG_LOGO = "BADGE_BIG_LOGO";
	public static final String APM_THEME_BADGE_BIG_FONT = "BADGE_BIG_FONT";
	public static final String APM_THEME_BADGE_BIG_FONT_BOLD = "BADGE_BIG_FONT_BOLD";
	public static final String APM_THEME_BADGE_BIG_FONT_BUTTON = "BADGE_BIG_FONT_BUTTON";
	public static final String APM_THEME_BADGE_BIG_FONT_HEADER = "BADGE_BIG_FONT_HEADER";
	/**
	 * Five size levels, from SMALL up to HEADER; the dialogs name HEADER directly for titles.
	 */
	public static final String APM_THEME_BADGE_BIG_TEXT_SIZE_SMALL = "BADGE_BIG_TEXT_SIZE_SMALL";
	public static final String APM_THEME_BADGE_BIG_TEXT_SIZE_BUTTON = "BADGE_BIG_TEXT_SIZE_BUTTON";
	public static final String APM_THEME_BADGE_BIG_TEXT_SIZE_MEDIUM = "BADGE_BIG_TEXT_SIZE_MEDIUM";
	public static final String APM_THEME_BADGE_BIG_TEXT_SIZE_HIGH = "BADGE_BIG_TEXT_SIZE_HIGH";
	public static final String APM_THEME_BADGE_BIG_TEXT_SIZE_HEADER = "BADGE_BIG_TEXT_SIZE_HEADER";
	
	/**
	 * Backgrounds and frame settings for the large badge screens. BaseDialog reads
	 * POPUP_BACKGROUND, WIDTH_STROKE, BORDER_COLOR and RADIUS_CORNER with getInt, so these must
	 * hold int values.
	 */
	public static final String APM_THEME_BADGE_BIG_POPUP_BACKGROUND = "BADGE_BIG_POPUP_BACKGROUND";
	public static final String APM_THEME_BADGE_BIG_WIN_BACKGROUND = "BADGE_BIG_WIN_BACKGROUND";
	public static final String APM_THEME_BADGE_BIG_TITLE_BACKGROUND = "BADGE_BIG_TITLE_BACKGROUND";
	public static final String APM_THEME_BADGE_BIG_MORE_BACKGROUND = "BADGE_BIG_MORE_BACKGROUND";
	public static final String APM_THEME_BADGE_BIG_BUTTON_BACKGROUND = "BADGE_BIG_BUTTON_BACKGROUND";
	public static final String APM_THEME_BADGE_BIG_WIDTH_STROKE = "BADGE_BIG_WIDTH_STROKE";
	public static final String APM_THEME_BADGE_BIG_RADIUS_CORNER = "BADGE_BIG_RADIUS_CORNER";
	/**
	 * BIG_BORDER_COLOR is read twice: BaseDialog draws the popup frame with it, and ListDialog
	 * paints the line under the title with it, so both change together.
	 */
	public static final String APM_THEME_BADGE_BIG_BORDER_COLOR = "BADGE_BIG_BORDER_COLOR";
	/**
	 * Button frame keys, distinct from BIG_RADIUS_CORNER and BIG_WIDTH_STROKE above, so popup
	 * frames and button frames are themed with separate values.
	 */
	public static final String APM_THEME_BADGE_BIG_BUTTON_RADIUS_CORNER = "BADGE_BIG_BUTTON_RADIUS_CORNER";
	public static final String APM_THEME_BADGE_BIG_BUTTON_WIDTH_STROKE = "BADGE_BIG_BUTTON_WIDTH_STROKE";
	
}

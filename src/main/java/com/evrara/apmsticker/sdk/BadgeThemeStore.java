/*
 * Keeps the badge's look and behaviour settings in one string-keyed map and applies them to
 * Android views. The constructor fills the map with defaults taken from app resources and display
 * density. set(json) and set(key, value) then lay caller values over those defaults: strings
 * starting with "#" become color ints, and on the JSON path integer font entries become loaded
 * typefaces. The typed getters convert the stored boxed values when they are read. The static
 * style helpers each read the shared store from StickerManager and push its colors, pixel text
 * sizes and typefaces onto TextViews, lists and scroll bars, so views reflect whatever the store
 * holds at call time.
 */
package com.evrara.apmsticker.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.views.apm.APMBadge;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements APMBadgeManager on top of the settings map. The two listener fields are only stored
 * and returned by this class; nothing here invokes them.
 */
public class BadgeThemeStore implements APMBadgeManager {
    public APMOnBadgeClickListener onBadgeClickListener;
    public APMOnBadgeBigListener onBadgeBigListener;

    /**
     * Raw map with mixed value types: Integer for colors, pixel sizes and positions, Float for
     * glyph scales and animation factors, Double for BADGE_ALPHA, Boolean for feature flags,
     * Typeface for fonts and String for glyphs and the logo. The typed getters depend on these
     * types.
     */
    public HashMap settings = new HashMap();

    /**
     * The context is used only to resolve colors, dimensions, density and raw fonts while the
     * defaults are built; it is not stored.
     */
    public BadgeThemeStore(Context applicationContext)
    {
        // Each raw font is loaded once here and the same Typeface object is shared by several keys
        // below.
        Typeface typefaceAmericanTypeWriter = ApmUtils.getTypeface(applicationContext, R.raw.apm_american_typewriter);
        Typeface typefaceAppsmiles = ApmUtils.getTypeface(applicationContext, R.raw.apm_appsmiles);

        // INIT
        settings.put("BADGE_INIT_BACKGROUND_COLOR", applicationContext.getResources().getColor(R.color.apmColorViolet));
        // getColor returns a packed ARGB int, so every color entry starts out as an Integer that
        // getInt returns unchanged.
        settings.put("BADGE_INIT_BORDER_COLOR", applicationContext.getResources().getColor(android.R.color.white));
        settings.put("BADGE_INIT_PICTO_COLOR", applicationContext.getResources().getColor(android.R.color.white));
        settings.put("BADGE_INIT_PICTO", "\ue900");
        settings.put("BADGE_INIT_PICTO_FONT", typefaceAppsmiles);
        // Glyph sizes are Float fractions, so they must be read with getDouble: getInt would
        // truncate 0.60f to 0.
        settings.put("BADGE_INIT_PICTO_SIZE", 0.60f);

        // WIN
        settings.put("BADGE_WIN_BACKGROUND_COLOR", applicationContext.getResources().getColor(R.color.apmColorCyan));
        settings.put("BADGE_WIN_BORDER_COLOR", applicationContext.getResources().getColor(android.R.color.white));
        settings.put("BADGE_WIN_PICTO_COLOR", applicationContext.getResources().getColor(android.R.color.white));
        settings.put("BADGE_WIN_PICTO", "");
        settings.put("BADGE_WIN_PICTO_FONT", typefaceAmericanTypeWriter);
        settings.put("BADGE_WIN_PICTO_SIZE", 0.35f);

        // MORE
        settings.put("BADGE_MORE_BACKGROUND_COLOR", applicationContext.getResources().getColor(R.color.apmColorBlue));
        settings.put("BADGE_MORE_BORDER_COLOR", applicationContext.getResources().getColor(android.R.color.white));
        settings.put("BADGE_MORE_PICTO_COLOR", applicationContext.getResources().getColor(android.R.color.white));
        settings.put("BADGE_MORE_PICTO", "\ue601");
        settings.put("BADGE_MORE_PICTO_FONT", typefaceAppsmiles);
        settings.put("BADGE_MORE_PICTO_SIZE", 0.60f);

        // GIFT
        settings.put("BADGE_GIFT_BACKGROUND_COLOR", applicationContext.getResources().getColor(R.color.apmColorViolet));
        settings.put("BADGE_GIFT_BORDER_COLOR", applicationContext.getResources().getColor(android.R.color.white));
        settings.put("BADGE_GIFT_PICTO_COLOR", applicationContext.getResources().getColor(android.R.color.white));
        settings.put("BADGE_GIFT_PICTO", "\ue602");
        settings.put("BADGE_GIFT_PICTO_FONT", typefaceAppsmiles);
        settings.put("BADGE_GIFT_PICTO_SIZE", 0.60f);

        // INFOS
        settings.put("BADGE_INFOS_BACKGROUND_COLOR", applicationContext.getResources().getColor(R.color.apmColorViolet));
        settings.put("BADGE_INFOS_BORDER_COLOR", applicationContext.getResources().getColor(android.R.color.white));
        settings.put("BADGE_INFOS_PICTO_COLOR", applicationContext.getResources().getColor(android.R.color.white));
        settings.put("BADGE_INFOS_PICTO", "\ue618");
        settings.put("BADGE_INFOS_PICTO_FONT", typefaceAppsmiles);
        settings.put("BADGE_INFOS_PICTO_SIZE", 0.60f);

        // ADMIN
        settings.put("BADGE_ADMIN_BACKGROUND_COLOR", applicationContext.getResources().getColor(R.color.apmColorGrey));
        settings.put("BADGE_ADMIN_BORDER_COLOR", applicationContext.getResources().getColor(android.R.color.white));
        settings.put("BADGE_ADMIN_PICTO_COLOR", applicationContext.getResources().getColor(android.R.color.white));
        settings.put("BADGE_ADMIN_PICTO", "\ue612");
        settings.put("BADGE_ADMIN_PICTO_FONT", typefaceAppsmiles);
        settings.put("BADGE_ADMIN_PICTO_SIZE", 0.60f);

        // BIG
        settings.put("BADGE_BIG_TITLE_BACKGROUND", applicationContext.getResources().getColor(R.color.apmColorViolet));
        settings.put("BADGE_BIG_BORDER_COLOR", applicationContext.getResources().getColor(R.color.apmColorViolet));
        settings.put("BADGE_BIG_BUTTON_BACKGROUND", applicationContext.getResources().getColor(R.color.apmColorViolet));
        settings.put("BADGE_BIG_FORM_TEXT_COLOR", applicationContext.getResources().getColor(R.color.apmColorViolet));
        settings.put("BADGE_BIG_POPUP_BACKGROUND", applicationContext.getResources().getColor(android.R.color.white));
        settings.put("BADGE_BIG_DEFAULT_TEXT_COLOR", applicationContext.getResources().getColor(R.color.apmColorGrey));
        settings.put("BADGE_BIG_WIN_BACKGROUND", applicationContext.getResources().getColor(R.color.apmColorCyanFade));
        settings.put("BADGE_BIG_MORE_BACKGROUND", applicationContext.getResources().getColor(R.color.apmColorBlue));
        // The logo value is a String that does not start with "#", so putParsedColor leaves it as
        // a String when set(json) runs.
        settings.put("BADGE_BIG_LOGO", "-1");

        // GENERAL
        settings.put("BADGE_ALPHA", 0.60);
        settings.put("BADGE_BIG_FONT", Typeface.DEFAULT);
        settings.put("BADGE_BIG_FONT_BOLD", Typeface.DEFAULT_BOLD);
        settings.put("BADGE_BIG_FONT_HEADER", typefaceAmericanTypeWriter);
        settings.put("BADGE_BIG_FONT_BUTTON", typefaceAmericanTypeWriter);
        // These are pixel values taken from dimension resources, which is why applyTextStyle sets
        // text size in COMPLEX_UNIT_PX with no second scaling.
        settings.put("BADGE_BIG_TEXT_SIZE_SMALL", applicationContext.getResources().getDimensionPixelSize(R.dimen.SP12));
        settings.put("BADGE_BIG_TEXT_SIZE_MEDIUM", applicationContext.getResources().getDimensionPixelSize(R.dimen.SP16));
        settings.put("BADGE_BIG_TEXT_SIZE_HIGH", applicationContext.getResources().getDimensionPixelSize(R.dimen.SP18));
        settings.put("BADGE_BIG_TEXT_SIZE_HEADER", applicationContext.getResources().getDimensionPixelSize(R.dimen.SP20));
        settings.put("BADGE_BIG_TEXT_SIZE_BUTTON", applicationContext.getResources().getDimensionPixelSize(R.dimen.SP20));
        settings.put("BADGE_WIDTH_STROKE", applicationContext.getResources().getDimensionPixelSize(R.dimen.DIP2));
        settings.put("BADGE_BIG_WIDTH_STROKE", applicationContext.getResources().getDimensionPixelSize(R.dimen.DIP2));
        // A plain int literal, so the button border width is 0 px on every density.
        settings.put("BADGE_BIG_BUTTON_WIDTH_STROKE", 0);
        settings.put("BADGE_RADIUS_CORNER", applicationContext.getResources().getDimensionPixelSize(R.dimen.DIP10));
        settings.put("BADGE_BIG_RADIUS_CORNER", applicationContext.getResources().getDimensionPixelSize(R.dimen.DIP10));
        settings.put("BADGE_BIG_BUTTON_RADIUS_CORNER", applicationContext.getResources().getDimensionPixelSize(R.dimen.DIP10));
        settings.put("FEATURE_CONVERT", true);
        settings.put("FEATURE_LAST_EARNS", true);
        settings.put("FEATURE_LAST_BURNS", true);
        settings.put("FEATURE_EDIT_ACCOUNT", true);
        settings.put("FEATURE_EDIT_PASSWORD", true);
        settings.put("FEATURE_ABOUT", true);
        settings.put("FEATURE_LOGOUT", true);
        settings.put("FEATURE_MORE_GIFT", false);
        settings.put("FEATURE_UNSUBSCRIBE", false);
        settings.put("BADGE_POSITION_X", 50);
        settings.put("BADGE_POSITION_Y", 50);
        settings.put("BADGE_MOVABLE", true);
        settings.put("BADGE_AUTO", true);
        settings.put("BADGE_NOTIF_ON", true);
        // The notification offset is 32 dp converted to pixels and truncated by the cast. At
        // density 1.5 that gives 48 and -48; at density 3.0 it gives 96 and -96.
        settings.put("BADGE_POSITION_NOTIF_X", (int) (32F * applicationContext.getResources().getDisplayMetrics().density));
        settings.put("BADGE_POSITION_NOTIF_Y", (int) (-32F * applicationContext.getResources().getDisplayMetrics().density));
        settings.put("BADGE_NOTIF_BACKGROUND_COLOR", applicationContext.getResources().getColor(R.color.apmColorRed));
        settings.put("BADGE_NOTIF_TEXT_COLOR", applicationContext.getResources().getColor(android.R.color.white));
        // A 64 dp square. At density 2.0 the width and height are each 128 px.
        settings.put("BADGE_WIDTH", (int) (64F * applicationContext.getResources().getDisplayMetrics().density));
        settings.put("BADGE_HEIGHT", (int) (64F * applicationContext.getResources().getDisplayMetrics().density));
        settings.put("BADGE_BALANCE", false);
        settings.put("BADGE_BALANCE_COLOR", applicationContext.getResources().getColor(android.R.color.white));
        settings.put("BADGE_BALANCE_FONT", Typeface.DEFAULT);
        settings.put("BADGE_BALANCE_HEIGHT", (int) (12F * applicationContext.getResources().getDisplayMetrics().density));

        // Anims
        settings.put("BADGE_BIG_HOME_MESSAGE_DELAY_PLUS", 0.1f);
        settings.put("BADGE_MIN_SIZE_PLUS", 0.48f);
        settings.put("BADGE_MAX_SIZE_PLUS", 0.95f);
    }

    public static void styleBadgeView(Context context, View root) {
        // The context is passed on to ApmUtils for scroll bar styling; the colors come from the
        // shared store, not from this call.
        BadgeThemeStore self = StickerManager.sharedInstanceBadgeManagerPrivate();
        ApmUtils.styleScrollBars(context, root, self.getInt("BADGE_BIG_BORDER_COLOR"), self.getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
    }


    public static void styleListView(Context context, AbsListView list, boolean dividers) {
        BadgeThemeStore self = StickerManager.sharedInstanceBadgeManagerPrivate();
        // The first color is the border color passed through ApmUtils.withAlpha, and the last two
        // arguments are a one-dip divider height and the caller's divider switch.
        ApmUtils.styleListView(
                context,
                list,
                ApmUtils.withAlpha(self.getInt("BADGE_BIG_BORDER_COLOR"), 79),
                self.getInt("BADGE_BIG_BORDER_COLOR"),
                self.getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"),
                context.getResources().getDimensionPixelOffset(R.dimen.DIP1),
                dividers);
    }

    public static void styleInputText(Context context, TextView view) {
        BadgeThemeStore self = StickerManager.sharedInstanceBadgeManagerPrivate();
        // Input text uses the form color and the high size, and is then framed by a one-dip
        // rounded border filled with the popup background.
        applyTextStyle(view,
                "BADGE_BIG_FORM_TEXT_COLOR",
                "BADGE_BIG_TEXT_SIZE_HIGH",
                "BADGE_BIG_FONT");
        // The hint color is set after applyTextStyle so that the hint uses the default text color
        // rather than the form color.
        view.setHintTextColor(self.getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
        ApmUtils.setUniformRoundedBackground(view,
                context.getResources().getDimensionPixelSize(R.dimen.DIP1),
                self.getInt("BADGE_BIG_BORDER_COLOR"),
                self.getInt("BADGE_BIG_BUTTON_RADIUS_CORNER"),
                self.getInt("BADGE_BIG_POPUP_BACKGROUND"));
    }

    public static void styleTitleText(TextView view) {
        BadgeThemeStore self = StickerManager.sharedInstanceBadgeManagerPrivate();
        // Title text takes the popup background color while the view's background takes the title
        // color, so the two colors swap roles in the header.
        applyTextStyle(view,
                "BADGE_BIG_POPUP_BACKGROUND",
                "BADGE_BIG_TEXT_SIZE_HEADER",
                "BADGE_BIG_FONT_HEADER");
        view.setBackgroundColor(self.getInt("BADGE_BIG_TITLE_BACKGROUND"));
    }

    public static void styleTextPair(TextView leftView, TextView centerView, TextView rightView) {
        BadgeThemeStore self = StickerManager.sharedInstanceBadgeManagerPrivate();
        // The side views may be null and are then skipped. The center view is not checked, because
        // applyTextStyle calls it directly.
        if (leftView != null) {
            leftView.setTextColor(self.getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
        }
        applyTextStyle(centerView,
                "BADGE_BIG_DEFAULT_TEXT_COLOR",
                "BADGE_BIG_TEXT_SIZE_HIGH",
                "BADGE_BIG_FONT_BUTTON");
        if (rightView != null) {
            rightView.setTextColor(self.getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
        }
    }

    /**
     * Shared helper that the other text stylers call. It reads color and size with getInt and the
     * font with getTypeface, so each key must hold a matching type, and a null view throws
     * NullPointerException on its first call.
     */
    public static void applyTextStyle(TextView view, String colorKey, String sizeKey, String fontKey) {
        BadgeThemeStore self = StickerManager.sharedInstanceBadgeManagerPrivate();
        view.setTextColor(self.getInt(colorKey));
        view.setTypeface(self.getTypeface(fontKey));
        // The size value is already in pixels; passing COMPLEX_UNIT_PX stops the TextView from
        // scaling it a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.getInt(sizeKey));
    }

    /**
     * The small, medium and high stylers differ only in the size key they pass; color and font are
     * the same for all three.
     */
    public static void styleSmallText(TextView view) {
        applyTextStyle(view,
                "BADGE_BIG_DEFAULT_TEXT_COLOR",
                "BADGE_BIG_TEXT_SIZE_SMALL",
                "BADGE_BIG_FONT");
    }

    public static void styleMediumText(TextView view) {
        applyTextStyle(view,
                "BADGE_BIG_DEFAULT_TEXT_COLOR",
                "BADGE_BIG_TEXT_SIZE_MEDIUM",
                "BADGE_BIG_FONT");
    }

    public static void styleHighText(TextView view) {
        applyTextStyle(view,
                "BADGE_BIG_DEFAULT_TEXT_COLOR",
                "BADGE_BIG_TEXT_SIZE_HIGH",
                "BADGE_BIG_FONT");
    }

    /**
     * The stroke width comes from BADGE_BIG_BUTTON_WIDTH_STROKE, which defaults to 0, so a default
     * button shows only its rounded fill in the button background color.
     */
    public static void styleButtonText(TextView view) {
        BadgeThemeStore self = StickerManager.sharedInstanceBadgeManagerPrivate();
        applyTextStyle(view,
                "BADGE_BIG_POPUP_BACKGROUND",
                "BADGE_BIG_TEXT_SIZE_BUTTON",
                "BADGE_BIG_FONT_BUTTON");
        ApmUtils.setUniformRoundedBackground(view,
                self.getInt("BADGE_BIG_BUTTON_WIDTH_STROKE"),
                self.getInt("BADGE_BIG_POPUP_BACKGROUND"),
                self.getInt("BADGE_BIG_BUTTON_RADIUS_CORNER"),
                self.getInt("BADGE_BIG_BUTTON_BACKGROUND"));
    }

    /**
     * Unlike styleButtonText, this applies a flat, unrounded background color and uses the high
     * text size with the regular font.
     */
    public static void styleButtonBackground(TextView view) {
        BadgeThemeStore self = StickerManager.sharedInstanceBadgeManagerPrivate();
        applyTextStyle(view,
                "BADGE_BIG_POPUP_BACKGROUND",
                "BADGE_BIG_TEXT_SIZE_HIGH",
                "BADGE_BIG_FONT");
        view.setBackgroundColor(self.getInt("BADGE_BIG_BUTTON_BACKGROUND"));
    }

    /**
     * Only color and size are set, so the view's current typeface is kept.
     */
    public static void styleDefaultText(TextView view) {
        BadgeThemeStore self = StickerManager.sharedInstanceBadgeManagerPrivate();
        view.setTextColor(self.getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.getInt("BADGE_BIG_TEXT_SIZE_HIGH"));
    }

    /**
     * Runs over every entry, including defaults and earlier values, so values already converted to
     * ints are skipped. put on a key that already exists replaces the value without changing the
     * map's structure, so the iteration keeps going.
     */
    private void parseColorValues(HashMap settings)
    {
        for (Map.Entry<String,Object> entry : ((Set<Map.Entry<String,Object>>) settings.entrySet())) {
            putParsedColor(settings, entry.getKey(), entry.getValue());
        }
    }

    // Replaces a raw font resource id with the loaded typeface
    private void resolveTypeface(HashMap settings, String key)
    {
        // Reads from the field but writes to the parameter; set(json) passes the field itself, so
        // both refer to the same map. Values that are not Integers, such as Typefaces already
        // loaded, are left alone.
        if (this.settings.get(key) instanceof Integer) {
            int fontResourceId=(Integer) this.settings.get(key);
            settings.put(key, ApmUtils.getTypeface(StickerManager.instance.getContext(), fontResourceId));
        }
    }

    private void putParsedColor(HashMap settings, String key, Object value)
    {
        if (value instanceof String) {
            String colorHexa=(String) value;
            // The empty check comes first so that substring(0,1) cannot fail on a zero-length
            // string.
            if (!colorHexa.equals("")) {
                String firstChar=colorHexa.substring(0,1);
                if (firstChar.equals("#")) {
                    // Color.parseColor turns, for example, "#FF0000" into 0xFFFF0000. For a "#"
                    // string it cannot parse it throws IllegalArgumentException, which is not a
                    // JSONException and so is not caught by set(json).
                    settings.put(key, Color.parseColor(colorHexa));
                }
            }
        }
    }

    @Override
    public Object get(String key) {
        return settings.get(key);
    }

    @Override
    public boolean getBool(String key) {
        // Unboxing means a missing key throws NullPointerException, and a value that is not a
        // Boolean throws ClassCastException.
        return (Boolean) settings.get(key);
    }

    @Override
    public double getDouble(String key) {
        // Float and Integer values are widened, so 0.60f comes back as the float's exact double
        // value, slightly above 0.6. Any other type falls through to the final cast, where a Long
        // throws ClassCastException and a missing key throws NullPointerException.
        if (settings.get(key) instanceof Double)
            return (Double) settings.get(key);
        else if (settings.get(key) instanceof Float)
            return (Float) settings.get(key);
        else if (settings.get(key) instanceof Integer)
            return (Integer) settings.get(key);
        return (Double) settings.get(key);
    }

    @Override
    public int getInt(String key) {
        // Float and Double values are truncated toward zero: 0.60 becomes 0 and 2.9 becomes 2.
        // Other types and missing keys fail at the final cast, as in getDouble.
        if (settings.get(key) instanceof Integer)
            return (Integer) settings.get(key);
        else if (settings.get(key) instanceof Float)
            return ((Float) settings.get(key)).intValue();
        else if (settings.get(key) instanceof Double)
            return ((Double) settings.get(key)).intValue();
        return (Integer) settings.get(key);
    }

    @Override
    public APMOnBadgeBigListener getOnBadgeBigListener() {
        return this.onBadgeBigListener;
    }

    @Override
    public APMOnBadgeClickListener getOnBadgeClickListener() {
        return this.onBadgeClickListener;
    }

    @Override
    public Typeface getTypeface(String key) {
        // Only set(json), setTypeface and setTypefaceFromRawResource store Typefaces. A font key
        // given an Integer through set(key, value) stays an Integer, and this cast then throws
        // ClassCastException.
        return (Typeface) settings.get(key);
    }

    @Override
    public boolean isBadgeBigOpened() {
        // The big badge counts as open exactly when the shared manager's dialog reference is
        // non-null.
        return StickerManager.sharedInstancePrivate().m_dialog !=null;
    }

    @Override
    public void moveBadge(int posX, int posY, boolean animated, long animationDuration, APMAnimationListener listener) {
        // Does nothing when no badge is currently present, so a call before the badge exists is
        // ignored.
        APMBadge badge = StickerManager.sharedInstancePrivate().getBadge();
        if (badge!=null) {
            badge.moveBadge(posX, posY, animated, animationDuration, listener);
        }
    }

    @Override
    public void refresh(Context context)
    {
        // The theme is redrawn only when StickerManager reports a sufficient API level; otherwise
        // the call does nothing.
        if (StickerManager.isVersionApiEnough()) {
            StickerManager.sharedInstancePrivate(context).refreshBadgeTheme();
        }
    }

    @Override
    public void set(String json) {
        try {
            // The whole JSON is parsed before anything is merged, so a JSONException here leaves
            // the map unchanged. Keys present in the JSON replace existing values and absent keys
            // keep theirs.
            HashMap settings = ApmUtils.jsonToMap(new JSONObject(json));
            this.settings.putAll(settings);

            // Color parsing must run before typeface resolution, because it turns "#" strings into
            // Integers and resolveTypeface treats any Integer under a font key as a raw resource
            // id.
            parseColorValues(this.settings);

            // Only these eleven font keys are resolved. An Integer under any other key stays an
            // Integer.
            resolveTypeface(this.settings, "BADGE_INIT_PICTO_FONT");
            resolveTypeface(this.settings, "BADGE_WIN_PICTO_FONT"    );
            resolveTypeface(this.settings, "BADGE_GIFT_PICTO_FONT"   );
            resolveTypeface(this.settings, "BADGE_MORE_PICTO_FONT"   );
            resolveTypeface(this.settings, "BADGE_INFOS_PICTO_FONT"  );
            resolveTypeface(this.settings, "BADGE_ADMIN_PICTO_FONT"  );
            resolveTypeface(this.settings, "BADGE_BIG_FONT"          );
            resolveTypeface(this.settings, "BADGE_BIG_FONT_BOLD"     );
            resolveTypeface(this.settings, "BADGE_BIG_FONT_BUTTON"   );
            resolveTypeface(this.settings, "BADGE_BIG_FONT_HEADER"   );
            resolveTypeface(this.settings, "BADGE_BALANCE_FONT"      );
        } catch (JSONException e) {
            // The exception is only printed, so the caller gets no sign that the update was
            // dropped.
            e.printStackTrace();
        }
    }

    @Override
    public void set(String key, Object value) {
        // The raw value is stored first; a "#" string is then overwritten with its parsed color
        // int. Fonts are not resolved on this path.
        settings.put(key, value);
        putParsedColor(settings, key, value);
    }

    @Override
    public void setOnBadgeBigListener(APMOnBadgeBigListener onBadgeBigListener) {
        this.onBadgeBigListener = onBadgeBigListener;
    }

    @Override
    public void setOnBadgeClickListener(APMOnBadgeClickListener onBadgeClickListener) {
        this.onBadgeClickListener = onBadgeClickListener;
    }

    @Override
    public void setTypeface(String key, Typeface typeface) {
        // The typeface is stored as given, with no conversion.
        settings.put(key, typeface);
    }

    @Override
    public void setTypefaceFromRawResource(String key, int rawResourceId) {
        // The font is loaded at once using the context held by StickerManager.instance, so that
        // manager must already have a context when this is called.
        settings.put(key, ApmUtils.getTypeface(StickerManager.instance.getContext(), rawResourceId));
    }
}

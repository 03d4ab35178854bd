/*
 * Integer codes 1 through 6 naming badge kinds: init, win, other win, infos, gift and admin; the
 * class holds constants only.
 */
package com.evrara.apmsticker.configuration;

public class APMConfig {
	
	public static final int APM_BADGE_INIT 			= 1;
	public static final int APM_BADGE_WIN 			= 2;
	public static final int APM_BADGE_OTHER_WIN 	= 3;
	public static final int APM_BADGE_INFOS			= 4;
	public static final int APM_BADGE_GIFT 			= 5;
	public static final int APM_BADGE_ADMIN         = 6;

}

/*
 * Gathers the SDK's shared constants in one place: version strings, base addresses of the public
 * site and of the sandbox and production APIs, error codes, page and gift type codes, the default
 * date pattern, and device status and partner level codes. The class holds no state or behavior
 * beyond these values.
 */
package com.evrara.apmservices.configuration;

public class APMServicesConfig
{
    public final static String APM_API_VERSION = "2.0";
    public final static String APM_SERVICES_VERSION_NAME = "1.2.7";
    public final static String APM_SERVICES_VERSION_CODE = "129";

    public final static String APM_URL_SITE_APPSMILES = "http://www.loyalty-sdk.example";
    public final static String APM_URL_API_SANDBOX = "https://api-sandbox.loyalty-sdk.example/";
    public final static String APM_URL_API_PROD = "https://api.loyalty-sdk.example/";

    public final static int APM_EXCEPTION_NO_ERROR = 0;
    public final static int APM_EXCEPTION_ERROR_SERVER = 1;
    public final static int APM_EXCEPTION_INVALID_TOKEN = 2;
    public final static int APM_EXCEPTION_MODE_TEST = 5;

    public final static int APM_K_USER_GENDER_MME = 1;
    public final static int APM_K_USER_GENDER_M = 2;

    public final static int APM_EXCEPTION_NO_NETWORK = -100;
    public final static int APM_EXCEPTION_UNKNOWN_ERROR = -101;
    public final static int APM_EXCEPTION_SERVICE_LOADING = -102;
    public final static int APM_EXCEPTION_SERVICE_NOT_ACTIVE = -103;
    public final static int APM_EXCEPTION_CONFIG = -105;
    public final static int APM_EXCEPTION_ACCOUNT_NOT_CONNECTED = -106;

    public final static int APM_SHOW_PAGE_CNIL = 1;
    public final static int APM_SHOW_PAGE_CGU = 2;
    public final static int APM_SHOW_PAGE_MENTIONS = 3;
    public final static int APM_SHOW_PAGE_HELPER = 4;
    public final static int APM_SHOW_PAGE_TUTO = 5;
    public final static int APM_SHOW_PAGE_INTERSTITIAL = 6;

    /**
     * APMBurn.use acts only on APM_GIFT_TYPE_URL, where it opens the burn's code as a URI. It does
     * nothing for the other gift types.
     */
    public static final int APM_GIFT_TYPE_TEXT = 1;
    public static final int APM_GIFT_TYPE_BARCODE = 2;
    public static final int APM_GIFT_TYPE_OBJECT = 3;
    public static final int APM_GIFT_TYPE_URL = 4;
    public static final int APM_GIFT_TYPE_EMAIL = 5;

    /**
     * APMBurn and APMEarn pass this pattern to ApmUtils both to parse incoming date strings and to
     * format dates back for display.
     */
    public static final String APM_DEFAULT_DATE_FORMAT = "dd/MM/yyyy";

    public static final String APM_CLASS_ID_GLOBAL = "global";

    public static final int APM_DEVICE_STATUS_OK = 0;
    public static final int APM_DEVICE_STATUS_ANONYMOUS = 1;
    public static final int APM_DEVICE_STATUS_OPTIN_OFF = 2;
    /**
     * APMDevice starts with APM_DEVICE_STATUS_NOT_SET and falls back to it when deviceStatus
     * cannot be read from JSON.
     */
    public static final int APM_DEVICE_STATUS_NOT_SET = -1;

    public static final int APM_PARTNER_LEVEL_INITIAL = 1;
    public static final int APM_PARTNER_LEVEL_STANDARD = 2;
    public static final int APM_PARTNER_LEVEL_PREMIUM = 3;
}

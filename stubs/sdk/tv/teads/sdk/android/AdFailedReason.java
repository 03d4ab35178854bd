package tv.teads.sdk.android;

/**
 * Stand-in for the Teads SDK's AdFailedReason (ad service, not served here): why an in-read ad
 * did not load.
 */
public class AdFailedReason {
    public static final int NO_FILL = 1;

    private final int code;
    private final String message;

    public AdFailedReason(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() {
        return code + " " + message;
    }
}

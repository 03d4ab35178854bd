package tv.teads.sdk.android;

/**
 * Stand-in for the Teads SDK's AdSettings (ad service, not served here): the settings of one
 * in-read request, here the page URL.
 */
public class AdSettings {
    private final String pageUrl;

    private AdSettings(Builder builder) {
        pageUrl = builder.pageUrl;
    }

    @Override
    public String toString() {
        return "AdSettings{pageUrl=" + pageUrl + "}";
    }

    public static class Builder {
        private String pageUrl;

        public Builder pageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
            return this;
        }

        public AdSettings build() {
            return new AdSettings(this);
        }
    }
}

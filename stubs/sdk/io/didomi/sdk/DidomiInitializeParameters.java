/*
 * apiKey and remoteConfigurationUrl go unused, so nothing is fetched remotely, unlike the Didomi
 * SDK.
 */
package io.didomi.sdk;

/**
 * Stand-in for Didomi's DidomiInitializeParameters (consent service, not served here). Of these,
 * the stand-in reads only localConfigurationPath (an asset; "didomi_config.json" when null).
 */
public class DidomiInitializeParameters {
    public final String apiKey;
    public final String localConfigurationPath;
    public final String remoteConfigurationUrl;
    public final String providerId;
    public final boolean disableDidomiRemoteConfig;
    public final String languageCode;
    public final String noticeId;

    public DidomiInitializeParameters(String apiKey, String localConfigurationPath, String remoteConfigurationUrl,
                                      String providerId, boolean disableDidomiRemoteConfig, String languageCode,
                                      String noticeId) {
        this.apiKey = apiKey;
        this.localConfigurationPath = localConfigurationPath;
        this.remoteConfigurationUrl = remoteConfigurationUrl;
        this.providerId = providerId;
        this.disableDidomiRemoteConfig = disableDidomiRemoteConfig;
        this.languageCode = languageCode;
        this.noticeId = noticeId;
    }
}

package io.presage.common;

/**
 * Stand-in for Ogury's (Presage) AdConfig (ad service, not served here): the ad unit of a request.
 */
public class AdConfig {
    private final String adUnitId;

    public AdConfig(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}

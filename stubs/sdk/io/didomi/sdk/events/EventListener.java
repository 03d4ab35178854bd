package io.didomi.sdk.events;

/**
 * Stand-in for Didomi's EventListener (consent service, not served here): the consent events an
 * app listens to; it overrides the ones it needs.
 */
public class EventListener {

    public void consentChanged(ConsentChangedEvent event) {
    }

    public void showNotice(ShowNoticeEvent event) {
    }

    public void hideNotice(HideNoticeEvent event) {
    }
}

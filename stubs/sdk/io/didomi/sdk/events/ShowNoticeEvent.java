package io.didomi.sdk.events;

/**
 * Stand-in for Didomi's ShowNoticeEvent (consent service, not served here): the consent notice was shown.
 */
public class ShowNoticeEvent {
}

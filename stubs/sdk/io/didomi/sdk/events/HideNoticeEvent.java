package io.didomi.sdk.events;

/**
 * Stand-in for Didomi's HideNoticeEvent (consent service, not served here): the consent notice was closed.
 */
public class HideNoticeEvent {
}

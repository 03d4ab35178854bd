package io.didomi.sdk.events;

/**
 * Stand-in for Didomi's ConsentChangedEvent (consent service, not served here): the user's consent choice was stored.
 */
public class ConsentChangedEvent {
}

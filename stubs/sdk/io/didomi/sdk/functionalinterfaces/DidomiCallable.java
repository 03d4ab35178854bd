package io.didomi.sdk.functionalinterfaces;

/**
 * Stand-in for Didomi's DidomiCallable (consent service, not served here): work to run once the
 * SDK is ready.
 */
public interface DidomiCallable {
    void call() throws Exception;
}

package io.didomi.sdk.exceptions;

/**
 * Stand-in for Didomi's DidomiNotReadyException (consent service, not served here): a call that
 * needs the SDK before initialize has made it ready.
 */
public class DidomiNotReadyException extends Exception {

    public DidomiNotReadyException() {
        super("Didomi SDK is not ready. Call Didomi.getInstance().initialize() first.");
    }
}

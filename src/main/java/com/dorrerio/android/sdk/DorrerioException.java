/*
 * A checked exception whose message comes only from a Code constant; because the constructor is
 * private, instances are made through Code.newInstance, a new one per call.
 */
package com.dorrerio.android.sdk;

public class DorrerioException extends Exception {

    public enum Code {
        PLAY_SERVICES_INVALID("Google Play services are not available"),
        PLAY_SERVICES_DISABLED("Google Play services are disabled");

        private final String message;

        Code(String message) {
            this.message = message;
        }

        public DorrerioException newInstance() {
            return new DorrerioException(this);
        }
    }

    private DorrerioException(Code code) {
        super(code.message);
    }
}

package com.evrara.apmservices.net;

/**
 * Error handed to the listeners: a server errorCode (2 = invalid token) or a local one (-100 no
 * network, -101 unknown, -102 already loading, -103 not active, -105 config, -106 not connected).
 */
public class APMException extends Exception {

    private static final long serialVersionUID = 1L;

    public int errorCode;
    public String errorMessage;

    public APMException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "APMException " + errorCode + " : " + errorMessage;
    }
}

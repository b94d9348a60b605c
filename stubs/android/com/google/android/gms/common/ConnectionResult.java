package com.google.android.gms.common;

/**
 * Stand-in: why a connection to the sign-in service failed.
 */
public class ConnectionResult {

    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }
}

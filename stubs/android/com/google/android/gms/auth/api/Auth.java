package com.google.android.gms.auth.api;

/**
 * Stand-in for the sign-in API: no sign-in service is there (see GoogleApiClient).
 */
public final class Auth {
    public static final Object GOOGLE_SIGN_IN_API = new Object();
}

/*
 * Stand-in for com.google.firebase.auth.FacebookAuthProvider (firebase-auth); no served version
 * has the API the app calls. It is not the real library: it wraps the Facebook access token in a
 * credential and checks nothing.
 */
package com.google.firebase.auth;

public class FacebookAuthProvider {

    private static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(PROVIDER_ID, accessToken);
    }
}

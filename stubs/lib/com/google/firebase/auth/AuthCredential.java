/*
 * Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth); no served version has the
 * API the app calls. It is not the real library: a credential only holds its provider and the
 * provider's access token.
 */
package com.google.firebase.auth;

public class AuthCredential {

    private final String provider;
    private final String accessToken;

    AuthCredential(String provider, String accessToken) {
        this.provider = provider;
        this.accessToken = accessToken;
    }

    String getProvider() {
        return provider;
    }

    String getAccessToken() {
        return accessToken;
    }
}

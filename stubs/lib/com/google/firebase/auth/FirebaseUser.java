/*
 * Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth); no served version has the
 * API the app calls. It is not the real library: the user is made from the sign-in credential,
 * with an id derived from it.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}

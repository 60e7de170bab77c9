/*
 * Stand-in for com.google.firebase.auth.AuthResult (firebase-auth); no served version has the API
 * the app calls. It is not the real library: the result of the stand-in sign-in, holding its user.
 */
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}

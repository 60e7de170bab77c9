/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid 17); no served version
 * has the API the app calls. It is not the real library: no server issues the token; one is
 * generated on first use and kept for the life of the process.
 */
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
            SecureRandom random = new SecureRandom();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 11; i++)
                builder.append(chars.charAt(random.nextInt(chars.length())));
            builder.append(':');
            for (int i = 0; i < 140; i++)
                builder.append(chars.charAt(random.nextInt(chars.length())));
            token = builder.toString();
        }
        return token;
    }
}

package com.google.firebase.auth;

/** Stand-in for com.google.firebase.auth.GoogleAuthProvider: makes Google credentials from an id token. */
public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, null, idToken != null ? idToken : accessToken);
    }
}

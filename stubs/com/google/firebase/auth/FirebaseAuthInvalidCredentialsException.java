package com.google.firebase.auth;

/** Stand-in for com.google.firebase.auth.FirebaseAuthInvalidCredentialsException: a wrong password or a malformed e-mail address or password. */
public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}

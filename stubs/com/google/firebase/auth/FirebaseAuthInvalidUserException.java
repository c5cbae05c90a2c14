package com.google.firebase.auth;

/** Stand-in for com.google.firebase.auth.FirebaseAuthInvalidUserException: an unknown (or deleted) account, or a credential of another account. */
public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}

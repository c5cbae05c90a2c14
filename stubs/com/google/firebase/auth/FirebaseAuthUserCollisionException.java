package com.google.firebase.auth;

/** Stand-in for com.google.firebase.auth.FirebaseAuthUserCollisionException: an e-mail address another account already uses. */
public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(errorCode, message);
    }
}

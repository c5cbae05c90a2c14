package com.google.firebase.auth;

/** Stand-in for com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException: an operation that needs a recent sign-in (FirebaseUser.delete raises it). */
public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthInvalidUserException {
    public FirebaseAuthRecentLoginRequiredException(String errorCode, String message) {
        super(errorCode, message);
    }
}

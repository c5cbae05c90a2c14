package com.google.firebase.auth;

/** Stand-in for com.google.firebase.auth.FirebaseAuthEmailException: an e-mail the service could not send (the stand-in never raises it). */
public class FirebaseAuthEmailException extends FirebaseAuthException {
    public FirebaseAuthEmailException(String errorCode, String message) {
        super(errorCode, message);
    }
}

package com.google.firebase;

/** Stand-in for com.google.firebase.FirebaseNetworkException: the "no network" failure (the stand-ins never raise it). */
public class FirebaseNetworkException extends FirebaseException {
    public FirebaseNetworkException(String message) {
        super(message);
    }
}

package com.google.firebase.auth;

/** Stand-in for com.google.firebase.auth.AuthResult: the result of a sign-in or account creation. */
public interface AuthResult {
    FirebaseUser getUser();
}

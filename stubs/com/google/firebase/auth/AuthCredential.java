package com.google.firebase.auth;

/** Stand-in for com.google.firebase.auth.AuthCredential: an e-mail/password or Google id-token credential. */
public class AuthCredential {
    final String provider;
    final String email;
    final String secret;

    AuthCredential(String provider, String email, String secret) {
        this.provider = provider;
        this.email = email;
        this.secret = secret;
    }
}

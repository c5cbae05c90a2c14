/*
 * Omits the library's email-link credential methods.
 */
package com.google.firebase.auth;

/** Stand-in for com.google.firebase.auth.EmailAuthProvider: makes e-mail/password credentials. */
public class EmailAuthProvider {
    public static final String PROVIDER_ID = "password";

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(PROVIDER_ID, email, password);
    }
}

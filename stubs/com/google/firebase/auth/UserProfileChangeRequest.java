/*
 * Carries only a display name; the real request can also set a photo.
 */
package com.google.firebase.auth;

/** Stand-in for com.google.firebase.auth.UserProfileChangeRequest: a new display name for FirebaseUser.updateProfile. */
public class UserProfileChangeRequest {
    final String displayName;

    UserProfileChangeRequest(String displayName) {
        this.displayName = displayName;
    }

    public static class Builder {
        private String displayName;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName);
        }
    }
}

/*
 * Declares only four of the codes that FirebaseUI's ErrorCodes defines.
 */
package com.firebase.ui.auth;

/** Stand-in for com.firebase.ui.auth.ErrorCodes: FirebaseUI's sign-in error codes and their messages. */
public final class ErrorCodes {
    public static final int UNKNOWN_ERROR = 0;
    public static final int NO_NETWORK = 1;
    public static final int DEVELOPER_ERROR = 3;
    public static final int PROVIDER_ERROR = 4;

    private ErrorCodes() {
    }

    public static String toFriendlyMessage(int code) {
        switch (code) {
            case NO_NETWORK:
                return "No internet connection";
            case DEVELOPER_ERROR:
                return "Developer error";
            case PROVIDER_ERROR:
                return "Provider error";
            default:
                return "Unknown error";
        }
    }
}

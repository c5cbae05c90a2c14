package com.firebase.ui.auth;

/** Stand-in for com.firebase.ui.auth.FirebaseUiException: a FirebaseUI sign-in failure with an ErrorCodes code. */
public class FirebaseUiException extends Exception {
    private final int errorCode;

    public FirebaseUiException(int errorCode) {
        super(ErrorCodes.toFriendlyMessage(errorCode));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

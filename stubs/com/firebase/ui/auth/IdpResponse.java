package com.firebase.ui.auth;

import android.content.Intent;

/**
 * Stand-in for com.firebase.ui.auth.IdpResponse: the outcome of a FirebaseUI sign-in screen. There is no such screen
 * here; a result Intent may carry an ErrorCodes code in the int extra {@link #EXTRA_ERROR_CODE}.
 */
public class IdpResponse {
    public static final String EXTRA_ERROR_CODE = "extra_error_code";
    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    /** null when the user backed out (no result data), as with the real one. */
    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null) return null;
        int code = data.getIntExtra(EXTRA_ERROR_CODE, -1);
        return new IdpResponse(code < 0 ? null : new FirebaseUiException(code));
    }

    public FirebaseUiException getError() {
        return error;
    }
}

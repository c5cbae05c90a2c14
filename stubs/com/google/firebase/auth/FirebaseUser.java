/*
 * Only e-mail credentials are checked on re-authentication; a credential from any other provider
 * is accepted without comparing it to this account, unlike Firebase, which rejects a credential
 * for another user.
 */
package com.google.firebase.auth;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for com.google.firebase.auth.FirebaseUser: an in-memory account of the FirebaseAuth stand-in.
 * Verification e-mails are only recorded in {@link #sentVerificationEmails}. Deleting it needs a recent sign-in: more
 * than five minutes after the last one (on Android's clock) it fails with FirebaseAuthRecentLoginRequiredException.
 */
public class FirebaseUser {
    /** E-mail addresses a verification e-mail was requested for (nothing is sent). */
    public static final List<String> sentVerificationEmails = new CopyOnWriteArrayList<>();
    private static final long RECENT_LOGIN_MILLIS = 5 * 60 * 1000;

    private final FirebaseAuth auth;
    private final String uid;
    private String email;
    String password;
    private String displayName;
    /** SystemClock.elapsedRealtime() of the last sign-in or re-authentication */
    long lastSignIn;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.displayName;
        return Tasks.forResult(null);
    }

    /**
     * There is no recent sign-in check here, though Firebase's updateEmail can fail with
     * FirebaseAuthRecentLoginRequiredException, as delete does.
     */
    public Task<Void> updateEmail(String newEmail) {
        synchronized (auth.accounts) {
            Exception invalid = FirebaseAuth.checkEmailAndPassword(newEmail, null);
            if (invalid != null) return Tasks.forException(invalid);
            FirebaseUser other = auth.accounts.get(FirebaseAuth.key(newEmail));
            if (other != null && other != this)
                return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account."));
            if (email != null) auth.accounts.remove(FirebaseAuth.key(email));
            email = newEmail.trim();
            auth.accounts.put(FirebaseAuth.key(email), this);
        }
        return Tasks.forResult(null);
    }

    /** An e-mail credential must name this account and carry its password. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            if (email == null || credential.email == null || !FirebaseAuth.key(email).equals(FirebaseAuth.key(credential.email)))
                return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH",
                        "The supplied credentials do not correspond to the previously signed in user."));
            if (!password.equals(credential.secret))
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                        "The password is invalid or the user does not have a password."));
        }
        lastSignIn = SystemClock.elapsedRealtime();
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        if (SystemClock.elapsedRealtime() - lastSignIn > RECENT_LOGIN_MILLIS)
            return Tasks.forException(new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN",
                    "This operation is sensitive and requires recent authentication. Log in again before retrying this request."));
        auth.remove(this);
        return Tasks.forResult(null);
    }

    public Task<Void> sendEmailVerification() {
        if (email != null) sentVerificationEmails.add(email);
        return Tasks.forResult(null);
    }
}

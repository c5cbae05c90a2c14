package com.google.firebase.auth;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for com.google.firebase.auth.FirebaseAuth: accounts kept in memory for the life of the process.
 * Creating an account with a used e-mail fails with FirebaseAuthUserCollisionException, a malformed e-mail or a
 * password under 6 characters with FirebaseAuthInvalidCredentialsException; signing in with an unknown e-mail fails
 * with FirebaseAuthInvalidUserException, with a wrong password with FirebaseAuthInvalidCredentialsException.
 * A Google credential signs in (creating on first use) the account of its id token. Password-reset e-mails are only
 * recorded in {@link #sentPasswordResetEmails}. Each sign-in (and re-authentication) is timed on Android's clock
 * (SystemClock.elapsedRealtime): deleting an account more than five minutes later fails with
 * FirebaseAuthRecentLoginRequiredException. Tasks are completed com.google.android.gms.tasks Tasks.
 */
public class FirebaseAuth {
    /** E-mail addresses a password reset was requested for (nothing is sent). */
    public static final List<String> sentPasswordResetEmails = new CopyOnWriteArrayList<>();

    private static final FirebaseAuth instance = new FirebaseAuth();
    /** accounts by lower-case e-mail address, or by "google:" + id token */
    final Map<String, FirebaseUser> accounts = new HashMap<>();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        synchronized (accounts) {
            Exception invalid = checkEmailAndPassword(email, password);
            if (invalid != null) return Tasks.forException(invalid);
            if (accounts.containsKey(key(email)))
                return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account."));
            FirebaseUser user = new FirebaseUser(this, newUid(), email.trim(), password);
            accounts.put(key(email), user);
            return signedIn(user);
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        synchronized (accounts) {
            FirebaseUser user = email == null ? null : accounts.get(key(email));
            if (user == null)
                return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier. The user may have been deleted."));
            if (!user.password.equals(password))
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                        "The password is invalid or the user does not have a password."));
            return signedIn(user);
        }
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider))
            return signInWithEmailAndPassword(credential.email, credential.secret);
        synchronized (accounts) {
            String key = "google:" + credential.secret;
            FirebaseUser user = accounts.get(key);
            if (user == null) {
                user = new FirebaseUser(this, newUid(), null, null);
                accounts.put(key, user);
            }
            return signedIn(user);
        }
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        synchronized (accounts) {
            if (email == null || !accounts.containsKey(key(email)))
                return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        sentPasswordResetEmails.add(email.trim());
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        user.lastSignIn = SystemClock.elapsedRealtime();
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    /** Deleted accounts leave the store and are signed out. */
    void remove(FirebaseUser user) {
        synchronized (accounts) {
            accounts.values().remove(user);
        }
        if (currentUser == user) currentUser = null;
    }

    static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    static Exception checkEmailAndPassword(String email, String password) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        if (password != null && password.length() < 6)
            return new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]");
        return null;
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}

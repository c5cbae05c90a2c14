/*
 * Shows the settings screen and carries out what its entries ask for: account changes through
 * Firebase Auth, dictionary and language updates, premium status, sign-out and links to outside
 * pages. onCreatePreferences loads the preference XML, calls initFirebase to cache the prefs, the
 * signed-in user and the app's User model, then sets summaries, attaches click listeners and
 * removes entries that don't apply. Edits to the username, email, speech speed and reminder
 * preferences reach the code through preferenceListener, which is registered only between onResume
 * and onPause. Auth tasks that fail go through handleAuthError; a recent-login failure stores the
 * operation in pendingOperation, opens ReauthActivity and replays the operation from
 * onActivityResult.
 */
package co.uk.MiteVel.Profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import co.uk.MiteVel.Login.StartActivity;
import co.uk.MiteVel.Login.Startup.LoadingActivity;
import co.uk.MiteVel.MainActivity;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Profile.PremiumAd.PremiumAdActivity;
import co.uk.SpeedSwedish.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.words.Language;
import app.ui.dialogs.HelpFeedbackDialog;
import app.util.RemoteDataStore;
import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.util.SpeechHelper;
import app.util.UiUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;

public class PreferenceFrag extends PreferenceFragmentCompat {

    /**
     * REPLY_FROM_REAUTH is the request code used when launching ReauthActivity, and
     * onActivityResult matches on it; FEEDBACK_RETURN_CODE is only checked there.
     */
    private static final int REPLY_FROM_REAUTH = 0, FEEDBACK_RETURN_CODE = 9;

    /**
     * Values kept in pendingOperation; performPendingOperation replays only OP_DELETE_ACC, so the
     * other two are recorded and never retried.
     */
    private static final int OP_NONE = 0, OP_UPDATE_USERNAME = 1, OP_DELETE_ACC = 2;

    /**
     * Set in initFirebase from the preference manager; the listener and the update methods read
     * new values from it.
     */
    public SharedPreferences prefs;
    public FirebaseAnalytics analytics;
    public FirebaseAuth auth;
    /**
     * Written by evaluateTaskResult and handleAuthError before reauthentication starts, and read
     * after ReauthActivity returns.
     */
    public int pendingOperation;
    /**
     * Null when nobody is signed in, since it comes straight from FirebaseAuth.getCurrentUser().
     */
    public FirebaseUser user;
    public User currentUser;
    /**
     * Lets updateEmail handle one completion and ignore a second one that arrives before the
     * 10-second reset.
     */
    public boolean emailSubmitted;
    /**
     * Filled in by deleteAccount so the analytics event can report the level after the account is
     * gone.
     */
    public int userLevel;

    /**
     * Routes each changed key to its handler; it is registered in onResume and unregistered in
     * onPause, so edits made while paused don't reach it.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (sharedPreferences, key) -> {
        // A null key arrives when the whole preference file is cleared, as logout does, and there
        // is nothing to route then.
        if (key == null) return;
        Log.d("kesD", "key changed: " + key);

        Preference pref = findPreference(key);
        switch (key) {
            case "username":
                updateUsername(key, pref);
                break;
            case "email":
                updateEmail(key, pref);
                break;
            case "soundEffects":
                Log.d("kesD7", "sound effects key: enabled: " + sharedPreferences.getBoolean(key, false));
                break;
            case "speechSpeed":
                Log.d("kesD7", "sound speed key: speed: " + sharedPreferences.getInt(key, -1));
                // Speaks a sample phrase so the user hears the new speed at once.
                SpeechHelper.speak(getActivity(), "Hola señorita", false, null);
                break;
            case "practise_reminder":
                // Also refreshes the cached currentUser field, so later methods see the latest
                // model.
                if ((currentUser = User.getCurrentUser()) != null) {
                    // The preference means "remind me" and defaults to on, while the model stores
                    // the opposite; for example, switching reminders off stores false here and
                    // sends dontRemind = true.
                    boolean val = !sharedPreferences.getBoolean(key, true);
                    Log.d("kesD", "dontRemind: " + val);
                    currentUser.setDontRemind(val);
                    User.setCurrentUser(currentUser);

                    RemoteDataStore.updateReminderPref(val);
                }
                break;
        }
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run first, because every findPreference call below needs the inflated hierarchy.
        addPreferencesFromResource(R.xml.fragment_preference);

        // Init helpers
        initFirebase();

        // Setup views and listeners
        setUsernameAndEmailSummaries();
        updatePremiumStatus();

        // Each listener returns true to mark the click as handled.
        findPreference("logout").setOnPreferenceClickListener(p -> showSignOutDialog());

        findPreference("login").setOnPreferenceClickListener(p -> {
            Intent i = new Intent(getActivity(), StartActivity.class);
            i.putExtra("straightToLogin", true);
            startActivity(i);
            return true;
        });

        findPreference("help").setOnPreferenceClickListener(p -> showHelp());

        findPreference("feedback").setOnPreferenceClickListener(p -> openPlayStoreListing());

        findPreference("changeVoice").setOnPreferenceClickListener(p -> installVoiceData());

        findPreference("terms").setOnPreferenceClickListener(p -> openTerms());

        findPreference("remove_ads").setOnPreferenceClickListener(p -> openRemoveAds());

        findPreference("instagram").setOnPreferenceClickListener(p -> openInstagram());

        findPreference("facebook").setOnPreferenceClickListener(p -> openFacebook());

        findPreference("twitter").setOnPreferenceClickListener(p -> openTwitter());

        findPreference("delete_acc").setOnPreferenceClickListener(p -> showDeleteAccountDialog());

        findPreference("change_lang").setOnPreferenceClickListener(p -> showChangeLanguageDialog());

        findPreference("update_db").setOnPreferenceClickListener(p -> updateDictionary());

        findPreference("get_premium").setOnPreferenceClickListener(p -> openPremiumAd());

        findPreference("manage_premium").setOnPreferenceClickListener(p -> openSubscriptions());

        findPreference("invite_friends").setOnPreferenceClickListener(p -> inviteFriends());

        // Entries are removed only after listeners are attached, because the lookups above need
        // every key to still exist.
        setupProfileCategory();

        setupSocialMediaCategory();

        try {
            // Shows the installed versionName; if the package lookup fails, the error is recorded
            // and the summary is left unchanged.
            findPreference("version").setSummary(""+getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reads the live version for the saved language from the field "<code>_es" of
     * info/database_versions and compares it with the stored databaseVersion, which defaults to 1.
     * With live 5 and stored 3 it offers the update; with both at 5 it shows the up-to-date alert;
     * with live lower than stored it shows nothing. It returns true at once because the result
     * arrives later.
     */
    public final boolean updateDictionary() {
        // Get saved language
        Language lang = Language.getSavedLanguage(getActivity());

        // Without a network it shows an alert and never starts the Firestore read.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            UiUtils.showErrorAlert(getString(R.string.no_internet),
                    getString(R.string.internet_req_to_update_dict), 7500, getActivity());
            return true;
        }

        FirebaseFirestore.getInstance().collection("info").document("database_versions")
        .get().addOnSuccessListener(snapshot -> {

            int liveDatabaseVersion = snapshot.getLong(String.format(
                    "%s_es", lang.getCode())).intValue();
            int currentDatabaseVersion = PreferenceHelper.getPrefs(getActivity()).getInt("databaseVersion", 1);

            if (liveDatabaseVersion > currentDatabaseVersion) {
                // outdated db, offer an update
                showDictionaryUpdateDialog(liveDatabaseVersion, currentDatabaseVersion);
            } else if (liveDatabaseVersion == currentDatabaseVersion) {
                // Up to date,
                UiUtils.showSuccessAlert(getString(R.string.you_have_most_recent),
                        getString(R.string.most_recent_msg_1),
                        12500, getActivity());
            }
        }).addOnFailureListener(e -> Log.d("kesD", "updateDB: exception: " + e));
        return true;
    }

    /**
     * Deletes only after two confirmations; only the Delete button of the second dialog calls
     * deleteAccount.
     */
    public final boolean showDeleteAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.delete_account));
        builder.setMessage(getString(R.string.delete_acc_msg));
        builder.setPositiveButton(getString(R.string.i_am_sure), (i, a) -> {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
            builder1.setTitle(getString(R.string.delete_account));
            builder1.setMessage(getString(R.string.gdbye_msg));
            builder1.setPositiveButton(getString(R.string.delete), (i1, a1) -> deleteAccount());
            builder1.setNegativeButton(getString(R.string.cancel), null);

            AlertDialog dlg = builder1.create();
            dlg.setOnShowListener(dialogInterface -> {
                // Colours are set in the show listener because AlertDialog buttons only exist once
                // the dialog is shown.
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#000000"));
                dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
            });
            dlg.show();
        });
        builder.setNegativeButton(getString(R.string.cancel), null);

        AlertDialog dlg = builder.create();
        dlg.setOnShowListener(dialogInterface -> {
            dlg.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#000000"));
            dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
        });
        dlg.show();
        return true;
    }

    /**
     * Accepts new names of 4 to 30 characters; for anything else it shows an alert and makes no
     * Firebase call. Success and failure are both handled in evaluateTaskResult.
     */
    public final void updateUsername(final String key, Preference pref) {
        String value = prefs.getString(key, "");

        if (value.length() < 4 || value.length() > 30) {
            UiUtils.showErrorAlert("Invalid Username Length",
                    "Username must be between 3 & 30 characters.", 10000, getActivity());
            return;
        }

        UserProfileChangeRequest.Builder builder = new UserProfileChangeRequest.Builder();
        builder.setDisplayName(value);

        UserProfileChangeRequest request = builder.build();
        // The display name is read when the task completes, so the summary or the rolled-back
        // preference gets the user's name as it stands at that moment.
        user.updateProfile(request).addOnCompleteListener(task -> evaluateTaskResult(task, pref, user.getDisplayName(), OP_UPDATE_USERNAME));
    }

    /**
     * Sends the email now stored in prefs to Firebase Auth and passes the outcome to
     * evaluateTaskResult with OP_NONE, so a recent-login failure leads to reauthentication but the
     * email change is not replayed afterwards.
     */
    public final void updateEmail(final String key, Preference pref) {

        // Reset this
        emailSubmitted = false;
        String value = prefs.getString(key, "");

        // Submit to firebase
        user.updateEmail(value)
        .addOnCompleteListener(task -> {
            // If this is not attached skip
            if (getView() == null) return;

            Log.d("kesD7", "Email submitted ");

            // A completion that comes while the flag is still set is dropped and only schedules
            // the flag's reset 10 seconds later.
            if (emailSubmitted) {
                // Need to wait before pressing again
                getView().postDelayed(() -> emailSubmitted = false, 10000L);
                return;
            } else {
                evaluateTaskResult(task, pref, user.getEmail(), OP_NONE);
                emailSubmitted = true;
            }
        });
    }

    public final void deleteAccount() {

        // The uid and level are captured before deletion, because the account no longer exists
        // once the task succeeds.
        String uid = user.getUid();
        // 99 stays as the level when no User model is loaded.
        userLevel = 99;

        if (currentUser != null) {
            userLevel = currentUser.getLevel();
        }
        // On success it logs the event and runs logout; any failure goes to handleAuthError tagged
        // OP_DELETE_ACC, so a stale login leads to ReauthActivity and then a retry.
        user.delete().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {

                if (analytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("acc_id", uid);
                    bundle.putInt("level", userLevel);
                    analytics.logEvent("account_delete", bundle);
                }

                logout();
            } else handleAuthError(task.getException(), OP_DELETE_ACC);
        });
    }

    public final void showDictionaryUpdateDialog(long dbVersion, long currentVersion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.update_dict_title));
        // Both numbers are formatted into the message, for example "5" as the latest and "3" as
        // the installed version.
        builder.setMessage(getString(R.string.latest_dict_msg, dbVersion, currentVersion));

        builder.setPositiveButton(getString(R.string.update), (i, c) -> startDictionaryUpdate());
        builder.setNegativeButton(getString(R.string.cancel), null);

        AlertDialog dlg = builder.create();
        dlg.setOnShowListener(dialogInterface -> {
            dlg.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#000000"));
            dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
        });
        dlg.show();
    }

    public final void startDictionaryUpdate() {
        Intent intent = new Intent(getActivity(), LoadingActivity.class);
        // Reason 10 is sent as an extra; showChangeLanguageDialog sends 11 to the same activity.
        intent.putExtra("loadingActivityReason", 10);
        startActivity(intent);
    }

    public final boolean showSignOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.signout));
        builder.setMessage(getString(R.string.internet_connection_to_sign_in_msg));

        builder.setPositiveButton(getString(R.string.yes), (i, c) -> logout());
        builder.setNegativeButton(getString(R.string.no), null);

        AlertDialog dlg = builder.create();
        dlg.setOnShowListener(dialogInterface -> {
            // Here the positive button is red, unlike the black buttons of the delete dialogs.
            dlg.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ff0000"));
            dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
        });
        dlg.show();
        return true;
    }

    public final boolean showHelp() {
        // Using the child fragment manager ties the dialog to this fragment's lifecycle.
        new HelpFeedbackDialog(HelpFeedbackDialog.MODE_FEEDBACK).show(getChildFragmentManager(), null);
        return true;
    }

    // Clears the shared prefs but keeps the db version number.
    public boolean logout() {
        Log.d("kesD", "logout button pressed");

        // Everything below runs only after the FCM token update completes, whether or not it
        // succeeded: analytics, sign-out, dropping the cached User, wiping prefs and going back to
        // MainActivity.
        RemoteDataStore.updateFcmToken(null)
        .addOnCompleteListener(task -> {
            if (analytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("logout", "bye");
                analytics.logEvent("logout", bundle);
            }

            // Remove login attempt as they have manually logged out
            FirebaseAuth.getInstance().signOut();
            User.setCurrentUser(null);
            // The version is read before the wipe and written back after it; for example, a stored
            // 7 is still 7 after logout, so the dictionary is not treated as out of date.
            int version = getPreferenceManager().getSharedPreferences().getInt("databaseVersion", 1);

            getPreferenceManager().getSharedPreferences().edit().clear().apply();
            PreferenceHelper.putInt("databaseVersion", version, getActivity());

            // Take the user back to the main screen
            if (getActivity() != null) {
                Intent i = new Intent(getActivity(), MainActivity.class);
                // These flags clear the back stack, so Back cannot return to the settings of the
                // signed-out account.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        return true;
    }

    /**
     * Asks the platform text-to-speech package to install voice data; if no activity handles the
     * intent, the error is recorded and logged and the click still counts as handled.
     */
    public final boolean installVoiceData() {
        Intent installIntent = new Intent();
        installIntent.setAction(
                TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setPackage("com.google.android.tts");
        try {
            Log.v("kesD", "Installing voice data: " + installIntent.toUri(0));
            startActivity(installIntent);
        } catch (ActivityNotFoundException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("kesD", "Failed to install TTS data, no acitivty found for " + installIntent + ")");
        }
        return true;
    }

    public final boolean openPlayStoreListing() {
        // Builds the store URL from a fixed package id rather than from getPackageName().
        String url = String.format("https://play.google.com/store/apps/details?id=%s", "co.uk.SpeedSwedish");
        Intent browserAction = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserAction);
        return true;
    }

    public final boolean openPremiumAd() {
        startActivity(new Intent(getActivity(), PremiumAdActivity.class));
        return true;
    }

    public final boolean openFacebook() {
        // Opens the page in whatever app handles VIEW for that URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page/")));
        return true;
    }

    public final boolean openInstagram() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example.page/")));
        return true;
    }

    public final boolean openTerms() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/policies")));
        return true;
    }

    public final boolean openTwitter() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_page")));
        return true;
    }

    public final boolean openRemoveAds() {
        // Hands the premium screen off to AppUtils with the code 5.
        AppUtils.openPremiumAd(getActivity(), 5);
        return true;
    }

    public final boolean openSubscriptions() {
        // Opens the store's subscription management page for the same fixed package id as
        // openPlayStoreListing.
        String url = String.format("https://play.google.com/store/account/subscriptions?package=%s",
                "co.uk.SpeedSwedish");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        return true;
    }

    /**
     * Warns first; only Yes starts LoadingActivity, with reason 11.
     */
    public final boolean showChangeLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(getString(R.string.change_language_msg));
        builder.setPositiveButton(getString(R.string.yes), (i, d) -> {
            Intent intent = new Intent(getActivity(), LoadingActivity.class);
            intent.putExtra("loadingActivityReason", 11);
            startActivity(intent);
        });
        builder.setNegativeButton(getString(R.string.no), null);

        AlertDialog dlg = builder.create();
        dlg.setOnShowListener(dialogInterface -> {
            dlg.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ff0000"));
            dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
        });
        dlg.show();
        return true;
    }

    public final boolean inviteFriends() {
        // Builds an invite link for the current user and shares its short link as plain text
        // through a chooser; on failure it shows the task's error message.
        AppUtils.createInviteLink(currentUser, getActivity()).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Short link created
                Uri shortLink = task.getResult().getShortLink();

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                startActivity(Intent.createChooser(shareIntent, getString(R.string.invite_friend)));
            } else {
                // Handle error
                UiUtils.showErrorAlert(getString(R.string.err_creating_inv),
                        task.getException().getLocalizedMessage(), 5000, getActivity());
            }
        });
        return true;
    }

    /**
     * Caches what the other methods read: prefs, analytics, the auth user and the User model. It
     * must run before them, and user and currentUser may both be null when signed out.
     */
    public final void initFirebase() {
        // Get pref
        prefs = getPreferenceManager().getSharedPreferences();

        // Get analytics
        analytics = FirebaseAnalytics.getInstance(getActivity());

        // Get fb user and role
        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();
        currentUser = User.getCurrentUser();
    }

    /**
     * Rethrows the exception so each type can be handled in its own catch block. A recent-login
     * error saves func and opens ReauthActivity; a network error and any other error each show an
     * alert.
     */
    public final void handleAuthError(Exception exception, final int func) {

        try {
            throw exception;
        } catch (FirebaseAuthRecentLoginRequiredException e) {
            pendingOperation = func;
            startActivityForResult(new Intent(getActivity(), ReauthActivity.class), REPLY_FROM_REAUTH);
        } catch (FirebaseNetworkException e) {
            UiUtils.showErrorAlert(getString(R.string.network_error),
                    getString(R.string.req_fail_msg), 7500, getActivity());
        } catch (Exception e) {
            UiUtils.showErrorAlert(getString(R.string.something_went_wrong), e.getMessage(), 7500, getActivity());
            e.printStackTrace();
        }
    }

    /**
     * Ignores invite_friends, then records func in pendingOperation. On success it sets the
     * summary to v, shows a banner and updates the local model and remote record for username or
     * email. On failure it writes v back to both the stored preference and the EditTextPreference,
     * so the screen and prefs show the value Firebase still holds, then hands the error to
     * handleAuthError.
     */
    public final void evaluateTaskResult(Task task, Preference pref, String v, final int func) {
        Log.d("kesD", "evaluateTaskSuccess: pref: " + pref.getKey() + " v: " + v);

        // Dont do anything for the invite friends pref
        if (pref.getKey().equals("invite_friends")) return;

        pendingOperation = func;

        if (task.isSuccessful()) {
            pref.setSummary(v);
            // The banner text is the preference key followed by the localized "changed" suffix.
            showSuccessBanner(getString(R.string.success), pref.getKey() + getString(R.string.changed_space));
            switch (pref.getKey()) {
                case "username":
                    if (currentUser != null) {
                        currentUser.setUsername(v);
                        User.setCurrentUser(currentUser);
                    }
                    RemoteDataStore.updateUsername(v);
                    break;
                case "email":
                    if (currentUser != null) {
                        currentUser.setEmail(v);
                        User.setCurrentUser(currentUser);
                    }
                    RemoteDataStore.updateEmail(v);
                    break;
            }
        } else {
            // Cant update, revert string pref
            pref.getPreferenceManager().getSharedPreferences().edit().putString(pref.getKey(), v).apply();
            ((EditTextPreference) pref).setText(v);
            handleAuthError(task.getException(), func);
        }
    }

    /**
     * Shows a green banner for three seconds with a check icon.
     */
    public final void showSuccessBanner(String title, String contentText) {
        com.tapadoo.alerter.Alerter banner = com.tapadoo.alerter.Alerter.create(getActivity());
        banner.setTitle(title);
        banner.setText(contentText);
        banner.setBackgroundColorRes(R.color.positiveGreen);
        banner.setDuration(3000L);
        banner.setIcon(R.drawable.ic_check_white_24dp);
        banner.show();
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume, so a paused fragment
        // receives no change callbacks.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("kesD", "onActivityResult: " + resultCode + " | request=" + requestCode);

        /*
        If is in result of feedback info
         */
        if (requestCode == FEEDBACK_RETURN_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                UiUtils.showSuccessAlert(getString(R.string.message_sent),
                        getString(R.string.thanks_for_msg), 5000, getActivity());
            }
        }
        /*
        Result from re-authentication
         */
        else if (requestCode == REPLY_FROM_REAUTH) {
            // ReauthActivity returns RESULT_OK only after reauthentication succeeds; leaving it
            // any other way gives RESULT_CANCELED, which shows a generic error.
            if (resultCode == Activity.RESULT_OK) {
                // It succeeded
                performPendingOperation();
            } else {
                UiUtils.showErrorAlert(getString(R.string.something_went_wrong), "",
                        7500, getActivity());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void performPendingOperation() {
        Log.d("kesD", "doOperation: DOING OP " + pendingOperation);
        // Only account deletion is repeated; OP_NONE and OP_UPDATE_USERNAME do nothing here.
        if (pendingOperation == OP_DELETE_ACC) {
            deleteAccount();
        }
    }

    /**
     * When signed out, the whole premium category is hidden. Otherwise subscribers see
     * manage_premium, others see get_premium, and invite_friends is shown unless the user
     * subscribes with a status other than 99. Each status code then maps to a summary title, and
     * any unlisted code reads as inactive.
     */
    public final void updatePremiumStatus() {
        if (currentUser == null) {
            // Wont have premium as not logged in
            findPreference("premium").setVisible(false);
        } else {
            findPreference("manage_premium").setVisible(currentUser.isSubscribed());
            findPreference("get_premium").setVisible(!currentUser.isSubscribed());
            // Show invite friends only if not subscribed or subscribed via referral
            findPreference("invite_friends").setVisible(!currentUser.isSubscribed() ||
                    currentUser.getPremium().getSubscriptionStatus() == 99);

            String title;

            switch (currentUser.getPremium().getSubscriptionStatus()) {
                case 99:
                    // Formate date
                    String formattedDate = new SimpleDateFormat("MMMM dd").format(
                            currentUser.getPremiumReferralExpiry());

                    title = String.format("Subscription Active (Expires %s)", formattedDate);
                    break;
                case 2:
                    title = "Subscription Active";
                    break;
                case 3:
                    title = "Subscription Cancelled";
                    break;
                case 12:
                    title = "Subscription Revoked";
                    break;
                case 13:
                    title = "Subscription Expired";
                    break;
                case 5:
                    title = "Subscription On Hold";
                    break;
                case 6:
                    title = "Subscription In Grace Period";
                    break;
                case 10:
                    title = "Subscription Paused";
                    break;
                case 1:
                case 4:
                case 7:
                case 8:
                case 9:
                case 11:
                    title = "Subscription Active";
                    break;
                default:
                    title = "Subscription Inactive";
            }
            findPreference("manage_premium").setSummary(title);
        }
    }

    /**
     * When signed out, it removes logout, username and email from the profile category, removes
     * notifications from the screen, and then removes "other" from the screen. When signed in, it
     * removes only login from the profile category. The removal at the end serves both cases
     * through category and key.
     */
    public final void setupProfileCategory() {
        PreferenceGroup category = (PreferenceCategory) findPreference("profile");
        String key;

        if (!AppUtils.isSignedIn()) {
            // Not signed in, remove the account entries
            category.removePreference(findPreference("logout"));
            category.removePreference(findPreference("username"));
            category.removePreference(findPreference("email"));
            getPreferenceScreen().removePreference(findPreference("notifications"));
            category = getPreferenceScreen();
            key = "other";
        } else {
            // Signed in, remove login button
            key = "login";
        }
        category.removePreference(findPreference(key));
    }

    public final void setupSocialMediaCategory() {
        PreferenceCategory category = (PreferenceCategory) findPreference("social_media");
        // These two entries are removed on every screen creation, so their click listeners cannot
        // be reached.
        category.removePreference(findPreference("twitter"));
        category.removePreference(findPreference("facebook"));
    }

    /**
     * Copies the stored username and email into the summaries once, at creation; later changes
     * update them through evaluateTaskResult.
     */
    public final void setUsernameAndEmailSummaries() {
        findPreference("username").setSummary(prefs.getString("username", ""));
        findPreference("email").setSummary(prefs.getString("email", ""));
    }
}

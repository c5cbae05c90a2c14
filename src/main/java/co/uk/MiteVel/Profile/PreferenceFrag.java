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

import b.b.k.b_2;
import b.u.g_2;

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

import e.c.b.c.p.l_2;
import e.c.f.h_2;
import e.c.f.n.r0;
import e.c.f.n.s;
import e.c.f.n.x;
import e.c.f.p.c_2;

import java.text.SimpleDateFormat;

public class PreferenceFrag extends g_2 {

    private static final int REPLY_FROM_REAUTH = 0, FEEDBACK_RETURN_CODE = 9;

    private static final int OP_NONE = 0, OP_UPDATE_USERNAME = 1, OP_DELETE_ACC = 2;

    public SharedPreferences prefs;
    public FirebaseAnalytics analytics;
    public FirebaseAuth auth;
    public int pendingOperation;
    public x user;
    public User currentUser;
    public boolean emailSubmitted;
    public int userLevel;

    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (sharedPreferences, key) -> {
        if (key == null) return;
        Log.d("kesD", "key changed: " + key);

        Preference pref = j(key);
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
                SpeechHelper.speak(K(), "Hola señorita", false, null);
                break;
            case "practise_reminder":
                if ((currentUser = User.getCurrentUser()) != null) {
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
    public void E2(Bundle savedInstanceState, String rootKey) {
        u2(R.xml.fragment_preference);

        // Init helpers
        initFirebase();

        // Setup views and listeners
        setUsernameAndEmailSummaries();
        updatePremiumStatus();

        j("logout").k1(p -> showSignOutDialog());

        j("login").k1(p -> {
            Intent i = new Intent(K(), StartActivity.class);
            i.putExtra("straightToLogin", true);
            p2(i);
            return true;
        });

        j("help").k1(p -> showHelp());

        j("feedback").k1(p -> openPlayStoreListing());

        j("changeVoice").k1(p -> installVoiceData());

        j("terms").k1(p -> openTerms());

        j("remove_ads").k1(p -> openRemoveAds());

        j("instagram").k1(p -> openInstagram());

        j("facebook").k1(p -> openFacebook());

        j("twitter").k1(p -> openTwitter());

        j("delete_acc").k1(p -> showDeleteAccountDialog());

        j("change_lang").k1(p -> showChangeLanguageDialog());

        j("update_db").k1(p -> updateDictionary());

        j("get_premium").k1(p -> openPremiumAd());

        j("manage_premium").k1(p -> openSubscriptions());

        j("invite_friends").k1(p -> inviteFriends());

        setupProfileCategory();

        setupSocialMediaCategory();

        try {
            j("version").m1(""+K().getPackageManager()
                    .getPackageInfo(K().getPackageName(), 0).versionName);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            c_2.b().e(e);
        }
    }

    public final boolean updateDictionary() {
        // Get saved language
        Language lang = Language.getSavedLanguage(K());

        if (!AppUtils.isNetworkAvailable(K())) {
            UiUtils.showErrorAlert(o0(R.string.no_internet),
                    o0(R.string.internet_req_to_update_dict), 7500, K());
            return true;
        }

        FirebaseFirestore.f().a("info").H("database_versions")
        .i().j(snapshot -> {

            int liveDatabaseVersion = snapshot.p(String.format(
                    "%s_es", lang.getCode())).intValue();
            int currentDatabaseVersion = PreferenceHelper.getPrefs(K()).getInt("databaseVersion", 1);

            if (liveDatabaseVersion > currentDatabaseVersion) {
                // outdated db, offer an update
                showDictionaryUpdateDialog(liveDatabaseVersion, currentDatabaseVersion);
            } else if (liveDatabaseVersion == currentDatabaseVersion) {
                // Up to date,
                UiUtils.showSuccessAlert(o0(R.string.you_have_most_recent),
                        o0(R.string.most_recent_msg_1),
                        12500, K());
            }
        }).g(e -> Log.d("kesD", "updateDB: exception: " + e));
        return true;
    }

    public final boolean showDeleteAccountDialog() {
        b_2.a_2 builder = new b_2.a_2(K());
        builder.r(o0(R.string.delete_account));
        builder.h(o0(R.string.delete_acc_msg));
        builder.n(o0(R.string.i_am_sure), (i, a) -> {
            b_2.a_2 builder1 = new b_2.a_2(K());
            builder1.r(o0(R.string.delete_account));
            builder1.h(o0(R.string.gdbye_msg));
            builder1.n(o0(R.string.delete), (i1, a1) -> deleteAccount());
            builder1.j(o0(R.string.cancel), null);

            b_2 dlg = builder1.a();
            dlg.setOnShowListener(dialogInterface -> {
                dlg.e(b_2.BUTTON_POSITIVE).setTextColor(Color.parseColor("#000000"));
                dlg.e(b_2.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
            });
            dlg.show();
        });
        builder.j(o0(R.string.cancel), null);

        b_2 dlg = builder.a();
        dlg.setOnShowListener(dialogInterface -> {
            dlg.e(b_2.BUTTON_POSITIVE).setTextColor(Color.parseColor("#000000"));
            dlg.e(b_2.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
        });
        dlg.show();
        return true;
    }

    public final void updateUsername(final String key, Preference pref) {
        String value = prefs.getString(key, "");

        if (value.length() < 4 || value.length() > 30) {
            UiUtils.showErrorAlert("Invalid Username Length",
                    "Username must be between 3 & 30 characters.", 10000, K());
            return;
        }

        r0.a_2 builder = new r0.a_2();
        builder.b(value);

        r0 request = builder.a();
        user.W2(request).d(task -> evaluateTaskResult(task, pref, user.K2(), OP_UPDATE_USERNAME));
    }

    public final void updateEmail(final String key, Preference pref) {

        // Reset this
        emailSubmitted = false;
        String value = prefs.getString(key, "");

        // Submit to firebase
        user.V2(value)
        .d(task -> {
            // If this is not attached skip
            if (v0() == null) return;

            Log.d("kesD7", "Email submitted ");

            if (emailSubmitted) {
                // Need to wait before pressing again
                v0().postDelayed(() -> emailSubmitted = false, 10000L);
                return;
            } else {
                evaluateTaskResult(task, pref, user.L2(), OP_NONE);
                emailSubmitted = true;
            }
        });
    }

    public final void deleteAccount() {

        String uid = user.Q2();
        userLevel = 99;

        if (currentUser != null) {
            userLevel = currentUser.getLevel();
        }
        user.J2().d(task -> {
            if (task.u()) {

                if (analytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("acc_id", uid);
                    bundle.putInt("level", userLevel);
                    analytics.a("account_delete", bundle);
                }

                logout();
            } else handleAuthError(task.p(), OP_DELETE_ACC);
        });
    }

    public final void showDictionaryUpdateDialog(long dbVersion, long currentVersion) {
        b_2.a_2 builder = new b_2.a_2(K());
        builder.r(o0(R.string.update_dict_title));
        builder.h(p0(R.string.latest_dict_msg, dbVersion, currentVersion));

        builder.n(o0(R.string.update), (i, c) -> startDictionaryUpdate());
        builder.j(o0(R.string.cancel), null);

        b_2 dlg = builder.a();
        dlg.setOnShowListener(dialogInterface -> {
            dlg.e(b_2.BUTTON_POSITIVE).setTextColor(Color.parseColor("#000000"));
            dlg.e(b_2.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
        });
        dlg.show();
    }

    public final void startDictionaryUpdate() {
        Intent intent = new Intent(K(), LoadingActivity.class);
        intent.putExtra("loadingActivityReason", 10);
        p2(intent);
    }

    public final boolean showSignOutDialog() {
        b_2.a_2 builder = new b_2.a_2(K());
        builder.r(o0(R.string.signout));
        builder.h(o0(R.string.internet_connection_to_sign_in_msg));

        builder.n(o0(R.string.yes), (i, c) -> logout());
        builder.j(o0(R.string.no), null);

        b_2 dlg = builder.a();
        dlg.setOnShowListener(dialogInterface -> {
            dlg.e(b_2.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ff0000"));
            dlg.e(b_2.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
        });
        dlg.show();
        return true;
    }

    public final boolean showHelp() {
        new HelpFeedbackDialog(HelpFeedbackDialog.MODE_FEEDBACK).G2(R(), null);
        return true;
    }

    // Clears the shared prefs but keeps the db version number.
    public boolean logout() {
        Log.d("kesD", "logout button pressed");

        RemoteDataStore.updateFcmToken(null)
        .d(task -> {
            if (analytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("logout", "bye");
                analytics.a("logout", bundle);
            }

            // Remove login attempt as they have manually logged out
            FirebaseAuth.getInstance().o();
            User.setCurrentUser(null);
            int version = z2().j().getInt("databaseVersion", 1);

            z2().j().edit().clear().apply();
            PreferenceHelper.putInt("databaseVersion", version, K());

            // Take the user back to the main screen
            if (K() != null) {
                Intent i = new Intent(K(), MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                p2(i);
            }
        });
        return true;
    }

    public final boolean installVoiceData() {
        Intent installIntent = new Intent();
        installIntent.setAction(
                TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setPackage("com.google.android.tts");
        try {
            Log.v("kesD", "Installing voice data: " + installIntent.toUri(0));
            p2(installIntent);
        } catch (ActivityNotFoundException ex) {
            c_2.b().e(ex);
            Log.e("kesD", "Failed to install TTS data, no acitivty found for " + installIntent + ")");
        }
        return true;
    }

    public final boolean openPlayStoreListing() {
        String url = String.format("https://play.google.com/store/apps/details?id=%s", "co.uk.SpeedSwedish");
        Intent browserAction = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        p2(browserAction);
        return true;
    }

    public final boolean openPremiumAd() {
        p2(new Intent(K(), PremiumAdActivity.class));
        return true;
    }

    public final boolean openFacebook() {
        p2(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page/")));
        return true;
    }

    public final boolean openInstagram() {
        p2(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example.page/")));
        return true;
    }

    public final boolean openTerms() {
        p2(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/policies")));
        return true;
    }

    public final boolean openTwitter() {
        p2(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_page")));
        return true;
    }

    public final boolean openRemoveAds() {
        AppUtils.openPremiumAd(K(), 5);
        return true;
    }

    public final boolean openSubscriptions() {
        String url = String.format("https://play.google.com/store/account/subscriptions?package=%s",
                "co.uk.SpeedSwedish");
        p2(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        return true;
    }

    public final boolean showChangeLanguageDialog() {
        b_2.a_2 builder = new b_2.a_2(K());
        builder.r(o0(R.string.warning));
        builder.h(o0(R.string.change_language_msg));
        builder.n(o0(R.string.yes), (i, d) -> {
            Intent intent = new Intent(K(), LoadingActivity.class);
            intent.putExtra("loadingActivityReason", 11);
            p2(intent);
        });
        builder.j(o0(R.string.no), null);

        b_2 dlg = builder.a();
        dlg.setOnShowListener(dialogInterface -> {
            dlg.e(b_2.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ff0000"));
            dlg.e(b_2.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
        });
        dlg.show();
        return true;
    }

    public final boolean inviteFriends() {
        AppUtils.createInviteLink(currentUser, K()).d(task -> {
            if (task.u()) {
                // Short link created
                Uri shortLink = task.q().Y1();

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                startActivityForResult(Intent.createChooser(shareIntent, o0(R.string.invite_friend)),
                        REPLY_FROM_REAUTH);
            } else {
                // Handle error
                UiUtils.showErrorAlert(o0(R.string.err_creating_inv),
                        task.p().getLocalizedMessage(), 5000, K());
            }
        });
        return true;
    }

    public final void initFirebase() {
        // Get pref
        prefs = z2().j();

        // Get analytics
        analytics = FirebaseAnalytics.getInstance(K());

        // Get fb user and role
        auth = FirebaseAuth.getInstance();
        user = auth.g();
        currentUser = User.getCurrentUser();
    }

    public final void handleAuthError(Exception exception, final int func) {

        try {
            throw exception;
        } catch (s e) {
            startActivityForResult(new Intent(K(), ReauthActivity.class), REPLY_FROM_REAUTH);
        } catch (h_2 e) {
            UiUtils.showErrorAlert(o0(R.string.network_error),
                    o0(R.string.req_fail_msg), 7500, K());
        } catch (Exception e) {
            UiUtils.showErrorAlert(o0(R.string.something_went_wrong), e.getMessage(), 7500, K());
            e.printStackTrace();
        }
    }

    public final void evaluateTaskResult(l_2 task, Preference pref, String v, final int func) {
        Log.d("kesD", "evaluateTaskSuccess: pref: " + pref.D() + " v: " + v);

        // Dont do anything for the invite friends pref
        if (pref.D().equals("invite_friends")) return;

        pendingOperation = func;

        if (task.u()) {
            pref.m1(v);
            showSuccessBanner(o0(R.string.success), pref.D() + o0(R.string.changed_space));
            switch (pref.D()) {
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
            pref.O().j().edit().putString(pref.D(), v).apply();
            ((EditTextPreference) pref).R1(v);
            handleAuthError(task.p(), func);
        }
    }

    public final void showSuccessBanner(String title, String contentText) {
        e.f.a.b_2 banner = e.f.a.b_2.b(K());
        banner.p(title);
        banner.o(contentText);
        banner.k(R.color.positiveGreen);
        banner.m(3000L);
        banner.n(R.drawable.ic_check_white_24dp);
        banner.q();
    }

    @Override
    public void k1() {
        z2().j().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.k1();
    }

    @Override
    public void p1() {
        super.p1();
        z2().j().registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void P0(int requestCode, int resultCode, Intent data) {
        Log.d("kesD", "onActivityResult: " + resultCode + " | request=" + requestCode);

        /*
        If is in result of feedback info
         */
        if (requestCode == FEEDBACK_RETURN_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                UiUtils.showSuccessAlert(o0(R.string.message_sent),
                        o0(R.string.thanks_for_msg), 5000, K());
            }
        }
        /*
        Result from re-authentication
         */
        else if (requestCode == REPLY_FROM_REAUTH) {
            if (resultCode == Activity.RESULT_OK) {
                // It succeeded
                performPendingOperation();
            } else {
                UiUtils.showErrorAlert(o0(R.string.something_went_wrong), "",
                        7500, K());
            }
        }
        super.P0(requestCode, resultCode, data);
    }

    public void performPendingOperation() {
        Log.d("kesD", "doOperation: DOING OP " + pendingOperation);
        if (pendingOperation == OP_DELETE_ACC) {
            deleteAccount();
        }
    }

    public final void updatePremiumStatus() {
        if (currentUser == null) {
            // Wont have premium as not logged in
            j("premium").t1(false);
        } else {
            j("manage_premium").t1(currentUser.isSubscribed());
            j("get_premium").t1(!currentUser.isSubscribed());
            // Show invite friends only if not subscribed or subscribed via referral
            j("invite_friends").t1(!currentUser.isSubscribed() ||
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
            j("manage_premium").m1(title);
        }
    }

    public final void setupProfileCategory() {
        PreferenceGroup category = (PreferenceCategory) j("profile");
        String key;

        if (!AppUtils.isSignedIn()) {
            // Not signed in, remove the account entries
            category.S1(j("logout"));
            category.S1(j("username"));
            category.S1(j("email"));
            A2().S1(j("notifications"));
            category = A2();
            key = "other";
        } else {
            // Signed in, remove login button
            key = "login";
        }
        category.S1(j(key));
    }

    public final void setupSocialMediaCategory() {
        PreferenceCategory category = (PreferenceCategory) j("social_media");
        category.S1(j("twitter"));
        category.S1(j("facebook"));
    }

    public final void setUsernameAndEmailSummaries() {
        j("username").m1(prefs.getString("username", ""));
        j("email").m1(prefs.getString("email", ""));
    }
}

/*
 * Application entry point that initialises Firebase, remote config and mobile ads. For a signed-in
 * Firebase user it then loads the users/<uid> Firestore document and publishes it as the current
 * User. The work after the fetch runs asynchronously in its completion listener: missing username
 * and email are filled from the auth profile, and a free-trial flag is derived from the SIM
 * country. The same listener writes name, email and profile picture preferences, sets up
 * notification channels and the FCM token, and may turn on a premium hint preference. With no
 * signed-in user, a failed fetch or no document, this method sets no current user.
 */
package co.uk.MiteVel;

import android.app.Application;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.util.AppUtils;
import app.util.NotificationHelper;
import app.util.PreferenceHelper;

import co.uk.MiteVel.Models.User.User;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

public class MiteVel extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        startupTasks();
    }

    public final void startupTasks() {
        // Firebase must be initialised before the auth, Firestore and storage instances below are
        // used.
        FirebaseApp.initializeApp(this);
        AppUtils.initRemoteConfig();


        /* if this app is the among a set of apps with Audience Network integrated, make sure only
        the one responsible to handle the user click initializes the sdk */
        if(!AudienceNetworkAds.isInAdsProcess(this)) {
            MobileAds.initialize(this);
        }

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            // The fetch is asynchronous, so onCreate returns before the current user is set.
            FirebaseFirestore.getInstance().collection("users")
                .document(firebaseUser.getUid()).get().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {

                    // toObject yields null when the document does not exist, which ends the
                    // listener before the current user is set.
                    User basicUser = task.getResult().toObject(User.class);
                    if (basicUser == null) return;

                    // Document values take precedence; the auth profile only fills gaps.
                    if (basicUser.getUsername() == null && firebaseUser.getDisplayName() != null)
                        basicUser.setUsername(firebaseUser.getDisplayName());

                    if (basicUser.getEmail() == null && firebaseUser.getEmail() != null)
                        basicUser.setEmail(firebaseUser.getEmail());

                    TelephonyManager tm = (TelephonyManager)getSystemService(
                        MiteVel.TELEPHONY_SERVICE);
                    if (tm != null) {
                        String countryCodeValue = tm.getSimCountryIso();
                        // Lowercasing makes the match case-insensitive: "PH" becomes "ph" and sets
                        // the flag true, while "gb" sets it false.
                        countryCodeValue = countryCodeValue.toLowerCase();
                        Log.d("kesD",
                              "startupTasks: country code: " + countryCodeValue);
                        basicUser.setFreeTrailNotAllowed(
                            countryCodeValue.equals("ph") || countryCodeValue.equals(
                                "phl"));
                    }

                    // Published after the fields above are filled, so readers see the completed
                    // record.
                    User.setCurrentUser(basicUser);

                    // also save the name and email in internal storage
                    PreferenceHelper
                        .putPreference("username", firebaseUser.getDisplayName(),
                                       getApplicationContext()
                        );
                    // Both preferences store the auth profile's name and email, which can differ
                    // from the document values filled in above.
                    PreferenceHelper
                        .putPreference("email", firebaseUser.getEmail(),
                                       getApplicationContext()
                        );

                    // also save the profile pic if there
                    // there is a chance this could be null, hence must listen for fail
                    FirebaseStorage.getInstance().getReference("profilePics")
                        .child(firebaseUser.getUid()).getDownloadUrl()
                        .addOnSuccessListener(this::saveProfileUri).addOnFailureListener(e ->
                                                                                         Log.d(
                                                                                             "kesD",
                                                                                             "startMainActivity: exception: " + e
                                                                                                 .getMessage()
                                                                                         ));

                    // Channels are created before the token is registered below.
                    NotificationHelper.createNotificationChannels(this);

                    //always update user token
                    NotificationHelper.registerFcmToken(basicUser);

                    // update subbing preferences if necessary
                    if (basicUser.isSubscribed() && !basicUser.hasPhrasesInAFavList() && !PreferenceHelper
                        .getPreferences(getApplicationContext()).contains("showPremHintYourList")) {
                        // Written at most once: after the key exists it is never rewritten here.
                        // For example, a subscriber with no favourite-list phrases gets true on
                        // first start, and later starts stop at the contains check.
                        PreferenceHelper
                            .putPreference("showPremHintYourList", true, getApplicationContext());
                    }

                }
                else {
                    // On failure nothing is stored and no current user is set.
                    Log.d("kesD",
                          "startupTasks: task unsuccessful: " + task.getException()
                    );
                }
            });
        }
        else {
            Log.d("kesD",
                  "startupTasks: fire user is null"
            );
        }
    }

    public final void saveProfileUri(Uri uri) {
        // Stored as the URI string; this runs only when the download URL lookup succeeds.
        PreferenceHelper
            .putPreference("profileUri", uri.toString(),
                           getApplicationContext()
            );
    }
}

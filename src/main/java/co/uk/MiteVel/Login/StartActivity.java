/*
 * Checks at startup for a signed-in Firebase user, then either loads that user's Firestore profile
 * and hands off to MainActivity, or shows a start or login fragment. Sign-in arrives through
 * fragment callbacks, through Google sign-in via onActivityResult and firebaseAuthWithGoogle, or
 * through a FirebaseUI result. Each successful sign-in reaches checkDocThenStartMain, which reads
 * or creates the "users" document before calling startMainActivity. The fields firebaseUser, user
 * and shouldApplyFavourites are set along these paths and read at the end. showLoginFragment signs
 * out and clears firebaseUser, so each failure path returns to a signed-out start.
 */
package co.uk.MiteVel.Login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import co.uk.MiteVel.MainActivity;
import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Models.Word.FavList;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.MiteVel.Profile.StartingTask;
import co.uk.SpeedSwedish.R;

import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import app.download.ui.StartFragment;
import app.account.ui.LoginFragment;
import app.account.ui.RegisterFragment;
import app.data.repository.WordViewModel;
import app.util.RemoteDataStore;
import app.util.AppUtils;
import app.util.NotificationHelper;
import app.util.PreferenceHelper;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The start, login and register fragments call back into this activity through the three listener
 * interfaces, so all sign-in decisions stay here.
 */
public class StartActivity extends AppCompatActivity implements RegisterFragment.RegisterListener,
        LoginFragment.LoginListener, StartFragment.StartListener {

    public FirebaseAuth auth;
    public FirebaseFirestore firestore;

    public ProgressDialog progressDialog;
    public WordViewModel userViewModel;
    public FirebaseUser firebaseUser;
    public GoogleSignInClient googleSignInClient;
    public User user;
    /**
     * False when a Firebase session already exists at launch. showLoginFragment sets it to true,
     * so only a sign-in made through this screen merges the remote favourite lists in
     * startMainActivity.
     */
    public boolean shouldApplyFavourites;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.ButtonTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        checkScreenSize();
        setUpGoogleSignIn();
        // Must run before checkForUser, which branches on the firebaseUser this fills in;
        // userViewModel and progressBar are also assigned before that call because its signed-out
        // branch uses both.
        initFirebase();
        showFriendWaitingMessage();

        userViewModel = ViewModelProviders.of(this).get(WordViewModel.class);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_start);

        initViews();
        checkForUser();
        // Setting RESULT_OK up front means the caller still sees OK when the activity closes
        // through a plain finish(), as in onExitAuth.
        setResult(RESULT_OK);
        setUpProgressDialog();
        UiUtils.styleActivity(this);
    }

    /**
     * With a cached Firebase user this goes straight to the Firestore profile check; without one
     * it clears local practised and stats data before showing the sign-in UI.
     */
    public final void checkForUser() {
        if (firebaseUser != null) {
            Log.d("kesD", "checkForUser: fireUser NOT NULL");

            shouldApplyFavourites = false;
            checkDocThenStartMain();
        } else {
            Log.d("kesD", "checkForUser: fireUser NULL");

            // Reset practised and stats data
            userViewModel.resetPractised();
            userViewModel.resetStats();
            showLoginFragment();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the account has no display name. The dialog cannot be cancelled, so it closes
     * only through Confirm, and whatever text was typed, even empty, becomes the display name. The
     * outcome is only logged, and checkDocThenStartMain does not wait for it.
     */
    public final void promptForUsername() {
        if (firebaseUser.getDisplayName() == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            EditText usernameInput = new EditText(this);
            builder.setMessage(getString(R.string.enter_username));
            builder.setTitle(getString(R.string.username));
            builder.setView(usernameInput);
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                UserProfileChangeRequest.Builder requestBuilder = new UserProfileChangeRequest.Builder();
                requestBuilder.setDisplayName(usernameInput.getText().toString());
                UserProfileChangeRequest request = requestBuilder.build();
                firebaseUser.updateProfile(request).addOnCompleteListener(task -> Log.d("kesD",
                        "onActivityResult: "
                                + (task.isSuccessful() ? "Account created" : "Error creating account with username")));
            });
            builder.show();
        }
    }

    @Override
    public void onNoLoginClicked() {
        // Continuing without an account marks every first-run flag, creates the notification
        // channels and finishes; finishWithResult then clears local progress if no login is
        // reported.
        PreferenceHelper.setAllFirstRuns(true, this);
        NotificationHelper.createNotificationChannels(this);
        finishWithResult();
    }

    public final void showFriendWaitingMessage() {
        // After a 5000 ms delay, the message is shown only if RemoteDataStore.userId has been set
        // by then; otherwise nothing appears.
        new Handler().postDelayed(() -> {
            if (RemoteDataStore.userId != null) {
                UiUtils.showMessage("Login to play against your friend!",
                        "Your friend is waiting for you! Login to download the necessary words and start playing against them!",
                        20000, this);
            }
        }, 5000L);
    }

    public final void checkScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, 1080 by 2340 pixels at 400 dpi on both axes gives 2.7 by 5.85 inches, a
        // diagonal of about 6.44, so landscape stays disabled.
        float heightInches = metrics.heightPixels / metrics.ydpi;
        float widthInches = metrics.widthPixels / metrics.xdpi;
        // Landscape is enabled for screens with a diagonal of at least 6.5 inches
        PreferenceHelper.setBoolean("EnableLandscape",
                Math.sqrt(widthInches * widthInches + heightInches * heightInches) >= 6.5, this);
    }

    public void finishWithResult() {
        setResult(RESULT_OK);
        // Local practised and stats data are cleared only when AppUtils.isLoggedIn reports no
        // login, so a signed-in user's data is kept.
        if (!AppUtils.isLoggedIn()) {
            userViewModel.resetPractised();
            userViewModel.resetStats();
        }
        finish();
    }

    public final void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        Log.d("kesD", "firebaseAuthWithGoogle: google user's id: " + account.getId());
        // Only the ID token requested in setUpGoogleSignIn is passed; the access token argument is
        // null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        auth.signInWithCredential(credential).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d("kesD", "firebaseAuthWithGoogle: success");
                // The field is re-read from auth because showLoginFragment may have set it to null
                // before this sign-in.
                firebaseUser = auth.getCurrentUser();
                promptForUsername();
                checkDocThenStartMain();
            } else {
                Log.d("kesD", "firebaseAuthWithGoogle: failed");
                UiUtils.showError(getString(R.string.something_went_wrong), task.getException().getMessage(), 10000, this);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the local words and phrases named by each remote favourite list, tags each one with
     * that list's title, then writes all of them back. For example, lists "Food" {w1, w2} and
     * "Travel" {w3} tag w1 and w2 with "Food" and w3 with "Travel", then make three updateWord
     * calls. A null user or an empty list changes nothing.
     */
    public final void applyFavourites() {
        List<FavList> favourites;
        if (user != null) {
            favourites = user.getFavourites();
        } else {
            favourites = null;
        }
        if (favourites != null && favourites.size() != 0) {
            List<Word> words = new ArrayList<>();
            List<Phrase> phrases = new ArrayList<>();
            for (FavList favList : favourites) {
                List<Word> favWords = userViewModel.getWordsByIds(favList.getWordIds());
                List<Phrase> favPhrases = userViewModel.getPhrasesByIds(favList.getPhraseIds());
                for (Word word : favWords) {
                    word.addFavouriteGroup(favList.getTitle());
                }
                for (Phrase phrase : favPhrases) {
                    phrase.addFavouriteGroup(favList.getTitle());
                }
                words.addAll(favWords);
                phrases.addAll(favPhrases);
            }
            for (Word word : words) {
                userViewModel.updateWord(word);
            }
            for (Phrase phrase : phrases) {
                userViewModel.updatePhrase(phrase);
            }
        }
    }

    public final void initFirebase() {
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        firebaseUser = auth.getCurrentUser();
    }

    public final void setUpGoogleSignIn() {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestEmail();
        builder.requestId();
        // The ID token requested here is what firebaseAuthWithGoogle exchanges for a Firebase
        // credential.
        builder.requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
        googleSignInClient = GoogleSignIn.getClient(this, builder.build());
    }

    @Override
    public void onGoogleSignIn() {
        Log.d("kesD", "openGoogleSignIn: ran");
        progressBar.setVisibility(View.VISIBLE);
        progressDialog.show();
        // Request code 2 sends the result to the Google branch of onActivityResult.
        startActivityForResult(googleSignInClient.getSignInIntent(), 2);
    }

    @Override public void onGoogleSignInClicked() { onGoogleSignIn(); }

    public final void saveUserDetails() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Reads auth.getCurrentUser() directly rather than the firebaseUser field, so a user must
        // be signed in when this runs.
        editor.putString("username", auth.getCurrentUser().getDisplayName());
        editor.putString("email", auth.getCurrentUser().getEmail());
        editor.apply();
    }

    @Override
    public void onExitAuth() {
        // Three exits: when launched with "straightToLogin" the activity finishes through
        // finishWithResult, at the root fragment it just finishes, and otherwise it pops the
        // fragment back stack.
        if (getIntent().getBooleanExtra("straightToLogin", false)) {
            finishWithResult();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public final void initViews() {
        // No extra views to set up
    }

    @Override public void onAuthComplete() { checkDocThenStartMain(); }

    /**
     * Needs firebaseUser to be non-null. A missing document gets a new User, which is written,
     * registered with RemoteDataStore and then passed on to MainActivity. An existing document is
     * turned into a User and its practised data is copied into the local view model. A failed read
     * or failed write falls back to the sign-in UI.
     */
    public void checkDocThenStartMain() {
        firestore.collection("users").document(firebaseUser.getUid()).get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot snapshot = task.getResult();
                if (!snapshot.exists()) {
                    user = new User(firebaseUser.getDisplayName(), firebaseUser.getEmail(), this);
                    firestore.collection("users").document(firebaseUser.getUid()).set(user).addOnCompleteListener(setTask -> {
                        Log.d("kesD",
                                setTask.isSuccessful() ? "submitDetails: user document creation SUCCESS"
                                        : "submitDetails: user document creation FAILED exception: " + setTask.getException().getMessage());
                        if (setTask.isSuccessful()) {
                            RemoteDataStore.registerUser(firebaseUser.getUid(), firebaseUser.getDisplayName(), this);
                            startMainActivity();
                        } else {
                            // A failed write is recorded and the session is dropped through
                            // showLoginFragment, so the user never reaches MainActivity without a
                            // stored document.
                            FirebaseCrashlytics.getInstance().recordException(setTask.getException());
                            showLoginFragment();
                        }
                    });
                } else {
                    user = snapshot.toObject(User.class);
                    // New users and website sign-ups without points get the starting tasks
                    if ((!snapshot.contains("websiteSignup") || user.isWebsiteSignup()) && user.getPoints() == 0) {
                        user.setStartingTasks(StartingTask.getInitialTasks(this));
                        user.setWebsiteSignup(false);
                    }
                    // These copy the user's remote practised-today words, practised words and
                    // practised phrases into the local view model before MainActivity starts.
                    User.updatePractisedTodayWords(user, userViewModel);
                    User.updatePractisedWords(user, userViewModel);
                    User.updatePractisedPhrases(user, userViewModel);
                    startMainActivity();
                }
            } else {
                Log.d("kesD",
                        "checkDocThenStartMain: failed read for uid: " + firebaseUser.getUid() + " | Reason: " + task.getException().getMessage());
                showLoginFragment();
            }
        });
    }

    public final void setUpProgressDialog() {
        // The dialog is cancellable, so the user can dismiss it while the Google sign-in screen is
        // open.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Logging in...");
    }

    public final void showLoginFragment() {
        // Launching with "straightToLogin" shows LoginFragment directly; otherwise the
        // StartFragment choice screen is shown.
        Fragment fragment = getIntent().getBooleanExtra("straightToLogin", false) ? new LoginFragment() : new StartFragment();
        progressBar.setVisibility(View.GONE);
        // Signing out and clearing firebaseUser makes the sign-in UI start with no session, and
        // the next successful sign-in will merge favourites.
        auth.signOut();
        firebaseUser = null;
        shouldApplyFavourites = true;
        // This runs from asynchronous callbacks, and a fragment commit throws once the activity's
        // state has been saved, so the exception is recorded instead of crashing.
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.start_activity_frame, fragment);
            transaction.commit();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onUserSignedIn(FirebaseUser signedInUser) {
        // Only stores the user and starts nothing; onAuthComplete is what calls
        // checkDocThenStartMain, which needs this field to be set.
        firebaseUser = signedInUser;
    }

    /**
     * Needs both firebaseUser and user to be non-null. If RemoteDataStore fails to initialise, the
     * flow returns to sign-in before any state is saved. The profile picture URL is fetched
     * asynchronously and saved whenever it arrives, which may be after this activity has finished.
     */
    public void startMainActivity() {
        try {
            RemoteDataStore.initialise();
        } catch (Exception e) {
            Log.d("kesD", "startMainActivity: exception:" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            showLoginFragment();
            return;
        }
        FirebaseStorage.getInstance().getReference("profilePics").child(firebaseUser.getUid()).getDownloadUrl()
                .addOnSuccessListener(uri -> saveProfileUri(uri))
                .addOnFailureListener(e -> Log.d("kesD", "startMainActivity: exception: " + e.getMessage()));
        User.setCurrentUser(user);
        // First-run flags are set to true only when the user has not yet been introduced.
        PreferenceHelper.setAllFirstRuns(!user.isIntroduced(), this);
        NotificationHelper.createNotificationChannels(this);
        saveUserDetails();
        NotificationHelper.setUpUserNotifications(user);
        // Favourites are merged only after a sign-in made through this screen, not when a session
        // was restored at launch.
        if (shouldApplyFavourites) {
            applyFavourites();
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(335577088);
        startActivity(intent);
        progressBar.setVisibility(View.GONE);
        progressDialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    public final void saveProfileUri(Uri uri) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("profileUri", uri.toString());
        editor.apply();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The call to super passes the result on to the hosted fragments. The successful paths
        // return before the last lines, so the spinner and dialog stay up while sign-in continues.
        Log.d("kesD", "onActivityResult: result received, resultCode: " + resultCode + " requestCode: " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        String title;
        String message;
        // Request code 1 is the FirebaseUI sign in, 2 is the Google sign in
        if (requestCode == 1) {
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {
                firebaseUser = auth.getCurrentUser();
                promptForUsername();
                checkDocThenStartMain();
                return;
            }
            // With no response, the user has only backed out, so no error is shown.
            if (response == null) {
                Log.d("kesD", "onActivityResult: user backed out of third party sign in");
            } else {
                int errorCode = response.getError().getErrorCode();
                title = getString(R.string.something_went_wrong);
                message = ErrorCodes.toFriendlyMessage(errorCode);
                UiUtils.showError(title, message, 10000, this);
            }
        } else {
            if (requestCode != 2) {
                return;
            }
            // The error appears after 1000 ms, and the result's extras are recorded as a
            // RuntimeException message for diagnosis.
            if (resultCode != RESULT_OK) {
                new Handler()
                        .postDelayed(() -> UiUtils.showError(getString(R.string.google_failed_msg),
                                "Sorry, please try login/register with your email instead.", 8000, this), 1000L);
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException(String.valueOf(data == null ? null : data.getExtras())));
            } else {
                Log.d("kesD", "onActivityResult: ok google request");
                try {
                    firebaseAuthWithGoogle(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
                    return;
                } catch (ApiException e) {
                    e.printStackTrace();
                    Log.d("kesD", "SignInResult: error code: " + e.getStatusCode());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    title = getString(R.string.something_went_wrong);
                    message = e.getMessage();
                }
                // Only reached when getResult threw, so title and message are always assigned
                // here.
                UiUtils.showError(title, message, 10000, this);
            }
        }
        progressBar.setVisibility(View.GONE);
        progressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // At the root fragment, back is ignored unless the activity was launched with
        // "straightToLogin", so the start screen cannot be left with back.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !getIntent().getBooleanExtra("straightToLogin", false)) {
            return;
        }
        super.onBackPressed();
    }
}

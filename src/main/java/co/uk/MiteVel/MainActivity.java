/*
 * Runs the app's main screen: five bottom-navigation tabs whose fragments are swapped into one
 * frame, plus the launcher for lessons, speed tests and multiplayer games. onCreate wires the
 * views, checks whether the local word database is filled, and routes any launch intent, dynamic
 * link or in-app message to a tab or a game. Each lesson screen is opened with
 * startActivityForResult after the lesson fields are set, and onActivityResult reads them back to
 * update the shared user, log analytics, show an ad and maybe ask for a review. The cached user
 * and those lesson fields are the state most methods share.
 */
package co.uk.MiteVel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import co.uk.MiteVel.Club.Multiplayer.MultiplayerActivity;
import co.uk.MiteVel.Club.Users.UserActivity;
import co.uk.MiteVel.Dictionary.Browse.BrowseActivity;
import co.uk.MiteVel.Dictionary.Memes.MemesActivity;
import co.uk.MiteVel.Dictionary.ToolsActivity;
import co.uk.MiteVel.Login.StartActivity;
import co.uk.MiteVel.Login.Startup.LoadingActivity;
import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.Phrase.PractisedPhrase;
import co.uk.MiteVel.Models.User.BasicUser;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Models.Word.FavList;
import co.uk.MiteVel.Models.Word.ShortPractisedWord;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.MiteVel.Practise.PractiseActivity;
import co.uk.MiteVel.Test.SpeedTest.SpeedTestActivity;
import co.uk.SpeedSwedish.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.words.Language;
import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.dictionary.tools.ToolsFragment;
import app.search.adapter.DictionarySearchFragment;
import app.multiplayer.ClubFragment;
import app.multiplayer.IntentListener;
import app.leaderboard.ui.LeaderboardFragment;
import app.practise.PractiseModeNames;
import app.ui.practise.PractiseFragment;
import app.profile.ProfileFragment;
import app.test.fragment.TestFragment;
import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.util.RemoteDataStore;
import app.util.SpeechHelper;
import app.util.ThreeStringListener;
import app.util.TranslationManager;
import app.util.UiUtils;
import app.ui.dialogs.CrashDialog;
import app.ui.dialogs.HelpFeedbackDialog;
import app.ui.dialogs.TestTimeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the fragment and dialog listener interfaces so those screens call back here to start
 * practice, tests and games, change tabs or recolour the toolbar.
 */
public class MainActivity extends AppCompatActivity implements ViewModelHost, TestFragment.TestFragmentListener,
        PractiseFragment.PractiseFragmentListener, TestTimeDialog.TestStartListener, ProfileFragment.TaskGoToListener,
        ThreeStringListener, IntentListener, LeaderboardFragment.LeaderboardListener {

    private static final String TAG = "kesD";
    /**
     * These views are assigned in findViews, which onCreate calls before initialise, so they are
     * null until then.
     */
    public ProgressBar progressBar;
    public TextView toolbarTitle;
    public BottomNavigationView bottomNavigation;
    public Toolbar toolbar;
    public FrameLayout mainFrame;

    /**
     * The fragment last chosen for the main frame, set by the navigation listener, intent routing
     * and message actions and read by onResume and onBackPressed; goToTask commits fragments
     * without updating it.
     */
    public Fragment currentFragment;
    /**
     * The tab fragments are created once per activity instance and reused, and replaceFragment
     * tags each with its class string so the navigation listener can tell which tab is showing.
     */
    public final ProfileFragment profileFragment = new ProfileFragment();
    public final PractiseFragment practiseFragment = new PractiseFragment();
    public final TestFragment testFragment = new TestFragment();
    public final ToolsFragment dictionaryFragment = new ToolsFragment();
    public final ClubFragment clubFragment = new ClubFragment();

    /**
     * Cached profile; it can be null until the Firestore load in initialise finishes, and it is
     * refreshed from User.getCurrentUser in startPractiseActivity and onActivityResult.
     */
    public User user;
    public WordViewModel viewModel;
    public FirebaseAnalytics analytics;
    /**
     * The lesson fields are written just before a lesson, test or game is started and read in
     * onActivityResult for analytics and the user's last-practice info; lessonStartTime is set in
     * startSpeedTest, startMultiplayer and startPractiseActivity.
     */
    public long lessonStartTime;
    public String lessonType;
    public String lessonSubject;
    public double subjectConfidence;
    /**
     * Replaced each time loadInterstitialAd creates an ad; when that method returns early for a
     * subscriber the previous instance, or null, is kept.
     */
    public InterstitialAd interstitialAd;

    /**
     * middleButtonActive tracks whether the middle navigation button has its active drawable; the
     * navigation listener clears middleButtonWasActive after every selection it handles, and
     * onBackPressed needs it true to go back to the test tab.
     */
    public boolean middleButtonActive;
    public boolean middleButtonWasActive;

    /**
     * Maps the tapped item to a tab fragment, ignores a tap on the tab already shown, updates the
     * middle button's background and then swaps the fragment in.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navigationListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(MenuItem item) {

                    // Cleared first so each known item id below picks one of the reused tab
                    // fragments.
                    currentFragment = null;

                    switch (item.getItemId()) {

                        case R.id.practise_nav_bottom:
                            currentFragment = practiseFragment;
                            break;

                        case R.id.test_nav_bottom:
                            currentFragment = testFragment;
                            break;

                        case R.id.dictionary_nav_bottom:

                            // Arguments here come from word-of-the-day routing in seeIfAnyData;
                            // they and the enter transitions are dropped so a normal tap opens the
                            // tools view without that word.
                            if (dictionaryFragment.getArguments() != null) {
                                dictionaryFragment.setEnterTransition(null);
                                dictionaryFragment.setSharedElementEnterTransition(null);
                                dictionaryFragment.setArguments(null);

                            }
                            currentFragment = dictionaryFragment;
                            break;

                        case R.id.profile_nav_bottom:
                            currentFragment = profileFragment;
                            break;

                        case R.id.club_nav_bottom:
                            currentFragment = clubFragment;
                            break;

                    }

                    // can be null when switching fragments
                    Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.main_activity_frame);

                    if (oldFragment != null) {

                        // Tags are the class string, for example "class
                        // app.ui.practise.PractiseFragment"; a match means this tab is already in
                        // the frame, so returning false leaves the selection as it was and nothing
                        // is replaced.
                        if (currentFragment.getClass().toString().equals(oldFragment.getTag())) {
                            return false;
                        }

                        // Only the dictionary item lights the middle button; any other item resets
                        // it when it was lit, and with no old fragment in the frame the button is
                        // left alone.
                        if (item.getItemId() == R.id.dictionary_nav_bottom) {

                            findViewById(R.id.middle_btn_view)
                                    .setBackground(getDrawable(R.drawable.middle_nav_btn_active));

                            middleButtonActive = true;

                        } else if (middleButtonActive || middleButtonWasActive) {

                            findViewById(R.id.middle_btn_view)
                                    .setBackground(getDrawable(R.drawable.middle_nav_btn));

                            middleButtonActive = false;
                        }

                    }

                    // Reset on every selection that gets past the reselect check, so the
                    // back-to-test path in onBackPressed only applies until the next tab change.
                    middleButtonWasActive = false;

                    // Add/replace the fragment
                    replaceFragment(currentFragment);

                    return true;
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it.
        setTheme(R.style.ButtonTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Log.d(TAG, "onCreate: savedInstance: " + savedInstanceState);

        // Firebase is initialised before the analytics instance and the other Firebase services
        // used below.
        FirebaseApp.initializeApp(this);

        // Can be null here; initialise then loads the profile from Firestore.
        user = User.getCurrentUser();

        viewModel = ViewModelProviders.of(this).get(WordViewModel.class);

        analytics = FirebaseAnalytics.getInstance(this);

        // findViews must run before initialise, which checks menu items on bottomNavigation and
        // commits into the main frame.
        findViews();
        checkScreenSize();
        initialise();

        // The stored language choice wins; with none saved, getDefaultLanguage derives one from
        // the device locale.
        TranslationManager.setLanguage(PreferenceHelper.getPreferences(this)
                .getInt("languageChoice", getDefaultLanguage()));

        SpeechHelper.init(this);
        loadInterstitialAd();
        // Runs after initialise, so if seeIfAnyData already consumed the launch intent and set it
        // to null, handleDynamicLink returns at once.
        handleDynamicLink();
        logDay();
        checkForCrash();
        // In-app message buttons are routed through onMessageClicked to handleMessageAction.
        FirebaseInAppMessaging.getInstance().addClickListener(this::onMessageClicked);
        checkForAppUpdate();

        middleButtonWasActive = false;
        middleButtonActive = false;

        UiUtils.setUp(this);

        // The progress bar starts hidden once setup is done.
        progressBar.setVisibility(View.GONE);

        // use the toolbar as the app bar
        setSupportActionBar(toolbar);

        // The toolbar's navigation icon opens the help dialog in feedback mode.
        toolbar.setNavigationOnClickListener(view -> {
            HelpFeedbackDialog dialog = new HelpFeedbackDialog(HelpFeedbackDialog.MODE_FEEDBACK);
            dialog.show(getSupportFragmentManager(), null);
        });

        // Runs again after the Firestore load in initialise, because with a null user it does
        // nothing here.
        setUpIntroDots();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras of a new intent are routed the same way as at launch; getIntent still returns the
        // launching intent, since this method does not call setIntent.
        seeIfAnyData(intent);
    }

    /**
     * Asks Play for update info and starts the update flow only when the reported availability
     * code is 2, using options built with type 0.
     */
    public final void checkForAppUpdate() {

        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == 2) {
                appUpdateManager.startUpdateFlow(appUpdateInfo, this, AppUpdateOptions.newBuilder(0).build());
            }
        });
    }

    /**
     * When Crashlytics reports a crash on the previous run, a crash dialog is shown at start-up.
     */
    public final void checkForCrash() {

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        if (crashlytics.didCrashOnPreviousExecution()) {
            CrashDialog dialog = new CrashDialog();
            dialog.show(getSupportFragmentManager(), null);
        }

    }

    @Override
    public void onTagSelected(String toolbarColour, String titleColour, String statusBarColour) {

        toolbar.setBackgroundColor(Color.parseColor(toolbarColour));

        toolbarTitle.setTextColor(Color.parseColor(titleColour));

        getWindow().setStatusBarColor(Color.parseColor(statusBarColour));
    }

    public final void logDay() {
        // Joda-Time numbers the day of week 1 for Monday through 7 for Sunday.
        Log.d(TAG, "doStuff: day: " + org.joda.time.DateTime.now().getDayOfWeek());
    }

    @Override
    public void onResume() {
        // A logged-in user whose cached profile was lost is reloaded, except when the profile tab
        // is current.
        super.onResume();

        if (AppUtils.isLoggedIn() && User.getCurrentUser() == null
                && currentFragment != profileFragment) {
            User.reloadUser();
        }

    }

    @Override
    public void onStop() {

        if (user != null && AppUtils.isLoggedIn()) {

            List<FavList> wordIdGroups = Word.getWordIdGroups(viewModel.getPractiseWords(),
                    viewModel.getFavouritePhrases());

            if (wordIdGroups != null && !listsTheSame(wordIdGroups, user.getFavourites())) {
                user.setFavourites(wordIdGroups);
                RemoteDataStore.saveFavourites(wordIdGroups);
            }

            Log.d(TAG, "onStop of main activity");

            if (!user.isIntroduced() && PreferenceHelper.isIntroFinished(this)) {
                user.setIntroduced(true);
                RemoteDataStore.setIntroduced(true);
            }
        }

        // Speech resources are released at every stop, while SpeechHelper.init is only called from
        // onCreate.
        SpeechHelper.release(this);

        // super.onStop runs last so the saves above happen first.
        super.onStop();
    }

    /**
     * Compares two favourite-list collections by flattening titles, word ids and phrase ids in
     * list order; because ids are concatenated, [A:{1,2}, B:{3}] and [A:{1}, B:{2,3}] compare
     * equal, while a different order of titles or ids does not.
     */
    public final boolean listsTheSame(List<FavList> lists, List<FavList> otherLists) {

        List<Object> titles = new ArrayList<>();
        List<Object> otherTitles = new ArrayList<>();
        List<Object> wordIds = new ArrayList<>();
        List<Object> otherWordIds = new ArrayList<>();
        List<Object> phraseIds = new ArrayList<>();
        List<Object> otherPhraseIds = new ArrayList<>();

        // only one of them is null
        if ((lists == null) ^ (otherLists == null)) {
            return false;
        }

        for (FavList favList : lists) {
            titles.add(favList.getTitle());
            wordIds.addAll(favList.getWordIds());
            phraseIds.addAll(favList.getPhraseIds());
        }

        for (FavList favList : otherLists) {
            otherTitles.add(favList.getTitle());
            otherWordIds.addAll(favList.getWordIds());
            otherPhraseIds.addAll(favList.getPhraseIds());
        }

        String message;

        // Checks titles, then word ids, then phrase ids, and logs which one differed first.
        if (!titles.equals(otherTitles)) {
            message = "listsTheSame: TITLES NO MATCH";
        } else if (!wordIds.equals(otherWordIds)) {
            message = "listsTheSame: WORD IDS NO MATCH";
        } else {
            if (phraseIds.equals(otherPhraseIds)) {
                return true;
            }
            message = "listsTheSame: PHRASE IDS NO MATCH";
        }

        Log.d(TAG, message);
        return false;
    }

    /**
     * Resolves a Firebase Dynamic Link from the launch intent: a new game id starts multiplayer or
     * waits for the database fill, otherwise a referrer value is stored.
     */
    public final void handleDynamicLink() {

        if (getIntent() == null) return;

        Log.d(TAG, "handleDynamicLink: handling link");

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {

                    // The intent is cleared first so later reads of getIntent see no link to
                    // handle again.
                    setIntent(null);

                    if (pendingDynamicLinkData != null) {
                        Uri uri = pendingDynamicLinkData.getLink();

                        if (uri != null) {

                            // A link can carry a game id in "id" and a referrer in "referredBy";
                            // the referrer is only saved when no new game id is handled.
                            String gameId = uri.getQueryParameter("id");
                            String referredBy = uri.getQueryParameter("referredBy");

                            String lastGameId = PreferenceHelper.getPreferences(MainActivity.this)
                                    .getString("lastGameId", "");

                            // A game id equal to the stored "lastGameId" is not started again.
                            if (gameId != null && !gameId.equals(lastGameId)) {

                                if (getIntent() != null) {
                                    getIntent().setData(null);
                                }

                                // With an empty database the game id is parked in
                                // RemoteDataStore.userId; onActivityResult for request 6, after
                                // fillRoomDb's loading screen, starts the game with it.
                                if (isDbEmpty()) {
                                    RemoteDataStore.userId = gameId;
                                    Log.d(TAG, "handleDynamicLink: not starting multiplayer yet because db is empty.");

                                } else {
                                    Intent multiplayerIntent = new Intent(this, MultiplayerActivity.class);
                                    multiplayerIntent.putExtra("gameId", gameId);
                                    multiplayerIntent.putExtra("anyone", false);
                                    startMultiplayer(multiplayerIntent);
                                }

                            } else if (referredBy != null) {

                                PreferenceHelper.save("referredBy",
                                        referredBy, MainActivity.this);

                                Log.d(TAG, "handleDynamicLink: adding to prefs: " + referredBy);
                            }
                        }

                    }

                })
                .addOnFailureListener(this, e -> Log.w(TAG, "getDynamicLink:onFailure", e));

    }

    /**
     * Looks up one fixed word id; when it is absent, the local database counts as empty.
     */
    public final boolean isDbEmpty() {
        // if the db is empty
        return viewModel.getWord("dogdef", false) == null;
    }

    // fills the local database
    public final void fillRoomDb() {

        Log.d(TAG, "fillRoomDb: FILLING DB");

        // Started with request code 6 and reason 11; onActivityResult starts a parked multiplayer
        // game when this returns RESULT_OK.
        Intent loadingIntent = new Intent(this, LoadingActivity.class);
        loadingIntent.putExtra("loadingActivityReason", 11);
        startActivityForResult(loadingIntent, 6);
    }

    /**
     * The navigation listener is attached here, so tab taps are handled from onCreate on.
     */
    public final void findViews() {

        mainFrame = findViewById(R.id.main_activity_frame);

        bottomNavigation = findViewById(R.id.main_activity_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);

        progressBar = findViewById(R.id.progress_bar_main);

        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar_main);
    }

    /**
     * Maps the first device locale's ISO3 language through FirebaseTranslateLanguage; below
     * Android N, or when the lookup returns null, the fallback code 11 is used.
     */
    public final int getDefaultLanguage() {
        int language = 11;

        // getLocales needs Android N
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String s = getResources().getConfiguration()
                    .getLocales().get(0).getISO3Language();

            Integer code = com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateLanguage.languageForLanguageCode(s);
            if (code != null) {
                return code;
            }
        }

        return language;
    }

    /**
     * Handles the "goto" value of an in-app message: "travel_pack" and "custom" open a fresh
     * ToolsFragment with a boolean argument on the dictionary item, "practise" starts a list
     * practice, and other values or null do nothing.
     */
    public final void handleMessageAction(String action) {

        if (action == null) return;

        if (action.equals("travel_pack")) {

            // A new ToolsFragment rather than dictionaryFragment; since the tag is the same class
            // string, a later tap on the dictionary tab counts as a reselection and keeps this
            // instance with its argument.
            currentFragment = new ToolsFragment();
            bottomNavigation.getMenu().getItem(2).setChecked(true);

            Bundle bundle = new Bundle();
            bundle.putBoolean("travel_pack", true);
            currentFragment.setArguments(bundle);

            // Only the flag is set here; the middle button's drawable is left as it is.
            middleButtonActive = true;

            // Add/replace the fragment
            replaceFragment(currentFragment);

        } else if (action.equals("custom")) {

            currentFragment = new ToolsFragment();
            bottomNavigation.getMenu().getItem(2).setChecked(true);

            Bundle bundle = new Bundle();
            bundle.putBoolean("custom_phrase", true);
            currentFragment.setArguments(bundle);

            middleButtonActive = true;

            // Add/replace the fragment
            replaceFragment(currentFragment);

        } else if (action.equals("practise")) {

            // Lesson fields are filled the same way as practiseList does, so onActivityResult can
            // report this list practice with choice 3 and list name "basic".
            lessonType = PractiseModeNames.getName(3);
            lessonSubject = "Basic";
            subjectConfidence = 0;

            Intent intent = new Intent(this, PractiseActivity.class);
            intent.putExtra("PRACTISE.CHOICE", 3);
            intent.putExtra("PRACTISE.LIST_TITLE", lessonSubject);
            intent.putExtra("PRACTISE_LIST_DB_NAME", "basic");
            intent.putExtra("PHRASE_PRACTISE", true);
            startPractiseActivity(intent);
        }
    }

    public void onMessageClicked(InAppMessage message, Action action) {

        // The action URL's "goto" query parameter is the value handed to handleMessageAction.
        Uri uri = Uri.parse(action.getActionUrl());
        Log.d(TAG, "messageClicked: action url: " + uri.toString());

        if (uri != null) {

            String location = uri.getQueryParameter("goto");

            handleMessageAction(location);
        }

    }

    /**
     * Estimates the screen diagonal in inches from pixels and physical dpi and stores whether
     * landscape is allowed.
     */
    public final void checkScreenSize() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: 1080 by 2340 pixels at 400 dpi gives 2.7 and 5.85 inches, a diagonal of about
        // 6.44, so "EnableLandscape" is saved false.
        float y_inches = dm.heightPixels / dm.ydpi;
        float x_inches = dm.widthPixels / dm.xdpi;
        double screenInches = Math.sqrt(x_inches * x_inches + y_inches * y_inches);

        PreferenceHelper.save("EnableLandscape",
                screenInches >= 6.5, MainActivity.this);
    }

    /**
     * Checks at most once a day, and only when online, whether a newer dictionary database exists
     * remotely, and offers an update dialog.
     */
    public final void checkDictionaryUpdate() {

        if (!AppUtils.isOnline(this)) {
            return;
        }

        SharedPreferences preferences = PreferenceHelper.getPreferences(this);

        // Holds the earliest time of the next check, not the last check; the default 0 means the
        // first online launch always checks.
        long dictUpdateCheckDate = preferences
                .getLong("dictionaryUpdateCheck", 0);

        long dayInMillis = 86400000;

        if (dictUpdateCheckDate < System.currentTimeMillis()) {

            // The next check is pushed a day ahead before the fetch, so a failed or unanswered
            // request also waits a day.
            PreferenceHelper.save("dictionaryUpdateCheck",
                    System.currentTimeMillis() + dayInMillis, MainActivity.this);

            FirebaseFirestore store = FirebaseFirestore.getInstance();

            store.collection("info")
                    .document("database_versions")
                    .get()
                    .addOnSuccessListener(snapshot -> {

                        Language language = Language.get(this);

                        int databaseVersion = 1;
                        int currentVersion = 1;

                        try {
                            // Reads a field named from the language code plus "_es", such as
                            // "xx_es" for code "xx"; getLong returns null for a missing field,
                            // intValue then throws, and with both versions left at 1 no dialog
                            // shows.
                            databaseVersion = snapshot.getLong(String.format("%s_es", language.getCode())).intValue();

                            currentVersion = PreferenceHelper.getPreferences(this).getInt("databaseVersion", 1);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                        // Example: remote 4 against a stored "databaseVersion" of 3 shows the
                        // dialog with both numbers.
                        if (databaseVersion > currentVersion) {

                            showUpdateDictionaryDialog(databaseVersion, currentVersion);
                        }

                    })
                    .addOnFailureListener(e -> {
                        Log.d(TAG, "updateDB: exception: " + e);
                    });

        }

    }

    /**
     * Update starts the loading screen with reason 10 and no result; cancel postpones the next
     * check by 7 × 86,400,000 = 604,800,000 ms, while dismissing the dialog keeps the one-day wait
     * already stored.
     */
    public final void showUpdateDictionaryDialog(long newVersion, long oldVersion) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.update_dict_title));
        builder.setMessage(getString(R.string.latest_dict_msg, newVersion, oldVersion));

        builder.setPositiveButton(getString(R.string.update), (dialog, which) -> {
            Intent loadingIntent = new Intent(this, LoadingActivity.class);
            loadingIntent.putExtra("loadingActivityReason", 10);
            startActivity(loadingIntent);
        });

        builder.setNegativeButton(getString(R.string.cancel), (dialog1, which) -> {

            long dayInMillis = 86400000;
            long after = System.currentTimeMillis() + (dayInMillis * 7);

            PreferenceHelper.save("dictionaryUpdateCheck", after, MainActivity.this);

        });

        final AlertDialog dialog = builder.create();

        // Button colours are set in the show listener because AlertDialog.getButton returns null
        // until the dialog has been shown.
        dialog.setOnShowListener(dialog1 -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(Color.parseColor("#000000"));

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(Color.parseColor("#000000"));
        });

        dialog.show();
    }

    /**
     * Start-up flow: fill or log in when the database is empty, otherwise check for a dictionary
     * update and clear local progress for a logged-out user, then choose the first tab and load or
     * sync the user.
     */
    public final void initialise() {

        // With an empty database a logged-in user gets the loading screen (request 6) and anyone
        // else the start screen (request 7).
        if (isDbEmpty()) {

            if (AppUtils.isLoggedIn()) {
                fillRoomDb();
            } else {
                openStartActivity();
            }

        } else {

            checkDictionaryUpdate();

            // logged out
            if (!AppUtils.isLoggedIn()) {
                // Without a login, local practised data, stats and the cached user are cleared so
                // no progress from an earlier session remains.
                viewModel.resetPractised();
                viewModel.resetStats();
                User.setCurrentUser(null);
            }
        }

        // get info from intent if there is any
        if (!seeIfAnyData(getIntent())) {

            // on startup open default fragment if no data to take from
            SharedPreferences preferences = PreferenceHelper.getPreferences(this);
            boolean doneTasks = preferences.getBoolean("doneTasks", false);

            currentFragment = doneTasks ? practiseFragment : profileFragment;

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Committed without a tag, so the first tap on this same tab is not seen as a
            // reselection and replaces it again; commitAllowingStateLoss avoids the exception
            // plain commit throws after state is saved.
            transaction.replace(R.id.main_activity_frame, currentFragment);
            transaction.commitAllowingStateLoss();

            int index = 0;

            if (!doneTasks) {
                index = 3;
            }

            Menu menu = bottomNavigation.getMenu();
            MenuItem item = menu.getItem(index);

            item.setChecked(true);
        }

        // With no cached user the profile is read from the Firestore "users" document for the
        // signed-in uid; a failed read or missing document opens the start screen, and without a
        // Firebase user nothing is loaded.
        if (user == null) {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

            if (firebaseUser != null) {
                FirebaseFirestore.getInstance()
                        .collection("users")
                        .document(firebaseUser.getUid())
                        .get()
                        .addOnCompleteListener(task -> {

                            if (task.isSuccessful()) {

                                user = task.getResult().toObject(User.class);

                                if (user == null) {
                                    openStartActivity();
                                    return;
                                }

                                // "doneTasks" becomes true when the profile has no starting tasks,
                                // which picks the default tab on later launches.
                                PreferenceHelper.save("doneTasks", user.getStartingTasks() == null, MainActivity.this);

                                User.updatePractisedTodayWords(user, viewModel);
                                User.updatePractisedWords(user, viewModel);
                                User.updatePractisedPhrases(user, viewModel);

                                // Local practise data is copied into the freshly loaded user
                                // before the premium message and intro dots use it.
                                syncPractised();

                                showPremiumPerk();

                                setUpIntroDots();
                            } else {
                                openStartActivity();
                            }
                        });
            }
        } else {
            // With a cached user only the word and phrase lists are refreshed; practised-today
            // words are updated only on the Firestore path.
            User.updatePractisedWords(user, viewModel);
            User.updatePractisedPhrases(user, viewModel);
            syncPractised();
        }
    }

    /**
     * Needs user non-null; callers invoke it only once user is set. With no local practised
     * phrases it falls back to User.updatePractisedPhrases; otherwise it rebuilds the user's "sv"
     * entry from local id, last-tested time and confidence and clears the practised-before
     * phrases.
     */
    public final void syncPractisedPhrases() {

        List<Phrase> practisedPhrases = viewModel.getPractisedPhrases();

        // nothing practised locally yet
        if (practisedPhrases == null || practisedPhrases.size() == 0) {
            User.updatePractisedPhrases(user, viewModel);
            return;
        }

        List<PractisedPhrase> newPractisedPhrases = new ArrayList<>();
        for (Phrase phrase : practisedPhrases) {

            PractisedPhrase newPhrase = new PractisedPhrase(phrase.getId(),
                    phrase.getLastTested(), phrase.getUserConfidence());

            newPractisedPhrases.add(newPhrase);
        }

        user.getAllPractisedPhrases()
                .put("sv", newPractisedPhrases);

        user.setPractisedBeforePhrases(null);
    }

    /**
     * Words then phrases; both write into the same user object, which onActivityResult saves
     * afterwards.
     */
    public final void syncPractised() {
        syncPractisedWords();
        syncPractisedPhrases();
    }

    /**
     * Same rules as syncPractisedPhrases, applied to words and the user's practised-words map.
     */
    public final void syncPractisedWords() {

        List<Word> practisedWords = viewModel.getPractisedWords();

        // nothing practised locally yet
        if (practisedWords == null || practisedWords.size() == 0) {
            User.updatePractisedWords(user, viewModel);
            return;
        }

        List<ShortPractisedWord> newPractisedWords = new ArrayList<>();
        for (Word word : practisedWords) {

            ShortPractisedWord newWord = new ShortPractisedWord(word.getId(),
                    word.getLastTested(), word.getUserConfidence());

            newPractisedWords.add(newWord);
        }

        user.getAllPractisedWords()
                .put("sv", newPractisedWords);

        user.setPractisedBefore(null);

    }

    /**
     * Routes an intent by "go_to_frag", then "word_of_the_day_id", then a game id; returns true
     * only when a tab was shown or the subscription page opened, so initialise skips its default
     * tab otherwise.
     */
    public final boolean seeIfAnyData(Intent intent) {

        // An intent with no extras returns false even when its data carries a game id.
        if (intent == null || intent.getExtras() == null) return false;

        Log.d(TAG, "seeIfAnyData: intent extras: " + intent.getData());

        String goToFragment = intent.getStringExtra("go_to_frag");

        if (goToFragment != null) {

            // Menu indexes used here: 0 practise, 1 test, 2 dictionary, 3 profile, 4 club.
            int index = 0;

            if (goToFragment.equals("practise")) {
                currentFragment = practiseFragment;

            } else if (goToFragment.equals("test")) {
                currentFragment = testFragment;
                index = 1;

            } else if (goToFragment.equals("dictionary")) {
                currentFragment = dictionaryFragment;
                index = 2;

                findViewById(R.id.middle_btn_view)
                        .setBackground(getDrawable(R.drawable.middle_nav_btn_active));
            } else if (goToFragment.equals("profile")) {
                currentFragment = profileFragment;
                index = 3;

            } else if (goToFragment.equals("multiplayer")) {
                currentFragment = clubFragment;
                index = 4;

            } else if (goToFragment.equals("payment_method")) {

                // Opens the Play subscriptions page for this app's package through ACTION_VIEW.
                startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(
                                String.format("https://play.google.com/store/account/subscriptions?package=%s",
                                        "co.uk.SpeedSwedish"))));

                return true;

            } else if (goToFragment.equals("premium")) {
                // Returns false so initialise still opens its default tab behind the premium
                // screen.
                AppUtils.openPremium(this, -1);
                return false;

            } else if (goToFragment.equals("memes")) {

                currentFragment = dictionaryFragment;
                index = 2;

                findViewById(R.id.middle_btn_view)
                        .setBackground(getDrawable(R.drawable.middle_nav_btn_active));

                // The dictionary tab is set under MemesActivity, so that tab shows when the memes
                // screen closes.
                startActivity(new Intent(this, MemesActivity.class));

            } else {
                // An unknown "go_to_frag" returns false without checking the other keys.
                return false;
            }

            Menu menu = bottomNavigation.getMenu();
            MenuItem item = menu.getItem(index);

            item.setChecked(true);

            // The launching intent is cleared so handleDynamicLink, which returns on a null
            // intent, does not handle it again.
            if (getIntent() != null) {
                getIntent().setData(null);
                setIntent(null);
            }

            replaceFragment(currentFragment);

            return true;
        }

        String word = intent.getExtras().getString("word_of_the_day_id");

        if (word != null) {

            // Only ids ending in "def" or "sv" open the dictionary, for example "foo_sv"; other
            // values fall through to the game id check.
            if (word.endsWith("def") || word.endsWith("sv")) {

                Bundle bundle = new Bundle();
                bundle.putString("word_id", word);

                dictionaryFragment.setArguments(bundle);

                int dictIndex = 2;

                bottomNavigation.getMenu().getItem(dictIndex).setChecked(true);

                findViewById(R.id.middle_btn_view)
                        .setBackground(getDrawable(R.drawable.middle_nav_btn_active));

                currentFragment = dictionaryFragment;

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Tagged with its class string so the navigation listener treats a later tap on
                // this tab as a reselection; the arguments are dropped on a normal tab tap.
                transaction.replace(R.id.main_activity_frame, dictionaryFragment, dictionaryFragment.getClass().toString());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();

                testFragment.setExitTransition(null);

                return true;
            }
        }

        String gameId = intent.getExtras().getString("gameId");

        // The extra wins; the data URI's "id" query parameter is only read when no extra is
        // present.
        if (gameId == null && intent.getData() != null) {
            gameId = intent.getData().getQueryParameter("id");
        }

        Log.d(TAG, "seeIfAnyData: game id: " + gameId);

        if (gameId != null) {

            if (getIntent() != null) {
                getIntent().setData(null);
                setIntent(null);
            }
            // Data is cleared on both the launching and the given intent so the link does not
            // start the game twice.
            intent.setData(null);
            Log.d("kesD000", "handleDynamicLink: starting 2");

            Intent multiplayerIntent = new Intent(this, MultiplayerActivity.class);
            multiplayerIntent.putExtra("gameId", gameId);
            multiplayerIntent.putExtra("anyone", false);
            startMultiplayer(multiplayerIntent);
        }

        // Returns false after starting a game as well, so initialise still opens its default tab.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult: requestCode: " + requestCode + " resultCode: " + resultCode);

        // Request 7 is the start screen; once it returns OK an empty database is filled.
        if (requestCode == 7 && resultCode == RESULT_OK) {

            if (isDbEmpty()) {
                Log.d(TAG, "onActivityResult: size: " + viewModel.getWords().size());
                fillRoomDb();
            }

            // start the game from a dynamic link once the db is filled
        } else if (requestCode == 6 && resultCode == RESULT_OK) {

            if (RemoteDataStore.userId != null) {

                Intent multiplayerIntent = new Intent(this, MultiplayerActivity.class);
                multiplayerIntent.putExtra("gameId", RemoteDataStore.userId);
                multiplayerIntent.putExtra("anyone", false);
                startMultiplayer(multiplayerIntent);
            }

        } else if (requestCode == 5
                && (resultCode == 3 || resultCode == 4 || resultCode == 5)) {

            if (resultCode == 3) {

                analytics.logEvent("multiplayer_lost_connection", null);

                return;

            } else if (resultCode == 4) {

                Bundle b = new Bundle();
                // "HH" gives the hour 00 to 23 so failed matches can be grouped by time of day;
                // the message stays 20,000 ms.
                b.putString("hour", new SimpleDateFormat("HH").format(new Date()));
                analytics.logEvent("multiplayer_game_not_found", b);

                UiUtils.showMessage(getString(R.string.cant_find_opp),
                        getString(R.string.sorry_no_opp_around), 20000, this);

                return;
            } else if (resultCode == 5) {

                return;
            }

        } else if (requestCode == 1
                || requestCode == 2
                || requestCode == 5) {

            boolean interstitialReady;

            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialReady = true;
                } else {
                    analytics.logEvent("ad_no_show", null);
                    interstitialReady = false;
                }
            } else {
                // With no ad object the flow counts as ready, so the review and test reminder run
                // at once below.
                interstitialReady = true;
            }

            // Reloaded because the lesson screen may have changed the current user.
            user = User.getCurrentUser();

            // update the user after a finished test, practise or game

            if (resultCode == RESULT_OK && AppUtils.isLoggedIn() && user != null) {

                long timeTaken = 0;
                double correctFirstTime = 0;

                Bundle bundle = new Bundle();

                // Multiplayer results carry no time or accuracy; timeTaken is in milliseconds, so
                // 95,400 is logged as 95 seconds.
                if (data != null && requestCode != 5) {

                    timeTaken = data.getLongExtra("RESULT.EXTRA_TIME_TAKEN", 0L);
                    correctFirstTime = data.getDoubleExtra("RESULT.EXTRA_CORRECT_FIRST_TIME", 0.0);

                    bundle.putLong("time_taken", timeTaken / 1000);
                    bundle.putDouble("correct_first_time", correctFirstTime);
                }

                int pointsEarned = data.getIntExtra("RESULT.EXTRA_POINTS", 0);
                bundle.putInt("points_earned", pointsEarned);
                bundle.putString("lesson_type", lessonType);
                analytics.logEvent("lesson_complete", bundle);

                // A speed test stores score and out-of, adds points, logs the result and refreshes
                // the test tab's user.
                if (requestCode == 1) {
                    int score = data.getIntExtra("SCORE", 0);
                    int outOf = data.getIntExtra("OUT_OF", 0);

                    user.addSpeedTestResult(score, outOf);

                    user.endOfTest(pointsEarned);

                    Bundle b = new Bundle();
                    b.putInt("score", score);
                    double totalWords = score / outOf;
                    b.putDouble("percentScore", (1 - 1 / totalWords) * 100);

                    analytics.logEvent("speed_test_result", b);

                    testFragment.updateUser(user);

                } else if (requestCode == 2) {

                    // Practice marks task 0, and task 5 as well when the lesson type is
                    // "favourites".
                    user.doneTask(0);

                    if (lessonType != null && lessonType.equals("favourites")) {
                        user.doneTask(5);
                    }

                    user.endOfPractise(timeTaken, pointsEarned);
                    user.getLastPractiseInfo().setDidQuit(false);

                    // With no subject the previous subject and correct-first-time values in the
                    // last-practice info are kept.
                    if (lessonSubject != null) {
                        user.getLastPractiseInfo().setLastLessonSubject(lessonSubject);
                        user.getLastPractiseInfo().setCorrectFirstTime(correctFirstTime);
                    }
                    if (subjectConfidence > 0) {
                        user.getLastPractiseInfo().setConfidenceOfSubject(subjectConfidence);
                    }

                } else if (requestCode == 5) {

                    // A game marks task 6 and logs the time since lessonStartTime, which the
                    // existing comment notes is not a completion time.
                    user.doneTask(6);

                    // it's not the time it takes to complete but
                    // just nice to have this information
                    user.endOfPractise(System.currentTimeMillis() - lessonStartTime, pointsEarned);

                    boolean won = data.getBooleanExtra("RESULT.EXTRA_WIN", false);

                    // A win is saved remotely and both leaderboard refresh times are stored as 0.
                    if (won) {

                        user.increaseWins();

                        RemoteDataStore.saveWin(user);

                        PreferenceHelper.save("leaderboardRefreshWeek", 0L, this);
                        PreferenceHelper.save("leaderboardRefreshAll", 0L, this);

                    } else {
                        user.increaseLosses();
                    }
                }

                // Local practise progress is copied into the user before the save below.
                syncPractised();

                // When an ad was shown, the review and test reminder wait until it closes; the
                // copy exists because the anonymous listener can only capture an effectively final
                // local.
                if (interstitialAd != null && interstitialReady) {

                    double correctFirstTimeCopy = correctFirstTime;

                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            super.onAdClosed();

                            // requestReview returns true when no review was asked for, so the test
                            // reminder appears only after practice and only when no review prompt
                            // was launched.
                            if (requestReview(correctFirstTimeCopy)
                                    && requestCode == 2) {
                                MainActivity.this.showTestReminder();
                            }
                        }
                    });

                } else if (requestReview(correctFirstTime) && requestCode == 2) {

                    showTestReminder();
                }

                analytics.setUserProperty("user_level", String.valueOf(user.getLevel()));
                analytics.setUserProperty("practise_time", String.valueOf(user.getTimeLearning()));
                analytics.setUserProperty("premium", user.isSubscribed() ? "true" : "false");

                // The request code itself, 1, 2 or 5, is stored as the exercise type.
                user.getLastPractiseInfo().setLastExerciseType(requestCode);

            } else {

                // quit

                Log.d(TAG, "onActivityResult: user quit");

                // Reached for a non-OK result, a logged-out user or a missing user; only an
                // existing user is marked as having quit.
                if (user != null) {
                    user.getLastPractiseInfo().setDidQuit(true);
                }
            }

            // The user is saved and cached whether the lesson was completed or quit; with no user
            // a non-fatal exception is recorded.
            if (user != null) {
                RemoteDataStore.saveUser(user);
                User.setCurrentUser(user);
            } else {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.recordException(new Exception("Couldn't update user after lesson"));
            }

            // A "lesson" event is logged for every result in this branch, with time since
            // lessonStartTime and current connectivity.
            Bundle b = new Bundle();

            String result;

            if (resultCode == RESULT_OK) {
                result = "complete";
            } else {
                result = "quit";
            }
            b.putString("activity_result", result);

            long timeSpent = System.currentTimeMillis() - lessonStartTime;
            b.putLong("time_spent", timeSpent);

            b.putString("lesson_type", lessonType);

            String connectivity;

            if (AppUtils.isOnline(this)) {
                connectivity = "online";
            } else {
                connectivity = "offline";
            }

            b.putString("connectivity", connectivity);

            analytics.logEvent("lesson", b);

        } else if (requestCode == 3) {

            // Reads the "data" bitmap extra of a capture result; a cancelled capture shows a 3,000
            // ms error message.
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                Bitmap imageBitmap = (Bitmap) extras.get("data");
            } else if (resultCode == RESULT_CANCELED) {

                UiUtils.showIconMessage(getString(R.string.pic_not_loaded),
                        getString(R.string.pic_capture_fail), 3000,
                        this, R.drawable.ic_error_outline_white_24dp);
            }
        } else if (requestCode == 4) {

            if (resultCode == RESULT_OK) {
                ArrayList<String> result = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS);
                String spokenText = result.get(0);
            }
        } else if (requestCode == 8) {

            // Request 8 comes from goToTask's browse screen; the chosen list is started as a
            // practice with the same extras.
            if (resultCode == RESULT_OK) {

                int lessonCode = data.getIntExtra("PRACTISE.CHOICE", -1);
                lessonType = PractiseModeNames.getName(lessonCode);
                lessonSubject = data.getStringExtra("PRACTISE.LIST_TITLE");
                subjectConfidence = 0;

                Intent intent = new Intent(MainActivity.this, PractiseActivity.class);
                intent.putExtra("PRACTISE.CHOICE", lessonCode);
                intent.putExtra("PRACTISE.LIST_TITLE", lessonSubject);
                intent.putExtra("PRACTISE_LIST_DB_NAME", data.getStringExtra("PRACTISE_LIST_DB_NAME"));
                intent.putExtra("PHRASE_PRACTISE", data.getBooleanExtra("PHRASE_PRACTISE", false));

                startPractiseActivity(intent);
            }
        }

    }

    @Override
    public void onBackPressed() {

        if (currentFragment instanceof ToolsFragment && middleButtonWasActive) {

            replaceFragment(testFragment);

            int testIndex = 1;
            bottomNavigation.getMenu().getItem(testIndex).setChecked(true);

            findViewById(R.id.middle_btn_view)
                    .setBackground(getDrawable(R.drawable.middle_nav_btn));

            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.close_app_question));

        builder.setPositiveButton(getString(R.string.yes),
                (dialog, which) -> {
                    MainActivity.super.onBackPressed();
                });

        builder.setNegativeButton(getString(R.string.no), null);

        final AlertDialog dialog = builder.create();

        // Button colours are set on show because getButton returns null before the dialog is
        // shown.
        dialog.setOnShowListener(dialog1 -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(Color.parseColor("#ff0000"));

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(Color.parseColor("#000000"));
        });

        dialog.show();

    }

    @Override
    public void startPractise(int practiseChoice, String listTitle, boolean practisePhrases, double confidence) {

        lessonType = PractiseModeNames.getName(practiseChoice);
        lessonSubject = listTitle;
        subjectConfidence = confidence;

        Intent intent = new Intent(MainActivity.this, PractiseActivity.class);
        intent.putExtra("PRACTISE.CHOICE", practiseChoice);
        intent.putExtra("PRACTISE.LIST_TITLE", listTitle);
        intent.putExtra("PHRASE_PRACTISE", practisePhrases);

        startPractiseActivity(intent);
    }

    @Override
    public void startSpeedTest(boolean countTime) {

        // Timed from launch with request code 1; the ad is loaded after launching so it can be
        // ready when the test returns.
        lessonStartTime = System.currentTimeMillis();
        lessonType = "test";
        startActivityForResult(new Intent(MainActivity.this, SpeedTestActivity.class), 1);

        loadInterstitialAd();
    }

    @Override
    public void practiseWordClass(String listTitle, String wordClass) {

        // Practice choice 7 with a word-class extra; lessonSubject and subjectConfidence are not
        // set here.
        lessonType = "word class";

        Intent intent = new Intent(MainActivity.this, PractiseActivity.class);
        intent.putExtra("PRACTISE.CHOICE", 7);
        intent.putExtra("PRACTISE_WORD_CLASS", wordClass);
        intent.putExtra("PRACTISE.LIST_TITLE", listTitle);

        startPractiseActivity(intent);
    }

    @Override
    public void handleIntent(Intent intent) { startMultiplayer(intent); }

    /**
     * Every game goes through here so lessonStartTime, the "multiplayer" type and request code 5
     * are set for onActivityResult.
     */
    public void startMultiplayer(Intent intent) {

        lessonStartTime = System.currentTimeMillis();
        lessonType = "multiplayer";
        startActivityForResult(intent, 5);
        loadInterstitialAd();
    }

    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    /**
     * Shows the club tab (item 4) and resets the middle button, as the navigation listener does
     * for non-dictionary tabs.
     */
    public void openClubTab() {

        currentFragment = clubFragment;

        int index = 4;
        bottomNavigation.getMenu().getItem(index).setChecked(true);

        findViewById(R.id.middle_btn_view)
                .setBackground(getDrawable(R.drawable.middle_nav_btn));

        middleButtonActive = false;

        replaceFragment(currentFragment);
    }

    public final void showPremiumPerk() {

        if (user == null) return;

        // A non-null value is used as an in-app messaging trigger event name; null shows nothing.
        String favouriteToClause = user.showPremiumPerk();

        if (favouriteToClause != null) {
            FirebaseInAppMessaging.getInstance().triggerEvent(favouriteToClause);
        }

    }

    /**
     * Every practice start goes through here: it fills a missing cached user, sets the reminder,
     * records the start time and uses request code 2.
     */
    public final void startPractiseActivity(Intent intent) {

        if (user == null) {
            user = User.getCurrentUser();
        }

        // remind the user again in a day
        if (user != null && AppUtils.isLoggedIn()
                && user.setReminderTime(new Date(System.currentTimeMillis() + 86400000L))) {
            User.setCurrentUser(user);
            RemoteDataStore.setReminderTime(user.getReminderTime());
        }

        lessonStartTime = System.currentTimeMillis();
        startActivityForResult(intent, 2);
        loadInterstitialAd();
    }

    @Override
    public void onWordClicked(String word, String target, View targetView, View leaveView) {

        // Opens tool 2 of ToolsActivity with the clicked word.
        Intent wordIntent = new Intent(this, ToolsActivity.class);
        wordIntent.putExtra(DictionarySearchFragment.EXTRA_WORD, word);
        wordIntent.putExtra("TOOL_ID", 2);
        startActivity(wordIntent);
    }

    @Override
    public void startPractiseMode(int practiseChoice, boolean phrasePractise) {

        // Only the lesson type is set; the subject and confidence keep their earlier values.
        lessonType = PractiseModeNames.getName(practiseChoice);

        Intent intent = new Intent(MainActivity.this, PractiseActivity.class);
        intent.putExtra("PRACTISE.CHOICE", practiseChoice);
        intent.putExtra("PHRASE_PRACTISE", phrasePractise);
        startPractiseActivity(intent);
    }

    @Override
    public void onRankingSelected(String id, String picUri) {

        // Opens fragment 1 of UserActivity for the selected ranking's id and picture.
        Intent clubIntent = new Intent(this, UserActivity.class);
        clubIntent.putExtra("USER_ACTIVITY_FRAG", 1);
        clubIntent.putExtra("USER_PROFILE_ID", id);
        clubIntent.putExtra("USER_PROFILE_PIC_URI", picUri);
        startActivity(clubIntent);
    }

    @Override
    public void goToTask(int task) {

        Bundle bundle = new Bundle();
        Intent toolsIntent = new Intent(this, ToolsActivity.class);
        Fragment fragment;

        switch (task) {
            case 1:
                fragment = new PractiseFragment();
                bundle.putBoolean("first_lesson", true);
                bottomNavigation.getMenu().getItem(0).setChecked(true);
                break;

            case 2:
                toolsIntent.putExtra("TOOL_ID", 2);
                startActivity(toolsIntent);
                fragment = null;
                break;

            case 3:
                toolsIntent.putExtra("TOOL_ID", 1);
                startActivity(toolsIntent);
                fragment = null;
                break;

            case 4: {
                Intent browseIntent = new Intent(this, BrowseActivity.class);
                browseIntent.putExtra("FAV_GROUP", "$$$any$$$");
                startActivityForResult(browseIntent, 8);
                fragment = null;
                break;
            }

            case 5: {
                Intent browseIntent = new Intent(this, BrowseActivity.class);
                browseIntent.putExtra("FAV_GROUP", "$$$any$$$");
                browseIntent.putExtra("ADD_TO_THIS_LIST", true);
                browseIntent.putExtra("ADD_TO_LIST_TITLE", getString(R.string.my_first_list));
                startActivity(browseIntent);
                fragment = null;
                break;
            }

            case 6:
                fragment = new PractiseFragment();
                bundle.putBoolean("your_list", true);
                bottomNavigation.getMenu().getItem(0).setChecked(true);
                break;

            case 7:
                fragment = new ClubFragment();
                bundle.putBoolean("play_game", true);
                bottomNavigation.getMenu().getItem(4).setChecked(true);
                break;

            default:
                return;
        }

        if (fragment != null) {
            fragment.setArguments(bundle);

            // currentFragment is not updated, but the class-string tag makes a later tap on the
            // same tab a reselection, so this instance and its argument stay.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_activity_frame, fragment, fragment.getClass().toString());
            transaction.commit();
        }
    }

    @Override
    public void onTestRequested() {
        // Checks the test item by hand and swaps the fragment directly, bypassing the navigation
        // listener.
        bottomNavigation.getMenu().getItem(1).setChecked(true);
        replaceFragment(testFragment);
    }

    @Override
    public void openPractiseTab() {
        // setSelectedItemId calls the navigation listener, so the usual reselect check and middle
        // button handling apply.
        bottomNavigation.setSelectedItemId(R.id.practise_nav_bottom);
    }

    // returns false when the in-app review was requested instead
    public final boolean requestReview(double correctFirstTime) {

        // Needs a non-null user; example: level 5 with 90 percent correct first time online and no
        // past review starts the flow and returns false, while level 4 returns true.
        if (!user.isHasReviewed()
                && AppUtils.isOnline(this)
                && user.getLevel() > 4 && correctFirstTime > 85) {

            ReviewManager reviewManager = ReviewManagerFactory.create(this);

            reviewManager.requestReviewFlow().addOnCompleteListener(task -> {

                // We can get the ReviewInfo object

                if (task.isSuccessful()) {
                    // The review flow is launched only when the request for review info succeeds.
                    reviewManager.launchReviewFlow(this, task.getResult());
                }
            });

            return false;
        }

        return true;

    }

    /**
     * Shows the test reminder when twice the number of words to test reaches "testReminderCount"
     * (default 10) and the user has not tested today; 4 words give 8 and nothing shows, 5 give 10
     * and the dialog opens.
     */
    public final void showTestReminder() {

        int defaultValue = 10;

        int timeToTest = PreferenceHelper.getPreferences(this)
                .getInt("testReminderCount", defaultValue);

        if (viewModel.getWordsToTest() == null) {
            return;
        }

        int unseen = viewModel.getWordsToTest().size() * 2;

        if (unseen < timeToTest) {
            return;
        }

        if (user == null || user.isHasTestedToday()) {
            return;
        }

        TestTimeDialog dialog = new TestTimeDialog(this, viewModel.getWordsToTest().size(), user.getTestStreak());
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * For users not yet introduced, each of four stored flags shows its dot when true and hides it
     * otherwise, and the views are handed to PreferenceHelper so they can be updated later.
     */
    public final void setUpIntroDots() {

        if (user == null || user.isIntroduced()) return;

        Map<String, Integer> viewMap = new HashMap<String, Integer>() {{
            put("firstPractiseFragRun", R.id.dot_1);
            put("firstTestFragRun", R.id.dot_2);
            put("firstMultiplayerRun", R.id.dot_5);
            put("firstDictFragRun", R.id.dot_8);
        }};

        Map<String, View> viewsToSaveToPref = new HashMap<>();

        for (Map.Entry<String, Integer> entry : viewMap.entrySet()) {

            View v = findViewById(entry.getValue());
            viewsToSaveToPref.put(entry.getKey(), v);

            SharedPreferences preference = PreferenceHelper.getPreferences(this);

            if (preference.getBoolean(entry.getKey(), false)) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.INVISIBLE);
            }
        }

        PreferenceHelper.setIntroDots(viewsToSaveToPref);
    }

    @Override
    public void practiseList(String title, String dbTitle, boolean practisePhrases, double confidence) {

        lessonType = PractiseModeNames.getName(3);
        lessonSubject = title;
        subjectConfidence = confidence;

        Intent intent = new Intent(this, PractiseActivity.class);
        intent.putExtra("PRACTISE.CHOICE", 3);
        intent.putExtra("PRACTISE.LIST_TITLE", title);
        intent.putExtra("PRACTISE_LIST_DB_NAME", dbTitle);
        intent.putExtra("PHRASE_PRACTISE", practisePhrases);

        startPractiseActivity(intent);
    }

    /**
     * Logged-in users with no cached profile or a subscription get no ad; logged-out users always
     * do. The performance trace is stopped on both paths.
     */
    public final void loadInterstitialAd() {

        Trace myTrace = FirebasePerformance.startTrace("Load Lesson End Ad");

        BasicUser user = User.getCurrentUser();

        // no ads for logged-in subscribers
        if (AppUtils.isLoggedIn() && (user == null || user.isSubscribed())) {
            myTrace.stop();
            return;
        }

        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        interstitialAd.loadAd(new AdRequest.Builder().build());
        myTrace.stop();
    }

    /**
     * Helper method that replaces the fragment shown in the main frame.
     *
     * @param newFragment The fragment we wish to show in our layout.
     */
    public final void replaceFragment(Fragment newFragment) {

        // Get the FragmentTransaction which allows us
        // to interact with Fragments.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Pass it the container we want to put this fragment in and
        // the Fragment to put in it.
        transaction.replace(R.id.main_activity_frame, newFragment,
                newFragment.getClass().toString());

        // Commit the transaction.
        transaction.commit();
    }

    /**
     * Uses request code 7, which onActivityResult handles by filling an empty database.
     */
    public final void openStartActivity() {

        Log.d(TAG, "openStartActivity: starting from main");

        startActivityForResult(new Intent(this, StartActivity.class), 7);
    }

    @Override
    public WordViewModel getViewModel() {
        // Returns the activity-scoped model, creating it here if a caller asks before onCreate
        // assigns it.
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this)
                    .get(WordViewModel.class);
        }
        return viewModel;
    }

}

/*
 * Runs a two-player word race, either against a real opponent through an OnlineGameSession, or,
 * when the "anyone" extra is true (its default), against an opponent simulated on the device with
 * Handler timers and a profile read from the "fake-users" Firestore collection. onCreate sets up
 * views, state and a fixed fragment array, then opens the host screen (index 1) or the join screen
 * (index 2). Picking a category or game id chooses word ids and builds wordList. showLoading then
 * moves to the lobby (3) and loads names and pictures, hideLoading swaps in the game fragment (4)
 * and starts the race, and completeGame or handleQuit shows results (5). The fields finished,
 * handler, myScore and opponentScore are shared by the timers, the progress bars and the
 * callbacks, and setting finished stops further simulated steps. Outcomes go back to the caller
 * through setResult codes and extras.
 */
package co.uk.MiteVel.Club.Multiplayer;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.Lifecycle;

import co.uk.MiteVel.Models.GameLog;
import co.uk.MiteVel.Models.User.BasicUser;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.words.WordCategory;
import app.data.repository.WordViewModel;
import app.exercise.listening.TypeWordsFragment;
import app.speedtest.ui.MultipleChoiceFragment;
import app.speedtest.ui.WordRepository;
import app.util.AppUtils;
import app.util.NotificationHelper;
import app.util.PreferenceHelper;
import app.util.RemoteDataStore;
import app.util.UiUtils;
import app.multiplayer.game.OnlineGameSession;
import app.multiplayer.game.HostGameFragment;
import app.multiplayer.game.JoinGameFragment;
import app.multiplayer.game.LobbyFragment;
import app.multiplayer.game.MultiplayerResultFragment;
import app.multiplayer.game.MultiplayerResultView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MultiplayerActivity extends androidx.appcompat.app.AppCompatActivity implements MultiplayerResultView, TypeWordsFragment.TypeWordsListener,
        MultiplayerResultFragment.MultiplayerResultsHost, WordRepository {

    /**
     * Race toolbar inflated in initToolbar; it only replaces the close-icon toolbar inside
     * toolbarHolder when hideLoading runs.
     */
    public Toolbar toolbar;
    public TextView titleView;
    public TableLayout toolbarHolder;
    /**
     * Each word is worth 100 progress units. The own bar is hostProgress when isHostPlayer() is
     * true and joinerProgress otherwise, and setCount draws the opponent on the other bar.
     */
    public ProgressBar hostProgress, joinerProgress;
    public String category;
    /**
     * joiner is set true by animateTextUpdate (this device creates the game) and false by
     * lookupOpponent, and isHostPlayer returns it. retriedWords allows showPlayerScores exactly
     * one fresh pick of ids when a word is missing.
     */
    public boolean joiner, retriedWords, won;
    public long startTime;
    /**
     * finished is set when the game ends, the connection drops or the activity is destroyed, and
     * scheduleOpponentProgress and setCount check it so no step or completeGame runs afterwards.
     * opponentReady is a two-call handshake flag: the first call to showProgress or onRetry sets
     * it, the second starts the countdown.
     */
    public boolean finished, opponentReady, guest, randomOpponent;
    /**
     * currentFrame holds the index last passed to showFragment (1 host, 2 join, 3 lobby, 4 game, 5
     * results), and onBackPressed and quitGame branch on it.
     */
    public int currentFrame, myScore, opponentScore, difficulty, fakeUserIndex, totalWords;
    public BasicUser opponentUser;
    /**
     * startFakeSearch picks an index uniformly, so repeated values weight the draw: 1 fills 7 of
     * the 15 slots, while 7 fills only one. The chosen difficulty sets the seconds of a quick
     * opponent step and raises the speed base of a normal step.
     */
    public int[] difficultyWeights = {7, 5, 4, 3, 3, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Single Handler for all delayed work (search, simulated opponent, legacy logo loop);
     * removeCallbacksAndMessages(null) on it cancels whatever is pending on the instance it
     * currently holds.
     */
    public Handler handler;
    public FirebaseAnalytics analytics;
    public Animatable2.AnimationCallback animationCallback;
    /**
     * wordList holds each picked word followed by its translation when one is found; originalWords
     * holds only the picked words.
     */
    public List<Word> wordList, originalWords;
    public User user;
    public OnlineGameSession multiplayerController;
    public String opponentName, playerName;
    public int gameMode;
    /**
     * Filled by recordAnswer and consumed by updateWordConfidence; the same id may land in both
     * lists.
     */
    public List<String> correctIds, wrongIds;
    /**
     * Array index equals the screen id passed to showFragment; slots 0 and 4 start null and
     * showLoading fills slot 4 with the game fragment.
     */
    public Fragment[] fragments;
    public HostGameFragment hostFragment;
    public JoinGameFragment joinFragment;
    public LobbyFragment lobbyFragment;
    public MultiplayerResultFragment resultFragment;
    public WordViewModel wordViewModel;
    public View countdownView;
    public AnimatedVectorDrawable logoDrawable, logoDrawableLegacy;
    public String playerPicUri, opponentPicUri;
    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the activity is
     * in the foreground.
     */
    public BroadcastReceiver connectionReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive( final Context context, final Intent intent ) {
            // On a no-network broadcast it waits 3 s and checks again, so a brief drop does not
            // end the game; only a connection still missing after the wait marks the game finished
            // and shows the quit dialog.
            if(!AppUtils.isNetworkAvailable( context)){
                new Handler().postDelayed(() -> {
                    if(!AppUtils.isNetworkAvailable( context)) {
                        finished = true;
                        showConnectionLostDialog(R.string.no_connection, R.string.unfortunatley_no_connection );
                    }
                }, 3000);
            }
        }
    };

    /**
     * Ends the activity with RESULT_OK, the points and the win flag. When sendResult is true a
     * GameLog is sent first, and any exception while building or sending it is recorded to
     * Crashlytics without stopping the finish.
     */
    @Override
    public void onPracticeRequested(int score, boolean sendResult) {
        if(sendResult){
            GameLog gameLog;
            try {
                // The two names are ordered by joiner, so the creating side's playerName is first
                // when joiner is true and the opponent's name is first otherwise.
                gameLog = new GameLog(guest ? "not-logged-in" : FirebaseAuth.getInstance().getUid(),
                        joiner ? playerName : opponentName,
                        joiner ? opponentName : playerName,
                        user.getWeekWins(), user.getAllTimeWins(), difficulty);
                RemoteDataStore.logWin(gameLog);
            } catch (Exception e) {
                Log.d("kesD", "goHome: log exception: " + e);
                FirebaseCrashlytics.getInstance().log("failed to log win for: " + (!guest ? FirebaseAuth.getInstance().getUid() : "not-logged-in"));
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // The caller reads these extras under exactly these keys.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("RESULT.EXTRA_POINTS", score);
        returnIntent.putExtra("RESULT.EXTRA_WIN", sendResult);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Starts the race: shows the game fragment that showLoading put in slot 4 and attaches the
     * race toolbar. It must run after showPlayerScores, because wordList sizes both bars.
     */
    @Override
    public void hideLoading() {
        showFragment(4, false, null);

        toolbarHolder.removeAllViews();
        // initToolbar normally inflated it already; it is inflated again here only if that attempt
        // failed.
        if(toolbar == null) {
            toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.toolbar_multiplayer, null);
        }
        if (toolbar != null)
            toolbarHolder.addView(toolbar);

        // API 23 and up gets a light status bar on white, and older versions fall back to full
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int visibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            getWindow().getDecorView().setSystemUiVisibility(visibility);
            getWindow().setStatusBarColor(Color.parseColor("#ffffff"));

        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // With 10 words the max is 1000, so setCount(3) later fills 300 of it.
        hostProgress.setMax( wordList.size() * 100);
        joinerProgress.setMax( wordList.size() * 100);
        hostProgress.setProgress( 0 );
        joinerProgress.setProgress( 0 );

        // startTime feeds the elapsed time in logGameAnalytics and the time recorded by
        // handleQuit.
        startTime = System.currentTimeMillis();
        finished = false;

        // A real opponent is told status 3 through the session; a simulated one gets a fresh
        // Handler and its first scheduled step.
        if(!randomOpponent) multiplayerController.setStatus(3);
        else {
            handler = new Handler();
            scheduleOpponentProgress();
        }

        startLogoAnimation();
    }

    @Override
    public void onStatusUpdate(int status, String uid) {
    }

    /**
     * Forwards the message to the host screen only when isHostPlayer() is true and the opponent is
     * real.
     */
    @Override
    public void showResultMessage(boolean isHostPlayer, String message) {
        if(isHostPlayer && !randomOpponent) hostFragment.onGameReady(message);
    }

    /**
     * Runs only when randomOpponent is false, a session opponent id exists and a user is loaded.
     * That order matters: getOpponentId dereferences multiplayerController, which is null in
     * simulated games. The score is saved under the opponent's id and the user is stored back as
     * current.
     */
    public final void recordOpponentResult(int score){
        if(!isOnlineGame() && getOpponentId() != null && user != null){
            user.addPastOpp(getOpponentId(), score);
            User.setCurrentUser(user);
        }
    }

    /**
     * Sends one "multiplayer" analytics event with the elapsed time since startTime, both scores,
     * the category and the count of words answered as known; the f_ fields are added only for
     * simulated opponents.
     */
    public final void logGameAnalytics( boolean gameForfeited ) {
        Bundle bundle = new Bundle();
        bundle.putString("playing_friend", randomOpponent ? "false" : "true");
        bundle.putLong("time", System.currentTimeMillis() - startTime);
        bundle.putInt("user_points", myScore);
        bundle.putString("opp_forfeit", gameForfeited ? "true" : "false");
        bundle.putInt("opp_points", opponentScore);
        bundle.putString("list", category);
        bundle.putString("logged_in", guest ? "false" : "true");
        bundle.putInt("correct_first_time", correctIds.size());
        if(randomOpponent) {
            bundle.putString("f_win", won ? "true" : "false");
            bundle.putString("f_opp_has_pic", playerPicUri != null ? "true" : "false");
            bundle.putInt("f_difficulty", difficulty);
        }
        analytics.logEvent("multiplayer", bundle );
    }

    /**
     * true returns the player's picture URI and false the opponent's; either may be null when no
     * picture was resolved.
     */
    @Override
    public String getWinnerUri( boolean winner ) {
        if(winner){
            return playerPicUri == null ? null : playerPicUri.toString();
        } else {
            return opponentPicUri == null ? null : opponentPicUri.toString();
        }
    }

    /**
     * Common exit path. It logs the reason when given, cancels pending timers, tells a session
     * time -1 and status 5, and marks the game finished.
     */
    public final void quitGame( String reason, boolean sendResult) {
        if(reason != null) {
            Bundle bundle = new Bundle();
            bundle.putString("reason", reason);
            analytics.logEvent("multiplayer_quit", bundle);
        }

        if(handler != null) handler.removeCallbacksAndMessages(null);
        if(multiplayerController != null) {
            multiplayerController.recordTime(-1);
            multiplayerController.setStatus(5);
        }
        finished = true;
        // With sendResult, a simulated game outside the lobby records a result for the simulated
        // profile, and a real game records 0 for the opponent in the lobby or -1 elsewhere. It
        // then finishes with RESULT_OK through onPracticeRequested.
        if(sendResult){
            if(randomOpponent){
                if(currentFrame != 3) {
                    RemoteDataStore.recordFakeGameResult(opponentUser, "" + fakeUserIndex, true);
                }
            }
            else { recordOpponentResult(currentFrame == 3 ? 0 : -1 ); }
            onPracticeRequested(0, false);
        } else {
            // Without sendResult it just finishes, so a result code set before the call (5 or 3
            // from the dialogs) is what the caller receives.
            finish();
        }

    }

    /**
     * Join path. In simulated mode gameId is ignored, and a random category is played in game mode
     * 1 while a search is faked; the method then returns null, as it also does when no ids could
     * be picked. With a real opponent it creates a non-creator session and returns its join Task.
     */
    @Override
    public Task<DocumentSnapshot> lookupOpponent(String gameId, TextView textView) {
        joiner = false;
        if(randomOpponent) {
            gameMode = 1;
            List<WordCategory> wordCategories = WordCategory.getWordCategories(this);
            WordCategory randomCategory = wordCategories.get(AppUtils.randomInt(0, wordCategories.size() - 1));
            List<String> ids = pickWordIds(randomCategory.getDbCategoryName(), gameMode);
            if(ids == null) return null;
            showPlayerScores(ids, randomCategory.getTitle(), randomCategory.getDbCategoryName(), gameMode);
            startFakeSearch(textView);
        } else {
            multiplayerController = new OnlineGameSession(this, false, getResources());
            String displayName = guest ? "not-logged-in" : FirebaseAuth.getInstance().getCurrentUser().getUid();
            return multiplayerController.joinGame(gameId, displayName);
        }

        return null;
    }

    /**
     * uri is the other side's downloaded picture. When isHostPlayer() is true the player is the
     * saved "profileUri" and the opponent is uri; otherwise the two are swapped. hostProgress then
     * gets playerPicUri and joinerProgress gets opponentPicUri.
     */
    public final void loadProfilePics(String uri ) {
        if(isHostPlayer()){
            playerPicUri = PreferenceHelper.getPreferences(this)
                    .getString("profileUri", null);
        } else {
            playerPicUri = uri;
            uri = PreferenceHelper.getPreferences(this)
                    .getString("profileUri", null);
        }
        opponentPicUri = uri;
        lobbyFragment.loadProfilePics(playerPicUri, opponentPicUri);

        if(hostProgress != null){
            setProgressAvatar(hostProgress.getProgressDrawable(), playerPicUri);
        }
        if(joinerProgress != null){
            setProgressAvatar(joinerProgress.getProgressDrawable(), opponentPicUri);
        }
    }

    /**
     * On API 23 and up it works on a background thread, because Picasso's get() loads
     * synchronously. It builds a circular 16 dp avatar and places it as layer 1 of a LayerDrawable
     * found inside a ScaleDrawable, which sits at layer 0 of layer 1 of the bar's progress
     * drawable. A drawable of another shape throws a ClassCastException, which is sent to
     * Crashlytics.
     */
    public void setProgressAvatar(Drawable drawable, String uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && drawable != null){
            new Thread(() -> {
                try{
                    // With no URI or low memory the bar keeps its default look and is just
                    // redrawn.
                    if(uri == null || AppUtils.isLowMemory(this)) {
                        drawable.invalidateSelf();
                        return;
                    }
                    // At density 2.0 this gives Math.round(32.0) = 32 px square.
                    int desiredImgXY = Math.round(16 * (getResources().getDisplayMetrics().density));
                    Bitmap bitmap = com.squareup.picasso.Picasso.get().load(uri).get();

                    // Crop Avatar
                    int dimension = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    // A square of the shorter side crops the image around its centre, so 300x200
                    // becomes 200x200 before scaling.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension);
                    bitmap = Bitmap.createScaledBitmap(bitmap, desiredImgXY, desiredImgXY, true);
                    androidx.core.graphics.drawable.RoundedBitmapDrawable roundAvatar = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                    roundAvatar.setCircular(true);
                    LayerDrawable layerDrawable = (LayerDrawable) ((LayerDrawable) drawable).getDrawable(1);
                    ScaleDrawable scaleDrawable = (ScaleDrawable) layerDrawable.getDrawable(0);
                    LayerDrawable scaleDrawableChild = (LayerDrawable) scaleDrawable.getDrawable();
                    scaleDrawableChild.setDrawable(1, roundAvatar);

                } catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }).start();
        }

    }

    /**
     * The close-icon toolbar becomes the action bar. The race toolbar is inflated here and its
     * bars and countdown view cached, and must exist before hideLoading or loadProfilePics touch
     * them; a failure shows an alert and leaves them null.
     */
    public final void initToolbar() {
        Toolbar tbar = findViewById(R.id.toolbar_with_close_icon);
        setSupportActionBar(tbar);
        tbar.setNavigationOnClickListener(view -> onBackPressed());

        try{
            this.toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.toolbar_multiplayer, null);
            toolbar.setNavigationOnClickListener(view -> onBackPressed());
            hostProgress = toolbar.findViewById(R.id.host_progress);
            joinerProgress = toolbar.findViewById(R.id.joiner_progress);
            countdownView = toolbar.findViewById(R.id.toolbar_countdown_anim);

        } catch (Exception e){
            UiUtils.showErrorAlert(getString(R.string.an_error_occurred), getString(R.string.sorry_about_that_error), 7500, this);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Swaps a fragment into multiplayer_frame and records its index. Returning early for an added
     * fragment avoids calling setArguments on it, and every screen receives "anyone" in its
     * arguments.
     */
    public void showFragment( int fragmentId, boolean slidePreviousLeft, Bundle args ) {
        Fragment fragment = fragments[fragmentId];
        Log.d("kesD", "showFrag: frag:" + fragment);
        if (fragment.isAdded()) return;
        currentFrame = fragmentId;
        if(args == null) args = new Bundle();
        args.putBoolean("anyone", randomOpponent);
        fragment.setArguments( args );

        androidx.fragment.app.FragmentTransaction fragTransaction;
        // Only the sliding variant is added to the back stack, so back returns from host or join
        // to the previous screen, while lobby, game and results replace without an entry.
        if (slidePreviousLeft) {
            fragTransaction = getSupportFragmentManager().beginTransaction();
            fragTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            fragTransaction.replace(R.id.multiplayer_frame, fragment, fragment.getClass().toString());
            fragTransaction.addToBackStack(null);
        } else {
            fragTransaction = getSupportFragmentManager().beginTransaction();
            fragTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            fragTransaction.replace(R.id.multiplayer_frame, fragment, fragment.getClass().toString());
        }
        // Allowing state loss lets timer or network callbacks switch screens after the activity
        // state has been saved without throwing.
        fragTransaction.commitAllowingStateLoss();
    }

    /**
     * A true "hostGame" extra opens the host screen with its "auto-inv" flag, and anything else
     * opens the join screen with the optional gameId. Both push a back stack entry, which
     * onBackPressed counts.
     */
    public final void readIntentExtras() {
        Intent i = getIntent();
        if (i.getBooleanExtra("hostGame", false)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("auto-inv", i.getBooleanExtra("auto-inv", false));
            showFragment(1, true, bundle);
        } else {
            String gameId = i.getStringExtra("gameId");
            Bundle bundle = new Bundle();
            if (gameId != null) bundle.putString("gameId", gameId);
            showFragment(2, true, bundle);
        }
    }

    @Override
    public String getWinnerName( boolean winner ) {
        if(winner){
            return playerName;
        } else {
            return opponentName;
        }
    }

    /**
     * The positive button keeps playing. Quitting with addForfeitResult sets result 5 and only
     * finishes; otherwise quitGame records a result and returns RESULT_OK.
     */
    public final void showForfeitDialog( boolean addForfeitResult ) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.forfiet_game));
        builder.setMessage(getString(R.string.are_you_sure_quit));
        builder.setPositiveButton(getString(R.string.continue_playing), null);
        builder.setNegativeButton(getString(R.string.quit), (dialogInterface, i) -> {
            if (addForfeitResult){
                setResult(5);
            }
            quitGame("forfeit", !addForfeitResult);
        });
        final androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.setOnShowListener(dialogInterface -> {
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#000000"));
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#ff0000"));
        });
        // Skipped while finishing, since showing a dialog on a closing activity can fail.
        if (!isFinishing()) alert.show();
    }

    @Override
    public void showWinLoss( boolean didHostWin, boolean isOpponentGame ) {
        lobbyFragment.showReadyStatus(isOpponentGame, didHostWin);
    }

    /**
     * Both OK and cancel set result 5 and finish without recording a result. Null names are
     * replaced so the title's format never receives null.
     */
    public final void showOpponentLeftDialog() {
        if (opponentName == null) opponentName = "the opponent";
        if (playerName == null) playerName = "the opponent";
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder( this );
        builder.setTitle(String.format(getString(R.string.player_left_game), joiner ? opponentName : playerName));
        builder.setPositiveButton(getString(R.string.okay_lower), (dialogInterface, i) -> {
            setResult(5);
            quitGame( "Opponent left in lobby", false );
        });
        builder.setOnCancelListener( dialogInterface -> {
            setResult(5);
            quitGame( "Opponent left in lobby", false );
        });
        final androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.setOnShowListener(dialogInterface -> alert.getButton( DialogInterface.BUTTON_POSITIVE ).setTextColor( Color.parseColor("#000000") ) );
        if( !isFinishing() ) alert.show();
    }

    /**
     * Builds the word lists from ids. A null list shows an error and quits. For every found word
     * the word joins both lists, and its translation, looked up by first translation text plus the
     * opposite language, joins only wordList. Example: 5 ids that all have translations give 10 in
     * wordList, 5 in originalWords and totalWords 10.
     */
    @Override
    public void showPlayerScores(List<String> wordIds, String category, String dbCategory, int gameMode) {
        if(wordIds == null){
            UiUtils.showErrorAlert(getString(R.string.an_error_has_occurred), getString(R.string.words_unretrivalble), 5000, this);
            quitGame("Error in setWords()", false);
            return;
        }
        this.gameMode = gameMode;
        originalWords = new ArrayList<>();
        wordList = new ArrayList<>();
        this.category = category;
        for(String id : wordIds) {
            Word word = wordViewModel.findWord(id, false);
            if(word != null) {
                wordList.add(word);
                originalWords.add(word);
                String wordLanguage = word.getLanguage();
                String oppLanguage;
                // "def" words pair with "sv", and every other language pairs with "def".
                if(wordLanguage.equalsIgnoreCase("def")) {
                    oppLanguage = "sv";
                } else {
                    oppLanguage = "def";
                }
                // The id is the translation text with the language appended, so a translation
                // "cat" with "sv" looks up "catsv".
                String wordId = word.getTranslations().get(0).getWord() + oppLanguage;
                Word translatedWord = wordViewModel.findWord( wordId, false );
                if(translatedWord != null) {
                    wordList.add(translatedWord);
                }

            } else {
                // The first missing word restarts from freshly picked ids; the recursive call
                // rebuilds both lists, and the break stops the outer loop from appending to them.
                // A missing word on the retry quits.
                if (retriedWords) {
                    UiUtils.showErrorAlert(getString(R.string.an_error_has_occurred), getString(R.string.words_unretrivalble), 5000, this);
                    quitGame( "Error #2 in setWords()", false );
                    return;
                } else {
                    retriedWords = true;
                    List<String> newWordIds = pickWordIds(dbCategory, gameMode);
                    showPlayerScores(newWordIds, category, dbCategory, gameMode);
                    break;
                }

            }
        }
        totalWords = wordList.size();
    }

    /**
     * Rolls the countdown logo out and shows the results screen with the optional bundle carrying
     * quit_points.
     */
    public void showResults(Bundle bundle) {
        YoYo.with(Techniques.RollOut)
                .duration(500)
                .playOn(countdownView);

        showFragment(5, false, bundle);
    }

    /**
     * Status 3 means the opponent left mid-game. It shows a notice, records time 1 and calls
     * updateNavigation(2000, true), which adds 2000 to the own bar and ends through
     * handleQuit(2000). Status 1 or 2 shows the left-in-lobby dialog, and other values do nothing.
     */
    @Override
    public void setProgress2(int status) {
        if(status == 3){
            UiUtils.showSuccessAlert(
                    (isHostPlayer() ? opponentName : playerName ) + getString(R.string.has_left_game),
                    getString(R.string.which_means),
                    5000,
                    this);
            if (multiplayerController != null) {
                (multiplayerController).recordTime(1);
            }
            updateNavigation(2000, true);

        } else if(status == 1 || status == 2){
            showOpponentLeftDialog();
        }
    }

    /**
     * Flips the old title out over 500 ms, sets the text when that ends, then flips it back in
     * over 500 ms.
     */
    @Override
    public void setTitle(String title) {
        YoYo.with(Techniques.FlipOutX).onEnd(animator -> {
            titleView.setText(title);
            YoYo.with(Techniques.FlipInX).duration(500).playOn( titleView );
        }).duration(500).playOn(titleView);
    }

    /**
     * path1 is the storage folder and path2 the file name, and both must be non-empty or the game
     * quits with an error.
     */
    public final void loadPlayerPics( String path1, String path2 ) {
        if (path1 == null || path2 == null || path1.length() == 0 || path2.length() == 0) {
            UiUtils.showErrorAlert(getString(R.string.something_went_wrong), getString(R.string.error_while_multiplayer_start), 7500, this);
            quitGame("Error in getPlayerPics()", false);
            return;
        }
        FirebaseStorage.getInstance()
                .getReference(path1)
                .child(path2)
                .getDownloadUrl()
                .addOnSuccessListener(uri -> {
                    loadProfilePics(uri.toString());
                }).addOnFailureListener(e -> {
            // On a failed download only the own picture is shown, because loadProfilePics still
            // reads it from preferences.
            loadProfilePics(null);
        });
    }

    /**
     * With a simulated opponent the first call marks it ready and the second starts the countdown;
     * with a real one it reports status 2 to the session.
     */
    @Override
    public void showProgress() {
        if (randomOpponent) {
            if (opponentReady) {
                hideProgress();
            } else {
                opponentReady = true;
            }
        } else {
            multiplayerController.setStatus(2);
        }

    }

    /**
     * Cancels pending timers, such as onRetry's scheduled opponent departure, before the 3-second
     * lobby countdown begins.
     */
    @Override
    public void hideProgress() {
        if(handler != null) handler.removeCallbacksAndMessages(null);
        lobbyFragment.startCountdown(3);
    }

    /**
     * Returns null after an error and a back press when the group has fewer than 5 words, so
     * callers must check for null. Otherwise it returns 5 shuffled ids, or up to 10 in mode 1: a
     * group of 8 gives 8 ids in mode 1 and 5 in any other mode.
     */
    public final List<String> pickWordIds( String dbCategoryName, int gameMode ) {
        List<Word> wordList = wordViewModel.getWordsByGroup(dbCategoryName);
        if(wordList == null || wordList.size() < 5){
            showLoadError( getString(R.string.an_error_has_occurred), getString(R.string.pls_try_again), null );
            onBackPressed();
            return null;
        }
        List<String> list = new ArrayList<>();
        // The shuffle reorders the list the view model returned, in place.
        Collections.shuffle( wordList );
        int listSize = 5;
        if(gameMode == 1) {
            listSize = Math.min(wordList.size(), 10);
        }

        for(int i = 0; i < listSize; i++) list.add( wordList.get(i).getId() );
        return list;
    }

    /**
     * Sorts by knewWord; the correct flag is not used here.
     */
    @Override
    public void recordAnswer( boolean knewWord, String id, boolean correct) {
        if(knewWord) correctIds.add( id );
        else wrongIds.add( id );
    }

    @Override
    public void onWrongAnswer(String wordId) {
    }

    @Override
    public void showLoadError(String title, String message, Exception e) {
        UiUtils.showErrorAlert(title, message, 10000, this);
        if(e != null) FirebaseCrashlytics.getInstance().recordException( e );
    }

    /**
     * One instance of each screen lives for the whole activity; index 0 is never shown.
     */
    public final void initFragments() {
        hostFragment = new HostGameFragment();
        joinFragment = new JoinGameFragment();
        lobbyFragment = new LobbyFragment();
        resultFragment = new MultiplayerResultFragment();
        fragments = new Fragment[]{null, hostFragment, joinFragment, lobbyFragment, null, resultFragment}; //placeholder fragment for games
    }

    /**
     * Resets the per-game lists and flags. randomOpponent defaults to true when the extra is
     * missing, and a user with no Firebase account becomes a local "Guest" at level 0.
     */
    public final void initState() {
        if (RemoteDataStore.userId != null) RemoteDataStore.userId = null;
        correctIds = new ArrayList<>();
        wrongIds = new ArrayList<>();
        opponentReady = false;
        retriedWords = false;
        opponentScore = 0;
        myScore = 0;

        Intent i = getIntent();
        randomOpponent = i.getBooleanExtra("anyone", true);
        wordViewModel = ViewModelProviders.of(this).get(WordViewModel.class);
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        guest = firebaseAuth.getCurrentUser() == null;
        user = guest ? new User("Guest", 0) : User.getCurrentUser();
        analytics = FirebaseAnalytics.getInstance( this );
    }

    /**
     * Returns joiner, which animateTextUpdate sets for the device that creates the game.
     */
    @Override
    public boolean isHostPlayer() {
        return joiner;
    }

    /**
     * Returns randomOpponent, so it is true for simulated games.
     */
    @Override
    public boolean isOnlineGame() {
        return randomOpponent;
    }

    /**
     * Create path: marks this side as joiner and picks ids, returning early when that fails. A
     * real game publishes a new session with those ids, a simulated one starts the timed search,
     * and the word lists are built last.
     */
    @Override
    public void animateTextUpdate(String category, String dbCategory, TextView textView, int gameMode) {
        this.gameMode = gameMode;
        this.category = category;
        joiner = true;
        List<String> ids = pickWordIds(dbCategory, gameMode);
        if(ids == null) return;

        if(!randomOpponent) {
            multiplayerController = new OnlineGameSession(this, true, getResources());
            String displayName = guest ? "not-logged-in" : FirebaseAuth.getInstance().getCurrentUser().getUid();
            multiplayerController.createGame(dbCategory, category, ids, displayName, gameMode);
        } else {
            startFakeSearch(textView);
        }
        showPlayerScores(ids, category, dbCategory, gameMode);
    }

    @Override
    public List<Word> getWords() {
        return wordList;
    }

    @Override
    public List<Word> getWords2() {
        return originalWords;
    }

    /**
     * Same handshake as showProgress, but the first call also schedules the opponent leaving
     * (status 1) after 40 to 100 s unless hideProgress cancels it first.
     */
    @Override
    public void onRetry() {
        if(opponentReady) {
            hideProgress();
        } else {
            opponentReady = true;
            handler = new Handler();
            handler.postDelayed(() -> setProgress2(1), AppUtils.randomInt(40, 100) * 1000);
        }
    }

    @Override
    public boolean didPlayerWin() {
        return won;
    }

    /**
     * Asks the view model for 3 distractor words to pair with the given word.
     */
    @Override
    public List<String> getWrongChoices(Word word) {
        return wordViewModel.getDistractorWords(word, 3);
    }

    /**
     * The player finished all words, so the game ends as a win through handleQuit.
     */
    @Override
    public void onTestFinished(int score, String wrongWordId) {
        handleQuit(score);
    }

    @Override
    public boolean isGuest() {
        return guest;
    }

    /**
     * Always reports 100 progress units, the same unit each word adds to a bar.
     */
    @Override
    public int getProgress2() {
        return 100;
    }

    /**
     * Needs a session; in simulated games multiplayerController is null.
     */
    @Override
    public String getOpponentId() {
        return multiplayerController.getOpponentId();
    }

    @Override
    public DocumentReference getGameRef() {
        return multiplayerController.getGameRef();
    }

    public final void initViews() {
        this.titleView = findViewById(R.id.toolbar_title);
        this.toolbarHolder = findViewById( R.id.toolbar_holder );
    }

    /**
     * Loads the opponent's or simulated profile document. When isHostPlayer() is true the own
     * account fills the player fields and the document the opponent fields; otherwise the roles
     * are reversed. A failed read reports the error, marks the game finished and offers to quit.
     */
    public final void fetchPlayerData(String col1, String col2) {
        FirebaseFirestore.getInstance().collection(col1).
                document(col2).get().addOnSuccessListener(document -> {

            if (user == null) {
                user = guest ? new User( "Guest", 0 ) : User.getCurrentUser();
            }

            int opponentLevel = 0, playerLevel = 0;
            boolean opponentSub = false, playerSub = false;

            if (isHostPlayer()) {
                playerName = user.getUsername();
                playerLevel = user.getLevel();
                playerSub = user.isSubscribed();
                opponentName = document.getString("username");
                opponentLevel = document.getLong("level").intValue();
                // A missing "subscribed" field yields a null Boolean whose unboxing throws, so the
                // flag stays false.
                try {
                    opponentSub = document.getBoolean("subscribed");
                } catch (Exception ignore){}
                // A player-joined notification appears only when the activity is below RESUMED,
                // for example while in the background.
                if( !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) ) {
                    NotificationHelper.showPlayerJoinedNotification( this, opponentName, randomOpponent);
                }

            } else {
                //if we are waiting for opponent to join, need a way to distinguish us from opponent
                opponentName = user.getUsername();
                opponentLevel = user.getLevel();
                opponentSub = user.isSubscribed();

                playerName = document.getString("username");
                playerLevel = document.getLong("level").intValue();
                try {
                    playerSub = document.getBoolean("subscribed");
                } catch (Exception ignore){}

                // The parsed profile is kept so recordFakeGameResult can report the outcome
                // against it later.
                if(randomOpponent) {
                    opponentUser = document.toObject(BasicUser.class);
                    Log.d("kesD", "getPlayerDocs: fake opp: " + opponentUser);
                    if( !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) ) NotificationHelper.showPlayerJoinedNotification( this, playerName, randomOpponent);
                }
            }

            lobbyFragment.showPlayers(opponentName, opponentLevel, playerName, playerLevel, playerSub, opponentSub);

        }).addOnFailureListener(e -> {
            showLoadError("Error Getting User Data", e.getMessage(), e);
            finished = true;
            showConnectionLostDialog(R.string.multiplayer_err, R.string.multiplayer_err_description);
        });
    }

    /**
     * Moves to the lobby and prepares the game screen for slot 4: typing for mode 2, multiple
     * choice otherwise. A simulated game picks profile index 0 to 275 and loads
     * "fakeProfilePics/<index>.jpg" and "fake-users/<index>"; a real one uses the session's
     * opponent id for both.
     */
    @Override
    public void showLoading() {
        showFragment(3, false, null);
        Log.d("kesD", "bothPlayersJoined: gameMode: " + gameMode);
        if(gameMode == 2) {
            fragments[4] = new TypeWordsFragment();
        } else {
            fragments[4] = new MultipleChoiceFragment();
        }
        if(randomOpponent) {
            fakeUserIndex = AppUtils.randomInt(0, 275);
            loadPlayerPics("fakeProfilePics", fakeUserIndex + ".jpg");
            fetchPlayerData("fake-users", "" + fakeUserIndex);
        } else {
            loadPlayerPics("profilePics", multiplayerController.getOpponentId());
            fetchPlayerData("users", multiplayerController.getOpponentId() );
        }
    }

    /**
     * Runs when the opponent's count reaches totalWords, so the player lost. It records -1 time to
     * a session, or a loss and recordFakeGameResult(…, true) for a simulated opponent, then
     * updates word confidence and shows results.
     */
    public final void completeGame() {
        logGameAnalytics(false);
        finished = true;
        if(!randomOpponent) multiplayerController.recordTime(-1);
        else {
            won = false;
            RemoteDataStore.recordFakeGameResult( opponentUser, "" + fakeUserIndex, true );
        }
        updateWordConfidence();
        showResults(null);
    }

    /**
     * Runs when the player finishes or the opponent leaves; a score of 2000 marks the opponent's
     * forfeit in analytics. A real game records the elapsed time, and a simulated one records
     * recordFakeGameResult(…, false) and a win.
     */
    public final void handleQuit( int score ) {
        logGameAnalytics( 2000 == score );
        updateWordConfidence();
        finished = true;
        if(!randomOpponent) {
            multiplayerController.recordTime(System.currentTimeMillis() - startTime);
        }
        else {
            RemoteDataStore.recordFakeGameResult(opponentUser, "" + fakeUserIndex, false);
            won = true;
        }
        Bundle bundle = new Bundle();
        // quit_points is set only when the opponent left and myScore is under 6. updateNavigation
        // has already counted the leave, so three answered words give myScore 4 and 120 points; in
        // every other case the bundle is null.
        if ( myScore < 6 && 2000 == score ) {
            bundle.putInt("quit_points", (myScore * 30));
        } else {
            bundle = null;
        }
        showResults(bundle);
    }

    /**
     * Result 3 is set before the dialog, and both quitting and cancelling finish without a result,
     * so the caller receives 3.
     */
    public final void showConnectionLostDialog(int title, int message) {
        setResult(3);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(title));
        builder.setMessage(getString(message));
        builder.setNegativeButton(getString(R.string.quit), (dialog, which) -> {
            quitGame( "Lost connection", false );
        });
        builder.setOnCancelListener(dialog -> {
            quitGame( "Lost connection", false );
        });
        final androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.setOnShowListener(dialogInterface -> alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000")));
        if (!isFinishing()) alert.show();
    }

    /**
     * Walks wordList, translations included. A word found in both lists is raised and then
     * lowered, and only words that were answered get a new lastTested date and are saved.
     */
    public final void updateWordConfidence() {

        for (Word word : wordList) {
            boolean touched = false;
            if(correctIds.contains(word.getId())) {
                word.increaseUserConfidence();
                touched = true;
            }
            if(wrongIds.contains(word.getId())) {
                word.decreaseUserConfidence();
                touched = true;
            }
            if(touched){
                word.setLastTested(new Date());
                wordViewModel.updateWord(word);
            }

        }
    }

    /**
     * Maps the local hour to a bucket. Hours 0 to 6 give 2, 23 gives 3, 10, 11 and 13 to 16 give
     * 4, 7 and 22 give 5, and the rest keep 10. Weekend hours 8 to 22 add 2, so Saturday 14:00
     * gives 6. startFakeSearch uses it both as the odds of finding no opponent and as seconds cut
     * from the wait.
     */
    public final int getTimeBucket() {
        SimpleDateFormat simple = new SimpleDateFormat("HH", Locale.getDefault());
        String localDate = simple.format(new Date());
        int hour = Integer.parseInt(localDate);
        int timeBucket = 10;
        //set the time bonus for the time of day
        if(hour < 7) timeBucket = 2;
        else if(hour == 23) timeBucket = 3;
        else if(hour > 12 && hour < 17 || hour > 9 && hour < 12) timeBucket = 4;
        else if(hour == 22 || hour == 7) timeBucket = 5;
        //also increase bonus for weekend
        Calendar calendar = Calendar.getInstance();
        if((calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) && hour > 7 && hour < 23) timeBucket += 2;
        return timeBucket;
    }

    /**
     * Shows the countdown view and loops the logo animation. API 26 and up restarts the drawable
     * from its end callback; older versions repost through the shared handler.
     */
    public final void startLogoAnimation() {
        countdownView.setVisibility(View.VISIBLE);

        logoDrawable = (AnimatedVectorDrawable) getDrawable(R.drawable.fast_full_logo_anim);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            animationCallback = new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd( Drawable drawable ) {
                    ((AnimatedVectorDrawable) drawable).start();
                }
            };
            logoDrawable.registerAnimationCallback(animationCallback);
            countdownView.setBackground(logoDrawable);
            logoDrawable.start();
        } else {
            logoDrawableLegacy = (AnimatedVectorDrawable) getDrawable(R.drawable.fast_full_logo_anim);
            //looping with v21 compatible vector drawable
            loopLogoAnimation(logoDrawableLegacy);
        }
    }

    /**
     * Reposts itself every 4000 ms on the shared handler, so the loop stops only when that
     * handler's callbacks are removed.
     */
    public final void loopLogoAnimation( AnimatedVectorDrawable animatedDrawable ){
        countdownView.setBackground(animatedDrawable);
        animatedDrawable.start();
        if(handler == null) handler = new Handler();
        handler.postDelayed(() -> {
            loopLogoAnimation(logoDrawableLegacy);
        }, 4000);
    }

    /**
     * When randomInt(1, timeBucket) returns 1 no opponent is found: the hint text changes at 35 s
     * and the activity finishes with result 4 at 45 s, with a notification if it is not in the
     * foreground. Otherwise a difficulty is drawn and showLoading runs after randomInt(15, 45)
     * minus the bucket, in seconds.
     */
    public final void startFakeSearch(TextView textView) {
        int timeBonus = getTimeBucket();
        int chancesOf1In15 = AppUtils.randomInt(1, timeBonus);
        Log.d("kesDFindGame", "fakeFindGame: chances of finding a game: " + ((1 - ( 1 / (double) timeBonus)) * 100) + "%" + " or 1/" + timeBonus + " | " + chancesOf1In15  + " == 1 ?");

        if( chancesOf1In15 == 1) {
            handler = new Handler();
            handler.postDelayed(() -> {
                if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    NotificationHelper.showNoOpponentNotification(this);
                }
                setResult(4);
                finish();
            }, 45000);
            handler.postDelayed(() -> {
                UiUtils.animateTextChange( textView, getString(R.string.struggling_to_find) );
            }, 35000);
        } else {
            int randomIndex = AppUtils.randomInt( 0, difficultyWeights.length - 1 );
            difficulty = difficultyWeights[ randomIndex ];
            // The largest bucket is 12, so with a low bound of 15 the wait is at least 3 s and the
            // "found" text, posted 3000 ms earlier, never gets a negative delay. Example: bucket
            // 10 and a draw of 30 give 20 s, with the text at 17 s.
            int timeToFindPlayer = AppUtils.randomInt( 15, 45) - timeBonus;
            int delay = timeToFindPlayer * 1000;
            handler = new Handler();
            handler.postDelayed(() -> showLoading(), delay ); //opp takes time to find
            handler.postDelayed(() -> UiUtils.animateTextChange( textView, getString(R.string.opp_found) ), delay - 3000 );
        }
    }

    /**
     * Schedules one simulated opponent word per call and calls itself again after the step lands,
     * until finished is set or the opponent leaves.
     */
    public final void scheduleOpponentProgress() {
        if(finished) return;

        int chancesOf1In15, baseScore, timeToFindPlayer;
        baseScore = difficulty;
        // A quick step has a 1 in (6 + opponentScore) chance, so it becomes rarer as the opponent
        // advances, and lasts difficulty to difficulty+5 seconds.
        chancesOf1In15 = AppUtils.randomInt(1, 6 + opponentScore);
        if(chancesOf1In15 == 1) { //quick speed chance
            timeToFindPlayer = AppUtils.randomInt(baseScore, baseScore + 5) * 1000;

        } else {
            //get bot speed based on how far behind opp is and base lvl
            int botSpeedBase = Math.max(opponentScore - myScore, 3);
            //bot speed base is at least 2
            botSpeedBase = Math.max(botSpeedBase + difficulty, 2);

            //limits in multiples of 10, scaled by 75 ms
            int lowerLimit = 10;
            // Example: difficulty 2, opponentScore 1 and myScore 4 give max(-3, 3) + 2 = 5, an
            // upper limit of 50, and a delay between 750 and 3750 ms.
            int upperLimit = botSpeedBase * 10;
            timeToFindPlayer = (AppUtils.randomInt(lowerLimit, upperLimit)) * 75;
        }

        // Counted before the delay, and the lambda captures this value so the bar shows the step
        // it was scheduled for.
        opponentScore++;
        final int currentCount = opponentScore;

        // When the player leads by more than 2 the opponent may quit through setProgress2(3), and
        // no further step is scheduled.
        if(myScore - opponentScore > 2 && AppUtils.randomInt(1, 10) == 1){
            handler.postDelayed( () -> {
                setProgress2(3);
            }, AppUtils.randomInt(2, 8) * 1000); //1 out of 10 chances to quit between 2 & 8 seconds
        } else {
            handler.postDelayed( () -> {
                if(finished) return;
                setCount(currentCount);
                scheduleOpponentProgress();
            }, timeToFindPlayer);
        }
    }

    /**
     * Sets the opponent's bar to an absolute progress*100 with an overshoot animation. When the
     * count reaches totalWords (translations included) before the game has finished, the player
     * loses.
     */
    @Override
    public void setCount( int progress ) {
        ProgressBar p = isHostPlayer() ? joinerProgress : hostProgress;
        int multiplyFactor = 100;
        ObjectAnimator recordProgress = ObjectAnimator
                .ofInt(p, "progress", multiplyFactor * progress)
                .setDuration(1000);
        recordProgress.setInterpolator(new OvershootInterpolator(2f));
        recordProgress.start();

        Log.d("kesDMulti", "reportOppProgress: progress: " + progress + " | list size: " + wordList.size() + " | not finished: " + !finished + " original list size: " + totalWords);

        if (progress >= totalWords && !finished) {
            completeGame();
        }
    }

    /**
     * Each call counts one point for this player, even the 2000-point forfeit call, and the
     * session is told in real games. score is added to the bar's current value rather than set as
     * a total.
     */
    @Override
    public void updateNavigation( int score, boolean forfeit ) {
        myScore++;
        if(!randomOpponent) multiplayerController.incrementPoint();

        ProgressBar p = isHostPlayer() ? hostProgress : joinerProgress;
        int newProgress = p.getProgress() + score;

        ObjectAnimator recordProgress = ObjectAnimator
                .ofInt(p, "progress", newProgress)
                .setDuration(1000);
        recordProgress.setInterpolator(new OvershootInterpolator(2f));
        recordProgress.start();

        if(forfeit) {
            handleQuit(score);
        }
    }

    /**
     * Returns the category title.
     */
    @Override
    public String getUserName() {
        return category;
    }

    /**
     * Behaviour depends on the session. Without one, a simulated game in lobby or game asks to
     * forfeit, where leaving the lobby just finishes with result 5. Without one in any other case,
     * it cancels timers and finishes on the first screen or pops back. With a session, statuses
     * 1–3 ask to forfeit, status 4 leaves from results, and the join screen finishes.
     */
    @Override
    public void onBackPressed() {
        boolean inSinglePlayer = multiplayerController == null;
        if(inSinglePlayer && (randomOpponent && currentFrame > 2)) {
            if (currentFrame == 3 || currentFrame == 4) {
                showForfeitDialog(currentFrame == 3);
            } else {
                super.onBackPressed();
            }
        } else if (inSinglePlayer) {
            if(handler != null) handler.removeCallbacksAndMessages(null);
            // One entry means only the first host or join screen is on the stack, so popping it
            // would leave an empty frame.
            if(getSupportFragmentManager().getBackStackEntryCount() == 1) finish();
            else super.onBackPressed();
        } else {
            int gameState = multiplayerController.getStatus();
            if(gameState == 1 || gameState == 2 || gameState == 3){
                // Status 3 records a result on quitting; statuses 1 and 2 just set result 5.
                showForfeitDialog(3 != multiplayerController.getStatus());
            } else if (gameState == 4) {
                if(currentFrame == 5 && resultFragment != null){
                    // Back is ignored until the results screen enables going home, then it returns
                    // its points and win flag.
                    if(!resultFragment.isPractiseHomeEnabled()) return;
                    onPracticeRequested(resultFragment.getPoints(), resultFragment.isWinner());
                } else {
                    finish();
                }

            } else {
                if(currentFrame == 2) finish();
                else super.onBackPressed();
            }

        }

    }

    /**
     * The theme is set before super so it applies to the inflated views. readIntentExtras must run
     * last because showFragment needs the fragment array and randomOpponent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.ButtonTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer);
        initToolbar();
        initViews();
        initState();
        initFragments();
        readIntentExtras();
        UiUtils.lockPortraitUnlessLandscape( this );
    }

    /**
     * Returns true to show the options menu without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        return true;
    }

    /**
     * Cancels pending timers and marks the game finished so no callback acts on a destroyed
     * activity, and reports status 5 to a live session.
     */
    @Override
    public void onDestroy() {
        if(handler != null) handler.removeCallbacksAndMessages(null);
        finished = true;
        if(multiplayerController != null) multiplayerController.setStatus(5);
        if(toolbar != null) toolbar.invalidate();
        super.onDestroy();
    }

    /**
     * Unregistering here pairs with the registration in onResume, so each pause balances one
     * resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver( connectionReceiver );
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction( ConnectivityManager.CONNECTIVITY_ACTION );
        registerReceiver(connectionReceiver, filter);

    }
}

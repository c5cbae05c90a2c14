/*
 * Shows the speed-test screen: today's practised words, the user's test status, high scores,
 * streak and a line chart of past test scores. onCreateView binds the views, fills the word list
 * from the host's WordViewModel and then draws the stats from the cached User, or fetches that
 * user first if signed in without one. The chart's time range and aggregation live in
 * scoreDateMode and scoreCountMode, which the two cycle buttons change before redrawing. Hosts
 * must implement TestCallbacks; the word adapter uses the same callbacks to open word details.
 */
package app.test.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.MiteVel.Club.Users.UserActivity;
import co.uk.MiteVel.MainActivity;
import co.uk.MiteVel.Models.User.SpeedTestResult;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.ui.dialogs.FirstRunDialog;
import app.ui.dialogs.MemesDialog;
import app.ui.dialogs.RankResultDialog;
import app.ui.dialogs.StreakDialog;
import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.util.RemoteDataStore;
import app.util.UiUtils;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.tapadoo.alerter.Alerter;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.view.LineChartView;

/**
 * Keep the call order in onCreateView: bindViews must run before any method that touches a view
 * field, and setupWordList must run before updateWordsView, which reads practisedWords.
 */
public class TestFragment extends Fragment {

    public View firstDivider;
    public View secondDivider;
    public WordAdapter wordAdapter;
    public Button startTestButton;
    public Button retryButton;
    public Button doubleXpButton;
    public Button cycleDateButton;
    public Button countOptionButton;
    public Alerter noticeDialog;

    public TextView numWordsPractisedText;
    public TextView weekHighScoreText;
    public TextView allTimeHighScoreText;
    public TextView highScoreTitleText;
    public TextView yourScoresText;
    public TextView streakDaysText;

    public LinearLayout allTimeHolder;
    public LinearLayout thisWeekHolder;
    public LinearLayout streakHolder;
    public LinearLayout emptyView;

    public Button practiseButton;

    public ProgressBar progressBar;

    public RecyclerView practiseWordsRecycler;

    public LineChartView lineChart;

    public List<Word> practisedWords;

    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    public TestCallbacks callbacks;
    public User currentUser;
    /**
     * Cached from practisedWords in updateWordsView; updateTestState uses it both to enable the
     * start button and to compute the retry target.
     */
    public int practisedCount;
    /**
     * Chart range: 1 is the last seven days, 2 is four weekly buckets, 3 is twelve monthly
     * buckets.
     */
    public int scoreDateMode;
    /**
     * Chart aggregation for the weekly and monthly ranges: 1 is average, 2 is highest, 3 is total.
     */
    public int scoreCountMode;
    public boolean loggedIn;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // callbacks is assigned here, before onCreateView runs, because setupWordList reads the
        // host's data through it; a host that fails this check stops the fragment at attach time.
        if (context instanceof ViewModelHost) {
            callbacks = (TestCallbacks) context;
        } else {
            throw new RuntimeException(context + " must implement IViewModel");
        }
    }

    public interface TestCallbacks {
        void startTest(boolean double_xp);
        WordViewModel getPractiseData();
        void openWordDetail(String id, String esTransName, View enView, View esView);
        void openPractice();
    }

    // the host's own names for the TestCallbacks
    public interface TestFragmentListener extends TestCallbacks {
        void startSpeedTest(boolean countTime);
        WordViewModel getViewModel();
        void onWordClicked(String word, String target, View targetView, View leaveView);
        void openPractiseTab();
        default void startTest(boolean double_xp) { startSpeedTest(double_xp); }
        default WordViewModel getPractiseData() { return getViewModel(); }
        default void openWordDetail(String id, String esTransName, View enView, View esView) { onWordClicked(id, esTransName, enView, esView); }
        default void openPractice() { openPractiseTab(); }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_test, container, false);
        loggedIn = AppUtils.isSignedIn();
        currentUser = User.getCurrentUser();
        bindViews(view);
        setupWordList();
        setupClickListeners();
        updateWordsView();
        showFirstRunIfNeeded();

        setHasOptionsMenu(true);
        setupDoubleXpButton();
        // Signed-out users and signed-in users with a cached User draw at once; with no User,
        // drawScoreGraph only hides the stats block. A signed-in user without a cache must load it
        // first.
        if (!loggedIn || currentUser != null) {
            refreshData();
        } else {
            fetchCurrentUser();
        }

        return view;
    }

    /**
     * Loads the signed-in user's snapshot, stores it as the shared current user and then runs
     * refreshData. The stats block stays hidden until then.
     */
    public final void fetchCurrentUser() {
        progressBar.setVisibility(View.VISIBLE);
        setLoading(true);
        RemoteDataStore.getUserSnapshot().addOnCompleteListener(task -> {
            // The load can finish after the fragment has detached; returning here avoids touching
            // views or resources without a context.
            if (getContext() == null) return;
            if (task.isSuccessful()) {
                User.setCurrentUser(task.getResult().toObject(User.class));
                currentUser = User.getCurrentUser();
                refreshData();
            }
            // Runs on both success and failure; after a failure the stats block stays hidden and
            // the progress bar is removed.
            progressBar.setVisibility(View.GONE);
        });
    }

    /**
     * Used by the retry button. Signed-out or unsubscribed users get the premium offer instead of
     * a test.
     */
    public final void onPractiseClicked() {
        // The short-circuit means User.getCurrentUser() is only read when someone is signed in.
        if (!AppUtils.isSignedIn() || !User.getCurrentUser().isSubscribed()) {
            AppUtils.openPremiumAd(getActivity(), 6);
            return;
        }
        // Passes true, whereas the start button passes false.
        callbacks.startTest(true);
    }

    public final void setupClickListeners() {
        // Both modes are set here, before the first refreshData or fetchCurrentUser call draws the
        // chart.
        scoreDateMode = 1;
        startTestButton.setOnClickListener(view -> callbacks.startTest(false));
        cycleDateButton.setOnClickListener(v -> {
            scoreDateMode++;
            // The date mode cycles 1, 2, 3 and back to 1.
            if (scoreDateMode == 4) scoreDateMode = 1;
            refreshGraph();
        });
        // The count mode starts at 3 (Total), so the first tap goes 3 to 4 and wraps to 1
        // (Average).
        scoreCountMode = 3;
        countOptionButton.setOnClickListener(v -> {
            scoreCountMode++;
            if (scoreCountMode == 4) scoreCountMode = 1;
            refreshGraph();
        });
        com.thekhaeng.pushdownanim.PushDownAnim.setPushDownAnimTo(practiseButton);
        com.thekhaeng.pushdownanim.PushDownAnim.setPushDownAnimTo(allTimeHolder);
        com.thekhaeng.pushdownanim.PushDownAnim.setPushDownAnimTo(thisWeekHolder);
        practiseButton.setOnClickListener(view -> callbacks.openPractice());
        thisWeekHolder.setOnClickListener(view -> openLeaderboard(false));
        allTimeHolder.setOnClickListener(view -> openLeaderboard(true));
        streakHolder.setOnClickListener(view -> new StreakDialog(currentUser.getTestStreak()).show(getChildFragmentManager(), null));
        retryButton.setOnClickListener(v -> onPractiseClicked());
    }

    /**
     * The double XP button is only shown on weekends, and it only opens an explanatory dialog.
     */
    public final void setupDoubleXpButton() {
        if (AppUtils.isWeekend()) {
            doubleXpButton.setVisibility(View.VISIBLE);
            doubleXpButton.setOnClickListener(v ->
                    new FirstRunDialog(R.layout.dialog_double_xp, true).show(getActivity().getSupportFragmentManager(), "dialog")
            );
        } else {
            doubleXpButton.setVisibility(View.GONE);
        }
    }

    /**
     * Assumes the host activity is MainActivity. An empty list shows the empty view and the
     * "practise some words" text; updateTestState may later replace this text.
     */
    public final void updateWordsView() {
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.test));
        // Example: five practised words give practisedCount 5, and the retry text in
        // updateTestState then offers a target of 10.
        practisedCount = practisedWords.size();
        numWordsPractisedText.setText(practisedCount == 0 ?
                "Practise some words to unlock today's test!" : "See the words you've practised below!"
        );
        com.thekhaeng.pushdownanim.PushDownAnim.setPushDownAnimTo(startTestButton);
        emptyView.setVisibility(practisedCount == 0 ? View.VISIBLE : View.GONE);
        practiseWordsRecycler.setVisibility(practisedCount == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The adapter receives the host callbacks so each row's dictionary button can open the word
     * detail screen.
     */
    public final void setupWordList() {
        wordAdapter = new WordAdapter(callbacks, getContext());
        practiseWordsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        practiseWordsRecycler.setHasFixedSize(true);
        practiseWordsRecycler.setAdapter(wordAdapter);
        practisedWords = callbacks.getPractiseData().getTodaysWords();

        wordAdapter.submitList(practisedWords);
    }

    /**
     * Fills the high score and streak texts, then builds a single chart line from the user's
     * results for the chosen range and aggregation. Each bucket becomes one point, with x values
     * 0, 1, 2 and so on and the bucket name as its axis label. Throws ParseException when a stored
     * result date is not in dd/MM/yyyy form.
     */
    public final void drawScoreGraph(int dateMode, int countMode) throws ParseException {
        // No user or no results means there is nothing to chart, so the stats block is hidden and
        // the method returns early.
        if (currentUser == null || currentUser.getSpeedTestResults().size() == 0) {
            setLoading(true);
            return;
        }
        setLoading(false);

        weekHighScoreText.setText("" + currentUser.getWeekTestHighScore());
        allTimeHighScoreText.setText(currentUser.getAllTimeTestHighScore() + "");
        streakDaysText.setText(getResources().getQuantityString(R.plurals.days, currentUser.getTestStreak(), currentUser.getTestStreak()));

        List<SpeedTestResult> scores = currentUser.getSpeedTestResults();
        List<Line> lines = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        List<PointValue> points = new ArrayList<>();
        Map<String, Float> dateMap = new LinkedHashMap<>();
        lineChart.setZoomType(ZoomType.HORIZONTAL);

        // appGraph is the last millisecond of today; the ranges below are measured back from it.
        org.joda.time.DateTime appGraph = new org.joda.time.DateTime().millisOfDay().withMaximumValue();

        // A single week has one score per day, so there is nothing to aggregate
        countOptionButton.setEnabled(dateMode != 1);

        float yValue;
        if (countMode == 1) countOptionButton.setText("Average");
        else if (countMode == 2) countOptionButton.setText("Highest");
        else if (countMode == 3) countOptionButton.setText("Total");

        if (dateMode == 3) { // Last Year
            cycleDateButton.setText("Last Year");

            // Moves appGraph forward to the last day of the current month, keeping the end-of-day
            // time.
            while (appGraph.getDayOfMonth() != appGraph.dayOfMonth().withMaximumValue().getDayOfMonth()) {
                appGraph = appGraph.plusDays(1);
            }

            // Start at -11 and go up to 0
            for (int i = 11; i >= 0; i--) {
                float total = 0;
                float highest = 0;
                float average = 0;

                org.joda.time.DateTime endMonth = appGraph.minusMonths(i).dayOfMonth().withMaximumValue();
                org.joda.time.DateTime startMonth = appGraph.minusMonths(i + 1).dayOfMonth().withMaximumValue();
                for (SpeedTestResult result : scores) {
                    // A new SimpleDateFormat is made for each result, using the default locale.
                    Date resultDate = new SimpleDateFormat("dd/MM/yyyy").parse(result.getDate());
                    if (resultDate.before(endMonth.toDate()) && resultDate.after(startMonth.toDate())) {
                        total += result.getScore();
                        if (result.getScore() > highest) highest = result.getScore();
                    }
                }
                // The average divides by the number of days in the month, not by the number of
                // tests. For example, a March total of 62 gives an average of 2.0.
                average = total / endMonth.dayOfMonth().withMaximumValue().getDayOfMonth();
                if (countMode == 1) yValue = average;
                else if (countMode == 2) yValue = highest;
                else if (countMode == 3) yValue = total;
                else yValue = 0;
                // LinkedHashMap keeps insertion order, so the oldest month gets x = 0. The twelve
                // months have distinct short names, so no entry is overwritten.
                dateMap.put(endMonth.monthOfYear().getAsShortText(), yValue);
            }

            // Now add them to points
            yValue = 0;
            // The point loop is the same in every range: the x index counts up from 0, and each
            // point gets an axis label taken from its map key.
            for (Map.Entry<String, Float> entry : dateMap.entrySet()) {
                points.add(new PointValue(yValue, entry.getValue()));
                float currentValue = yValue;
                yValue++;
                AxisValue axisValue = new AxisValue(currentValue);
                axisValue.setLabel(entry.getKey());
                axisValues.add(axisValue);
                Log.d("devD", "setupScoreGraph: date: " + entry.getKey() + " score: " + entry.getValue());
            }

        } else if (dateMode == 2) { // Last Month
            cycleDateButton.setText("Last Month");
            // Moves appGraph forward to a Sunday, which Joda-Time numbers as day 7.
            while (appGraph.getDayOfWeek() != 7) {
                appGraph = appGraph.plusDays(1);
            }

            // Each bucket is a seven-day window: it starts after appGraph minus 7*i days and ends
            // before the point a week later. i runs from 3 down to 0, so the earliest window comes
            // first. Each window is labelled with its end date in "dd MMM" form.
            for (int i = 3; i >= 0; i--) {
                float total = 0;
                float highest = 0;
                float average = 0;
                org.joda.time.DateTime endWeek = appGraph.minusDays(7 * i).plusDays(7);

                for (SpeedTestResult result : scores) {
                    Date resultDate = new SimpleDateFormat("dd/MM/yyyy").parse(result.getDate());
                    if (resultDate.before(endWeek.toDate()) && resultDate.after(appGraph.minusDays(7 * i).toDate())) {
                        total += result.getScore();
                        if (result.getScore() > highest) highest = result.getScore();
                    }
                }
                Log.d("devD", "setupScoreGraph: i:" + i);

                // The average always divides by 7, whether or not a test was taken each day.
                average = total / 7;
                if (countMode == 1) yValue = average;
                else if (countMode == 2) yValue = highest;
                else if (countMode == 3) yValue = total;
                else yValue = 0;
                dateMap.put(endWeek.toString("dd MMM"), yValue);
            }

            // Now add them to points
            yValue = 0;
            for (Map.Entry<String, Float> entry : dateMap.entrySet()) {
                points.add(new PointValue(yValue, entry.getValue()));
                float currentValue = yValue;
                yValue++;
                AxisValue axisValue = new AxisValue(currentValue);
                axisValue.setLabel(entry.getKey());
                axisValues.add(axisValue);
                Log.d("devD", "setupScoreGraph: date: " + entry.getKey() + " score: " + entry.getValue());
            }
        } else if (dateMode == 1) { // Last Week, or week view
            cycleDateButton.setText("Last Week");
            // Builds one key per calendar day, from six days ago up to today. Keys use the same
            // dd/MM/yyyy text as stored results, so plain string equality matches them.
            for (int i = 6; i >= 0; i--) {
                float score = 0;
                String dateKey = appGraph.minusDays(i).toString("dd/MM/yyyy");
                for (SpeedTestResult result : scores) {
                    // Only the first result stored for a day is used, because of the break; a day
                    // with no result plots 0.
                    if (result.getDate().equals(dateKey)) {
                        score = result.getScore();
                        break;
                    }
                }
                dateMap.put(dateKey, score);
            }
            yValue = 0;
            for (Map.Entry<String, Float> entry : dateMap.entrySet()) {
                points.add(new PointValue(yValue, entry.getValue()));
                // Turns the dd/MM/yyyy key back into a date and labels the point with a short day
                // name such as "Mon", in the default locale.
                String day = new SimpleDateFormat("EE").format(new SimpleDateFormat("dd/MM/yyyy").parse(entry.getKey()));
                float currentValue = yValue;
                yValue++;
                AxisValue axisValue = new AxisValue(currentValue);
                axisValue.setLabel(day);
                axisValues.add(axisValue);
                Log.d("devD", "setupScoreGraph: date: " + entry.getKey() + " day: " + day);
            }
        }

        // A single smooth line without point markers; its colour is fixed here, not taken from
        // resources.
        Line line = new Line(points);
        line.setHasPoints(false);
        line.setCubic(true);
        line.setColor(Color.parseColor("#004B87"));
        lines.add(line);

        LineChartData data = new LineChartData(lines);
        lecho.lib.hellocharts.model.Axis yAxis = new lecho.lib.hellocharts.model.Axis();
        yAxis.setName("Score");
        data.setAxisYLeft(yAxis);

        // Each range gets its own x-axis title. The weekly-bucket range keeps its labels
        // horizontal, and the other two tilt theirs.
        if (dateMode == 1) {
            lecho.lib.hellocharts.model.Axis xAxis = new lecho.lib.hellocharts.model.Axis(axisValues);
            xAxis.setHasTiltedLabels(true); // Makes them vertical
            xAxis.setName("Test Date (Day Of Week)");
            data.setAxisXBottom(xAxis);
        } else if (dateMode == 2) {
            lecho.lib.hellocharts.model.Axis xAxis = new lecho.lib.hellocharts.model.Axis(axisValues);
            xAxis.setHasTiltedLabels(false);
            xAxis.setName("\nTest Date (Week Of Year)");
            data.setAxisXBottom(xAxis);
        } else if (dateMode == 3) {
            lecho.lib.hellocharts.model.Axis xAxis = new lecho.lib.hellocharts.model.Axis(axisValues);
            xAxis.setHasTiltedLabels(true); // Makes them vertical
            xAxis.setName("Test Date (Month Of Year)");
            data.setAxisXBottom(xAxis);
        }

        lineChart.setValueSelectionEnabled(true);
        lineChart.setLineChartData(data);

    }

    @Override
    public void onPause() {
        super.onPause();
        UiUtils.dismissAlert();
    }

    /**
     * Drawing the chart first also fills the high score and streak texts. updateTestState runs
     * last, so its status text replaces the one set by updateWordsView.
     */
    public final void refreshData() {
        refreshGraph(); // Also sets the stats
        maybeClaimTestXp();
        updateTestState();
    }

    public final void showFirstRunDialog() {
        new FirstRunDialog(R.layout.dialog_first_run_test_frag, false).show(getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.infomation_menu, menu);
        // Forces icons to show in the overflow menu; the instanceof check avoids a failed cast
        // when the menu is another implementation.
        if (menu instanceof androidx.appcompat.view.menu.MenuBuilder) {
            ((androidx.appcompat.view.menu.MenuBuilder) menu).setOptionalIconsVisible(true);
        }
    }

    /**
     * Opens the leaderboard screen, choosing the all-time or weekly board through the extras. The
     * check below stops this when there is no network.
     */
    public final void openLeaderboard(boolean isAllTime) {
        if (!AppUtils.isNetworkAvailable(getContext())) {
            // The error alert stays for 7500 ms, that is 7.5 seconds.
            UiUtils.showErrorAlert(getString(R.string.no_internet_connection), "An Internet connection is required to look at the leaderboards.", 7500, getActivity());
            return;
        }
        Intent intent = new Intent(getContext(), UserActivity.class);
        intent.putExtra("USER_ACTIVITY_FRAG", 2);
        intent.putExtra("IS_ALL_TIME", isAllTime);
        intent.putExtra("STRING_QUALIFIER", R.string.score_num);
        intent.putExtra("REFRESH_LEADERBOARD_PREF", isAllTime ? "leaderboardSpeedScoreAll" : "leaderboardSpeedScoreWeekly");
        intent.putExtra("WHICH_BOARD", 1);
        startActivity(intent);
    }

    /**
     * Users who set dontLikeMemes never see the dialog. Otherwise it needs a network and shows
     * either while firstMemeRun is still true (the default) or when randomInt(0, 1) returns 0.
     * Nothing here clears firstMemeRun.
     */
    public final void maybeShowMemeDialog() {
        if (PreferenceHelper.getPreferences(getContext()).getBoolean("dontLikeMemes", false)) return;
        if (AppUtils.isNetworkAvailable(getContext()) && (PreferenceHelper.getPreferences(getContext()).getBoolean("firstMemeRun", true) || AppUtils.randomInt(0, 1) == 0))
            new MemesDialog().show(getChildFragmentManager(), null);
    }

    /**
     * true hides the chart and the whole stats block, and false shows them; the progress bar is
     * handled separately.
     */
    public final void setLoading(boolean isLoading) {
        int visibility = (isLoading) ? View.GONE : View.VISIBLE;
        lineChart.setVisibility(visibility);
        highScoreTitleText.setVisibility(visibility);
        thisWeekHolder.setVisibility(visibility);
        allTimeHolder.setVisibility(visibility);
        yourScoresText.setVisibility(visibility);
        firstDivider.setVisibility(visibility);
        secondDivider.setVisibility(visibility);
        cycleDateButton.setVisibility(visibility);
        countOptionButton.setVisibility(visibility);
        streakHolder.setVisibility(visibility);
    }

    /**
     * A stored date that fails to parse is printed, reported to Crashlytics and then hides the
     * stats block.
     */
    public final void refreshGraph() {
        try {
            drawScoreGraph(scoreDateMode, scoreCountMode);
        } catch (ParseException ex) {
            ex.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
            setLoading(true);
        }
    }

    /**
     * Lets the host push a new user into the fragment. It redraws the chart and may show the meme
     * dialog, but it does not call updateTestState.
     */
    public void updateUser(User currentUser) {
        this.currentUser = currentUser;
        refreshGraph();
        maybeShowMemeDialog();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The fragment stops using the host once it is detached.
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.more_info_icon) {
            showFirstRunDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sign-in state is read again because it can change while the fragment is in the background.
     * checkAutomaticTime can hide the start button before updateTestState sets its enabled state.
     */
    @Override
    public void onResume() {
        super.onResume();
        loggedIn = AppUtils.isSignedIn();
        checkAutomaticTime();
        updateTestState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the Alerter notice, which would otherwise stay for its full duration because it
        // cannot be dismissed.
        Alerter.hide();
    }

    /**
     * Tests need a signed-in user with loaded data. Users who have not tested today keep the text
     * set by updateWordsView.
     */
    public final void updateTestState() {
        if (loggedIn && currentUser != null) {
            if (currentUser.isHasTestedToday()) {
                // Without full marks the text offers a retry target of twice the practised count,
                // for example 10 for 5 words, and shows the retry button.
                if (!currentUser.getLatestTestResult().gotFullMarks()) {
                    numWordsPractisedText.setText(String.format("You scored %s in today's test. You can try again to get %s?", currentUser.getLatestTestResult().getScore(), practisedCount * 2));
                    retryButton.setVisibility(View.VISIBLE);
                } else {
                    numWordsPractisedText.setText(String.format("You scored %s in today's test. Come back tomorrow to test again!", currentUser.getLatestTestResult().getScore()));
                    retryButton.setVisibility(View.GONE);
                }
            }
            // Enabled only with at least one practised word and no test taken today.
            startTestButton.setEnabled(practisedCount >= 1 && !currentUser.isHasTestedToday());
        } else {
            startTestButton.setEnabled(false);
            numWordsPractisedText.setText("You must be logged in to take the Speed Test.");
        }
    }

    public final void showFirstRunIfNeeded() {
        // On the first visit the intro dialog is shown; on later visits the in-app messaging event
        // fires instead.
        if (PreferenceHelper.checkFirstRun("firstTestFragRun", getContext())) {
            showFirstRunDialog();
        } else FirebaseInAppMessaging.getInstance().triggerEvent("test_frag_visible");
    }

    /**
     * Shows last week's rank dialog when the signed-in user has a nonzero rank and the stored
     * claimedTestXp time is earlier than now. The default of 0 means the dialog shows until that
     * time has been set in the future.
     */
    public final void maybeClaimTestXp() {
        if (AppUtils.isSignedIn() && User.getCurrentUser() != null && User.getCurrentUser().getLastWeekTestRank() != 0 &&
                PreferenceHelper.getPreferences(getContext()).getLong("claimedTestXp", 0L) < System.currentTimeMillis()) {
            new RankResultDialog(User.getCurrentUser().getLastWeekTestRank(), false).show(getChildFragmentManager(), null);
        }
    }

    // Tests are only allowed while the device uses network-provided date, time and time zone
    public final void checkAutomaticTime() {
        // Signed-out users cannot test anyway, so the check is skipped for them.
        if (!loggedIn) return;
        // The -1 default covers a missing setting, so an unreadable value counts as not automatic;
        // both settings must read exactly 1.
        boolean isAutomaticTime = Settings.Global.getInt(getActivity().getContentResolver(), Settings.Global.AUTO_TIME, -1) == 1;
        boolean isAutomaticTimeZone = Settings.Global.getInt(getActivity().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, -1) == 1;

        if (isAutomaticTime && isAutomaticTimeZone) {
            startTestButton.setVisibility(View.VISIBLE);
            practiseWordsRecycler.setVisibility(View.VISIBLE);
        } else {
            // The notice is red, cannot be dismissed and lasts 600000 ms (10 minutes). onStop
            // hides it.
            Alerter dialog = Alerter.create(getActivity());
            dialog.setTitle(getString(R.string.auto_date_time));
            dialog.setText(getString(R.string.auto_date_time_msg));
            dialog.setBackgroundColorRes(R.color.negativeRed);
            dialog.setDuration(600000L);
            dialog.setDismissable(false);
            dialog.setIcon(R.drawable.ic_error_outline_white_24dp);
            noticeDialog = dialog;
            dialog.show();
            startTestButton.setVisibility(View.GONE);
            practiseWordsRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Every view field used by the other methods is looked up here, so this must run before any of
     * them.
     */
    public final void bindViews(View view) {
        startTestButton = view.findViewById(R.id.start_test_btn);
        numWordsPractisedText = view.findViewById(R.id.num_words_practised_txt);
        practiseWordsRecycler = view.findViewById(R.id.practise_words_recycler);
        emptyView = view.findViewById(R.id.empty_view);
        lineChart = view.findViewById(R.id.past_score_graph);
        cycleDateButton = view.findViewById(R.id.cycle_score_date_btn);
        countOptionButton = view.findViewById(R.id.count_option_btn);
        practiseButton = view.findViewById(R.id.practise_btn);
        weekHighScoreText = view.findViewById(R.id.high_score_this_week_txt);
        allTimeHighScoreText = view.findViewById(R.id.high_score_all_time_txt);
        thisWeekHolder = view.findViewById(R.id.this_week_holder);
        allTimeHolder = view.findViewById(R.id.all_time_holder);
        highScoreTitleText = view.findViewById(R.id.highscore_title_txt);
        yourScoresText = view.findViewById(R.id.your_scores_txt);
        streakHolder = view.findViewById(R.id.streak_holder);
        streakDaysText = view.findViewById(R.id.streak_days_txt);
        firstDivider = view.findViewById(R.id.divider7);
        secondDivider = view.findViewById(R.id.divider8);
        doubleXpButton = view.findViewById(R.id.double_xp_btn);
        progressBar = view.findViewById(R.id.user_progress);
        retryButton = view.findViewById(R.id.test_retry_btn);
    }

}

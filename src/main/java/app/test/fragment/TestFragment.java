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

import e.c.f.z.n_2;
import e.f.a.b_2;

import j.a.a.d.f_2;
import j.a.a.f.c_2;
import j.a.a.f.g_2;
import j.a.a.f.h_2;
import j.a.a.f.j_2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.view.LineChartView;

public class TestFragment extends Fragment {

    public View firstDivider;
    public View secondDivider;
    public WordAdapter wordAdapter;
    public Button startTestButton;
    public Button retryButton;
    public Button doubleXpButton;
    public Button cycleDateButton;
    public Button countOptionButton;
    public b_2 noticeDialog;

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

    public TestCallbacks callbacks;
    public User currentUser;
    public int practisedCount;
    public int scoreDateMode;
    public int scoreCountMode;
    public boolean loggedIn;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

        f2(true);
        setupDoubleXpButton();
        if (!loggedIn || currentUser != null) {
            refreshData();
        } else {
            fetchCurrentUser();
        }

        return view;
    }

    public final void fetchCurrentUser() {
        progressBar.setVisibility(View.VISIBLE);
        setLoading(true);
        RemoteDataStore.getUserSnapshot().d(task -> {
            if (T() == null) return;
            if (task.u()) {
                User.setCurrentUser(task.q().u(User.class));
                currentUser = User.getCurrentUser();
                refreshData();
            }
            progressBar.setVisibility(View.GONE);
        });
    }

    public final void onPractiseClicked() {
        if (!AppUtils.isSignedIn() || !User.getCurrentUser().isSubscribed()) {
            AppUtils.openPremiumAd(K(), 6);
            return;
        }
        callbacks.startTest(true);
    }

    public final void setupClickListeners() {
        scoreDateMode = 1;
        startTestButton.setOnClickListener(view -> callbacks.startTest(false));
        cycleDateButton.setOnClickListener(v -> {
            scoreDateMode++;
            if (scoreDateMode == 4) scoreDateMode = 1;
            refreshGraph();
        });
        scoreCountMode = 3;
        countOptionButton.setOnClickListener(v -> {
            scoreCountMode++;
            if (scoreCountMode == 4) scoreCountMode = 1;
            refreshGraph();
        });
        e.g.a.b_2.s(practiseButton);
        e.g.a.b_2.s(allTimeHolder);
        e.g.a.b_2.s(thisWeekHolder);
        practiseButton.setOnClickListener(view -> callbacks.openPractice());
        thisWeekHolder.setOnClickListener(view -> openLeaderboard(false));
        allTimeHolder.setOnClickListener(view -> openLeaderboard(true));
        streakHolder.setOnClickListener(view -> new StreakDialog(currentUser.getTestStreak()).G2(R(), null));
        retryButton.setOnClickListener(v -> onPractiseClicked());
    }

    public final void setupDoubleXpButton() {
        if (AppUtils.isWeekend()) {
            doubleXpButton.setVisibility(View.VISIBLE);
            doubleXpButton.setOnClickListener(v ->
                    new FirstRunDialog(R.layout.dialog_double_xp, true).G2(K().t1(), "dialog")
            );
        } else {
            doubleXpButton.setVisibility(View.GONE);
        }
    }

    public final void updateWordsView() {
        ((MainActivity) K()).setToolbarTitle(o0(R.string.test));
        practisedCount = practisedWords.size();
        numWordsPractisedText.setText(practisedCount == 0 ?
                "Practise some words to unlock today's test!" : "See the words you've practised below!"
        );
        e.g.a.b_2.s(startTestButton);
        emptyView.setVisibility(practisedCount == 0 ? View.VISIBLE : View.GONE);
        practiseWordsRecycler.setVisibility(practisedCount == 0 ? View.GONE : View.VISIBLE);
    }

    public final void setupWordList() {
        wordAdapter = new WordAdapter(callbacks, T());
        practiseWordsRecycler.setLayoutManager(new LinearLayoutManager(T()));
        practiseWordsRecycler.setHasFixedSize(true);
        practiseWordsRecycler.setAdapter(wordAdapter);
        practisedWords = callbacks.getPractiseData().getTodaysWords();

        wordAdapter.X(practisedWords);
    }

    public final void drawScoreGraph(int dateMode, int countMode) throws ParseException {
        if (currentUser == null || currentUser.getSpeedTestResults().size() == 0) {
            setLoading(true);
            return;
        }
        setLoading(false);

        weekHighScoreText.setText("" + currentUser.getWeekTestHighScore());
        allTimeHighScoreText.setText(currentUser.getAllTimeTestHighScore() + "");
        streakDaysText.setText(i0().getQuantityString(R.plurals.days, currentUser.getTestStreak(), currentUser.getTestStreak()));

        List<SpeedTestResult> scores = currentUser.getSpeedTestResults();
        List<g_2> lines = new ArrayList<>();
        List<c_2> axisValues = new ArrayList<>();
        List<j_2> points = new ArrayList<>();
        Map<String, Float> dateMap = new LinkedHashMap<>();
        lineChart.setZoomType(f_2.HORIZONTAL);

        o.a.a.b_2 appGraph = new o.a.a.b_2().Z().o();

        // A single week has one score per day, so there is nothing to aggregate
        countOptionButton.setEnabled(dateMode != 1);

        float yValue;
        if (countMode == 1) countOptionButton.setText("Average");
        else if (countMode == 2) countOptionButton.setText("Highest");
        else if (countMode == 3) countOptionButton.setText("Total");

        if (dateMode == 3) { // Last Year
            cycleDateButton.setText("Last Year");

            while (appGraph.t() != appGraph.X().o().t()) {
                appGraph = appGraph.i0(1);
            }

            // Start at -11 and go up to 0
            for (int i = 11; i >= 0; i--) {
                float total = 0;
                float highest = 0;
                float average = 0;

                o.a.a.b_2 endMonth = appGraph.b0(i).p0(1);
                for (SpeedTestResult result : scores) {
                    Date resultDate = new SimpleDateFormat("dd/MM/yyyy").parse(result.getDate());
                    if (resultDate.before(endMonth.o()) && resultDate.after(appGraph.b0(i).o())) {
                        total += result.getScore();
                        if (result.getScore() > highest) highest = result.getScore();
                    }
                }
                average = total / endMonth.X().o().t();
                if (countMode == 1) yValue = average;
                else if (countMode == 2) yValue = highest;
                else if (countMode == 3) yValue = total;
                else yValue = 0;
                dateMap.put(endMonth.e0().b(), yValue);
            }

            // Now add them to points
            yValue = 0;
            for (Map.Entry<String, Float> entry : dateMap.entrySet()) {
                points.add(new j_2(yValue, entry.getValue()));
                float currentValue = yValue;
                yValue++;
                c_2 axisValue = new c_2(currentValue);
                axisValue.c(entry.getKey());
                axisValues.add(axisValue);
                Log.d("devD", "setupScoreGraph: date: " + entry.getKey() + " score: " + entry.getValue());
            }

        } else if (dateMode == 2) { // Last Month
            cycleDateButton.setText("Last Month");
            while (appGraph.v() != 7) {
                appGraph = appGraph.i0(1);
            }

            for (int i = 3; i >= 0; i--) {
                float total = 0;
                float highest = 0;
                float average = 0;
                o.a.a.b_2 endWeek = appGraph.a0(7 * i).i0(7);

                for (SpeedTestResult result : scores) {
                    Date resultDate = new SimpleDateFormat("dd/MM/yyyy").parse(result.getDate());
                    if (resultDate.before(endWeek.o()) && resultDate.after(appGraph.a0(7 * i).o())) {
                        total += result.getScore();
                        if (result.getScore() > highest) highest = result.getScore();
                    }
                }
                Log.d("devD", "setupScoreGraph: i:" + i);

                average = total / 7;
                if (countMode == 1) yValue = average;
                else if (countMode == 2) yValue = highest;
                else if (countMode == 3) yValue = total;
                else yValue = 0;
                dateMap.put(endWeek.E("dd MMM"), yValue);
            }

            // Now add them to points
            yValue = 0;
            for (Map.Entry<String, Float> entry : dateMap.entrySet()) {
                points.add(new j_2(yValue, entry.getValue()));
                float currentValue = yValue;
                yValue++;
                c_2 axisValue = new c_2(currentValue);
                axisValue.c(entry.getKey());
                axisValues.add(axisValue);
                Log.d("devD", "setupScoreGraph: date: " + entry.getKey() + " score: " + entry.getValue());
            }
        } else if (dateMode == 1) { // Last Week, or week view
            cycleDateButton.setText("Last Week");
            for (int i = 6; i >= 0; i--) {
                float score = 0;
                String dateKey = appGraph.a0(i).E("dd/MM/yyyy");
                for (SpeedTestResult result : scores) {
                    if (result.getDate().equals(dateKey)) {
                        score = result.getScore();
                        break;
                    }
                }
                dateMap.put(dateKey, score);
            }
            yValue = 0;
            for (Map.Entry<String, Float> entry : dateMap.entrySet()) {
                points.add(new j_2(yValue, entry.getValue()));
                String day = new SimpleDateFormat("EE").format(new SimpleDateFormat("dd/MM/yyyy").parse(entry.getKey()));
                float currentValue = yValue;
                yValue++;
                c_2 axisValue = new c_2(currentValue);
                axisValue.c(day);
                axisValues.add(axisValue);
                Log.d("devD", "setupScoreGraph: date: " + entry.getKey() + " day: " + day);
            }
        }

        g_2 line = new g_2(points);
        line.u(false);
        line.t(true);
        line.s(Color.parseColor("#004B87"));
        lines.add(line);

        h_2 data = new h_2(lines);
        j.a.a.f.b_2 yAxis = new j.a.a.f.b_2();
        yAxis.q("Score");
        data.m(yAxis);

        if (dateMode == 1) {
            j.a.a.f.b_2 xAxis = new j.a.a.f.b_2(axisValues);
            xAxis.o(true); // Makes them vertical
            xAxis.q("Test Date (Day Of Week)");
            data.l(xAxis);
        } else if (dateMode == 2) {
            j.a.a.f.b_2 xAxis = new j.a.a.f.b_2(axisValues);
            xAxis.o(false);
            xAxis.q("\nTest Date (Week Of Year)");
            data.l(xAxis);
        } else if (dateMode == 3) {
            j.a.a.f.b_2 xAxis = new j.a.a.f.b_2(axisValues);
            xAxis.o(true); // Makes them vertical
            xAxis.q("Test Date (Month Of Year)");
            data.l(xAxis);
        }

        lineChart.setValueSelectionEnabled(true);
        lineChart.setLineChartData(data);

    }

    @Override
    public void k1() {
        super.k1();
        UiUtils.dismissAlert();
    }

    public final void refreshData() {
        refreshGraph(); // Also sets the stats
        maybeClaimTestXp();
        updateTestState();
    }

    public final void showFirstRunDialog() {
        new FirstRunDialog(R.layout.dialog_first_run_test_frag, false).G2(K().t1(), "dialog");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.infomation_menu, menu);
        if (menu instanceof b.b.p.j.g_2) {
            ((b.b.p.j.g_2) menu).e0(true);
        }
    }

    public final void openLeaderboard(boolean isAllTime) {
        if (!AppUtils.isNetworkAvailable(T())) {
            UiUtils.showErrorAlert(o0(R.string.no_internet_connection), "An Internet connection is required to look at the leaderboards.", 7500, K());
            return;
        }
        Intent intent = new Intent(T(), UserActivity.class);
        intent.putExtra("USER_ACTIVITY_FRAG", 2);
        intent.putExtra("IS_ALL_TIME", isAllTime);
        intent.putExtra("STRING_QUALIFIER", R.string.score_num);
        intent.putExtra("REFRESH_LEADERBOARD_PREF", isAllTime ? "leaderboardSpeedScoreAll" : "leaderboardSpeedScoreWeekly");
        intent.putExtra("WHICH_BOARD", 1);
        p2(intent);
    }

    public final void maybeShowMemeDialog() {
        if (PreferenceHelper.getPreferences(T()).getBoolean("dontLikeMemes", false)) return;
        if (AppUtils.isNetworkAvailable(T()) && (PreferenceHelper.getPreferences(T()).getBoolean("firstMemeRun", true) || AppUtils.randomInt(0, 1) == 0))
            new MemesDialog().G2(R(), null);
    }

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

    public final void refreshGraph() {
        try {
            drawScoreGraph(scoreDateMode, scoreCountMode);
        } catch (ParseException ex) {
            ex.printStackTrace();
            e.c.f.p.c_2.b().e(ex);
            setLoading(true);
        }
    }

    public void setUser(User currentUser) {
        this.currentUser = currentUser;
        refreshGraph();
        maybeShowMemeDialog();
    }

    @Override
    public void c1() {
        super.c1();
        callbacks = null;
    }

    @Override
    public boolean i1(MenuItem item) {
        if (item.getItemId() == R.id.more_info_icon) {
            showFirstRunDialog();
            return true;
        }
        return super.i1(item);
    }

    @Override
    public void p1() {
        super.p1();
        loggedIn = AppUtils.isSignedIn();
        checkAutomaticTime();
        updateTestState();
    }

    @Override
    public void s1() {
        super.s1();
        b_2.g();
    }

    public final void updateTestState() {
        if (loggedIn && currentUser != null) {
            if (currentUser.isHasTestedToday()) {
                if (!currentUser.getLatestTestResult().gotFullMarks()) {
                    numWordsPractisedText.setText(String.format("You scored %s in today's test. You can try again to get %s?", currentUser.getLatestTestResult().getScore(), practisedCount * 2));
                    retryButton.setVisibility(View.VISIBLE);
                } else {
                    numWordsPractisedText.setText(String.format("You scored %s in today's test. Come back tomorrow to test again!", currentUser.getLatestTestResult().getScore()));
                    retryButton.setVisibility(View.GONE);
                }
            }
            startTestButton.setEnabled(practisedCount >= 1 && !currentUser.isHasTestedToday());
        } else {
            startTestButton.setEnabled(false);
            numWordsPractisedText.setText("You must be logged in to take the Speed Test.");
        }
    }

    public final void showFirstRunIfNeeded() {
        if (PreferenceHelper.checkFirstRun("firstTestFragRun", T())) {
            showFirstRunDialog();
        } else n_2.e().i("test_frag_visible");
    }

    public final void maybeClaimTestXp() {
        if (AppUtils.isSignedIn() && User.getCurrentUser() != null && User.getCurrentUser().getLastWeekTestRank() != 0 &&
                PreferenceHelper.getPreferences(T()).getLong("claimedTestXp", 0L) < System.currentTimeMillis()) {
            new RankResultDialog(User.getCurrentUser().getLastWeekTestRank(), false).G2(R(), null);
        }
    }

    // Tests are only allowed while the device uses network-provided date, time and time zone
    public final void checkAutomaticTime() {
        if (!loggedIn) return;
        boolean isAutomaticTime = Settings.Global.getInt(K().getContentResolver(), Settings.Global.AUTO_TIME, -1) == 1;
        boolean isAutomaticTimeZone = Settings.Global.getInt(K().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, -1) == 1;

        if (isAutomaticTime && isAutomaticTimeZone) {
            startTestButton.setVisibility(View.VISIBLE);
            practiseWordsRecycler.setVisibility(View.VISIBLE);
        } else {
            b_2 dialog = b_2.b(K());
            dialog.p(o0(R.string.auto_date_time));
            dialog.o(o0(R.string.auto_date_time_msg));
            dialog.k(R.color.negativeRed);
            dialog.m(600000L);
            dialog.l(false);
            dialog.n(R.drawable.ic_error_outline_white_24dp);
            noticeDialog = dialog;
            dialog.q();
            startTestButton.setVisibility(View.GONE);
            practiseWordsRecycler.setVisibility(View.GONE);
        }
    }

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

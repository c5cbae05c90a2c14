/*
 * Runs the daily speed test on today's words. onCreate loads them and shows the lobby with their
 * count. start records the start time and shows the multiple choice fragment, which reads words
 * and distractors through getWords and getWrongChoices. onTestFinished returns score, points, time
 * and percentage to the caller and shows the results. The words list is loaded once, and getWords
 * only hands out copies, so outOf matches the count shown in the lobby.
 */
package co.uk.MiteVel.Test.SpeedTest;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.practise.PractiseResultsFragment;
import app.speedtest.ui.LobbyFragment;
import app.speedtest.ui.MultipleChoiceFragment;
import app.speedtest.ui.ResultsFragment;
import app.speedtest.ui.WordRepository;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily speed test on the words practised today: the lobby, the timed multiple choice
 * rounds and the results. Returns SCORE and OUT_OF with RESULT.EXTRA_POINTS,
 * RESULT.EXTRA_TIME_TAKEN and RESULT.EXTRA_CORRECT_FIRST_TIME.
 */
public class SpeedTestActivity extends AppCompatActivity implements WordRepository, ViewModelHost,
        LobbyFragment.OnStartTestListener, PractiseResultsFragment.ResultsHost {

    public WordViewModel viewModel;
    public List<Word> words;
    public long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.ButtonTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        viewModel = ViewModelProviders.of(this).get(WordViewModel.class);
        words = viewModel.getTodaysWords();
        // A null list becomes empty, so the lobby shows 0 and the percentage below avoids dividing
        // by zero.
        if (words == null) words = new ArrayList<>();

        Bundle args = new Bundle();
        args.putInt("PRACTISED_NUM", words.size());
        showFragment(new LobbyFragment(), args);
    }

    public final void showFragment(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.speed_test_frame, fragment).commit();
    }

    @Override
    public void start() {
        // Set when the rounds begin rather than in onCreate, so time spent in the lobby is not
        // counted.
        startTime = System.currentTimeMillis();
        Bundle args = new Bundle();
        args.putBoolean("isSpeedTestMode", true);
        showFragment(new MultipleChoiceFragment(), args);
    }

    @Override
    public List<Word> getWords() {
        // A copy, so the fragment can reorder or shorten it without changing outOf.
        return new ArrayList<>(words);
    }

    @Override
    public List<String> getWrongChoices(Word word) {
        // Asks the view model for three wrong choices for the word.
        return viewModel.getDistractorWords(word, 3);
    }

    @Override
    public void onTestFinished(int score, String wrongWordId) {
        int outOf = words.size();
        User user = User.getCurrentUser();
        // as the results screen counts them: 10xp a word (20 at weekends) and 10xp a streak day
        int points = score * (AppUtils.isWeekend() ? 20 : 10) + (user == null ? 0 : (user.getTestStreak() + 1) * 10);

        // Example: 8 right on a weekday with a test streak of 2 gives 8 * 10 + 3 * 10 = 110; with
        // no current user the streak part is 0.
        Intent data = new Intent();
        data.putExtra("SCORE", score);
        data.putExtra("OUT_OF", outOf);
        data.putExtra("RESULT.EXTRA_POINTS", points);
        data.putExtra("RESULT.EXTRA_TIME_TAKEN", System.currentTimeMillis() - startTime);
        // 8 of 10 gives 80.0.
        data.putExtra("RESULT.EXTRA_CORRECT_FIRST_TIME", outOf == 0 ? 0.0 : score * 100.0 / outOf);
        setResult(RESULT_OK, data);

        Bundle args = new Bundle();
        args.putInt("SCORE", score);
        args.putInt("OUT_OF", outOf);
        args.putString("WRONG_ID", wrongWordId);
        showFragment(new ResultsFragment(), args);
    }

    @Override
    public void goHome() {
        finish();
    }

    @Override
    public WordViewModel getSession() {
        return viewModel;
    }

    @Override
    public WordViewModel getViewModel() {
        return viewModel;
    }
}

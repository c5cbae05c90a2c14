/*
 * Runs one new user through a lesson, a speed test and a later sign-in, checking the Firestore
 * user document and both speed-test leaderboard entries along the way. The lesson comes first and
 * the points read after it are the baseline, so only the test's own XP, taken from its result
 * intent, is added to the expected total. Then lastWeekTestRank is written directly, the user
 * signs out and in, and claiming the reward on the Test tab must add exactly 1000 points.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.find;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import co.uk.MiteVel.Test.SpeedTest.SpeedTestActivity;
import co.uk.SpeedSwedish.R;

/** The speed test on today's words: all answered right, its XP, streak, high score and leaderboards. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeedTestTest {

    @Test
    public void theSpeedTestOnTodaysWordsScoresAndRanks() throws Exception {
        MainActivity main = AppStart.register("Greta", "greta@example.com", "secret123");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Lessons.take(main, Lessons.open(main, "More", "Random Word Selection"));
        // Read after the lesson, so lesson XP is already in before and only the test's points are
        // added to the expected total.
        long before = user(uid).getLong("points");

        SpeedTestActivity test = SpeedTests.open(main);
        show("speed test lobby", test);
        SpeedTests.take(test, 5);
        show("speed test results", test);
        SpeedTests.finish(main, test);

        // If the extra is missing, earned falls back to 0 and the later check then expects points
        // to be unchanged.
        int earned = shadowOf(test).getResultIntent().getIntExtra("RESULT.EXTRA_POINTS", 0);
        assertNotNull(find(test.getWindow().getDecorView(), "New high score!"));
        assertNotNull(find(test.getWindow().getDecorView(), "/5"));
        DocumentSnapshot user = user(uid);
        // For example, before 40 and earned 50 must give 90 stored points.
        assertEquals(before + earned, (long) user.getLong("points"));
        assertEquals(1L, (long) user.getLong("testStreak"));
        assertEquals(5L, (long) user.getLong("allTimeTestHighScore"));
        assertEquals(5L, (long) user.getLong("weekTestHighScore"));
        // Both boards must hold her name and wins equal to the score of 5 passed to take.
        for (String board : new String[] {"speed-test-all-time", "speed-test-weekly"}) {
            Map<?, ?> entry = (Map<?, ?>) FirebaseFirestore.getInstance().collection("leaderboard").document(board)
                    .get().getResult().get(uid);
            assertEquals("Greta", entry.get("username"));
            assertEquals(5L, ((Number) entry.get("wins")).longValue());
        }
        show("test tab", main);
        assertNotNull(find(main.getWindow().getDecorView(), "1 day"));

        // a week on, the server has written Greta's first place in last week's speed tests; she signs out and in again
        FirebaseFirestore.getInstance().collection("users").document(uid).update("lastWeekTestRank", 1);
        // The activity from logIn replaces main, so every later lookup uses the fresh screen.
        main = AppStart.logIn(AppStart.signOut(main), "greta@example.com", "secret123");
        // New baseline after signing in again, so the reward's 1000 points are counted on their
        // own.
        long points = user(uid).getLong("points");

        // on the Test tab she closes its introduction, claims her reward and closes it as the new level shows
        main.findViewById(R.id.test_nav_bottom).performClick();
        idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Close");
        Dialog reward = null;
        // Shown dialogs stay in this list after closing, so isShowing skips closed ones; the last
        // matching dialog wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), "You Finished 1st") != null) reward = d;
        }
        assertNotNull("her reward shows", reward);
        clickText(reward.getWindow().getDecorView(), "Claim XP");
        TextView level = reward.findViewById(R.id.user_level_result_txt);
        String shown = level.getText().toString();
        // Polls at most 100 times 100 ms, about 10 seconds of main-looper time, until the level
        // text differs from before the claim.
        for (int s = 0; s < 100 && level.getText().toString().equals(shown); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotEquals("the new level shows", shown, level.getText().toString());
        clickText(reward.getWindow().getDecorView(), "Close");
        // the app runs on for a few seconds
        for (int s = 0; s < 5; s++) idle();
        assertEquals(points + 1000, (long) user(uid).getLong("points"));
    }

    /**
     * getResult throws if the read task has not completed, so this assumes the read has finished
     * by the time it is called.
     */
    private static DocumentSnapshot user(String uid) {
        return FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult();
    }
}

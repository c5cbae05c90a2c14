/*
 * Registers and takes a lesson so that the day has words. It then takes the speed test from the
 * Test tab, answering five words right and the next one wrong, and follows the results back to
 * MainActivity. The XP carried in the test's result intent must be added to the points read before
 * the test. The streak, both high scores and both leaderboard documents must record the five right
 * answers under the user's uid, and the Test tab must then show a one-day streak.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.find;
import static co.uk.MiteVel.AppStart.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import co.uk.MiteVel.Test.SpeedTest.SpeedTestActivity;

/** The speed test on today's words: all answered right, its XP, streak, high score and leaderboards. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeedTestTest {

    @Test
    public void theSpeedTestOnTodaysWordsScoresAndRanks() throws Exception {
        MainActivity main = AppStart.register("Greta", "greta@example.com", "secret123");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The lesson comes first because the speed test runs on today's words; points are read
        // after the lesson, so the sum below counts only the test's XP.
        Lessons.take(main, Lessons.open(main, "More", "Random Word Selection"));
        long before = user(uid).getLong("points");

        SpeedTestActivity test = SpeedTests.open(main);
        show("speed test lobby", test);
        // Five words are answered right, then the sixth by one of its wrong choices.
        SpeedTests.take(test, 5);
        show("speed test results", test);
        SpeedTests.finish(main, test);

        // If the extra is missing, 0 is used, so the points would then have to be unchanged.
        int earned = shadowOf(test).getResultIntent().getIntExtra("RESULT.EXTRA_POINTS", 0);
        assertNotNull(find(test.getWindow().getDecorView(), "New high score!"));
        assertNotNull(find(test.getWindow().getDecorView(), "/5"));
        DocumentSnapshot user = user(uid);
        assertEquals(before + earned, (long) user.getLong("points"));
        assertEquals(1L, (long) user.getLong("testStreak"));
        assertEquals(5L, (long) user.getLong("allTimeTestHighScore"));
        assertEquals(5L, (long) user.getLong("weekTestHighScore"));
        // Each leaderboard document holds one map per user, keyed by uid, with the username and
        // the score stored under wins.
        for (String board : new String[] {"speed-test-all-time", "speed-test-weekly"}) {
            Map<?, ?> entry = (Map<?, ?>) FirebaseFirestore.getInstance().collection("leaderboard").document(board)
                    .get().getResult().get(uid);
            assertEquals("Greta", entry.get("username"));
            // wins is cast to Number so that whichever integer type comes back, it is compared as
            // a long.
            assertEquals(5L, ((Number) entry.get("wins")).longValue());
        }
        show("test tab", main);
        assertNotNull(find(main.getWindow().getDecorView(), "1 day"));
    }

    private static DocumentSnapshot user(String uid) {
        return FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult();
    }
}

package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The answer grading that the typing, listening and speaking exercises rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a pure rule: no need to start the app
public class StringMatcherTest {

    @Test
    public void gradesExactNearAndWrongAnswers() {
        // Only the bounds are pinned: an exact answer is 100, a dropped or swapped letter stays
        // between 50 and 100, an unrelated word stays below 20.
        assertEquals(100, StringMatcher.getMatchPercent("hund", "hund"));
        int nearMiss = StringMatcher.getMatchPercent("katten", "katen");
        assertTrue("near miss " + nearMiss, nearMiss > 50 && nearMiss < 100);
        int swapped = StringMatcher.getMatchPercent("hund", "hnud");
        assertTrue("swapped letters " + swapped, swapped > 50 && swapped < 100);
        int wrong = StringMatcher.getMatchPercent("hund", "bok");
        assertTrue("wrong answer " + wrong, wrong < 20);
    }
}

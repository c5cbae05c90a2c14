package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.robolectric.Robolectric;

import co.uk.MiteVel.Models.Word.Word;
import co.uk.MiteVel.Test.SpeedTest.SpeedTestActivity;
import co.uk.SpeedSwedish.R;

/**
 * The speed test as a user takes it (for the job tests that need one): started from the Test tab, each shown word
 * answered by tapping one of its four choices, which are checked on the way: four different words, the answer once.
 */
final class SpeedTests {

    /**
     * The four answer views, all read for every word.
     */
    private static final int[] CHOICES = {R.id.choice_a, R.id.choice_b, R.id.choice_c, R.id.choice_d};

    private SpeedTests() {
    }

    /** Test tab, "Start test": the speed test's lobby. */
    static SpeedTestActivity open(MainActivity main) {
        main.findViewById(R.id.test_nav_bottom).performClick();
        idle();
        clickText(main.getWindow().getDecorView(), "Start test");
        Intent intent;
        // Intents started earlier are skipped until the speed test's; none left gives null and
        // fails here.
        do intent = shadowOf(main).getNextStartedActivityForResult().intent;
        while (!SpeedTestActivity.class.getName().equals(intent.getComponent().getClassName()));
        SpeedTestActivity test = Robolectric.buildActivity(SpeedTestActivity.class, intent).setup().get();
        idle();
        return test;
    }

    /** The lobby's start, then the first `right` words answered right and the next one wrong (if any is left). */
    static void take(SpeedTestActivity test, int right) throws Exception {
        test.findViewById(R.id.start_test_btn).performClick();
        // "" is what shownWord gives before the first word, so the first wait lasts until a word
        // appears.
        String previous = "";
        // Up to right+1 words: e.g. right 2 of 5 words answers words 1 and 2 right and word 3
        // wrong; with right at or above the word count all are right.
        for (int i = 0; i <= right && i < test.words.size(); i++) {
            String before = previous;
            // Waits for the word to change, so the choices read belong to the new word.
            AppStart.waitFor(() -> !shownWord(test).equals(before));
            previous = shownWord(test);
            String answer = answer(test, previous);
            List<String> shown = new ArrayList<>();
            TextView rightChoice = null, wrongChoice = null;
            for (int id : CHOICES) {
                TextView choice = test.findViewById(id);
                shown.add(choice.getText().toString());
                if (answer.equals(choice.getText().toString())) rightChoice = choice;
                else wrongChoice = choice;
            }
            assertEquals("four different choices " + shown, 4, new HashSet<>(shown).size());
            // Exactly three choices differ from the answer, so the answer is shown once.
            assertEquals("the answer once among " + shown, 3, shown.stream().filter(s -> !s.equals(answer)).count());
            (i < right ? rightChoice : wrongChoice).performClick();
        }
        // The results' Continue button exists only once the test has ended.
        AppStart.waitFor(() -> test.findViewById(R.id.practise_home_btn) != null);
        for (int i = 0; i < 15; i++) idle(); // the results are revealed one after another
    }

    /** The Swedish word the test shows, or "" before the first. */
    private static String shownWord(SpeedTestActivity test) {
        TextView word = test.findViewById(R.id.test_word_txt);
        return word == null ? "" : word.getText().toString();
    }

    /** The English word of today's words that the shown Swedish word translates. */
    static String answer(SpeedTestActivity test, String shown) {
        // Matched on the first translation only; a shown word not among today's words fails the
        // test.
        for (Word w : test.words) if (w.getTranslations().get(0).getWord().equals(shown)) return w.getWord();
        throw new AssertionError(shown + " is one of today's words");
    }

    /** "Continue" on the results: MainActivity gets the test's result. */
    static void finish(MainActivity main, SpeedTestActivity test) {
        test.findViewById(R.id.practise_home_btn).performClick();
        // Continue must finish the test before its result is handed to MainActivity by hand.
        assertTrue(test.isFinishing());
        shadowOf(main).receiveResult(test.getIntent(), shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
        idle();
    }
}

package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.find;
import static co.uk.MiteVel.AppStart.idle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.exercise.listening.MatchWordsFragment;
import app.exercise.listening.TypeWordsFragment;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.MiteVel.Practise.PractiseActivity;
import co.uk.SpeedSwedish.R;

/**
 * A practise lesson as a user takes it (for the job tests that need one): picked on the Practise tab, then every
 * exercise answered, listening and speaking declined ("I can't listen now", "I can't speak now"), and the results'
 * Continue, back in MainActivity with the lesson's result.
 */
final class Lessons {

    /**
     * Only static helpers; never instantiated.
     */
    private Lessons() {
    }

    /** Practise tab, the page, the pack or option, START PRACTISE (and WORDS where asked): the lesson's preview. */
    static PractiseActivity open(MainActivity main, String page, String pack) {
        main.findViewById(R.id.practise_nav_bottom).performClick();
        idle();
        View root = main.getWindow().getDecorView();
        clickText(root, page);
        clickText(root, pack);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickText(dialog, "START PRACTISE");
        idle(); // the buttons slide out and back as WORDS and PHRASES
        // Only some packs ask to choose between WORDS and PHRASES.
        if (find(dialog, "WORDS") != null) clickText(dialog, "WORDS");
        return next(main);
    }

    /** The PractiseActivity MainActivity started, created as Android would (earlier screens' requests passed over). */
    private static PractiseActivity next(MainActivity main) {
        Intent intent;
        do intent = shadowOf(main).getNextStartedActivityForResult().intent;
        while (!PractiseActivity.class.getName().equals(intent.getComponent().getClassName()));
        PractiseActivity lesson = Robolectric.buildActivity(PractiseActivity.class, intent).setup().get();
        idle();
        return lesson;
    }

    /** Start, the exercises in turn answered right, the results' Continue; MainActivity gets the result. */
    static void take(MainActivity main, PractiseActivity lesson) {
        View screen = lesson.getWindow().getDecorView();
        clickText(screen, "Start");
        // Each round answers one exercise or one matching pair. After 40 rounds, an unfinished
        // lesson fails the assertion below.
        for (int i = 0; i < 40 && !lesson.finished; i++) {
            if (lesson.current instanceof TypeWordsFragment) {
                TypeWordsFragment exercise = (TypeWordsFragment) lesson.current;
                // The typed answer is the first translation of the shown word.
                exercise.answerInput.setText(translation(lesson, exercise.testWordText.getText().toString()));
                clickText(screen, "Submit");
            } else if (lesson.current instanceof MatchWordsFragment) {
                // One pair is matched per round, and the loop comes back for the rest.
                matchPair(lesson);
            } else if (find(screen, "I can't listen now") != null) {
                clickText(screen, "I can't listen now");
            } else if (find(screen, "I can't speak now") != null) {
                clickText(screen, "I can't speak now");
            }
            idle();
        }
        assertTrue("the lesson reached its results", lesson.finished);
        clickText(screen, "Continue");
        assertTrue(lesson.isFinishing());
        // The lesson's result code and data are handed back to MainActivity by hand, as Android
        // would.
        shadowOf(main).receiveResult(lesson.getIntent(), shadowOf(lesson).getResultCode(), shadowOf(lesson).getResultIntent());
        idle();
    }

    /** The translation of a shown word, as the lesson's preview showed it. */
    static String translation(PractiseActivity lesson, String shown) {
        // Uses the first translation. A shown word missing from practiceWords fails the test.
        for (Word w : lesson.practiceWords) if (w.getWord().equals(shown)) return w.getTranslations().get(0).getWord();
        throw new AssertionError(shown + " is a word of the lesson");
    }

    /** Taps a shown English word and then its Swedish partner. */
    private static void matchPair(PractiseActivity lesson) {
        ViewGroup english = lesson.findViewById(R.id.enMatchToggleGroup);
        ViewGroup swedish = lesson.findViewById(R.id.esMatchToggleGroup);
        // Hidden English words are skipped. Each visible word's tag holds the text of its Swedish
        // partner. Only one pair is matched per call.
        for (int e = 0; e < english.getChildCount(); e++) {
            View word = english.getChildAt(e);
            if (word.getVisibility() != View.VISIBLE) continue;
            word.performClick();
            for (int s = 0; s < swedish.getChildCount(); s++) {
                if (((TextView) swedish.getChildAt(s)).getText().toString().equals(word.getTag().toString())) {
                    swedish.getChildAt(s).performClick();
                    return;
                }
            }
        }
    }
}

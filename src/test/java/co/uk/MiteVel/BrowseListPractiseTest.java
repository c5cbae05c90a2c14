package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.continueWithoutAccount;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.next;
import static co.uk.MiteVel.AppStart.show;
import static co.uk.MiteVel.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import app.exercise.listening.SpeechExerciseFragment;

import co.uk.MiteVel.Dictionary.Browse.BrowseActivity;
import co.uk.MiteVel.Dictionary.ToolsActivity;
import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Practise.PractiseActivity;
import co.uk.SpeedSwedish.R;

/** One of your own lists, browsed from the phrase book: "practise now" starts a lesson with the list's phrases. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseListPractiseTest {

    @Test
    public void practiseNowOnYourListStartsALessonWithItsPhrases() throws Exception {
        AppStart.subscriberAccount("sara@example.com", "secret12");
        MainActivity main = AppStart.logIn(continueWithoutAccount(), "sara@example.com", "secret12");
        main.findViewById(R.id.dictionary_nav_bottom).performClick();
        idle();
        show("tools", main);
        clickText(main.getWindow().getDecorView(), "Phrase Book");
        ShadowActivity.IntentForResult toBook = shadowOf(main).getNextStartedActivityForResult();
        ToolsActivity book = next(main, ToolsActivity.class);

        // a new list "Trip" with five phrases picked from all phrases (a phrase lesson takes five at least)
        clickText(book.getWindow().getDecorView(), "New list");
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dialog_edit_text)).setText("Trip");
        clickText(name.getWindow().getDecorView(), "Create");
        BrowseActivity adding = focused(book, shadowOf(book).getNextStartedActivity(), false);
        waitFor(() -> AppStart.find(adding.getWindow().getDecorView(), "Thank you") != null);
        clickText(adding.getWindow().getDecorView(), "Hello");
        clickText(adding.getWindow().getDecorView(), "Thank you");
        clickText(adding.getWindow().getDecorView(), "Good morning");
        clickText(adding.getWindow().getDecorView(), "Goodbye");
        clickText(adding.getWindow().getDecorView(), "Do you speak English?");
        adding.findViewById(R.id.action_list_add).performClick();
        idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Add phrases");
        assertTrue(adding.isFinishing());

        waitFor(() -> AppStart.find(book.getWindow().getDecorView(), "Trip") != null);
        clickText(book.getWindow().getDecorView(), "Trip");
        ShadowActivity.IntentForResult toList = shadowOf(book).getNextStartedActivityForResult();
        BrowseActivity list = focused(book, toList.intent, true);
        waitFor(() -> AppStart.find(list.getWindow().getDecorView(), "Thank you") != null);
        List<String> five = Arrays.asList("Do you speak English?", "Good morning", "Goodbye", "Hello", "Thank you");
        assertTrue(show("your_list", list).containsAll(five));
        clickText(list.getWindow().getDecorView(), "Practise now");

        // the answers travel back as Android would pass them: list → phrase book → MainActivity
        shadowOf(book).receiveResult(toList.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        shadowOf(main).receiveResult(toBook.intent, Activity.RESULT_OK, shadowOf(book).getResultIntent());
        idle();
        PractiseActivity lesson = next(main, PractiseActivity.class);
        List<String> phrases = new ArrayList<>();
        for (Phrase phrase : lesson.candidatePhrases) phrases.add(phrase.getDefPhrase());
        phrases.sort(null);
        assertEquals(five, phrases);
        assertTrue(show("lesson", lesson).containsAll(five));

        // Start: "I can't listen now" at the first exercise, the pairs matched at the second, then "say this phrase"
        View screen = lesson.getWindow().getDecorView();
        clickText(screen, "Start");
        clickText(screen, "I can't listen now");
        for (int pair = 0; pair < 3; pair++) {
            String shown = ((TextView) lesson.findViewById(R.id.phrase_to_match_txt)).getText().toString();
            clickText(screen, partner(lesson, shown));
            idle();
        }
        assertTrue(lesson.current instanceof SpeechExerciseFragment);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"); // the microphone allowed
        shadowOf(lesson.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // other words said at the first try, no part of the phrase heard before the final results: judged wrong
        clickText(screen, "Speak");
        say("var är min gate");
        assertTrue("other words are judged wrong", show("said_wrong", lesson).contains("Try again"));
        // the phrase said (without its punctuation, as a recognizer writes it): judged right
        String phrase = ((TextView) lesson.findViewById(R.id.test_word)).getText().toString();
        clickText(screen, "Try again");
        say(phrase.replaceAll("\\p{Punct}", ""));
        waitFor(() -> AppStart.find(screen, "Continue") != null);
        assertTrue(show("said_right", lesson).contains("Continue"));
    }

    /** The other side of a phrase of the lesson. */
    private static String partner(PractiseActivity lesson, String shown) {
        for (Phrase p : lesson.lessonPhrases) {
            if (p.getEsPhraseFilled().equals(shown)) return p.getDefPhraseFilled();
            if (p.getDefPhraseFilled().equals(shown)) return p.getEsPhraseFilled();
        }
        throw new AssertionError(shown + " is a phrase of the lesson");
    }

    /** What the user says into the microphone, as the speech recognizer hears it at last. */
    private static void say(String words) {
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        idle();
        idle();
    }

    /**
     * BrowseActivity started by `from`, its window focused as on a device (it loads its list then); started for a
     * result it knows its caller, as Android tells it.
     */
    private static BrowseActivity focused(Activity from, Intent intent, boolean forResult) {
        ActivityController<BrowseActivity> controller = Robolectric.buildActivity(BrowseActivity.class, intent);
        if (forResult) shadowOf(controller.get()).setCallingActivity(from.getComponentName());
        controller.setup();
        idle();
        controller.windowFocusChanged(true);
        idle();
        return controller.get();
    }
}

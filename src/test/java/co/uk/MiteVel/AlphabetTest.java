/*
 * Drives the app from a fresh install without an account into the dictionary tab, opens Alphabet
 * from the tools list, checks the letters and their spoken names in their two groups, and checks
 * that tapping a letter sends it to the speech engine.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.continueWithoutAccount;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.next;
import static co.uk.MiteVel.AppStart.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.util.SpeechHelper;
import co.uk.MiteVel.Dictionary.ToolsActivity;
import co.uk.SpeedSwedish.R;

/** Tools → Alphabet: the letters in their groups; a tapped letter is spoken. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlphabetTest {

    @Test
    public void lettersAreShownInTheirGroupsAndATappedLetterIsSpoken() throws Exception {
        MainActivity main = continueWithoutAccount();
        main.findViewById(R.id.dictionary_nav_bottom).performClick();
        idle();
        show("tools", main);
        clickText(main.getWindow().getDecorView(), "Alphabet");
        ToolsActivity alphabet = next(main, ToolsActivity.class);
        List<String> shown = show("alphabet", alphabet);
        assertTrue(shown.containsAll(Arrays.asList("Vowels (vokaler)", "A", "Å", "Ä", "Ö")));
        assertTrue(shown.containsAll(Arrays.asList("Consonants (konsonanter)", "B", "be", "J", "ji", "Z", "säta")));
        // Relies on show collecting texts depth-first in view order, so Ö, the last vowel, must
        // come before the consonant heading.
        assertTrue("vowels come first", shown.indexOf("Ö") < shown.indexOf("Consonants (konsonanter)"));

        clickText(alphabet.getWindow().getDecorView(), "Å");
        // Robolectric's TextToSpeech shadow records the text last passed to speak on the engine
        // held in SpeechHelper.textToSpeech.
        assertEquals("Å", shadowOf(SpeechHelper.textToSpeech).getLastSpokenText());
    }
}

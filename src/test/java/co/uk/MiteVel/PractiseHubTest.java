/*
 * Checks that each Practise pack opens a lesson whose five words belong to that pack and appear on
 * the lesson screen. Lessons.open goes through the Practise tab by section and pack title. The
 * lesson's public lessonWords list is compared with the word class or category. Each word-class
 * lesson is finished before the next pack is opened.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.find;
import static co.uk.MiteVel.AppStart.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import co.uk.MiteVel.Models.Word.Word;
import co.uk.MiteVel.Practise.PractiseActivity;

/** The Practise tab's packs: each word-class pack and a category pack start a lesson with five of their words. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PractiseHubTest {

    @Test
    public void wordClassAndCategoryPacksStartLessonsWithTheirWords() throws Exception {
        MainActivity main = AppStart.continueWithoutAccount();

        // Each pair is a pack title and the word-class code its words must carry, for example
        // "Verbs" with "ver".
        String[][] packs = {{"Verbs", "ver"}, {"Nouns", "nou"}, {"Adjectives", "adj"}};
        for (String[] pack : packs) {
            PractiseActivity lesson = Lessons.open(main, "More", pack[0]);
            show("pack " + pack[0], lesson);
            assertEquals(5, lesson.lessonWords.size());
            for (Word w : lesson.lessonWords) {
                assertEquals(pack[1], w.getWordClass());
                // Every word must also be visible somewhere on the lesson screen, not only in the
                // list.
                assertNotNull(find(lesson.getWindow().getDecorView(), w.getWord()));
            }
            // Finished before the next pack is opened.
            lesson.finish();
        }

        PractiseActivity family = Lessons.open(main, "Categories", "Family");
        show("pack Family", family);
        assertEquals(5, family.lessonWords.size());
        for (Word w : family.lessonWords) {
            // The expected category is read from the extra the lesson was started with, and each
            // word's category only has to contain it.
            assertTrue(w.getWordCategory().contains(family.getIntent().getStringExtra("PRACTISE_LIST_DB_NAME")));
            assertNotNull(find(family.getWindow().getDecorView(), w.getWord()));
        }
    }
}

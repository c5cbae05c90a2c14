package co.uk.MiteVel;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import co.uk.MiteVel.Models.Word.Word;
import co.uk.MiteVel.Practise.PractiseActivity;

/** A random lesson draws its 20 words one at a time, so a word can come twice: the lesson keeps each word once. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RandomLessonTest {

    @Test
    public void aRandomLessonHoldsEachWordOnce() throws Exception {
        MainActivity main = AppStart.continueWithoutAccount();
        // 20 draws from the sample's 268 English words repeat one in about half the lessons: five lessons
        for (int i = 0; i < 5; i++) {
            PractiseActivity lesson = Lessons.open(main, "More", "Random Word Selection");
            Set<String> ids = new HashSet<>();
            // Learned words are compared by id. A word drawn twice would leave fewer ids than
            // words.
            for (Word w : lesson.getLearnedWords()) ids.add(w.getId());
            assertEquals(lesson.getLearnedWords().size(), ids.size());
            ids.clear();
            // Lesson words are compared by their text. Five must be distinct.
            for (Word w : lesson.lessonWords) ids.add(w.getWord());
            assertEquals(5, ids.size());
            // Each lesson is finished before the next one is opened.
            lesson.finish();
        }
    }
}

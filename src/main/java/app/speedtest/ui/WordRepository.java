/*
 * Supplies test words and wrong choices, and receives the finished test's score.
 */
package app.speedtest.ui;

import co.uk.MiteVel.Models.Word.Word;

import java.util.List;

public interface WordRepository {

    List<Word> getWords();

    List<String> getWrongChoices(Word word);

    void onTestFinished(int score, String wrongWordId);
}

/*
 * Defines the contract that a practice screen's host activity fulfils for its exercise fragments
 * and betting sheet. It covers word and phrase supply, progress and navigation updates, screen
 * switching, image loading, and the audio or data session that getSession hands out.
 */
package app.practise;

import android.graphics.Bitmap;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.Word.Word;

import app.data.repository.WordViewModel;

import java.util.List;

public interface IPractise {

    void loadWords(List<Word> words, boolean shuffle);

    List<Word> getWordsForLevel(int level);

    List<Phrase> getPhrases();

    void setPhrases(List<Phrase> phrases);

    void setWords(List<Word> word3);

    void nextExercise();

    void finishExercise();

    void updateProgress();

    void setCurrentPhrase(Phrase phrase);

    Phrase getCurrentPhrase();

    void recordAnswer(boolean correct, String answer, boolean hintUsed);

    void openScreen(Class<?> c, boolean fragment, boolean clear);

    void updateNavigation(int totalCorrect, boolean colors);

    /**
     * Returns the WordViewModel that the exercise fragments keep as their audio helper.
     */
    WordViewModel getSession();

    /**
     * Has the same signature as BettingSheet.OnBetListener, so the host can forward confirmed bets
     * to it.
     */
    void onBetPlaced(int xpStaked, int seconds, int potentialWinnings);

    List<Bitmap> loadImages(String selectedName);

    Bitmap loadImage(String imgName);

    WordBitmapPair getProgressTracker();

    boolean isPractiseMode();

    void setTitle(String s);

    void setSubtitle(String s);

    List<PhraseCheck> getPractiseItems();

    List<String> buildOptions(List<String> synonyms, boolean onlyPhrases, String[] filters);

    List<Phrase> getReviewPhrases();

    void onWordLearned(Word word);

    List<Word> getPracticeWords();

    List<Word> getLearnedWords();

    List<Phrase> getPhraseQueue();

    List<Word> getAllWords();

    List<Word> getNewWords();

    boolean isComplete();

    void onWrongAnswer(String word);

    Word getCurrentWord();

    Word getNextWord();

    Word findWord(String esWord);

    // the phrase exercise has used up its phrases
    void finishPractise();

    /**
     * Returns the same object as getSession.
     */
    default WordViewModel getViewModel() { return getSession(); }

    /**
     * Forwards to updateNavigation, passing finished as its colors flag.
     */
    default void addProgress(int progress, boolean finished) { updateNavigation(progress, finished); }
}

package app.words.repository;

import co.uk.MiteVel.Models.Word.Word;

/**
 * Called when the user taps a highlighted word of a phrase.
 */
public interface WordCallback {

    void onWordSelected(Word word);
}

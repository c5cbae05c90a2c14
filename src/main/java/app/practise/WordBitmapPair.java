/*
 * Keeps a word and its bitmap together; the constructor sets both, and the getters return them as
 * they are.
 */
package app.practise;

import android.graphics.Bitmap;

import co.uk.MiteVel.Models.Word.Word;

public class WordBitmapPair {
    public Bitmap bitmap;
    public Word word;

    public WordBitmapPair(Word word, Bitmap bitmap){
        this.word = word;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    public Word getWord() {
        return word;
    }
}

/*
 * Holds one flashcard's text, score, position index and optional hint. The hint is set only by the
 * four-argument constructor.
 */
package app.words;

public class Flashcard {

    public int index;
    public String text;
    public String hint;
    public int score;

    /**
     * Leaves hint null; the four-argument constructor stores its example argument as the hint.
     */
    public Flashcard(String text, int score, int index) {
        this.text = text;
        this.score = score;
        this.index = index;
    }

    public Flashcard(String text, int score, int index, String example) {
        this.text = text;
        this.hint = example;
        this.score = score;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getHint() {
        return hint;
    }

    public int getScore() {
        return score;
    }

    public String getText() {
        return text;
    }
}

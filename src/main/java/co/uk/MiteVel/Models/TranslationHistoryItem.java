/*
 * Records one translation input together with a long time value and a boolean flag, using plain
 * getters and setters.
 */
package co.uk.MiteVel.Models;

import androidx.annotation.Keep;

/**
 * This class defines each item in the translation history.
 */
@Keep
@SuppressWarnings("unused")
public class TranslationHistoryItem {
    public String input;
    public long time;
    /**
     * Read through isDef(), so bean naming calls the property def; it defaults to false.
     */
    public boolean def;

    /**
     * Leaves input null, time at 0 and def false until they are set.
     */
    public TranslationHistoryItem() {
    }

    public TranslationHistoryItem(String input, long time, boolean def) {
        this.input = input;
        this.time = time;
        this.def = def;
    }

    public String getInput() {
        return input;
    }

    public long getTime() {
        return time;
    }

    public boolean isDef() {
        return def;
    }

    public void setDef(boolean def) {
        this.def = def;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

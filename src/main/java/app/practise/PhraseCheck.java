/*
 * Pairs one phrase with a checked flag; the constructor sets both public fields, and the getters
 * return them.
 */
package app.practise;

import co.uk.MiteVel.Models.Phrase.Phrase;

public class PhraseCheck {
    public Phrase phrase;
    public boolean checked;

    public PhraseCheck(Phrase phrase, boolean checked){
        this.phrase = phrase;
        this.checked = checked;
    }

    public Phrase getPhrase(){return phrase;}

    public boolean isChecked(){return checked;}
}

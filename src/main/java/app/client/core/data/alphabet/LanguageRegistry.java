/*
 * Holds the letters the alphabet screens can show, keyed by language code. A static block builds
 * the whole table once, when the class is first used, and publishes it read-only. Each entry is a
 * LanguageRegistry that wraps its letter groups in display order.
 */
package app.client.core.data.alphabet;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The alphabets the app can show, by language code. Swedish has 29 letters: the 26 of the Latin
 * alphabet and Å, Ä, Ö; nine of them are vowels.
 */
public class LanguageRegistry {

    /**
     * This is a read-only view: put or remove throws UnsupportedOperationException, and get with
     * any code other than "sv" returns null.
     */
    public static final Map<String, LanguageRegistry> languages;

    static {
        Map<String, LanguageRegistry> registry = new HashMap<>();
        // Vowels come first, then consonants: 9 plus 20 letters make the 29 of the Swedish
        // alphabet, each with the name it is spoken by.
        registry.put("sv", new LanguageRegistry(Arrays.asList(
                new LetterGroup("Vowels (vokaler)", Arrays.asList(
                        new Letter('A', "a"), new Letter('E', "e"), new Letter('I', "i"),
                        new Letter('O', "o"), new Letter('U', "u"), new Letter('Y', "y"),
                        new Letter('Å', "å"), new Letter('Ä', "ä"), new Letter('Ö', "ö"))),
                new LetterGroup("Consonants (konsonanter)", Arrays.asList(
                        new Letter('B', "be"), new Letter('C', "se"), new Letter('D', "de"),
                        new Letter('F', "eff"), new Letter('G', "ge"), new Letter('H', "hå"),
                        new Letter('J', "ji"), new Letter('K', "kå"), new Letter('L', "ell"),
                        new Letter('M', "emm"), new Letter('N', "enn"), new Letter('P', "pe"),
                        new Letter('Q', "ku"), new Letter('R', "ärr"), new Letter('S', "ess"),
                        new Letter('T', "te"), new Letter('V', "ve"), new Letter('W', "dubbel-ve"),
                        new Letter('X', "eks"), new Letter('Z', "säta"))))));
        languages = Collections.unmodifiableMap(registry);
    }

    private final List<LetterGroup> letterGroups;

    /**
     * The constructor keeps the given list itself rather than a copy, so the caller's list and
     * getLetterGroups share one object.
     */
    public LanguageRegistry(List<LetterGroup> letterGroups) {
        this.letterGroups = letterGroups;
    }

    public List<LetterGroup> getLetterGroups() {
        return letterGroups;
    }
}

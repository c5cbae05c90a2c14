package app.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Finds the bad words (English and Swedish swear words) in a comment or chat message, so that it can be blocked.
 */
public class BadWordFilter {
    public static final Set<String> badWords = new HashSet<>(Arrays.asList(
            "fuck", "fucks", "fucked", "fucker", "fucking", "motherfucker", "shit", "shits", "shitty", "bullshit",
            "bitch", "bitches", "cunt", "cunts", "bastard", "asshole", "assholes", "dick", "dickhead", "cock",
            "pussy", "whore", "slut", "wanker", "twat", "jävla", "jävlar", "jävel", "fitta", "fittan", "kuk",
            "kuken", "hora", "horan", "horunge", "knulla", "knullar"));

    public BadWordFilter() {
    }

    /**
     * The bad words in the text, each once, in the order they appear (empty if there are none).
     */
    public List<String> findBadWords(String text) {
        List<String> found = new ArrayList<>();
        if (text == null) return found;

        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}]+")) {
            if (badWords.contains(word) && !found.contains(word)) found.add(word);
        }
        return found;
    }

    public List<String> badWordsFound(String text) {
        return findBadWords(text);
    }
}

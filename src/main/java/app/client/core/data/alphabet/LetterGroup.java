package app.client.core.data.alphabet;

import java.util.List;

/**
 * A named group of letters of an alphabet, such as the vowels.
 */
public class LetterGroup {
    private final String groupName;
    private final List<Letter> letters;

    public LetterGroup(String groupName, List<Letter> letters) {
        this.groupName = groupName;
        this.letters = letters;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<Letter> getLetters() {
        return letters;
    }
}

/*
 * Scores how closely a typed answer matches the expected one, from 0 to 100. A matching character
 * in place earns full credit, and a character found elsewhere in the expected string earns partial
 * credit, more if it sits next to its position.
 */
package app.util;

import android.util.Log;

public class StringMatcher {
    /**
     * Exact equality returns 100 without scoring; otherwise the similarity is rounded to the
     * nearest integer. correctAnswer must not be null.
     */
    public static int getMatchPercent(String correctAnswer, String givenAnswer) {

        if (correctAnswer.equals(givenAnswer)) {
            return 100;
        } else {
            int perc = 0;
            long time1 = System.currentTimeMillis();

            perc = (int) Math.round(similarity(correctAnswer, givenAnswer));

            long time2 = System.currentTimeMillis() - time1;
            Log.d("AppLog", "match: time taken to calculateMatch: " + time2);
            return perc;
        }
    }

    /**
     * Each aligned position is worth 100 divided by the longer length, and each extra character of
     * length difference costs half a position. For "cat" against "cats": 25 per position, minus
     * 12.5 for the gap, plus 75 for c, a and t. The padding '#' against 's' scores nothing, giving
     * 62.5, which rounds to 63. A total below zero becomes 0.
     */
    public static double similarity(String s1, String s2) {
        double totalPercent = 100.0;
        double percentForEachChar = totalPercent / Math.max(s1.length(), s2.length());
        double percentForPartialHit = percentForEachChar * 0.25;
        double percentForCorrectPlace = percentForEachChar * 0.5;
        double percentPhraseDifferenceLength = Math.abs(s1.length() - s2.length());
        double currentPercent = 0;

        currentPercent -= percentPhraseDifferenceLength * percentForCorrectPlace;

        // the shorter string is padded to the length of the longer one; s1 always fills the first array
        String firstString = s1;
        String secondString = s2;

        if (s1.length() > s2.length()) {
            secondString = padString(s2, s1.length());
        } else if (s1.length() < s2.length()) {
            firstString = padString(s1, s2.length());
        }

        char[] chars1 = firstString.toCharArray();
        char[] chars2 = secondString.toCharArray();


        final double charTotalSize = chars1.length;


        String firstString2 = String.copyValueOf(chars1);
        String secondString2 = String.copyValueOf(chars2);
        // Start to calculate the match score
        for (int i = 0; i < charTotalSize; i++) {

            boolean charactersMatch = chars1[i] == chars2[i];
            if (charactersMatch) {
                currentPercent += percentForEachChar;
            } else {
                // A mismatched character found anywhere in the first string earns a quarter
                // position, plus half a position if it sits one place before, at or after i. For
                // "ab" against "ba" (50 per position): at i 0, 'b' is found at index 1 for 25 plus
                // 12.5. At i 1, 'a' is found at index 0 for the same, for a total of 75.
                boolean partialMatch = firstString2.contains(String.valueOf(secondString2.charAt(i)));

                int index = i;
                // Moving the window centre one step inward at either end keeps the three-character
                // check inside the array.
                if (i == charTotalSize - 1) { // last letter don't check for next
                    //check the character before
                    index--;
                }

                if (partialMatch) {
                    if (index == 0) { //first iteration dont check for previous
                        index++;
                    }

                    for (int start = index - 1; start <= index + 1; start++) { //check one iteration after and before
                        boolean partialProximityMatch = firstString2.charAt(start) == secondString2.charAt(i);

                        if (partialProximityMatch) {
                            currentPercent += percentForCorrectPlace;
                            break;
                        }
                    }
                    currentPercent += percentForPartialHit;
                }
            }
        }

        if (currentPercent < 0) {
            return 0;
        }

        return currentPercent;
    }

    /**
     * Appends '#' until the length reaches maxLength; a string already that long is returned
     * unchanged.
     */
    public static String padString(String s2, double maxLength) {
        StringBuilder sb = new StringBuilder(s2);
        while (sb.length() < maxLength) {
            sb.append("#");
        }
        s2 = sb.toString();
        return s2;
    }
}

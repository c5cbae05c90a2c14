package app.data.repository;

import android.content.res.Resources;

import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters a list of words in memory the way {@link WordViewModel#queryWords} filters the Word table.
 * A filter whose value is the {@code R.string.any} text is not applied.
 */
public class WordFilters {

    public static List<Word> filter(List<Word> words, String wordClass, String category, int minPop, int maxPop,
                                    String lastTested, String language, String favGroup, Resources resources) {
        if (words == null) return null;
        String any = resources.getString(R.string.any);
        List<Word> filtered = new ArrayList<>();

        for (Word word : words) {
            if (!wordClass.equals(any) && !wordClass.equals(word.getWordClass())) continue;
            if (!category.equals(any) && !containsIgnoreCase(word.getWordCategory(), category)) continue;
            if (lastTested == null) {
                if (word.getLastTested() == null) continue;
            } else if (!lastTested.equals(any) && !lastTested.equals(word.getLastTested())) continue;
            if (!language.equals(any) && !language.equals(word.getLanguage())) continue;
            if (!favGroup.equals(any) && (word.getFavouriteGroup() == null || !word.getFavouriteGroup().contains(favGroup))) continue;
            // The add-to-list browse (minimum 20001) only offers categorised words
            if (minPop == 20001 && word.getWordCategory() == null) continue;
            if (word.getPopularity() < minPop || word.getPopularity() > maxPop) continue;
            filtered.add(word);
        }
        return filtered;
    }

    // SQL LIKE '%category%' over the stored list: a case-insensitive substring match
    private static boolean containsIgnoreCase(List<String> values, String part) {
        if (values == null) return false;
        String lowerPart = part.toLowerCase();
        for (String value : values) {
            if (value != null && value.toLowerCase().contains(lowerPart)) return true;
        }
        return false;
    }
}

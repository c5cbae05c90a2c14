package app.ui.practise;

import co.uk.MiteVel.Models.Word.Word;

import app.words.WordCategory;

import java.util.ArrayList;
import java.util.List;

// Standard pack entry followed by the categories matching the given selection
public class PremadePackList extends ArrayList<WordCategory> {
    public final PractiseCategoryFragment fragment;
    public final List categories;
    public final List subcategories;

    public PremadePackList(PractiseCategoryFragment fragment, List categories, List subcategories) {
        this.fragment = fragment;
        this.categories = categories;
        this.subcategories = subcategories;

        // The pack entry is always at index 0, so the filtered categories start at index 1.
        add(new WordCategory("Standard Pack", null, -1, 0));
        addAll(Word.getWordsInCategories(WordCategory.getWordCategories(fragment.getContext()), categories, subcategories));
    }
}

/*
 * Models a vocabulary word with its translations, class, categories, favourite lists and a review
 * record (confidence and last test date). It also holds static helpers that bucket words and
 * phrases by favourite list or category, and that copy a selection into a favourite list. When a
 * word is copied into a list, the helper also tags its counterpart in the other language, found
 * through an id of the form word plus language code. It then saves only the items whose group set
 * changed and shows an alert describing the outcome.
 */
package co.uk.MiteVel.Models.Word;

import android.app.Activity;
import android.content.res.Resources;

import androidx.annotation.Keep;

import co.uk.MiteVel.Models.FavWordsGroup;
import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import app.util.UiUtils;
import app.data.repository.WordEntry;
import app.data.repository.WordViewModel;
import app.words.Favouriteable;
import app.words.Reviewable;
import app.words.Translatable;
import app.words.WordCategory;

import app.FavouriteSheet;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@Keep
public class Word implements Comparable<Word>, Reviewable, Translatable, Favouriteable, WordEntry, Serializable {
    public String id;

    public String word;
    public String wordSimplified;
    /**
     * Kept within -5..5 by increaseUserConfidence and decreaseUserConfidence; the setter does not
     * clamp.
     */
    public int userConfidence;
    public int difficulty;
    public String wordClass;
    public List<String> wordCategory;
    /**
     * Stored as dd/MM/yyyy text, the pattern used by the parsers and by setLastTested(Date).
     */
    public String lastTested;
    public int popularity;
    // sv, def
    public String language;
    /**
     * Null when the word belongs to no list; removeFavouriteGroup restores null once the last
     * group is removed.
     */
    public List<String> favouriteGroup;
    public String misc;
    public List<Translation> translations;

    //shortcut constructor
    public Word(String word, String[] translation, String language){
        // Leaves id unset and gives every translation frequency 0, so the translations stay in
        // input order.
        this.word = word;
        translations = new ArrayList<>();
        for(String t: translation)
            translations.add(new Translation(t,0));
        this.language = language;
    }


    public Word(String word, String translation, String language, List<String> favGroup){
        this.word = word;
        translations = new ArrayList<Translation>(){{add(new Translation(translation, 0));}};
        this.language = language;
        favouriteGroup = favGroup;
    }
    public Word(String word, String translation, String language){
        // Builds the same id shape that addTranslationToGroup looks up, e.g. "hus" and "sv" give
        // "hussv".
        id = word+language;
        this.word = word;
        translations = new ArrayList<Translation>(){{add(new Translation(translation, 0));}};
        this.language = language;
        popularity = 0;
    }

    public Word(String id, String word, String wordSimplified, int userConfidence, int difficulty, String wordClass,
                List<String> wordCategory, String lastTested, int popularity, String language,
                List<String> favouriteGroup, String misc, List<Translation> translations){
        this.id = id;
        this.word = word;
        // Falls back to the raw word when no simplified form is supplied.
        this.wordSimplified = wordSimplified != null ? wordSimplified : word;
        this.userConfidence = userConfidence;
        this.difficulty = difficulty;
        this.wordClass = wordClass;
        this.wordCategory = wordCategory;
        this.lastTested = lastTested;
        this.popularity = popularity;
        this.language = language;
        this.favouriteGroup = favouriteGroup;
        this.misc = misc;

        // Sorts the caller's list in place, most frequent first, so it must not be null.
        Collections.sort(translations);
        this.translations = translations;
    }

    public static void addTranslationToGroup(Word w, String group, WordViewModel database) {
        // Uses only the top translation and needs at least one translation and a non-null
        // language. A "def" word maps to "sv", and any other language maps to "def".
        String translation = w.getTranslations().get(0).getWord();
        String otherLanguage = w.getLanguage().equals("def") ? "sv" : "def";
        String translationId = translation + otherLanguage;
        Word otherLangWord = database.findWord(translationId, false);

        if(otherLangWord == null)
            return;

        // Saves only when the group was newly added, so repeated calls do not rewrite the record.
        if(otherLangWord.addFavouriteGroup(group))
            database.updateWord(otherLangWord);
    }

    public static void copyList(String copyListName, List<Favouriteable> selectedItems, WordViewModel database,
                                FavouriteSheet.Callback callback, Activity activity) {
        int addingWord = 0;
        int addingPhrase = 0;
        List<Favouriteable> newItemGroups = new ArrayList<>();

        for(Favouriteable w: selectedItems) {
            // Words also tag their other-language counterpart; phrases are only counted.
            if(!w.isPhrase()) {
                Word.addTranslationToGroup((Word) w, copyListName, database);
                addingWord++;
            } else {
                addingPhrase++;
            }
            // A false result means the item was already in the list, so it is collected and not
            // saved.
            if(w.addFavouriteGroup(copyListName)) {
                if(w.isPhrase())
                    database.updatePhrase((Phrase) w);
                else
                    database.updateWord((Word) w);
            } else {
                newItemGroups.add(w);
            }
        }

        // Picks phrase-only or word-only wording when just one kind was selected. A mixed or empty
        // selection falls through to the combined strings.
        int titleID = addingWord == 0 && addingPhrase > 0 ? R.string.phrases_added : addingPhrase == 0 && addingWord > 0 ?
                R.string.words_added : R.string.words_n_phrases_added;
        // No item was already present, so everything was added.
        if(newItemGroups.size() == 0) {
            int listID = addingWord == 0 && addingPhrase > 0 ? R.string.all_phrases_added : addingPhrase == 0 && addingWord > 0 ?
                    R.string.all_words_added : R.string.all_words_n_phrases_added;
            UiUtils.showSuccessAlert(activity.getString(titleID), activity.getString(listID, copyListName), 3500, activity);
        } else if(newItemGroups.size() == selectedItems.size()) {
            int listID = addingWord == 0 && addingPhrase > 0 ? R.string.all_phrases_already_in : addingPhrase == 0 && addingWord > 0 ?
                    R.string.all_words_already_in : R.string.all_words_n_phrases_already_in;
            UiUtils.showSuccessAlert(String.format(activity.getString(listID), copyListName), "", 3500, activity);
        } else {
            // Mixed outcome: the plural string is chosen and formatted by the count of items that
            // were already present.
            int listID = addingWord == 0 && addingPhrase > 0 ? R.plurals.all_except_phrases_added : addingPhrase == 0 && addingWord > 0 ?
                    R.plurals.all_except_words_added : R.plurals.all_except_words_n_phrases_added;
            UiUtils.showSuccessAlert(activity.getString(titleID),
                    activity.getResources().getQuantityString(listID, newItemGroups.size(), newItemGroups.size(), copyListName, copyListName), 5000, activity);
        }
        User user = User.getCurrentUser();
        if(user != null) {
            user.doneTask(4);
        }

        if(callback != null)
            callback.onDone();
    }


    /**
     * Maps a three-letter class code, case-insensitively, to its localised name. For example,
     * "NOU" returns the noun string, and an unknown code is returned unchanged.
     */
    public static String getFullWordClassName(String shortName, Resources res) {
        String[][] shortcuts = new String[][] {{"adj", res.getString(R.string.adjective)}, {"adv", res.getString(R.string.adverb)},
                {"con", res.getString(R.string.conjunction)}, {"det", res.getString(R.string.determiner)},
                {"exc", res.getString(R.string.exclamation)}, {"nou", res.getString(R.string.noun)},
                {"pre", res.getString(R.string.preposition)}, {"pro", res.getString(R.string.pronoun)},
                {"ver", res.getString(R.string.verb)}, {"oth", res.getString(R.string.other)}};
        // The bound 9 covers exactly the ten rows of shortcuts.
        for(int i = 0; i <= 9; i++)
            if(shortName.equalsIgnoreCase(shortcuts[i][0]))
                return shortcuts[i][1];
        return shortName;
    }

    public static List<FavList> getWordIdGroups(List<Word> words, List<Phrase> phrases) {
        // Returns null only when both inputs are null or empty. After that, each word and phrase
        // must have a non-null group list.
        if((words == null || words.size() == 0) && (phrases == null || phrases.size() == 0))
            return null;

        // titles runs parallel to group, so a title's index is also its FavList's index. Groups
        // appear in first-seen order, with words scanned before phrases.
        List<String> titles = new ArrayList<>();
        List<FavList> group = new ArrayList<>();
        if(words != null) {
            for (Word word : words) {
                // A word in two lists adds its id to both lists.
                for(String gr: word.getFavouriteGroup()) {
                    if (!titles.contains(gr)){
                        titles.add(gr);
                        group.add(new FavList(gr));
                    }
                    group.get(titles.indexOf(gr)).addWordId(word.getId());
                }
            }
        }
        if(phrases != null) {
            for(Phrase phr: phrases) {
                for (String gr : phr.getFavouriteGroup()) {
                    if (!titles.contains(gr)) {
                        titles.add(gr);
                        group.add(new FavList(gr));
                    }
                    group.get(titles.indexOf(gr)).addPhraseId(phr.getId());
                }
            }
        }
        return group;
    }

    public static List<WordCategory> getWordsInCategories(List<WordCategory> categories, List<Word> words, List<Phrase> phrases) {
        // Only an empty word list gives null; phrases may be null. The passed categories are
        // filled in place and returned.
        if(words == null || words.size() == 0)
            return null;
            for(WordCategory wc : categories) {
                for (Word word : words) {
                    for(String s: word.getWordCategory()) {
                        // A category name repeated in one word's list adds that word more than
                        // once.
                        if (s.equals(wc.getDbCategoryName())) {
                            wc.addWord(word);
                        }
                    }
                }
                if(phrases != null) {
                    for(Phrase phrase : phrases) {
                        for(String s: phrase.getCategory()) {
                            if (s.equals(wc.getDbCategoryName())) {
                                wc.addPhrase(phrase);
                            }
                        }
                    }
                }
            }
        // Sorts ascending by position, so a category with position 1 comes before one with
        // position 3.
        Collections.sort(categories, (w1, w2) -> w1.getPosition() - w2.getPosition());
        return categories;
    }

    /**
     * Same bucketing as getWordIdGroups, but it holds the objects and sorts with FavWordsGroup's
     * own ordering.
     */
    public static List<FavWordsGroup> getWordsInGroups(List<Word> words, List<Phrase> phrases) {
        if((words == null || words.size() == 0) && (phrases == null || phrases.size() == 0))
            return null;

        List<String> titles = new ArrayList<>();
        List<FavWordsGroup> group = new ArrayList<>();
        if(words != null) {
            for(Word word: words) {
                for(String gr: word.getFavouriteGroup()) {
                    if(!titles.contains(gr)) {
                        titles.add(gr);
                        group.add(new FavWordsGroup(gr));
                    }
                    group.get(titles.indexOf(gr)).addWord(word);
                }
            }
        }
        if(phrases != null) {
            for(Phrase phr: phrases) {
                for(String gr: phr.getFavouriteGroup()) {
                    if(!titles.contains(gr)) {
                        titles.add(gr);
                        group.add(new FavWordsGroup(gr));
                    }
                    group.get(titles.indexOf(gr)).addPhrase(phr);
                }
            }
        }
        Collections.sort(group);
        return group;
    }

    public static String simplifyWord(String word) {
        // NFD splits accented letters into a base letter plus combining marks, which \p{M} then
        // removes, so "å" becomes "a" and "é" becomes "e".
        String noAccents = Normalizer.normalize(word, Normalizer.Form.NFD);
        String result = noAccents.replaceAll("\\p{M}", "");
        return result;
    }

    @Override
    public boolean addFavouriteGroup(String gr) {
        // Created lazily because removeFavouriteGroup sets the list to null when it empties.
        if(favouriteGroup == null)
            favouriteGroup = new ArrayList<>();
        if(!favouriteGroup.contains(gr)) {
            favouriteGroup.add(gr);
            return true;
        }
        return false;
    }

    @Override
    public int compareTo(Word w) {
        // Orders by word class descending, ignoring case, with the argument compared against this
        // word. Ties break on popularity descending: popularity 10 sorts before 3. Both words need
        // a non-null wordClass.
        int compare = w.getWordClass().compareToIgnoreCase(getWordClass());
        if(compare == 0) {
            compare = Integer.valueOf(w.getPopularity()).compareTo(getPopularity());
        }
        return compare;
    }

    public void decreaseUserConfidence() {
        // Floors at -5: from -5 it stays at -5.
        if(userConfidence > -5)
            --userConfidence;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public List<String> getFavouriteGroup() {
        return favouriteGroup;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public String getLastTested() {
        return lastTested;
    }

    /**
     * The flag is ignored. A missing or unparsable date is reported to Crashlytics and gives null.
     */
    public Date getLastTested(boolean d) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy").parse(lastTested);
        } catch (ParseException | NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    public int getLastTestedMilli() {
        // A word that was never tested gives 0.
        if(lastTested == null)
            return 0;
        Date d = null;
        try {
            d = new SimpleDateFormat("dd/MM/yyyy").parse(lastTested);
        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        }
        // Divides the milliseconds by 1000, so the value is in seconds since the epoch, narrowed
        // to int.
        return (int) (d.getTime()/1000);
    }

    public String getMisc() {
        return misc;
    }

    public int getOrderConf() {
        // -999 sits below the -5..5 confidence range, so in an ascending sort untested words come
        // first.
        return lastTested == null ? -999 : userConfidence;
    }

    @Override
    public int getPopularity() {
        return popularity;
    }

    @Override
    public String getPrimary(boolean capitalize) {
        return word;
    }

    @Override
    public String getPrimarySimplified(boolean caps) {
        return wordSimplified;
    }

    public String getSimplified() {
        return wordSimplified;
    }

    @Override
    public String getTranslation(boolean caps) {
        // Joins all translations, highest frequency first once sorted, with ", " and then drops
        // the trailing separator. For example, "hus" and "hem" give "hus, hem", and an empty list
        // gives "". The caps flag is ignored.
        StringBuilder t = new StringBuilder();
        for(Translation trans : translations) {
            t.append(trans.getWord() + ", ");
        }
        return t.length() == 0 ? "" : t.substring(0, t.length() - 2);
    }

    public List<Translation> getTranslations() {
        return translations;
    }

    @Override
    public int getUserConfidence() {
        return userConfidence;
    }

    @Override
    public String getWord() {
        return word;
    }

    public List<String> getWordCategory() {
        return wordCategory;
    }

    public String getWordClass() {
        return wordClass;
    }

    public String getWordSimplified() {
        return wordSimplified;
    }

    public void increaseUserConfidence() {
        // Caps at 5: from 5 it stays at 5.
        if(userConfidence < 5)
            ++userConfidence;
    }

    @Override
    public boolean isPhrase() {
        return false;
    }

    public void removeFavouriteGroup(String p) {
        if(favouriteGroup == null)
            return;
        favouriteGroup.remove(p);
        // Resets to null so that a word with no lists reads the same as one never added to a list.
        if(favouriteGroup.size() == 0)
            favouriteGroup = null;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setFavouriteGroup(List<String> favouriteGroup) {
        this.favouriteGroup = favouriteGroup;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLastTested(String lastTested) {
        this.lastTested = lastTested;
    }

    public void setLastTested(Date lastTested) {
        // Keeps only day precision, so the time of day is lost and parsing back gives midnight.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        this.lastTested = df.format(lastTested);
    }

    public void setMisc(String misc) {
        this.misc = misc;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public void setTranslations(List<Translation> translations) {
        // Sorts the supplied list in place, most frequent first, before keeping it.
        Collections.sort(translations);
        this.translations = translations;
    }

    public void setUserConfidence(int userConfidence) {
        this.userConfidence = userConfidence;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setWordCategory(List<String> wordCategory) {
        this.wordCategory = wordCategory;
    }

    public void setWordClass(String wordClass) {
        this.wordClass = wordClass;
    }

    public void setWordSimplified(String wordSimplified) {
        this.wordSimplified = wordSimplified;
    }
}

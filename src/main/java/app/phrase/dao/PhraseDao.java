/*
 * Declares the Room queries on the Phrase table in the same shape as those on Word: inserts and
 * updates, resets of progress and lists, lookups by id, date, category, relevance and list
 * membership, a text search, and LiveData streams that re-query when the table changes. The
 * default methods after them are second names for these queries. Each forwards to exactly one
 * annotated query, so either name reaches the same SQL.
 */
package app.phrase.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import co.uk.MiteVel.Models.Phrase.Phrase;

import java.util.List;

/**
 * Room DAO for the table {@code Phrase}, implemented by {@link PhraseDaoImpl}.
 * The default methods at the end are the names {@code WordRepository} calls them by.
 */
@Dao
public interface PhraseDao {

    /**
     * REPLACE overwrites any phrase that has the same primary key, including its lists and
     * progress.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Phrase phrase);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Phrase> phrases);

    @Query("DELETE FROM Phrase")
    void deleteAll();

    @Query("UPDATE Phrase SET lastTested = null, userConfidence = 0")
    void resetProgress();

    @Query("UPDATE Phrase SET favouriteGroup = null")
    void clearFavouriteGroups();

    /**
     * Stores one practice result; an id that has no row changes nothing.
     */
    @Query("UPDATE Phrase SET lastTested = :datetime, userConfidence = :confidence WHERE id = :phraseId")
    void updateProgress(String phraseId, String datetime, int confidence);

    @Update
    void update(Phrase phrase);

    /**
     * Renames a list by text replacement in favouriteGroup. Rows are chosen by a case-insensitive
     * match on group, while replace matches original case-sensitively.
     */
    @Query("UPDATE Phrase SET favouriteGroup = replace(favouriteGroup, :original, :replace) where UPPER(favouriteGroup) like UPPER('%'||:group||'%')")
    void replaceFavouriteGroup(String original, String replace, String group);

    @Query("SELECT * FROM Phrase WHERE id = :id")
    Phrase getPhraseById(String id);

    @Query("SELECT * FROM Phrase WHERE category IS NOT NULL")
    List<Phrase> getPhrasesWithCategory();

    @Query("SELECT * FROM Phrase WHERE lastTested = :date")
    List<Phrase> getPhrasesTestedOn(String date);

    /**
     * The upper-case table name works because SQLite ignores case in table names.
     */
    @Query("SELECT * FROM PHRASE WHERE favouriteGroup IS NOT null")
    List<Phrase> getFavouritePhrases();

    @Query("SELECT * FROM Phrase WHERE category LIKE '%'||:category||'%'")
    List<Phrase> getPhrasesByCategory(String category);

    @Query("SELECT * FROM Phrase")
    List<Phrase> getAllPhrases();

    @Query("SELECT * FROM Phrase ORDER BY defPhrase")
    LiveData<List<Phrase>> observeAllSorted();

    @Query("SELECT * FROM Phrase WHERE category IS NOT null")
    LiveData<List<Phrase>> observePhrasesWithCategory();

    @Query("SELECT * FROM Phrase WHERE favouriteGroup IS NOT null")
    LiveData<List<Phrase>> observeFavouritePhrases();

    /**
     * Both texts must contain their search string, ignoring ASCII case. An empty string turns into
     * '%%', which matches every non-null value, so passing '' for es searches on the default text
     * alone.
     */
    @Query("SELECT * FROM Phrase WHERE UPPER(defPhrase) LIKE UPPER('%'||:def||'%') AND UPPER(esPhrase) LIKE UPPER('%'||:es||'%')")
    List<Phrase> searchPhrases(String def, String es);

    @Query("SELECT * FROM Phrase WHERE id in (:ids)")
    List<Phrase> getPhrasesByIds(List<String> ids);

    @Query("SELECT * FROM Phrase WHERE lastTested IS NOT NULL")
    List<Phrase> getTestedPhrases();

    /**
     * Returns up to number phrases with relevance above 0, in random order, or fewer if fewer
     * qualify.
     */
    @Query("SELECT * FROM Phrase WHERE relevance > 0 ORDER BY RANDOM() LIMIT :number")
    List<Phrase> getRandomPhrases(int number);

    @Query("SELECT * FROM Phrase WHERE relevance > 0")
    List<Phrase> getRelevantPhrases();

    @Query("SELECT * FROM Phrase WHERE userConfidence < 0")
    List<Phrase> getLowConfidencePhrases();

    /**
     * observedEntities makes Room re-run the raw query after each change to Phrase.
     */
    @RawQuery(observedEntities = Phrase.class)
    LiveData<List<Phrase>> observeQuery(SimpleSQLiteQuery query);

    // names used by WordRepository (matched to the queries above by what their callers expect)

    default void insertPhrase(Phrase phrase) {
        insert(phrase);
    }

    default void insertPhrases(List<Phrase> phrases) {
        insertAll(phrases);
    }

    default void deleteAllPhrases() {
        deleteAll();
    }

    default void resetPhrases() {
        resetProgress();
    }

    /**
     * Forwards to clearFavouriteGroups, so it removes every phrase from every user list while
     * lastTested and userConfidence stay.
     */
    default void clearPractisedPhrases() {
        clearFavouriteGroups();
    }

    default void insertPractisedPhrase(String phraseId, String date, int confidence) {
        updateProgress(phraseId, date, confidence);
    }

    default void updatePhrase(Phrase phrase) {
        update(phrase);
    }

    default List<Phrase> getPhrasesRandom(int number) {
        return getRandomPhrases(number);
    }

    default LiveData<List<Phrase>> getPhrasesPaged(SupportSQLiteQuery query) {
        // The cast throws ClassCastException for any SupportSQLiteQuery other than a
        // SimpleSQLiteQuery.
        return observeQuery((SimpleSQLiteQuery) query);
    }

    /** Searches both texts, e.g. an English and a Swedish word of the same phrase. */
    default List<Phrase> getPhrasesByTextPair(String def, String es) {
        return searchPhrases(def, es);
    }

    /** Phrases practised on the given date (dd/MM/yyyy). */
    default List<Phrase> getPhrasesByWord(String date) {
        // lastTested is compared as an exact string, so the date must be written exactly as it is
        // stored.
        return getPhrasesTestedOn(date);
    }

    default List<Phrase> getPhrasesByText(String category) {
        // The category is matched as a substring, so 'food' also returns phrases whose category is
        // 'seafood'.
        return getPhrasesByCategory(category);
    }

    /** Practised before (the "practised before" lesson). */
    default List<Phrase> getPhrasesWithStatus() {
        // Any phrase with a lastTested value counts, whatever its confidence.
        return getTestedPhrases();
    }

    /** Weak phrases (the "weak words" lesson). */
    default List<Phrase> getPhrasesList() {
        // Only userConfidence below 0 counts; the value 0 that resetProgress writes does not.
        return getLowConfidencePhrases();
    }

    /** Phrases of the premade categories. */
    default List<Phrase> getPhrasesPractised() {
        return getPhrasesWithCategory();
    }

    default List<Phrase> getPhrasesByLevelList() {
        // Returns every phrase with relevance above 0, the same pool that getPhrasesRandom samples
        // from.
        return getRelevantPhrases();
    }

    /** Phrases in one of the user's lists. */
    default List<Phrase> getPhrasesWithLevel() {
        // Unlike the favourite query on Word, no language filter applies here.
        return getFavouritePhrases();
    }

    default LiveData<List<Phrase>> getAllPhrasesLive() {
        return observeAllSorted();
    }

    default LiveData<List<Phrase>> getPractisedPhrasesLive() {
        // Room invalidates by table, so this re-emits after any phrase changes, not only after
        // listed phrases change.
        return observeFavouritePhrases();
    }

    default LiveData<List<Phrase>> getPhraseLevelsLive() {
        return observePhrasesWithCategory();
    }
}

/*
 * Declares the Room queries on the Word table: inserts and updates, resets of test history and
 * list membership, lookups by id, date, popularity, category and list, prefix searches for
 * suggestions, and LiveData streams that Room re-runs when the table changes. Many reads keep only
 * rows whose language is 'def'. The default methods at the end forward other names to the
 * annotated queries.
 */
package app.data.repository;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import co.uk.MiteVel.Models.Word.Word;

import java.util.List;

/**
 * Room DAO for the table {@code Word}, implemented by {@link WordDao_Impl}.
 * The default methods at the end are the names {@link WordRepository} calls where they differ from the Impl's.
 */
@Dao
public interface WordDao {

    /**
     * REPLACE deletes any row with the same primary key before writing the new one, so inserting
     * an existing word overwrites all its columns, including its lists and test history.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertWord(Word word);

    @Query("DELETE FROM Word")
    void deleteAllWords();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertWords(List<Word> words);

    @Update
    void updateWord(Word word);

    /**
     * Clears the test record of every word at once; list membership is left as it is.
     */
    @Query("UPDATE Word SET lastTested = null, userConfidence = 0")
    void resetTestHistory();

    @Query("UPDATE Word SET lastTested = :date, userConfidence = :confidence WHERE id = :id")
    void updateTestResult(String id, String date, int confidence);

    /**
     * List titles are kept in this column, so this empties every user list of words in one
     * statement.
     */
    @Query("UPDATE Word SET favouriteGroup = null")
    void clearFavouriteGroups();

    /**
     * Renames by plain text replacement inside the stored column. The WHERE clause compares
     * separator case-insensitively, but replace is case-sensitive, so a row matched on 'Food'
     * stays unchanged when from is 'food'.
     */
    @Query("UPDATE Word SET favouriteGroup = replace(favouriteGroup, :from, :to) where UPPER(favouriteGroup) like UPPER('%'||:separator||'%')")
    void replaceFavouriteGroup(String from, String to, String separator);

    @Query("SELECT * FROM Word WHERE id == :id")
    Word getWordById(String id);

    @Query("SELECT * FROM Word WHERE id in (:ids)")
    List<Word> getWordsByIds(List<String> ids);

    @Query("SELECT * FROM Word WHERE lastTested = :date AND language = 'def'")
    List<Word> getDefaultWordsTestedOn(String date);

    @Query("SELECT * FROM Word WHERE lastTested IS NOT NULL AND language = 'def'")
    List<Word> getTestedWords();

    @Query("SELECT * FROM Word WHERE lastTested = :date")
    List<Word> getWordsTestedOn(String date);

    @Query("SELECT * FROM Word ORDER BY popularity ASC")
    List<Word> getWordsByPopularityAsc();

    @Query("SELECT * FROM Word WHERE language = 'def' ORDER BY popularity DESC LIMIT 1000")
    List<Word> getMostPopularWords();

    @Query("UPDATE Word SET lastTested = :date WHERE id IN (:ids)")
    void updateLastTestedForIds(List<String> ids, String date);

    /**
     * Returns at most 10 words of wordClass that begin with query, excluding originalWord. The
     * length must lie strictly between the bounds: minLength 2 and maxLength 6 allow only 3 to 5
     * letters.
     */
    @Query("SELECT word FROM Word WHERE word != :originalWord AND word LIKE :query||'%' AND wordClass = :wordClass AND LENGTH(word) > :minLength AND LENGTH(word) < :maxLength AND language = :defLang LIMIT 10")
    List<String> searchWordsByPrefix(String originalWord, String query, String wordClass,
                                     int minLength, int maxLength, String defLang);

    /**
     * Applies the same filter without the prefix, so any 10 words of the class qualify, in
     * whatever order SQLite returns them.
     */
    @Query("SELECT word FROM Word WHERE word != :word AND wordClass = :wordClass AND LENGTH(word) > :minLength AND LENGTH(word) < :maxLength AND language = :defLang LIMIT 10")
    List<String> findSimilarWords(String word, String wordClass, int minLength, int maxLength,
                                  String defLang);

    @Query("SELECT * FROM Word ORDER BY word")
    LiveData<List<Word>> observeAllWords();

    @Query("SELECT * FROM Word WHERE wordCategory IS NOT null AND language = 'def'")
    LiveData<List<Word>> observeCategorizedWords();

    @Query("SELECT * FROM Word WHERE favouriteGroup IS NOT null AND language = 'def'")
    LiveData<List<Word>> observeFavouriteWords();

    /**
     * RANDOM() shuffles the matching rows and LIMIT 1 keeps one; Room returns null when no row
     * matches.
     */
    @Query("SELECT * FROM Word WHERE language = 'def' ORDER BY RANDOM() LIMIT 1")
    Word getRandomWord();

    /**
     * observedEntities tells Room which table to watch, so the LiveData re-runs the raw query
     * whenever Word changes.
     */
    @RawQuery(observedEntities = Word.class)
    LiveData<List<Word>> getWordsByQuery(SimpleSQLiteQuery query);

    @Query("SELECT * FROM Word WHERE wordCategory LIKE '%'||:category||'%' AND language = 'def'")
    List<Word> getWordsByCategory(String category);

    @Query("SELECT * FROM Word WHERE favouriteGroup IS NOT null AND language = 'def'")
    List<Word> getFavouriteWords();

    @Query("SELECT * FROM Word WHERE wordCategory IS NOT NULL AND language = 'def'")
    List<Word> getCategorizedWords();

    @Query("SELECT * FROM Word WHERE wordClass = :wordClass ORDER BY RANDOM()")
    List<Word> getRandomWordsByClass(String wordClass);

    @Query("SELECT * FROM Word WHERE userConfidence < 0")
    List<Word> getNegativeConfidenceWords();

    // names used by WordRepository

    default List<Word> getAllWords() {
        // Returns every word, least popular first.
        return getWordsByPopularityAsc();
    }

    default void insertPractisedWord(String id, String date, int confidence) {
        // Records a practice result on the row with that id; an id with no row changes nothing.
        updateTestResult(id, date, confidence);
    }

    default LiveData<List<Word>> getWordsByQuery(SupportSQLiteQuery query) {
        // The cast throws ClassCastException for any SupportSQLiteQuery that is not a
        // SimpleSQLiteQuery.
        return getWordsByQuery((SimpleSQLiteQuery) query);
    }
}

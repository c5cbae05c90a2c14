/*
 * Turns the rows of a SQLite database, handed in through setDatabase, into Word and Phrase models
 * while reporting load progress to a ProgressListener, all through static fields shared by every
 * method. Calls must run in order: setDatabase, initProgress, loadWords, then loadPhrases, because
 * loadPhrases closes the database and clears it and the listener. A later loadWords then catches
 * the null-database exception and returns an empty list. readWord and readPhrase each map one
 * cursor row, using the JSON and alternatives helpers.
 */
package app.util;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import co.uk.MiteVel.Models.Phrase.Filler;
import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.Word.Translation;
import co.uk.MiteVel.Models.Word.Word;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Imports content (words, phrases)
 */
public class ContentDatabase {
    public static long totalEntries;
    public static SQLiteDatabase database;
    public static ProgressListener progressListener;
    public static int progressStep;
    public static int progressCount;

    /**
     * @param listener that takes progress callback
     * @return false if no database was set
     */
    public static boolean initProgress(ProgressListener listener) {
        progressListener = listener;
        // Without a database this returns false and records an exception, leaving the progress
        // fields as they were; the listener is stored either way.
        boolean success = database != null;
        if (success) {
            // Counting resumes at 50, and one tick per progressStep rows adds about 100 over both
            // tables. For example, 30,000 rows give a step of 300 and end near 150.
            progressCount =  50;
            try {
                totalEntries = DatabaseUtils.queryNumEntries(database, "words") +
                        DatabaseUtils.queryNumEntries(database, "phrases");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                // A failed count assumes 40,000 rows, giving a step of 400.
                totalEntries = 40_000;
            }
            progressStep = Math.max(1, Math.round(totalEntries / 100)); /* (0-100%) */
        } else {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Database was not inserted."));
        }
        return success;
    }

    /**
     * @param json containing the phrase's fillers
     * @return null or parsed fillers
     */
    public static List<Filler> parseFillers(String json) {
        if (json == null) {
            return null;
        }
        Type type = new TypeToken<Filler[]>() {
        }.getType();
        Filler[] settings = new Gson().fromJson(json, type);
        // A fixed-size view of the parsed array; parseTranslations copies into a resizable
        // ArrayList instead.
        return Arrays.asList(settings);
    }

    /**
     * @param json containing the word's translations
     * @return parsed translations
     */
    public static List<Translation> parseTranslations(String json) {
        Type type = new TypeToken<Translation[]>() {
        }.getType();
        Translation[] settings = new Gson().fromJson(json, type);
        return new ArrayList<>(Arrays.asList(settings));
    }

    public static List<Phrase> loadPhrases() {
        ArrayList<Phrase> all = new ArrayList<>();
        Cursor resultSet;
        try {
            resultSet = database.rawQuery("select * from phrases", null);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return all;
        }
        // On an empty table isAfterLast is already true, so no row is read.
        resultSet.moveToFirst();
        int loopCount = 0;
        while (!resultSet.isAfterLast()) {
            all.add(readPhrase(resultSet));
            resultSet.moveToNext();
            // progressStep is 0 until initProgress runs, and this modulo would then divide by
            // zero; the listener must be set too.
            if (++loopCount % progressStep == 0) {
                progressListener.onProgress(++progressCount);
            }
        }
        resultSet.close();
        database.close();
        database = null;
        progressListener = null;
        return all;
    }


    /**
     * @return all words found in database
     */
    public static ArrayList<Word> loadWords() {
        ArrayList<Word> all = new ArrayList<>();
        Cursor resultSet;
        try {
            resultSet = database.rawQuery("select * from words", null);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return all;
        }
        resultSet.moveToFirst();
        int loopCount = 0;
        while (!resultSet.isAfterLast()) {
            all.add(readWord(resultSet));
            resultSet.moveToNext();
            // Same tick rule as in loadPhrases, so initProgress must also come first here.
            if (++loopCount%progressStep == 0) {
                progressListener.onProgress(++progressCount);
            }
        }
        if (resultSet != null) {
            resultSet.close();
        }
        return all;
    }

    public static List<String> splitAlternatives(String alternatives) {
        if (alternatives == null || alternatives.trim().length() == 0) {
            return null;
        }
        // Double bars separate alternatives and a single bar inside one becomes a space, so
        // "a||b|c" gives ["a", "b c"]. split drops trailing empties, so "a||" gives ["a"].
        List<String> split = Arrays.asList(alternatives.split("\\|\\|"));
        List<String> splitted = new ArrayList<>();
        for (String alt : split) {
            splitted.add(alt.replace('|', ' ').trim());
        }
        return splitted;
    }

    /**
     * @return created Phrase given a Cursor at that position
     */
    public static Phrase readPhrase(Cursor rs) {
        // Columns are read by position from select *, so phrases must keep this order in columns 0
        // to 5; the integer id becomes a string.
        return new Phrase(Integer.toString(rs.getInt(0)), rs.getString(1),
                rs.getString(2), rs.getInt(3), parseFillers(rs.getString(4)),
                splitAlternatives(rs.getString(5)), null, 0, null);
    }

    /**
     * @return created Word given a Cursor at that position.
     */
    public static Word readWord(Cursor rs) {
        // Also positional, over columns 0 to 8 of words; the zeros and nulls are fixed arguments,
        // not row data.
        return new Word(rs.getString(0), rs.getString(1), rs.getString(2),
                0, 0, rs.getString(3), splitAlternatives(rs.getString(4)), null,
                    rs.getInt(5), rs.getString(6), null, rs.getString(7),
                    parseTranslations(rs.getString(8)));
    }

    public static void setDatabase(SQLiteDatabase db) {
        database = db;
    }
}

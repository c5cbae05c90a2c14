/*
 * Room database kept as one shared instance in a file named word_db; getPractisedWordDao returns
 * the WordDao and getWordDao the PhraseDao.
 */
package co.uk.MiteVel.Models.Word;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.phrase.dao.PhraseDao;
import app.data.repository.WordDao;

public abstract class WordDb extends RoomDatabase {

    public static WordDb instance;

    public abstract WordDao getPractisedWordDao();
    public abstract PhraseDao getWordDao();


    /**
     * Synchronized so that concurrent first calls build a single instance; it is built from the
     * application context, and main-thread queries are allowed.
     */
    public static synchronized WordDb getInstance(Context context) {

        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), WordDb.class, "word_db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}

/*
 * Builds and checks the local SQLite database behind WordDb through Room. createOpenHelper wires
 * an open callback that creates the Word and Phrase tables, drops them on destructive migration,
 * checks the on-disk schema against the expected columns, and passes each lifecycle event on to
 * the registered callbacks. The invalidation tracker watches both tables so that observers learn
 * of changes. clearAllTables empties both tables in one transaction. Each of the two DAOs is built
 * once, on its first request, and then shared.
 */
package co.uk.MiteVel.Models.Word;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.repository.WordDao;
import app.data.repository.WordDao_Impl;
import app.phrase.dao.PhraseDao;
import app.phrase.dao.PhraseDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Room implementation of {@link WordDb} (database {@code word_db}, tables {@code Word} and {@code Phrase}),
 * written as room-compiler 2.3.0 generates it; {@code Room.databaseBuilder(context, WordDb.class, ...)} loads it by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WordDb_Impl extends WordDb {
  // volatile, so a DAO built under the lock by one thread is fully visible to threads that read
  // the field without locking.
  private volatile WordDao _wordDao;

  private volatile PhraseDao _phraseDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) states schema version 1; Room compares it with the version stored in the file to
    // decide whether migrations must run.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only the id and the integer columns are NOT NULL; the other TEXT columns accept null.
        // These columns must match the ones listed in onValidateSchema, or opening fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Word` (`id` TEXT NOT NULL, `word` TEXT, `wordSimplified` TEXT, `userConfidence` INTEGER NOT NULL, `difficulty` INTEGER NOT NULL, `wordClass` TEXT, `wordCategory` TEXT, `lastTested` TEXT, `popularity` INTEGER NOT NULL, `language` TEXT, `favouriteGroup` TEXT, `translations` TEXT, `misc` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Phrase` (`id` TEXT NOT NULL, `defPhrase` TEXT, `esPhrase` TEXT, `relevance` INTEGER NOT NULL, `fillers` TEXT, `category` TEXT, `lastTested` TEXT, `userConfidence` INTEGER NOT NULL, `favouriteGroup` TEXT, PRIMARY KEY(`id`))");
        // Room's own bookkeeping table: row 42 holds a string that identifies this schema, and it
        // must equal the first string passed to RoomOpenHelper below, or Room rejects the file as
        // built for a different schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd4e0e6b362cc7b89952e5ecc05172197')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when Room falls back to destructive migration; the registered callbacks are told
        // only after both tables are gone.
        _db.execSQL("DROP TABLE IF EXISTS `Word`");
        _db.execSQL("DROP TABLE IF EXISTS `Phrase`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the database file is first created, after the tables exist, and just
        // notifies the registered callbacks.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker starts, because the tracker works on
        // the open database; the callbacks run last and see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text-search sync triggers before a migration runs; this schema declares
        // no full-text tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected Word table has 13 columns, no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsWord = new HashMap<String, TableInfo.Column>(13);
        // The arguments are the column name, its SQL type, the not-null flag, its position in the
        // primary key (1 for id, 0 for every other column) and its default value.
        _columnsWord.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWord.put("word", new TableInfo.Column("word", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWord.put("wordSimplified", new TableInfo.Column("wordSimplified", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWord.put("userConfidence", new TableInfo.Column("userConfidence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWord.put("difficulty", new TableInfo.Column("difficulty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWord.put("wordClass", new TableInfo.Column("wordClass", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWord.put("wordCategory", new TableInfo.Column("wordCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWord.put("lastTested", new TableInfo.Column("lastTested", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWord.put("popularity", new TableInfo.Column("popularity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWord.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWord.put("favouriteGroup", new TableInfo.Column("favouriteGroup", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWord.put("translations", new TableInfo.Column("translations", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWord.put("misc", new TableInfo.Column("misc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWord = new TableInfo("Word", _columnsWord, _foreignKeysWord, _indicesWord);
        // Reads the table as it now exists in the file; equals then compares its columns, foreign
        // keys and indices with the expected ones.
        final TableInfo _existingWord = TableInfo.read(_db, "Word");
        // The first mismatch returns at once, so a bad Word table means Phrase is never checked;
        // the message names the entity and prints both schemas, and Room refuses to open the
        // database.
        if (! _infoWord.equals(_existingWord)) {
          return new RoomOpenHelper.ValidationResult(false, "Word(co.uk.MiteVel.Models.Word.Word).\n"
                  + " Expected:\n" + _infoWord + "\n"
                  + " Found:\n" + _existingWord);
        }
        final HashMap<String, TableInfo.Column> _columnsPhrase = new HashMap<String, TableInfo.Column>(9);
        _columnsPhrase.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhrase.put("defPhrase", new TableInfo.Column("defPhrase", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhrase.put("esPhrase", new TableInfo.Column("esPhrase", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhrase.put("relevance", new TableInfo.Column("relevance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhrase.put("fillers", new TableInfo.Column("fillers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhrase.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhrase.put("lastTested", new TableInfo.Column("lastTested", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhrase.put("userConfidence", new TableInfo.Column("userConfidence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhrase.put("favouriteGroup", new TableInfo.Column("favouriteGroup", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhrase = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhrase = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhrase = new TableInfo("Phrase", _columnsPhrase, _foreignKeysPhrase, _indicesPhrase);
        final TableInfo _existingPhrase = TableInfo.read(_db, "Phrase");
        // Same check for Phrase, with 9 expected columns.
        if (! _infoPhrase.equals(_existingPhrase)) {
          return new RoomOpenHelper.ValidationResult(false, "Phrase(co.uk.MiteVel.Models.Phrase.Phrase).\n"
                  + " Expected:\n" + _infoPhrase + "\n"
                  + " Found:\n" + _existingPhrase);
        }
        // Both tables match, so opening goes on.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d4e0e6b362cc7b89952e5ecc05172197", "ffea3d2a8bce2292cc8f043bc5e96748");
    // The database name comes from the Room configuration; with no name, the helper opens an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration builds the actual helper, so a custom factory given to the
    // builder takes effect here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables and no views are declared, so only Word and Phrase are watched for changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Word","Phrase");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless main-thread queries were allowed on the
    // builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Word`");
      _db.execSQL("DELETE FROM `Phrase`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction ends, a full WAL checkpoint writes pending pages into the main file
      // and VACUUM shrinks it; VACUUM cannot run inside a transaction, so it is skipped while an
      // outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Lists the type converters that each DAO reports it needs, so Room can match them against the
    // converters it holds.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(WordDao.class, WordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PhraseDao.class, PhraseDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public WordDao getPractisedWordDao() {
    // Double-checked creation: the usual path reads the volatile field without locking, and the
    // second check inside the lock stops two threads from each building a WordDao_Impl.
    if (_wordDao != null) {
      return _wordDao;
    } else {
      synchronized(this) {
        if(_wordDao == null) {
          _wordDao = new WordDao_Impl(this);
        }
        return _wordDao;
      }
    }
  }

  @Override
  public PhraseDao getWordDao() {
    // The same pattern for PhraseDaoImpl, locking on the database object that the other getter
    // also uses.
    if (_phraseDao != null) {
      return _phraseDao;
    } else {
      synchronized(this) {
        if(_phraseDao == null) {
          _phraseDao = new PhraseDaoImpl(this);
        }
        return _phraseDao;
      }
    }
  }
}

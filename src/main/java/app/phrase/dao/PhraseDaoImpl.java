/*
 * Stores, reads and updates Phrase rows in a Room-managed SQLite table, turning each row into a
 * Phrase object and back. The constructor prepares one insert adapter, one update adapter and
 * several reusable write statements on the shared database. Every write method runs its single
 * statement inside a transaction that commits only when the statement returns normally. Read
 * methods bind their arguments to a pooled query, walk a cursor column by column into new Phrase
 * objects, then close the cursor and return the query to the pool. The LiveData methods re-run
 * their query whenever Room reports that the Phrase table has changed.
 */
package app.phrase.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import co.uk.MiteVel.Models.ListStringConverters;
import co.uk.MiteVel.Models.Phrase.Filler;
import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.Phrase.PhraseConverters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each public method overrides PhraseDao, so callers hold the interface and never see the adapters
 * or statements below. All members share the one database passed to the constructor, and every
 * method but the three LiveData readers and observeQuery runs its query on the calling thread.
 */
public final class PhraseDaoImpl implements PhraseDao {
  /**
   * The single database that every adapter, statement and query in this class is bound to and that
   * opens, commits and rolls back each transaction.
   */
  public final RoomDatabase database;

  /**
   * Writes a whole Phrase with INSERT OR REPLACE, so a row that clashes on a unique or primary key
   * is deleted and replaced, not rejected. insert and insertAll both use it.
   */
  public final EntityInsertionAdapter<Phrase> insertionAdapter;

  /**
   * Rewrites every column of an existing row chosen by its id. A Phrase whose id matches no row
   * changes nothing, because this adapter never inserts.
   */
  public final EntityDeletionOrUpdateAdapter<Phrase> updateAdapter;

  /**
   * Reused statement that sets only lastTested and userConfidence for one id, leaving the text,
   * fillers and favourite groups untouched.
   */
  public final SharedSQLiteStatement updateProgressStatement;

  /**
   * Reused statement that empties the whole Phrase table. It has no WHERE clause and no arguments.
   */
  public final SharedSQLiteStatement deleteAllStatement;

  /**
   * Reused statement that clears test progress on every row at once. It takes no arguments and
   * touches no other column.
   */
  public final SharedSQLiteStatement resetProgressStatement;

  /**
   * Reused statement that sets favouriteGroup to NULL on every row. After it runs, the favourite
   * readers return empty lists.
   */
  public final SharedSQLiteStatement clearFavouriteStatement;

  /**
   * Reused statement that rewrites the favouriteGroup text in place on rows whose groups contain a
   * given string. replaceFavouriteGroup binds its three placeholders.
   */
  public final SharedSQLiteStatement replaceFavouriteStatement;

  /**
   * The constructor only builds the adapters and statements and runs no SQL itself. Each SQL
   * string here is compiled later, on first use.
   */
  public PhraseDaoImpl(RoomDatabase database) {
    this.database = database;
    // The nine placeholders line up with the nine listed columns. Any column added to Phrase must
    // be added to this SQL, to the bind method below and to every reader.
    this.insertionAdapter = new EntityInsertionAdapter<Phrase>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE makes insert act as an upsert. Inserting a Phrase whose key already exists
        // therefore replaces the stored row in full, including progress columns such as lastTested
        // and userConfidence.
        return "INSERT OR REPLACE INTO `Phrase` (`id`,`defPhrase`,`esPhrase`,`relevance`,`fillers`,`category`,`lastTested`,`userConfidence`,`favouriteGroup`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Phrase entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getDefPhrase() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDefPhrase());
        }
        if (entity.getEsPhrase() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getEsPhrase());
        }
        // relevance is a primitive int widened to long for SQLite, so it is never NULL in the row.
        // readers getRandomPhrases and getRelevantPhrases filter on it being greater than 0.
        statement.bindLong(4, entity.getRelevance());
        // The fillers list is stored as one string produced by PhraseConverters, and the reading
        // code reverses it with fromFillersString. The two must stay symmetric or stored fillers
        // will not read back.
        final String _tmp = PhraseConverters.fromFillersList(entity.getFillers());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp);
        }
        // category and favouriteGroup both go through ListStringConverters, so the substring
        // searches in getPhrasesByCategory and replaceFavouriteGroup match against whatever text
        // that converter writes, not against single list items.
        final String _tmp_1 = ListStringConverters.fromList(entity.getCategory());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        if (entity.getLastTested() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getLastTested());
        }
        // userConfidence is a primitive too, so it is always bound as a number. resetProgress
        // later sets it to 0, and getLowConfidencePhrases selects rows where it is below 0.
        statement.bindLong(8, entity.getUserConfidence());
        final String _tmp_2 = ListStringConverters.fromList(entity.getFavouriteGroup());
        if (_tmp_2 == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp_2);
        }
      }
    };
    // Deletion adapter is created but never kept or used.
    new EntityDeletionOrUpdateAdapter<Phrase>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Phrase` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Phrase entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
      }
    };
    // handle binds a Phrase and runs this UPDATE once. update wraps the call in a transaction.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Phrase>(database) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint failure stops this statement, undoes its own change and
        // throws. update then never reaches setTransactionSuccessful, so the whole transaction is
        // rolled back.
        return "UPDATE OR ABORT `Phrase` SET `id` = ?,`defPhrase` = ?,`esPhrase` = ?,`relevance` = ?,`fillers` = ?,`category` = ?,`lastTested` = ?,`userConfidence` = ?,`favouriteGroup` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Phrase entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getDefPhrase() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDefPhrase());
        }
        if (entity.getEsPhrase() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getEsPhrase());
        }
        statement.bindLong(4, entity.getRelevance());
        final String _tmp = PhraseConverters.fromFillersList(entity.getFillers());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp);
        }
        final String _tmp_1 = ListStringConverters.fromList(entity.getCategory());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        if (entity.getLastTested() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getLastTested());
        }
        statement.bindLong(8, entity.getUserConfidence());
        final String _tmp_2 = ListStringConverters.fromList(entity.getFavouriteGroup());
        if (_tmp_2 == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp_2);
        }
        // Binding the same id into SET and WHERE keeps the key unchanged. If the id is null, WHERE
        // id = NULL is never true in SQL, so no row is updated.
        if (entity.getId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getId());
        }
      }
    };
    // updateProgress binds the three parameters in order: 1 is lastTested, 2 is userConfidence, 3
    // is id.
    this.updateProgressStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Phrase SET lastTested = ?, userConfidence = ? WHERE id = ?";
        return _query;
      }
    };
    // Removes every row and keeps the table. LiveData readers that watch Phrase will then re-run
    // and deliver empty lists.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Phrase";
        return _query;
      }
    };
    // Sets lastTested to NULL and userConfidence to 0 on all rows. For example, a row tested with
    // confidence -2 leaves both getTestedPhrases (NOT NULL check) and getLowConfidencePhrases
    // (below 0 check) afterwards.
    this.resetProgressStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // 0 is not below 0, so reset rows are not treated as low confidence. The row is neither
        // tested nor low confidence.
        final String _query = "UPDATE Phrase SET lastTested = null, userConfidence = 0";
        return _query;
      }
    };
    // Nulling favouriteGroup is exactly what getFavouritePhrases and observeFavouritePhrases test
    // for, so every phrase drops out of those results in one statement.
    this.clearFavouriteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Phrase SET favouriteGroup = null";
        return _query;
      }
    };
    // The WHERE clause picks rows by a case-insensitive substring test on the group text. SQLite
    // replace() then swaps every exact, case-sensitive occurrence of argument 1 with argument 2 in
    // those rows.
    this.replaceFavouriteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Example: stored text containing Travel, called with original Travel, replace Trips and
        // group travel. UPPER makes travel match TRAVEL, and then replace turns each Travel into
        // Trips. If original appeared only in another case, the row matches but nothing changes. A
        // NULL replace argument makes replace() return NULL, clearing the column.
        final String _query = "UPDATE Phrase SET favouriteGroup = `replace`(favouriteGroup,?,?) where UPPER(favouriteGroup) like UPPER('%'||?||'%')";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Phrase phrase) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The adapter acquires its compiled INSERT, binds the entity, executes and releases it. Any
      // conflict is settled by the OR REPLACE rule.
      this.insertionAdapter.insert(phrase);
      // The transaction commits only if this line is reached. If it is moved above the insert, a
      // failed insert would still be marked successful.
      this.database.setTransactionSuccessful();
    } finally {
      // endTransaction in finally always closes the transaction, committing or rolling back, so
      // the database is never left holding an open transaction after an exception.
      this.database.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<Phrase> phrases) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The adapter loops over the list, reusing one compiled statement and rebinding it for each
      // Phrase.
      this.insertionAdapter.insert(phrases);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    this.database.assertNotSuspendingTransaction();
    // acquire hands out the cached compiled statement, or a fresh one if the cached one is already
    // in use. Every acquire must be matched by the release in finally.
    final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // Release comes after endTransaction and sits in finally, so the statement returns for reuse
      // even when the delete throws.
      this.deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void resetProgress() {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.resetProgressStatement.acquire();
    this.database.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows changed. Here that count is discarded, so
      // callers cannot tell whether any row existed.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.resetProgressStatement.release(_stmt);
    }
  }

  @Override
  public void clearFavouriteGroups() {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.clearFavouriteStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.clearFavouriteStatement.release(_stmt);
    }
  }

  @Override
  public void updateProgress(final String phraseId, final String datetime, final int confidence) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.updateProgressStatement.acquire();
    // Arguments are bound before the transaction begins. The indexes follow placeholder order in
    // the SQL, not parameter order in this method: datetime is 1, confidence is 2, phraseId is 3.
    if (datetime == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, datetime);
    }
    // The int confidence is widened to long, so any int value is stored as given. The range is not
    // limited here.
    _stmt.bindLong(2, confidence);
    if (phraseId == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, phraseId);
    }
    // The transaction is opened only after binding, so a failure while binding leaves no
    // transaction to roll back. The finally block still releases the statement.
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.updateProgressStatement.release(_stmt);
    }
  }

  @Override
  public void update(final Phrase phrase) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // handle binds and runs the UPDATE once. It returns the affected-row count, which is ignored
      // here, so updating a missing id is silent.
      this.updateAdapter.handle(phrase);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void replaceFavouriteGroup(final String original, final String replace, final String group) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.replaceFavouriteStatement.acquire();
    // Indexes 1 and 2 feed the replace() call and index 3 feeds the LIKE pattern. Swapping
    // original and group changes which rows are touched. The percent and underscore characters in
    // group act as LIKE wildcards.
    if (original == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, original);
    }
    if (replace == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, replace);
    }
    if (group == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, group);
    }
    // The update runs in a transaction like the other writes. Rows changed before an error in the
    // same statement are undone by endTransaction.
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.replaceFavouriteStatement.release(_stmt);
    }
  }

  @Override
  public Phrase getPhraseById(final String id) {
    final String _sql = "SELECT * FROM Phrase WHERE id = ?";
    // Takes a query object from Room's pool sized for one argument. It must go back to the pool
    // through release in finally, and it must not be used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    this.database.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor into memory first. The null cancellation signal
    // means the query cannot be cancelled midway.
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Column positions are looked up once by name before reading any row. getColumnIndexOrThrow
      // throws if SELECT * lacks a column, for example when the table schema lacks one the entity
      // expects.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDefPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "defPhrase");
      final int _cursorIndexOfEsPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "esPhrase");
      final int _cursorIndexOfRelevance = CursorUtil.getColumnIndexOrThrow(_cursor, "relevance");
      final int _cursorIndexOfFillers = CursorUtil.getColumnIndexOrThrow(_cursor, "fillers");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final Phrase _result;
      // moveToFirst is false on an empty result, which takes the null branch below. Only the first
      // row is read, even if more were returned.
      if(_cursor.moveToFirst()) {
        _result = new Phrase();
        final String _tmpId;
        // getString yields null for a SQL NULL, so nullable text columns carry straight into the
        // Phrase unchanged.
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpDefPhrase;
        _tmpDefPhrase = _cursor.getString(_cursorIndexOfDefPhrase);
        _result.setDefPhrase(_tmpDefPhrase);
        final String _tmpEsPhrase;
        _tmpEsPhrase = _cursor.getString(_cursorIndexOfEsPhrase);
        _result.setEsPhrase(_tmpEsPhrase);
        final int _tmpRelevance;
        // getInt on a NULL cell yields 0 on Android cursors, so a NULL relevance reads back as 0.
        _tmpRelevance = _cursor.getInt(_cursorIndexOfRelevance);
        _result.setRelevance(_tmpRelevance);
        final List<Filler> _tmpFillers;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfFillers);
        // Reverses the string form written by the insert adapter back into a Filler list. What a
        // NULL column turns into is decided by PhraseConverters.
        _tmpFillers = PhraseConverters.fromFillersString(_tmp);
        _result.setFillers(_tmpFillers);
        final List<String> _tmpCategory;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCategory);
        _tmpCategory = ListStringConverters.fromString(_tmp_1);
        _result.setCategory(_tmpCategory);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        _result.setLastTested(_tmpLastTested);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        _result.setUserConfidence(_tmpUserConfidence);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_2);
        _result.setFavouriteGroup(_tmpFavouriteGroup);
      } else {
        // No row matched, so callers must check for null before using the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the query returns to the pool, and both happen on every path,
      // including a mapping exception.
      _statement.release();
    }
  }

  @Override
  public List<Phrase> getPhrasesWithCategory() {
    final String _sql = "SELECT * FROM Phrase WHERE category IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDefPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "defPhrase");
      final int _cursorIndexOfEsPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "esPhrase");
      final int _cursorIndexOfRelevance = CursorUtil.getColumnIndexOrThrow(_cursor, "relevance");
      final int _cursorIndexOfFillers = CursorUtil.getColumnIndexOrThrow(_cursor, "fillers");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      // Sizing the list with getCount avoids regrowth. On an empty result it creates an empty
      // list, which is what the method returns.
      final List<Phrase> _result = new ArrayList<Phrase>(_cursor.getCount());
      // moveToNext starts before the first row, so this loop visits every row once, in the order
      // SQLite returns them. This method has no ORDER BY, so that order is not fixed.
      while(_cursor.moveToNext()) {
        final Phrase _item;
        _item = new Phrase();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDefPhrase;
        _tmpDefPhrase = _cursor.getString(_cursorIndexOfDefPhrase);
        _item.setDefPhrase(_tmpDefPhrase);
        final String _tmpEsPhrase;
        _tmpEsPhrase = _cursor.getString(_cursorIndexOfEsPhrase);
        _item.setEsPhrase(_tmpEsPhrase);
        final int _tmpRelevance;
        _tmpRelevance = _cursor.getInt(_cursorIndexOfRelevance);
        _item.setRelevance(_tmpRelevance);
        final List<Filler> _tmpFillers;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfFillers);
        _tmpFillers = PhraseConverters.fromFillersString(_tmp);
        _item.setFillers(_tmpFillers);
        final List<String> _tmpCategory;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCategory);
        _tmpCategory = ListStringConverters.fromString(_tmp_1);
        _item.setCategory(_tmpCategory);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        _item.setLastTested(_tmpLastTested);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        _item.setUserConfidence(_tmpUserConfidence);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_2);
        _item.setFavouriteGroup(_tmpFavouriteGroup);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Phrase> getPhrasesTestedOn(final String date) {
    final String _sql = "SELECT * FROM Phrase WHERE lastTested = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A bound NULL makes lastTested = NULL unknown in SQL for every row, so nothing is returned.
    if (date == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, date);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDefPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "defPhrase");
      final int _cursorIndexOfEsPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "esPhrase");
      final int _cursorIndexOfRelevance = CursorUtil.getColumnIndexOrThrow(_cursor, "relevance");
      final int _cursorIndexOfFillers = CursorUtil.getColumnIndexOrThrow(_cursor, "fillers");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final List<Phrase> _result = new ArrayList<Phrase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Phrase _item;
        _item = new Phrase();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDefPhrase;
        _tmpDefPhrase = _cursor.getString(_cursorIndexOfDefPhrase);
        _item.setDefPhrase(_tmpDefPhrase);
        final String _tmpEsPhrase;
        _tmpEsPhrase = _cursor.getString(_cursorIndexOfEsPhrase);
        _item.setEsPhrase(_tmpEsPhrase);
        final int _tmpRelevance;
        _tmpRelevance = _cursor.getInt(_cursorIndexOfRelevance);
        _item.setRelevance(_tmpRelevance);
        final List<Filler> _tmpFillers;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfFillers);
        _tmpFillers = PhraseConverters.fromFillersString(_tmp);
        _item.setFillers(_tmpFillers);
        final List<String> _tmpCategory;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCategory);
        _tmpCategory = ListStringConverters.fromString(_tmp_1);
        _item.setCategory(_tmpCategory);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        _item.setLastTested(_tmpLastTested);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        _item.setUserConfidence(_tmpUserConfidence);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_2);
        _item.setFavouriteGroup(_tmpFavouriteGroup);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Phrase> getFavouritePhrases() {
    // PHRASE in capitals names the same table, because SQLite table names are case-insensitive.
    final String _sql = "SELECT * FROM PHRASE WHERE favouriteGroup IS NOT null";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDefPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "defPhrase");
      final int _cursorIndexOfEsPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "esPhrase");
      final int _cursorIndexOfRelevance = CursorUtil.getColumnIndexOrThrow(_cursor, "relevance");
      final int _cursorIndexOfFillers = CursorUtil.getColumnIndexOrThrow(_cursor, "fillers");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final List<Phrase> _result = new ArrayList<Phrase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Phrase _item;
        _item = new Phrase();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDefPhrase;
        _tmpDefPhrase = _cursor.getString(_cursorIndexOfDefPhrase);
        _item.setDefPhrase(_tmpDefPhrase);
        final String _tmpEsPhrase;
        _tmpEsPhrase = _cursor.getString(_cursorIndexOfEsPhrase);
        _item.setEsPhrase(_tmpEsPhrase);
        final int _tmpRelevance;
        _tmpRelevance = _cursor.getInt(_cursorIndexOfRelevance);
        _item.setRelevance(_tmpRelevance);
        final List<Filler> _tmpFillers;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfFillers);
        _tmpFillers = PhraseConverters.fromFillersString(_tmp);
        _item.setFillers(_tmpFillers);
        final List<String> _tmpCategory;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCategory);
        _tmpCategory = ListStringConverters.fromString(_tmp_1);
        _item.setCategory(_tmpCategory);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        _item.setLastTested(_tmpLastTested);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        _item.setUserConfidence(_tmpUserConfidence);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_2);
        _item.setFavouriteGroup(_tmpFavouriteGroup);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Phrase> getPhrasesByCategory(final String category) {
    // The pattern is built in SQL by concatenation, so the argument is still bound as a parameter
    // rather than spliced into the query text.
    final String _sql = "SELECT * FROM Phrase WHERE category LIKE '%'||?||'%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (category == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, category);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDefPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "defPhrase");
      final int _cursorIndexOfEsPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "esPhrase");
      final int _cursorIndexOfRelevance = CursorUtil.getColumnIndexOrThrow(_cursor, "relevance");
      final int _cursorIndexOfFillers = CursorUtil.getColumnIndexOrThrow(_cursor, "fillers");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final List<Phrase> _result = new ArrayList<Phrase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Phrase _item;
        _item = new Phrase();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDefPhrase;
        _tmpDefPhrase = _cursor.getString(_cursorIndexOfDefPhrase);
        _item.setDefPhrase(_tmpDefPhrase);
        final String _tmpEsPhrase;
        _tmpEsPhrase = _cursor.getString(_cursorIndexOfEsPhrase);
        _item.setEsPhrase(_tmpEsPhrase);
        final int _tmpRelevance;
        _tmpRelevance = _cursor.getInt(_cursorIndexOfRelevance);
        _item.setRelevance(_tmpRelevance);
        final List<Filler> _tmpFillers;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfFillers);
        _tmpFillers = PhraseConverters.fromFillersString(_tmp);
        _item.setFillers(_tmpFillers);
        final List<String> _tmpCategory;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCategory);
        _tmpCategory = ListStringConverters.fromString(_tmp_1);
        _item.setCategory(_tmpCategory);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        _item.setLastTested(_tmpLastTested);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        _item.setUserConfidence(_tmpUserConfidence);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_2);
        _item.setFavouriteGroup(_tmpFavouriteGroup);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Phrase> getAllPhrases() {
    final String _sql = "SELECT * FROM Phrase";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDefPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "defPhrase");
      final int _cursorIndexOfEsPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "esPhrase");
      final int _cursorIndexOfRelevance = CursorUtil.getColumnIndexOrThrow(_cursor, "relevance");
      final int _cursorIndexOfFillers = CursorUtil.getColumnIndexOrThrow(_cursor, "fillers");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final List<Phrase> _result = new ArrayList<Phrase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Phrase _item;
        _item = new Phrase();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDefPhrase;
        _tmpDefPhrase = _cursor.getString(_cursorIndexOfDefPhrase);
        _item.setDefPhrase(_tmpDefPhrase);
        final String _tmpEsPhrase;
        _tmpEsPhrase = _cursor.getString(_cursorIndexOfEsPhrase);
        _item.setEsPhrase(_tmpEsPhrase);
        final int _tmpRelevance;
        _tmpRelevance = _cursor.getInt(_cursorIndexOfRelevance);
        _item.setRelevance(_tmpRelevance);
        final List<Filler> _tmpFillers;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfFillers);
        _tmpFillers = PhraseConverters.fromFillersString(_tmp);
        _item.setFillers(_tmpFillers);
        final List<String> _tmpCategory;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCategory);
        _tmpCategory = ListStringConverters.fromString(_tmp_1);
        _item.setCategory(_tmpCategory);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        _item.setLastTested(_tmpLastTested);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        _item.setUserConfidence(_tmpUserConfidence);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_2);
        _item.setFavouriteGroup(_tmpFavouriteGroup);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Phrase>> observeAllSorted() {
    final String _sql = "SELECT * FROM Phrase ORDER BY defPhrase";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name array tells the invalidation tracker which writes should trigger a re-query.
    // false means the callable is not wrapped in a transaction.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"Phrase"}, false, new Callable<List<Phrase>>() {
      @Override
      public List<Phrase> call() throws Exception {
        // Each re-run reuses the same bound query object, so it cannot be released after one run.
        // Only the cursor is closed inside call.
        final Cursor _cursor = DBUtil.query(PhraseDaoImpl.this.database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDefPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "defPhrase");
          final int _cursorIndexOfEsPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "esPhrase");
          final int _cursorIndexOfRelevance = CursorUtil.getColumnIndexOrThrow(_cursor, "relevance");
          final int _cursorIndexOfFillers = CursorUtil.getColumnIndexOrThrow(_cursor, "fillers");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
          final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
          final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
          final List<Phrase> _result = new ArrayList<Phrase>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Phrase _item;
            _item = new Phrase();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpDefPhrase;
            _tmpDefPhrase = _cursor.getString(_cursorIndexOfDefPhrase);
            _item.setDefPhrase(_tmpDefPhrase);
            final String _tmpEsPhrase;
            _tmpEsPhrase = _cursor.getString(_cursorIndexOfEsPhrase);
            _item.setEsPhrase(_tmpEsPhrase);
            final int _tmpRelevance;
            _tmpRelevance = _cursor.getInt(_cursorIndexOfRelevance);
            _item.setRelevance(_tmpRelevance);
            final List<Filler> _tmpFillers;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfFillers);
            _tmpFillers = PhraseConverters.fromFillersString(_tmp);
            _item.setFillers(_tmpFillers);
            final List<String> _tmpCategory;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfCategory);
            _tmpCategory = ListStringConverters.fromString(_tmp_1);
            _item.setCategory(_tmpCategory);
            final String _tmpLastTested;
            _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
            _item.setLastTested(_tmpLastTested);
            final int _tmpUserConfidence;
            _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
            _item.setUserConfidence(_tmpUserConfidence);
            final List<String> _tmpFavouriteGroup;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfFavouriteGroup);
            _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_2);
            _item.setFavouriteGroup(_tmpFavouriteGroup);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is finalized by the garbage
      // collector, because the LiveData may re-run it at any time until then.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Phrase>> observePhrasesWithCategory() {
    final String _sql = "SELECT * FROM Phrase WHERE category IS NOT null";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return this.database.getInvalidationTracker().createLiveData(new String[]{"Phrase"}, false, new Callable<List<Phrase>>() {
      @Override
      public List<Phrase> call() throws Exception {
        final Cursor _cursor = DBUtil.query(PhraseDaoImpl.this.database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDefPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "defPhrase");
          final int _cursorIndexOfEsPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "esPhrase");
          final int _cursorIndexOfRelevance = CursorUtil.getColumnIndexOrThrow(_cursor, "relevance");
          final int _cursorIndexOfFillers = CursorUtil.getColumnIndexOrThrow(_cursor, "fillers");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
          final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
          final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
          final List<Phrase> _result = new ArrayList<Phrase>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Phrase _item;
            _item = new Phrase();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpDefPhrase;
            _tmpDefPhrase = _cursor.getString(_cursorIndexOfDefPhrase);
            _item.setDefPhrase(_tmpDefPhrase);
            final String _tmpEsPhrase;
            _tmpEsPhrase = _cursor.getString(_cursorIndexOfEsPhrase);
            _item.setEsPhrase(_tmpEsPhrase);
            final int _tmpRelevance;
            _tmpRelevance = _cursor.getInt(_cursorIndexOfRelevance);
            _item.setRelevance(_tmpRelevance);
            final List<Filler> _tmpFillers;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfFillers);
            _tmpFillers = PhraseConverters.fromFillersString(_tmp);
            _item.setFillers(_tmpFillers);
            final List<String> _tmpCategory;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfCategory);
            _tmpCategory = ListStringConverters.fromString(_tmp_1);
            _item.setCategory(_tmpCategory);
            final String _tmpLastTested;
            _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
            _item.setLastTested(_tmpLastTested);
            final int _tmpUserConfidence;
            _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
            _item.setUserConfidence(_tmpUserConfidence);
            final List<String> _tmpFavouriteGroup;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfFavouriteGroup);
            _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_2);
            _item.setFavouriteGroup(_tmpFavouriteGroup);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Phrase>> observeFavouritePhrases() {
    final String _sql = "SELECT * FROM Phrase WHERE favouriteGroup IS NOT null";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return this.database.getInvalidationTracker().createLiveData(new String[]{"Phrase"}, false, new Callable<List<Phrase>>() {
      @Override
      public List<Phrase> call() throws Exception {
        final Cursor _cursor = DBUtil.query(PhraseDaoImpl.this.database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDefPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "defPhrase");
          final int _cursorIndexOfEsPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "esPhrase");
          final int _cursorIndexOfRelevance = CursorUtil.getColumnIndexOrThrow(_cursor, "relevance");
          final int _cursorIndexOfFillers = CursorUtil.getColumnIndexOrThrow(_cursor, "fillers");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
          final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
          final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
          final List<Phrase> _result = new ArrayList<Phrase>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Phrase _item;
            _item = new Phrase();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpDefPhrase;
            _tmpDefPhrase = _cursor.getString(_cursorIndexOfDefPhrase);
            _item.setDefPhrase(_tmpDefPhrase);
            final String _tmpEsPhrase;
            _tmpEsPhrase = _cursor.getString(_cursorIndexOfEsPhrase);
            _item.setEsPhrase(_tmpEsPhrase);
            final int _tmpRelevance;
            _tmpRelevance = _cursor.getInt(_cursorIndexOfRelevance);
            _item.setRelevance(_tmpRelevance);
            final List<Filler> _tmpFillers;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfFillers);
            _tmpFillers = PhraseConverters.fromFillersString(_tmp);
            _item.setFillers(_tmpFillers);
            final List<String> _tmpCategory;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfCategory);
            _tmpCategory = ListStringConverters.fromString(_tmp_1);
            _item.setCategory(_tmpCategory);
            final String _tmpLastTested;
            _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
            _item.setLastTested(_tmpLastTested);
            final int _tmpUserConfidence;
            _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
            _item.setUserConfidence(_tmpUserConfidence);
            final List<String> _tmpFavouriteGroup;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfFavouriteGroup);
            _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_2);
            _item.setFavouriteGroup(_tmpFavouriteGroup);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Phrase> searchPhrases(final String def, final String es) {
    // UPPER on both sides makes the match ignore case for ASCII letters. Percent and underscore
    // typed into the search act as LIKE wildcards.
    final String _sql = "SELECT * FROM Phrase WHERE UPPER(defPhrase) LIKE UPPER('%'||?||'%') AND UPPER(esPhrase) LIKE UPPER('%'||?||'%')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (def == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, def);
    }
    if (es == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, es);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDefPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "defPhrase");
      final int _cursorIndexOfEsPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "esPhrase");
      final int _cursorIndexOfRelevance = CursorUtil.getColumnIndexOrThrow(_cursor, "relevance");
      final int _cursorIndexOfFillers = CursorUtil.getColumnIndexOrThrow(_cursor, "fillers");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final List<Phrase> _result = new ArrayList<Phrase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Phrase _item;
        _item = new Phrase();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDefPhrase;
        _tmpDefPhrase = _cursor.getString(_cursorIndexOfDefPhrase);
        _item.setDefPhrase(_tmpDefPhrase);
        final String _tmpEsPhrase;
        _tmpEsPhrase = _cursor.getString(_cursorIndexOfEsPhrase);
        _item.setEsPhrase(_tmpEsPhrase);
        final int _tmpRelevance;
        _tmpRelevance = _cursor.getInt(_cursorIndexOfRelevance);
        _item.setRelevance(_tmpRelevance);
        final List<Filler> _tmpFillers;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfFillers);
        _tmpFillers = PhraseConverters.fromFillersString(_tmp);
        _item.setFillers(_tmpFillers);
        final List<String> _tmpCategory;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCategory);
        _tmpCategory = ListStringConverters.fromString(_tmp_1);
        _item.setCategory(_tmpCategory);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        _item.setLastTested(_tmpLastTested);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        _item.setUserConfidence(_tmpUserConfidence);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_2);
        _item.setFavouriteGroup(_tmpFavouriteGroup);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Phrase> getPhrasesByIds(final List<String> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM Phrase WHERE id in (");
    // The count of placeholders must equal the count of bound arguments. Both come from this one
    // size, so the query text and the bindings stay in step.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Room sizes the pooled query by argument count, which here is the list size with no fixed
    // arguments added.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding starts at index 1 and advances once per element, including null elements, which are
    // bound as NULL and so match no id.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDefPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "defPhrase");
      final int _cursorIndexOfEsPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "esPhrase");
      final int _cursorIndexOfRelevance = CursorUtil.getColumnIndexOrThrow(_cursor, "relevance");
      final int _cursorIndexOfFillers = CursorUtil.getColumnIndexOrThrow(_cursor, "fillers");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final List<Phrase> _result = new ArrayList<Phrase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // _item_1 is the Phrase built from the current row. _item above is the id string from the
        // binding loop.
        final Phrase _item_1;
        _item_1 = new Phrase();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final String _tmpDefPhrase;
        _tmpDefPhrase = _cursor.getString(_cursorIndexOfDefPhrase);
        _item_1.setDefPhrase(_tmpDefPhrase);
        final String _tmpEsPhrase;
        _tmpEsPhrase = _cursor.getString(_cursorIndexOfEsPhrase);
        _item_1.setEsPhrase(_tmpEsPhrase);
        final int _tmpRelevance;
        _tmpRelevance = _cursor.getInt(_cursorIndexOfRelevance);
        _item_1.setRelevance(_tmpRelevance);
        final List<Filler> _tmpFillers;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfFillers);
        _tmpFillers = PhraseConverters.fromFillersString(_tmp);
        _item_1.setFillers(_tmpFillers);
        final List<String> _tmpCategory;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCategory);
        _tmpCategory = ListStringConverters.fromString(_tmp_1);
        _item_1.setCategory(_tmpCategory);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        _item_1.setLastTested(_tmpLastTested);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        _item_1.setUserConfidence(_tmpUserConfidence);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_2);
        _item_1.setFavouriteGroup(_tmpFavouriteGroup);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Phrase> getTestedPhrases() {
    final String _sql = "SELECT * FROM Phrase WHERE lastTested IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDefPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "defPhrase");
      final int _cursorIndexOfEsPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "esPhrase");
      final int _cursorIndexOfRelevance = CursorUtil.getColumnIndexOrThrow(_cursor, "relevance");
      final int _cursorIndexOfFillers = CursorUtil.getColumnIndexOrThrow(_cursor, "fillers");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final List<Phrase> _result = new ArrayList<Phrase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Phrase _item;
        _item = new Phrase();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDefPhrase;
        _tmpDefPhrase = _cursor.getString(_cursorIndexOfDefPhrase);
        _item.setDefPhrase(_tmpDefPhrase);
        final String _tmpEsPhrase;
        _tmpEsPhrase = _cursor.getString(_cursorIndexOfEsPhrase);
        _item.setEsPhrase(_tmpEsPhrase);
        final int _tmpRelevance;
        _tmpRelevance = _cursor.getInt(_cursorIndexOfRelevance);
        _item.setRelevance(_tmpRelevance);
        final List<Filler> _tmpFillers;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfFillers);
        _tmpFillers = PhraseConverters.fromFillersString(_tmp);
        _item.setFillers(_tmpFillers);
        final List<String> _tmpCategory;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCategory);
        _tmpCategory = ListStringConverters.fromString(_tmp_1);
        _item.setCategory(_tmpCategory);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        _item.setLastTested(_tmpLastTested);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        _item.setUserConfidence(_tmpUserConfidence);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_2);
        _item.setFavouriteGroup(_tmpFavouriteGroup);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Phrase> getRandomPhrases(final int number) {
    final String _sql = "SELECT * FROM Phrase WHERE relevance > 0 ORDER BY RANDOM() LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The LIMIT value is bound as a parameter, not written into the SQL text, so one query shape
    // serves every count.
    _statement.bindLong(1, number);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDefPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "defPhrase");
      final int _cursorIndexOfEsPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "esPhrase");
      final int _cursorIndexOfRelevance = CursorUtil.getColumnIndexOrThrow(_cursor, "relevance");
      final int _cursorIndexOfFillers = CursorUtil.getColumnIndexOrThrow(_cursor, "fillers");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final List<Phrase> _result = new ArrayList<Phrase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Phrase _item;
        _item = new Phrase();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDefPhrase;
        _tmpDefPhrase = _cursor.getString(_cursorIndexOfDefPhrase);
        _item.setDefPhrase(_tmpDefPhrase);
        final String _tmpEsPhrase;
        _tmpEsPhrase = _cursor.getString(_cursorIndexOfEsPhrase);
        _item.setEsPhrase(_tmpEsPhrase);
        final int _tmpRelevance;
        _tmpRelevance = _cursor.getInt(_cursorIndexOfRelevance);
        _item.setRelevance(_tmpRelevance);
        final List<Filler> _tmpFillers;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfFillers);
        _tmpFillers = PhraseConverters.fromFillersString(_tmp);
        _item.setFillers(_tmpFillers);
        final List<String> _tmpCategory;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCategory);
        _tmpCategory = ListStringConverters.fromString(_tmp_1);
        _item.setCategory(_tmpCategory);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        _item.setLastTested(_tmpLastTested);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        _item.setUserConfidence(_tmpUserConfidence);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_2);
        _item.setFavouriteGroup(_tmpFavouriteGroup);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Phrase> getRelevantPhrases() {
    final String _sql = "SELECT * FROM Phrase WHERE relevance > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDefPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "defPhrase");
      final int _cursorIndexOfEsPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "esPhrase");
      final int _cursorIndexOfRelevance = CursorUtil.getColumnIndexOrThrow(_cursor, "relevance");
      final int _cursorIndexOfFillers = CursorUtil.getColumnIndexOrThrow(_cursor, "fillers");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final List<Phrase> _result = new ArrayList<Phrase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Phrase _item;
        _item = new Phrase();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDefPhrase;
        _tmpDefPhrase = _cursor.getString(_cursorIndexOfDefPhrase);
        _item.setDefPhrase(_tmpDefPhrase);
        final String _tmpEsPhrase;
        _tmpEsPhrase = _cursor.getString(_cursorIndexOfEsPhrase);
        _item.setEsPhrase(_tmpEsPhrase);
        final int _tmpRelevance;
        _tmpRelevance = _cursor.getInt(_cursorIndexOfRelevance);
        _item.setRelevance(_tmpRelevance);
        final List<Filler> _tmpFillers;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfFillers);
        _tmpFillers = PhraseConverters.fromFillersString(_tmp);
        _item.setFillers(_tmpFillers);
        final List<String> _tmpCategory;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCategory);
        _tmpCategory = ListStringConverters.fromString(_tmp_1);
        _item.setCategory(_tmpCategory);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        _item.setLastTested(_tmpLastTested);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        _item.setUserConfidence(_tmpUserConfidence);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_2);
        _item.setFavouriteGroup(_tmpFavouriteGroup);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Phrase> getLowConfidencePhrases() {
    final String _sql = "SELECT * FROM Phrase WHERE userConfidence < 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDefPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "defPhrase");
      final int _cursorIndexOfEsPhrase = CursorUtil.getColumnIndexOrThrow(_cursor, "esPhrase");
      final int _cursorIndexOfRelevance = CursorUtil.getColumnIndexOrThrow(_cursor, "relevance");
      final int _cursorIndexOfFillers = CursorUtil.getColumnIndexOrThrow(_cursor, "fillers");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final List<Phrase> _result = new ArrayList<Phrase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Phrase _item;
        _item = new Phrase();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDefPhrase;
        _tmpDefPhrase = _cursor.getString(_cursorIndexOfDefPhrase);
        _item.setDefPhrase(_tmpDefPhrase);
        final String _tmpEsPhrase;
        _tmpEsPhrase = _cursor.getString(_cursorIndexOfEsPhrase);
        _item.setEsPhrase(_tmpEsPhrase);
        final int _tmpRelevance;
        _tmpRelevance = _cursor.getInt(_cursorIndexOfRelevance);
        _item.setRelevance(_tmpRelevance);
        final List<Filler> _tmpFillers;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfFillers);
        _tmpFillers = PhraseConverters.fromFillersString(_tmp);
        _item.setFillers(_tmpFillers);
        final List<String> _tmpCategory;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCategory);
        _tmpCategory = ListStringConverters.fromString(_tmp_1);
        _item.setCategory(_tmpCategory);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        _item.setLastTested(_tmpLastTested);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        _item.setUserConfidence(_tmpUserConfidence);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_2);
        _item.setFavouriteGroup(_tmpFavouriteGroup);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Phrase>> observeQuery(final SimpleSQLiteQuery query) {
    SupportSQLiteQuery _sql = query;
    // No finalize is overridden here, because the caller's SimpleSQLiteQuery is not drawn from
    // Room's pool and has nothing to release.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"Phrase"}, false, new Callable<List<Phrase>>() {
      @Override
      public List<Phrase> call() throws Exception {
        // The caller's query may select any columns, so rows go through cursorToPhrase, which
        // skips missing columns instead of throwing as getColumnIndexOrThrow would.
        Cursor _cursor = DBUtil.query(PhraseDaoImpl.this.database, _sql, false, null);
        try {
          final List<Phrase> _result = new ArrayList<Phrase>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Phrase _item_1;
            _item_1 = cursorToPhrase(_cursor);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

    });
  }

  // Reads only the columns that the cursor actually contains.
  public final Phrase cursorToPhrase(final Cursor cursor) {
    // getColumnIndex returns -1 for a column the cursor lacks. The checks below use that -1 to
    // leave a field at whatever new Phrase() starts with. For example, SELECT id, defPhrase fills
    // only those two fields.
    final int columnIndexOfId = cursor.getColumnIndex("id");
    final int columnIndexOfDefPhrase = cursor.getColumnIndex("defPhrase");
    final int columnIndexOfEsPhrase = cursor.getColumnIndex("esPhrase");
    final int columnIndexOfRelevance = cursor.getColumnIndex("relevance");
    final int columnIndexOfFillers = cursor.getColumnIndex("fillers");
    final int columnIndexOfCategory = cursor.getColumnIndex("category");
    final int columnIndexOfLastTested = cursor.getColumnIndex("lastTested");
    final int columnIndexOfUserConfidence = cursor.getColumnIndex("userConfidence");
    final int columnIndexOfFavouriteGroup = cursor.getColumnIndex("favouriteGroup");
    final Phrase item;
    item = new Phrase();
    // Each field is set only when its column exists. Present columns still convert SQL NULL the
    // same way as the fixed readers: null for text and 0 for getInt.
    if (columnIndexOfId != -1) {
      item.setId(cursor.getString(columnIndexOfId));
    }
    if (columnIndexOfDefPhrase != -1) {
      item.setDefPhrase(cursor.getString(columnIndexOfDefPhrase));
    }
    if (columnIndexOfEsPhrase != -1) {
      item.setEsPhrase(cursor.getString(columnIndexOfEsPhrase));
    }
    if (columnIndexOfRelevance != -1) {
      item.setRelevance(cursor.getInt(columnIndexOfRelevance));
    }
    if (columnIndexOfFillers != -1) {
      item.setFillers(PhraseConverters.fromFillersString(cursor.getString(columnIndexOfFillers)));
    }
    if (columnIndexOfCategory != -1) {
      item.setCategory(ListStringConverters.fromString(cursor.getString(columnIndexOfCategory)));
    }
    if (columnIndexOfLastTested != -1) {
      item.setLastTested(cursor.getString(columnIndexOfLastTested));
    }
    if (columnIndexOfUserConfidence != -1) {
      item.setUserConfidence(cursor.getInt(columnIndexOfUserConfidence));
    }
    if (columnIndexOfFavouriteGroup != -1) {
      item.setFavouriteGroup(ListStringConverters.fromString(cursor.getString(columnIndexOfFavouriteGroup)));
    }
    return item;
  }

  /**
   * Returns an empty list, meaning this class needs no converter instances supplied at runtime.
   * PhraseConverters and ListStringConverters are called only through static methods here.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

/*
 * Maps rows of the Word table to Word objects and back through the Room runtime. The constructor
 * builds statement holders once against a single RoomDatabase: an insert adapter, an update
 * adapter and fixed-text write statements. Each write asserts the thread, gets a statement, binds
 * arguments, then executes inside its own transaction and marks it successful before ending it, so
 * a failure rolls back. Each read binds into a pooled RoomSQLiteQuery, looks up column indexes
 * once, builds one Word per row, and closes the cursor and releases the query in a finally block.
 * The observe methods return LiveData that re-runs its query after Word changes.
 */
package app.data.repository;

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
import androidx.sqlite.db.SupportSQLiteStatement;

import co.uk.MiteVel.Models.ListStringConverters;
import co.uk.MiteVel.Models.Word.Converters;
import co.uk.MiteVel.Models.Word.Translation;
import co.uk.MiteVel.Models.Word.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements WordDao on top of the one RoomDatabase passed to the constructor; every method
 * reaches the database through __db or a holder built from it. The suppressed warnings cover
 * unchecked generic use and deprecated Room calls in the body; they do not change behaviour.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WordDao_Impl implements WordDao {
  // The database that every statement holder below was created with and that every transaction
  // here is opened on. Writes and reads therefore share its connection handling and transaction
  // state, which is why the begin/success/end calls in each write refer to this same object.
  public final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement for Word; the statement is compiled once and reused for
  // every insert, and its bind method fills all thirteen columns of one Word, converting the list
  // fields to text first.
  public final EntityInsertionAdapter<Word> __insertionAdapterOfWord;

  // Holds the UPDATE OR ABORT statement; its bind method fills the thirteen column values and then
  // the id a second time as the fourteenth argument, which feeds the WHERE clause that picks the
  // row.
  public final EntityDeletionOrUpdateAdapter<Word> __updateAdapterOfWord;

  // Reusable compiled statement with no arguments that empties the Word table; deleteAllWords
  // acquires it, runs it in a transaction and releases it so the next call can reuse it.
  public final SharedSQLiteStatement __preparedStmtOfDeleteAllWords;

  // Reusable statement that clears lastTested and zeroes userConfidence in every row; it takes no
  // arguments, so acquiring it needs no binding.
  public final SharedSQLiteStatement __preparedStmtOfResetTestHistory;

  // Reusable statement with three placeholders, filled by updateTestResult in SQL order:
  // lastTested, then userConfidence, then the id that selects the row.
  public final SharedSQLiteStatement __preparedStmtOfUpdateTestResult;

  // Reusable statement that sets favouriteGroup to NULL in every row; no arguments.
  public final SharedSQLiteStatement __preparedStmtOfClearFavouriteGroups;

  // Reusable statement with three placeholders: the text to find and its replacement inside
  // favouriteGroup, then the text a row's favouriteGroup must contain to be touched at all.
  public final SharedSQLiteStatement __preparedStmtOfReplaceFavouriteGroup;

  // Only creates the statement holders and stores the database; the holders compile their SQL
  // against __db when a statement is first acquired, so building this object runs no SQL by
  // itself.
  public WordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column list and the thirteen ? placeholders are in the same order, and bind() fills them
    // by index 1 to 13; adding, removing or moving a column means changing both the SQL text and
    // every index in bind() together, or values land in the wrong columns.
    this.__insertionAdapterOfWord = new EntityInsertionAdapter<Word>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that when the new row clashes with an existing row on a unique key,
        // SQLite deletes the old row and inserts this one; every column is taken from the new
        // Word, so any stored lastTested, userConfidence or favouriteGroup of the old row is lost
        // unless the Word being inserted carries them.
        return "INSERT OR REPLACE INTO `Word` (`id`,`word`,`wordSimplified`,`userConfidence`,`difficulty`,`wordClass`,`wordCategory`,`lastTested`,`popularity`,`language`,`favouriteGroup`,`translations`,`misc`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Word value) {
        // Each nullable text field is bound as SQL NULL when absent, because bindString does not
        // accept null; the same null test repeats for every String and converted column below.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getWord() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWord());
        }
        if (value.getWordSimplified() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWordSimplified());
        }
        // userConfidence and difficulty come from int getters, so they are bound as integers and
        // this path cannot store NULL in either column.
        stmt.bindLong(4, value.getUserConfidence());
        stmt.bindLong(5, value.getDifficulty());
        if (value.getWordClass() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWordClass());
        }
        final String _tmp;
        // wordCategory is a list; ListStringConverters.fromList turns it into one string for the
        // column, and a null result from the converter is stored as NULL, which the category
        // queries below exclude with IS NOT NULL.
        _tmp = ListStringConverters.fromList(value.getWordCategory());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        if (value.getLastTested() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLastTested());
        }
        // popularity is bound as an integer; the reads that sort by popularity depend on it being
        // numeric.
        stmt.bindLong(9, value.getPopularity());
        if (value.getLanguage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLanguage());
        }
        final String _tmp_1;
        // favouriteGroup goes through the same list converter as wordCategory; storing NULL here
        // keeps the word out of every favourite query, since those filter on favouriteGroup IS NOT
        // null.
        _tmp_1 = ListStringConverters.fromList(value.getFavouriteGroup());
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_1);
        }
        final String _tmp_2;
        // translations are serialized by Converters.fromTranslationList and read back by
        // Converters.fromTranslationString in every mapper below, so the two must agree on one
        // text format.
        _tmp_2 = Converters.fromTranslationList(value.getTranslations());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_2);
        }
        if (value.getMisc() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMisc());
        }
      }
    };
    // The deletion adapter is created but never stored or used.
    new EntityDeletionOrUpdateAdapter<Word>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Word` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Word value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfWord = new EntityDeletionOrUpdateAdapter<Word>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation stop this statement and throw; updateWord then
        // never reaches setTransactionSuccessful, so endTransaction rolls the change back and the
        // exception reaches the caller.
        return "UPDATE OR ABORT `Word` SET `id` = ?,`word` = ?,`wordSimplified` = ?,`userConfidence` = ?,`difficulty` = ?,`wordClass` = ?,`wordCategory` = ?,`lastTested` = ?,`popularity` = ?,`language` = ?,`favouriteGroup` = ?,`translations` = ?,`misc` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Word value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getWord() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWord());
        }
        if (value.getWordSimplified() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWordSimplified());
        }
        stmt.bindLong(4, value.getUserConfidence());
        stmt.bindLong(5, value.getDifficulty());
        if (value.getWordClass() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWordClass());
        }
        final String _tmp;
        _tmp = ListStringConverters.fromList(value.getWordCategory());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        if (value.getLastTested() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLastTested());
        }
        stmt.bindLong(9, value.getPopularity());
        if (value.getLanguage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLanguage());
        }
        final String _tmp_1;
        _tmp_1 = ListStringConverters.fromList(value.getFavouriteGroup());
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = Converters.fromTranslationList(value.getTranslations());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_2);
        }
        if (value.getMisc() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMisc());
        }
        // The fourteenth argument feeds WHERE `id` = ?; it comes from the same getter as the
        // first, so the stored id is rewritten with its own value and an update cannot move a row
        // to a new id. A Word whose id matches no row changes nothing and raises no error.
        if (value.getId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getId());
        }
      }
    };
    // DELETE with no WHERE clause removes every row of Word in one statement.
    this.__preparedStmtOfDeleteAllWords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Word";
        return _query;
      }
    };
    this.__preparedStmtOfResetTestHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Resets every row at once; afterwards getTestedWords and getDefaultWordsTestedOn return
        // nothing, and getNegativeConfidenceWords returns nothing because 0 is not below zero,
        // until new results are written.
        final String _query = "UPDATE Word SET lastTested = null, userConfidence = 0";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTestResult = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is lastTested, userConfidence, id, which differs from the method's
        // parameter order of id, date, confidence; updateTestResult binds by this SQL order.
        final String _query = "UPDATE Word SET lastTested = ?, userConfidence = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearFavouriteGroups = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets favouriteGroup to NULL everywhere, so observeFavouriteWords and getFavouriteWords
        // return empty lists afterwards.
        final String _query = "UPDATE Word SET favouriteGroup = null";
        return _query;
      }
    };
    this.__preparedStmtOfReplaceFavouriteGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // replace() swaps every case-sensitive occurrence of the first argument for the second,
        // but only in rows whose favouriteGroup contains the third argument ignoring case.
        // Example: stored text 'Verbs,Food', arguments 'Food', 'Drinks' and ','; the pattern
        // becomes '%,%', the row matches, and its text becomes 'Verbs,Drinks'. A row without the
        // third argument is left as it is, even if it contains the first.
        final String _query = "UPDATE Word SET favouriteGroup = `replace`(favouriteGroup,?,?) where UPPER(favouriteGroup) like UPPER('%'||?||'%')";
        return _query;
      }
    };
  }

  @Override
  public void insertWord(Word word) {
    // Room's guard, run before any transaction opens, against making this blocking call from
    // inside a suspending transaction; it throws instead of proceeding.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The insert runs between beginTransaction and setTransactionSuccessful; if it throws,
      // success is never marked and endTransaction in the finally block rolls the row back, while
      // the exception still reaches the caller.
      __insertionAdapterOfWord.insert(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllWords() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released in finally only after
    // endTransaction, so it returns to its holder for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWords.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllWords.release(_stmt);
    }
  }

  @Override
  public void insertWords(List<Word> words) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds and runs the same compiled statement once per element inside this one
      // transaction, so an exception on any element rolls back every row already written by this
      // call. A null element fails in bind on getId() with a NullPointerException, and an empty
      // list commits a transaction that writes nothing.
      __insertionAdapterOfWord.insert(words);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateWord(Word word) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the Word and runs the UPDATE; the number of changed rows it returns is
      // dropped here, so callers cannot tell whether the id existed.
      __updateAdapterOfWord.handle(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void resetTestHistory() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetTestHistory.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns how many rows changed; the count is ignored, and an empty
      // table makes this a no-op that still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetTestHistory.release(_stmt);
    }
  }

  @Override
  public void updateTestResult(String id, String date, int confidence) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTestResult.acquire();
    // Binds in SQL order, not parameter order: date to the first placeholder, confidence to the
    // second, id to the third. For example, updateTestResult("w1", "d", 3) runs SET lastTested =
    // 'd', userConfidence = 3 WHERE id = 'w1'.
    int _argIndex = 1;
    if (date == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, date);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, confidence);
    _argIndex = 3;
    // A null id is bound as NULL, and id = NULL is never true in SQL, so such a call changes no
    // row; a null date instead clears lastTested on the row that matches.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, in finally, so a failing update still returns the
      // statement; its old bindings are replaced by the next caller's before it runs again.
      __preparedStmtOfUpdateTestResult.release(_stmt);
    }
  }

  @Override
  public void clearFavouriteGroups() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearFavouriteGroups.acquire();
    __db.beginTransaction();
    try {
      // Runs over every row in one statement inside the transaction, so either all favourite
      // groups are cleared or, on failure, none are.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearFavouriteGroups.release(_stmt);
    }
  }

  @Override
  public void replaceFavouriteGroup(String from, String to, String separator) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfReplaceFavouriteGroup.acquire();
    // from and to feed replace() and separator feeds only the LIKE filter. A null separator makes
    // '%'||NULL||'%' NULL, the LIKE test is then NULL rather than true, and no row is updated.
    int _argIndex = 1;
    if (from == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, from);
    }
    _argIndex = 2;
    if (to == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, to);
    }
    _argIndex = 3;
    if (separator == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, separator);
    }
    __db.beginTransaction();
    try {
      // One statement updates all matching rows within the transaction, so a failure part-way
      // leaves every favouriteGroup as it was.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfReplaceFavouriteGroup.release(_stmt);
    }
  }

  @Override
  public Word getWordById(String id) {
    // == is SQLite's equality operator, the same as =; a null id is bound as NULL and matches
    // nothing, so the method then returns null.
    final String _sql = "SELECT * FROM Word WHERE id == ?";
    // acquire takes a query object with one bind slot from Room's shared pool; it must go back
    // with release, which the finally block does once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first and null means no cancellation
    // signal; the cursor stays open until the finally block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws if SELECT * no longer returns a column by that name, so a
      // renamed column fails here instead of reading the wrong index; the indexes are looked up
      // once and reused for the row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfWordSimplified = CursorUtil.getColumnIndexOrThrow(_cursor, "wordSimplified");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
      final int _cursorIndexOfWordClass = CursorUtil.getColumnIndexOrThrow(_cursor, "wordClass");
      final int _cursorIndexOfWordCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCategory");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfPopularity = CursorUtil.getColumnIndexOrThrow(_cursor, "popularity");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final int _cursorIndexOfTranslations = CursorUtil.getColumnIndexOrThrow(_cursor, "translations");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      final Word _result;
      // moveToFirst is false when no row matched, which gives the null result; only the first row
      // is read and any further rows are ignored.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final String _tmpWordSimplified;
        _tmpWordSimplified = _cursor.getString(_cursorIndexOfWordSimplified);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        final int _tmpDifficulty;
        _tmpDifficulty = _cursor.getInt(_cursorIndexOfDifficulty);
        final String _tmpWordClass;
        _tmpWordClass = _cursor.getString(_cursorIndexOfWordClass);
        final List<String> _tmpWordCategory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWordCategory);
        // fromString turns the stored text back into a list, reversing fromList from the insert
        // path; it receives the column exactly as read, so how it treats a NULL column is decided
        // by the converter.
        _tmpWordCategory = ListStringConverters.fromString(_tmp);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        final int _tmpPopularity;
        _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_1);
        final List<Translation> _tmpTranslations;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTranslations);
        _tmpTranslations = Converters.fromTranslationString(_tmp_2);
        final String _tmpMisc;
        _tmpMisc = _cursor.getString(_cursorIndexOfMisc);
        // The Word constructor takes misc before translations, the reverse of the column order
        // used when binding, so a new field must be placed by the constructor's parameter order
        // rather than by the table's column order.
        _result = new Word(_tmpId,_tmpWord,_tmpWordSimplified,_tmpUserConfidence,_tmpDifficulty,_tmpWordClass,_tmpWordCategory,_tmpLastTested,_tmpPopularity,_tmpLanguage,_tmpFavouriteGroup,_tmpMisc,_tmpTranslations);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, so the pooled RoomSQLiteQuery goes back
      // only when nothing reads from it; both run in finally, so a mapping exception still frees
      // them.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Word> getWordsByIds(List<String> ids) {
    // The IN list is built at run time with one ? per id: for ids [a, b, c], appendPlaceholders
    // adds ?,?,? and the SQL becomes SELECT * FROM Word WHERE id in (?,?,?). A null list throws on
    // size() before any query runs; an empty list yields in (), which SQLite accepts and which
    // matches no rows.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM Word WHERE id in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The pooled query is sized for exactly the placeholders just written; there are no other
    // arguments, so the count equals the number of ids.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids bind from index 1 upward in list order, and a null id binds NULL and matches nothing.
    // Duplicate ids do not duplicate rows, since IN only tests membership, and the result follows
    // SQLite's row order, not the order of the ids.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfWordSimplified = CursorUtil.getColumnIndexOrThrow(_cursor, "wordSimplified");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
      final int _cursorIndexOfWordClass = CursorUtil.getColumnIndexOrThrow(_cursor, "wordClass");
      final int _cursorIndexOfWordCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCategory");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfPopularity = CursorUtil.getColumnIndexOrThrow(_cursor, "popularity");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final int _cursorIndexOfTranslations = CursorUtil.getColumnIndexOrThrow(_cursor, "translations");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      // getCount sizes the list up front; moveToNext returns false after the last row, so a query
      // with no matches gives an empty list rather than null.
      final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Word _item_1;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final String _tmpWordSimplified;
        _tmpWordSimplified = _cursor.getString(_cursorIndexOfWordSimplified);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        final int _tmpDifficulty;
        _tmpDifficulty = _cursor.getInt(_cursorIndexOfDifficulty);
        final String _tmpWordClass;
        _tmpWordClass = _cursor.getString(_cursorIndexOfWordClass);
        final List<String> _tmpWordCategory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWordCategory);
        _tmpWordCategory = ListStringConverters.fromString(_tmp);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        final int _tmpPopularity;
        _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_1);
        final List<Translation> _tmpTranslations;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTranslations);
        _tmpTranslations = Converters.fromTranslationString(_tmp_2);
        final String _tmpMisc;
        _tmpMisc = _cursor.getString(_cursorIndexOfMisc);
        _item_1 = new Word(_tmpId,_tmpWord,_tmpWordSimplified,_tmpUserConfidence,_tmpDifficulty,_tmpWordClass,_tmpWordCategory,_tmpLastTested,_tmpPopularity,_tmpLanguage,_tmpFavouriteGroup,_tmpMisc,_tmpTranslations);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Word> getDefaultWordsTestedOn(String date) {
    // lastTested is compared as text, so only rows whose stored string equals date exactly match,
    // and rows whose language is not the literal 'def' are left out. A null date matches nothing,
    // because = NULL is never true.
    final String _sql = "SELECT * FROM Word WHERE lastTested = ? AND language = 'def'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfWordSimplified = CursorUtil.getColumnIndexOrThrow(_cursor, "wordSimplified");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
      final int _cursorIndexOfWordClass = CursorUtil.getColumnIndexOrThrow(_cursor, "wordClass");
      final int _cursorIndexOfWordCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCategory");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfPopularity = CursorUtil.getColumnIndexOrThrow(_cursor, "popularity");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final int _cursorIndexOfTranslations = CursorUtil.getColumnIndexOrThrow(_cursor, "translations");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      // One Word is built per row below, with the column indexes found once above reused on every
      // pass.
      final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Word _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final String _tmpWordSimplified;
        _tmpWordSimplified = _cursor.getString(_cursorIndexOfWordSimplified);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        final int _tmpDifficulty;
        _tmpDifficulty = _cursor.getInt(_cursorIndexOfDifficulty);
        final String _tmpWordClass;
        _tmpWordClass = _cursor.getString(_cursorIndexOfWordClass);
        final List<String> _tmpWordCategory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWordCategory);
        _tmpWordCategory = ListStringConverters.fromString(_tmp);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        final int _tmpPopularity;
        _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_1);
        final List<Translation> _tmpTranslations;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTranslations);
        _tmpTranslations = Converters.fromTranslationString(_tmp_2);
        final String _tmpMisc;
        _tmpMisc = _cursor.getString(_cursorIndexOfMisc);
        _item = new Word(_tmpId,_tmpWord,_tmpWordSimplified,_tmpUserConfidence,_tmpDifficulty,_tmpWordClass,_tmpWordCategory,_tmpLastTested,_tmpPopularity,_tmpLanguage,_tmpFavouriteGroup,_tmpMisc,_tmpTranslations);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Word> getTestedWords() {
    // Returns every 'def' row with any lastTested value, whatever the date; resetTestHistory
    // empties this result by setting lastTested to NULL in every row.
    final String _sql = "SELECT * FROM Word WHERE lastTested IS NOT NULL AND language = 'def'";
    // Acquired with zero bind slots since the SQL has no placeholders; it still comes from the
    // pool and must be released in finally like the others.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfWordSimplified = CursorUtil.getColumnIndexOrThrow(_cursor, "wordSimplified");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
      final int _cursorIndexOfWordClass = CursorUtil.getColumnIndexOrThrow(_cursor, "wordClass");
      final int _cursorIndexOfWordCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCategory");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfPopularity = CursorUtil.getColumnIndexOrThrow(_cursor, "popularity");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final int _cursorIndexOfTranslations = CursorUtil.getColumnIndexOrThrow(_cursor, "translations");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Word _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final String _tmpWordSimplified;
        _tmpWordSimplified = _cursor.getString(_cursorIndexOfWordSimplified);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        final int _tmpDifficulty;
        _tmpDifficulty = _cursor.getInt(_cursorIndexOfDifficulty);
        final String _tmpWordClass;
        _tmpWordClass = _cursor.getString(_cursorIndexOfWordClass);
        final List<String> _tmpWordCategory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWordCategory);
        _tmpWordCategory = ListStringConverters.fromString(_tmp);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        final int _tmpPopularity;
        _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_1);
        final List<Translation> _tmpTranslations;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTranslations);
        _tmpTranslations = Converters.fromTranslationString(_tmp_2);
        final String _tmpMisc;
        _tmpMisc = _cursor.getString(_cursorIndexOfMisc);
        _item = new Word(_tmpId,_tmpWord,_tmpWordSimplified,_tmpUserConfidence,_tmpDifficulty,_tmpWordClass,_tmpWordCategory,_tmpLastTested,_tmpPopularity,_tmpLanguage,_tmpFavouriteGroup,_tmpMisc,_tmpTranslations);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Word> getWordsTestedOn(String date) {
    // The same exact-text match on lastTested as getDefaultWordsTestedOn but with no language
    // filter, so rows of every language come back.
    final String _sql = "SELECT * FROM Word WHERE lastTested = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfWordSimplified = CursorUtil.getColumnIndexOrThrow(_cursor, "wordSimplified");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
      final int _cursorIndexOfWordClass = CursorUtil.getColumnIndexOrThrow(_cursor, "wordClass");
      final int _cursorIndexOfWordCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCategory");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfPopularity = CursorUtil.getColumnIndexOrThrow(_cursor, "popularity");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final int _cursorIndexOfTranslations = CursorUtil.getColumnIndexOrThrow(_cursor, "translations");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Word _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final String _tmpWordSimplified;
        _tmpWordSimplified = _cursor.getString(_cursorIndexOfWordSimplified);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        final int _tmpDifficulty;
        _tmpDifficulty = _cursor.getInt(_cursorIndexOfDifficulty);
        final String _tmpWordClass;
        _tmpWordClass = _cursor.getString(_cursorIndexOfWordClass);
        final List<String> _tmpWordCategory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWordCategory);
        _tmpWordCategory = ListStringConverters.fromString(_tmp);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        final int _tmpPopularity;
        _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_1);
        final List<Translation> _tmpTranslations;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTranslations);
        _tmpTranslations = Converters.fromTranslationString(_tmp_2);
        final String _tmpMisc;
        _tmpMisc = _cursor.getString(_cursorIndexOfMisc);
        _item = new Word(_tmpId,_tmpWord,_tmpWordSimplified,_tmpUserConfidence,_tmpDifficulty,_tmpWordClass,_tmpWordCategory,_tmpLastTested,_tmpPopularity,_tmpLanguage,_tmpFavouriteGroup,_tmpMisc,_tmpTranslations);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Word> getWordsByPopularityAsc() {
    // Reads the whole table, every language, in rising popularity; rows with equal popularity come
    // back in an order SQLite does not fix.
    final String _sql = "SELECT * FROM Word ORDER BY popularity ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfWordSimplified = CursorUtil.getColumnIndexOrThrow(_cursor, "wordSimplified");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
      final int _cursorIndexOfWordClass = CursorUtil.getColumnIndexOrThrow(_cursor, "wordClass");
      final int _cursorIndexOfWordCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCategory");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfPopularity = CursorUtil.getColumnIndexOrThrow(_cursor, "popularity");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final int _cursorIndexOfTranslations = CursorUtil.getColumnIndexOrThrow(_cursor, "translations");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Word _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final String _tmpWordSimplified;
        _tmpWordSimplified = _cursor.getString(_cursorIndexOfWordSimplified);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        final int _tmpDifficulty;
        _tmpDifficulty = _cursor.getInt(_cursorIndexOfDifficulty);
        final String _tmpWordClass;
        _tmpWordClass = _cursor.getString(_cursorIndexOfWordClass);
        final List<String> _tmpWordCategory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWordCategory);
        _tmpWordCategory = ListStringConverters.fromString(_tmp);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        final int _tmpPopularity;
        _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_1);
        final List<Translation> _tmpTranslations;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTranslations);
        _tmpTranslations = Converters.fromTranslationString(_tmp_2);
        final String _tmpMisc;
        _tmpMisc = _cursor.getString(_cursorIndexOfMisc);
        _item = new Word(_tmpId,_tmpWord,_tmpWordSimplified,_tmpUserConfidence,_tmpDifficulty,_tmpWordClass,_tmpWordCategory,_tmpLastTested,_tmpPopularity,_tmpLanguage,_tmpFavouriteGroup,_tmpMisc,_tmpTranslations);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Word> getMostPopularWords() {
    // Only 'def' rows, highest popularity first, cut to at most 1000; with fewer matching rows the
    // list is simply shorter.
    final String _sql = "SELECT * FROM Word WHERE language = 'def' ORDER BY popularity DESC LIMIT 1000";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfWordSimplified = CursorUtil.getColumnIndexOrThrow(_cursor, "wordSimplified");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
      final int _cursorIndexOfWordClass = CursorUtil.getColumnIndexOrThrow(_cursor, "wordClass");
      final int _cursorIndexOfWordCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCategory");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfPopularity = CursorUtil.getColumnIndexOrThrow(_cursor, "popularity");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final int _cursorIndexOfTranslations = CursorUtil.getColumnIndexOrThrow(_cursor, "translations");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Word _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final String _tmpWordSimplified;
        _tmpWordSimplified = _cursor.getString(_cursorIndexOfWordSimplified);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        final int _tmpDifficulty;
        _tmpDifficulty = _cursor.getInt(_cursorIndexOfDifficulty);
        final String _tmpWordClass;
        _tmpWordClass = _cursor.getString(_cursorIndexOfWordClass);
        final List<String> _tmpWordCategory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWordCategory);
        _tmpWordCategory = ListStringConverters.fromString(_tmp);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        final int _tmpPopularity;
        _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_1);
        final List<Translation> _tmpTranslations;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTranslations);
        _tmpTranslations = Converters.fromTranslationString(_tmp_2);
        final String _tmpMisc;
        _tmpMisc = _cursor.getString(_cursorIndexOfMisc);
        _item = new Word(_tmpId,_tmpWord,_tmpWordSimplified,_tmpUserConfidence,_tmpDifficulty,_tmpWordClass,_tmpWordCategory,_tmpLastTested,_tmpPopularity,_tmpLanguage,_tmpFavouriteGroup,_tmpMisc,_tmpTranslations);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateLastTestedForIds(List<String> ids, String date) {
    // The thread check runs first, before the SQL is built or compiled.
    __db.assertNotSuspendingTransaction();
    // The text is built on each call because the number of ? depends on ids.size(); for ids [a, b]
    // it reads UPDATE Word SET lastTested = ? WHERE id IN (?,?). A null list throws on size()
    // before anything is compiled.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE Word SET lastTested = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // compileStatement prepares a new statement for this exact text instead of a shared holder,
    // because the text changes with the number of ids.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    // date takes index 1 and ids take 2 upward: with ids [a, b], a binds at 2 and b at 3. A null
    // date sets lastTested to NULL on the listed rows.
    int _argIndex = 1;
    if (date == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, date);
    }
    _argIndex = 2;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // All listed rows change in one statement within one transaction, so either every matching row
    // gets the new value or, on failure, none does.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<String> searchWordsByPrefix(String originalWord, String query, String wordClass,
      int minLength, int maxLength, String defLang) {
    // word LIKE ?||'%' makes query a prefix, and SQLite's LIKE ignores case for ASCII letters by
    // default, so 'ca' matches 'Cat'; % or _ inside query act as wildcards. Both length bounds are
    // strict: minLength 3 and maxLength 6 keep words of 4 or 5 characters. A null text argument
    // makes its comparison NULL, so nothing matches. LIMIT 10 without ORDER BY gives up to ten
    // words in SQLite's order.
    final String _sql = "SELECT word FROM Word WHERE word != ? AND word LIKE ?||'%' AND wordClass = ? AND LENGTH(word) > ? AND LENGTH(word) < ? AND language = ? LIMIT 10";
    // Six bind slots, filled in placeholder order: originalWord, query, wordClass, minLength,
    // maxLength and defLang; unlike the 'def' queries, the language here comes from the caller.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    if (originalWord == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, originalWord);
    }
    _argIndex = 2;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 3;
    if (wordClass == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, wordClass);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, minLength);
    _argIndex = 5;
    _statement.bindLong(_argIndex, maxLength);
    _argIndex = 6;
    if (defLang == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, defLang);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // The SELECT returns only the word column, so index 0 reads it directly without a name
        // lookup.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> findSimilarWords(String word, String wordClass, int minLength, int maxLength,
      String defLang) {
    // The same filters as searchWordsByPrefix minus the prefix test: words of the given class and
    // language other than word itself, inside the strict length range, at most ten. Example:
    // minLength 2 and maxLength 5 keep only words of 3 or 4 characters.
    final String _sql = "SELECT word FROM Word WHERE word != ? AND wordClass = ? AND LENGTH(word) > ? AND LENGTH(word) < ? AND language = ? LIMIT 10";
    // Five slots bound in placeholder order: word, wordClass, minLength, maxLength, defLang.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (word == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, word);
    }
    _argIndex = 2;
    if (wordClass == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, wordClass);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, minLength);
    _argIndex = 4;
    _statement.bindLong(_argIndex, maxLength);
    _argIndex = 5;
    if (defLang == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, defLang);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Word>> observeAllWords() {
    // Every row of every language, sorted by the word column.
    final String _sql = "SELECT * FROM Word ORDER BY word";
    // Acquired once here rather than per refresh: the callable below reuses this bound query each
    // time the LiveData updates, and only finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes the Word table only: Room runs the callable when the LiveData becomes active and
    // again after a committed write to Word, on its query executor rather than the calling thread.
    // The false argument means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Word"}, false, new Callable<List<Word>>() {
      @Override
      public List<Word> call() throws Exception {
        // Each refresh opens a new cursor on the shared query and closes it in finally; the query
        // itself stays acquired for the next refresh.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
          final int _cursorIndexOfWordSimplified = CursorUtil.getColumnIndexOrThrow(_cursor, "wordSimplified");
          final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
          final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
          final int _cursorIndexOfWordClass = CursorUtil.getColumnIndexOrThrow(_cursor, "wordClass");
          final int _cursorIndexOfWordCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCategory");
          final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
          final int _cursorIndexOfPopularity = CursorUtil.getColumnIndexOrThrow(_cursor, "popularity");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
          final int _cursorIndexOfTranslations = CursorUtil.getColumnIndexOrThrow(_cursor, "translations");
          final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
          // Each refresh builds a new list, so observers receive a fresh snapshot instead of a
          // list that is changed in place.
          final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Word _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpWord;
            _tmpWord = _cursor.getString(_cursorIndexOfWord);
            final String _tmpWordSimplified;
            _tmpWordSimplified = _cursor.getString(_cursorIndexOfWordSimplified);
            final int _tmpUserConfidence;
            _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
            final int _tmpDifficulty;
            _tmpDifficulty = _cursor.getInt(_cursorIndexOfDifficulty);
            final String _tmpWordClass;
            _tmpWordClass = _cursor.getString(_cursorIndexOfWordClass);
            final List<String> _tmpWordCategory;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfWordCategory);
            _tmpWordCategory = ListStringConverters.fromString(_tmp);
            final String _tmpLastTested;
            _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
            final int _tmpPopularity;
            _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final List<String> _tmpFavouriteGroup;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfFavouriteGroup);
            _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_1);
            final List<Translation> _tmpTranslations;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfTranslations);
            _tmpTranslations = Converters.fromTranslationString(_tmp_2);
            final String _tmpMisc;
            _tmpMisc = _cursor.getString(_cursorIndexOfMisc);
            _item = new Word(_tmpId,_tmpWord,_tmpWordSimplified,_tmpUserConfidence,_tmpDifficulty,_tmpWordClass,_tmpWordCategory,_tmpLastTested,_tmpPopularity,_tmpLanguage,_tmpFavouriteGroup,_tmpMisc,_tmpTranslations);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // finalize runs when the garbage collector reclaims this callable, so the pooled query
      // returns only after the LiveData and its callable are no longer referenced.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Word>> observeCategorizedWords() {
    // Live form of getCategorizedWords: 'def' rows whose wordCategory is not NULL, re-emitted
    // after each change to Word.
    final String _sql = "SELECT * FROM Word WHERE wordCategory IS NOT null AND language = 'def'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"Word"}, false, new Callable<List<Word>>() {
      @Override
      public List<Word> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
          final int _cursorIndexOfWordSimplified = CursorUtil.getColumnIndexOrThrow(_cursor, "wordSimplified");
          final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
          final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
          final int _cursorIndexOfWordClass = CursorUtil.getColumnIndexOrThrow(_cursor, "wordClass");
          final int _cursorIndexOfWordCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCategory");
          final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
          final int _cursorIndexOfPopularity = CursorUtil.getColumnIndexOrThrow(_cursor, "popularity");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
          final int _cursorIndexOfTranslations = CursorUtil.getColumnIndexOrThrow(_cursor, "translations");
          final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
          final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Word _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpWord;
            _tmpWord = _cursor.getString(_cursorIndexOfWord);
            final String _tmpWordSimplified;
            _tmpWordSimplified = _cursor.getString(_cursorIndexOfWordSimplified);
            final int _tmpUserConfidence;
            _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
            final int _tmpDifficulty;
            _tmpDifficulty = _cursor.getInt(_cursorIndexOfDifficulty);
            final String _tmpWordClass;
            _tmpWordClass = _cursor.getString(_cursorIndexOfWordClass);
            final List<String> _tmpWordCategory;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfWordCategory);
            _tmpWordCategory = ListStringConverters.fromString(_tmp);
            final String _tmpLastTested;
            _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
            final int _tmpPopularity;
            _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final List<String> _tmpFavouriteGroup;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfFavouriteGroup);
            _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_1);
            final List<Translation> _tmpTranslations;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfTranslations);
            _tmpTranslations = Converters.fromTranslationString(_tmp_2);
            final String _tmpMisc;
            _tmpMisc = _cursor.getString(_cursorIndexOfMisc);
            _item = new Word(_tmpId,_tmpWord,_tmpWordSimplified,_tmpUserConfidence,_tmpDifficulty,_tmpWordClass,_tmpWordCategory,_tmpLastTested,_tmpPopularity,_tmpLanguage,_tmpFavouriteGroup,_tmpMisc,_tmpTranslations);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Returns the query to Room's pool when this callable is collected; the query was acquired
        // once outside call(), so it is released here and not after each refresh.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Word>> observeFavouriteWords() {
    // Live form of getFavouriteWords with the same filter; clearFavouriteGroups makes the next
    // emission an empty list.
    final String _sql = "SELECT * FROM Word WHERE favouriteGroup IS NOT null AND language = 'def'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"Word"}, false, new Callable<List<Word>>() {
      @Override
      public List<Word> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
          final int _cursorIndexOfWordSimplified = CursorUtil.getColumnIndexOrThrow(_cursor, "wordSimplified");
          final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
          final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
          final int _cursorIndexOfWordClass = CursorUtil.getColumnIndexOrThrow(_cursor, "wordClass");
          final int _cursorIndexOfWordCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCategory");
          final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
          final int _cursorIndexOfPopularity = CursorUtil.getColumnIndexOrThrow(_cursor, "popularity");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
          final int _cursorIndexOfTranslations = CursorUtil.getColumnIndexOrThrow(_cursor, "translations");
          final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
          final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Word _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpWord;
            _tmpWord = _cursor.getString(_cursorIndexOfWord);
            final String _tmpWordSimplified;
            _tmpWordSimplified = _cursor.getString(_cursorIndexOfWordSimplified);
            final int _tmpUserConfidence;
            _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
            final int _tmpDifficulty;
            _tmpDifficulty = _cursor.getInt(_cursorIndexOfDifficulty);
            final String _tmpWordClass;
            _tmpWordClass = _cursor.getString(_cursorIndexOfWordClass);
            final List<String> _tmpWordCategory;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfWordCategory);
            _tmpWordCategory = ListStringConverters.fromString(_tmp);
            final String _tmpLastTested;
            _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
            final int _tmpPopularity;
            _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final List<String> _tmpFavouriteGroup;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfFavouriteGroup);
            _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_1);
            final List<Translation> _tmpTranslations;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfTranslations);
            _tmpTranslations = Converters.fromTranslationString(_tmp_2);
            final String _tmpMisc;
            _tmpMisc = _cursor.getString(_cursorIndexOfMisc);
            _item = new Word(_tmpId,_tmpWord,_tmpWordSimplified,_tmpUserConfidence,_tmpDifficulty,_tmpWordClass,_tmpWordCategory,_tmpLastTested,_tmpPopularity,_tmpLanguage,_tmpFavouriteGroup,_tmpMisc,_tmpTranslations);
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
  public Word getRandomWord() {
    // ORDER BY RANDOM() shuffles all 'def' rows and LIMIT 1 keeps one, so repeated calls can
    // return different words; with no 'def' rows moveToFirst fails and the result is null.
    final String _sql = "SELECT * FROM Word WHERE language = 'def' ORDER BY RANDOM() LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfWordSimplified = CursorUtil.getColumnIndexOrThrow(_cursor, "wordSimplified");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
      final int _cursorIndexOfWordClass = CursorUtil.getColumnIndexOrThrow(_cursor, "wordClass");
      final int _cursorIndexOfWordCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCategory");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfPopularity = CursorUtil.getColumnIndexOrThrow(_cursor, "popularity");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final int _cursorIndexOfTranslations = CursorUtil.getColumnIndexOrThrow(_cursor, "translations");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      final Word _result;
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final String _tmpWordSimplified;
        _tmpWordSimplified = _cursor.getString(_cursorIndexOfWordSimplified);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        final int _tmpDifficulty;
        _tmpDifficulty = _cursor.getInt(_cursorIndexOfDifficulty);
        final String _tmpWordClass;
        _tmpWordClass = _cursor.getString(_cursorIndexOfWordClass);
        final List<String> _tmpWordCategory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWordCategory);
        _tmpWordCategory = ListStringConverters.fromString(_tmp);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        final int _tmpPopularity;
        _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_1);
        final List<Translation> _tmpTranslations;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTranslations);
        _tmpTranslations = Converters.fromTranslationString(_tmp_2);
        final String _tmpMisc;
        _tmpMisc = _cursor.getString(_cursorIndexOfMisc);
        _result = new Word(_tmpId,_tmpWord,_tmpWordSimplified,_tmpUserConfidence,_tmpDifficulty,_tmpWordClass,_tmpWordCategory,_tmpLastTested,_tmpPopularity,_tmpLanguage,_tmpFavouriteGroup,_tmpMisc,_tmpTranslations);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Word>> getWordsByQuery(final SimpleSQLiteQuery query) {
    // The caller supplies the whole SQL, so Room cannot tell which tables it reads; only Word is
    // observed, so changes to any other table the query reads do not trigger a refresh.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Word"}, false, new Callable<List<Word>>() {
      @Override
      public List<Word> call() throws Exception {
        // The query object is used as given and is not taken from the pool, which is why this
        // callable has nothing to release.
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
          final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Word _item;
            // Rows go through __Word_cursorToWord, which tolerates missing columns, so a query
            // that selects only some columns still yields Word objects with fallbacks for the
            // rest.
            _item = __Word_cursorToWord(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public List<Word> getWordsByCategory(String category) {
    // Matches when category appears anywhere inside the stored wordCategory text, ignoring case
    // for ASCII letters, so 'art' also finds a row whose text contains 'Party'. % and _ in
    // category act as wildcards, and a null category matches nothing.
    final String _sql = "SELECT * FROM Word WHERE wordCategory LIKE '%'||?||'%' AND language = 'def'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfWordSimplified = CursorUtil.getColumnIndexOrThrow(_cursor, "wordSimplified");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
      final int _cursorIndexOfWordClass = CursorUtil.getColumnIndexOrThrow(_cursor, "wordClass");
      final int _cursorIndexOfWordCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCategory");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfPopularity = CursorUtil.getColumnIndexOrThrow(_cursor, "popularity");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final int _cursorIndexOfTranslations = CursorUtil.getColumnIndexOrThrow(_cursor, "translations");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Word _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final String _tmpWordSimplified;
        _tmpWordSimplified = _cursor.getString(_cursorIndexOfWordSimplified);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        final int _tmpDifficulty;
        _tmpDifficulty = _cursor.getInt(_cursorIndexOfDifficulty);
        final String _tmpWordClass;
        _tmpWordClass = _cursor.getString(_cursorIndexOfWordClass);
        final List<String> _tmpWordCategory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWordCategory);
        _tmpWordCategory = ListStringConverters.fromString(_tmp);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        final int _tmpPopularity;
        _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_1);
        final List<Translation> _tmpTranslations;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTranslations);
        _tmpTranslations = Converters.fromTranslationString(_tmp_2);
        final String _tmpMisc;
        _tmpMisc = _cursor.getString(_cursorIndexOfMisc);
        _item = new Word(_tmpId,_tmpWord,_tmpWordSimplified,_tmpUserConfidence,_tmpDifficulty,_tmpWordClass,_tmpWordCategory,_tmpLastTested,_tmpPopularity,_tmpLanguage,_tmpFavouriteGroup,_tmpMisc,_tmpTranslations);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Word> getFavouriteWords() {
    // A one-time read with the same filter as observeFavouriteWords; the returned list is a
    // snapshot and does not change when Word changes.
    final String _sql = "SELECT * FROM Word WHERE favouriteGroup IS NOT null AND language = 'def'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfWordSimplified = CursorUtil.getColumnIndexOrThrow(_cursor, "wordSimplified");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
      final int _cursorIndexOfWordClass = CursorUtil.getColumnIndexOrThrow(_cursor, "wordClass");
      final int _cursorIndexOfWordCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCategory");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfPopularity = CursorUtil.getColumnIndexOrThrow(_cursor, "popularity");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final int _cursorIndexOfTranslations = CursorUtil.getColumnIndexOrThrow(_cursor, "translations");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Word _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final String _tmpWordSimplified;
        _tmpWordSimplified = _cursor.getString(_cursorIndexOfWordSimplified);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        final int _tmpDifficulty;
        _tmpDifficulty = _cursor.getInt(_cursorIndexOfDifficulty);
        final String _tmpWordClass;
        _tmpWordClass = _cursor.getString(_cursorIndexOfWordClass);
        final List<String> _tmpWordCategory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWordCategory);
        _tmpWordCategory = ListStringConverters.fromString(_tmp);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        final int _tmpPopularity;
        _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_1);
        final List<Translation> _tmpTranslations;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTranslations);
        _tmpTranslations = Converters.fromTranslationString(_tmp_2);
        final String _tmpMisc;
        _tmpMisc = _cursor.getString(_cursorIndexOfMisc);
        _item = new Word(_tmpId,_tmpWord,_tmpWordSimplified,_tmpUserConfidence,_tmpDifficulty,_tmpWordClass,_tmpWordCategory,_tmpLastTested,_tmpPopularity,_tmpLanguage,_tmpFavouriteGroup,_tmpMisc,_tmpTranslations);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Word> getCategorizedWords() {
    // The same rows as observeCategorizedWords, read once; rows whose category list was stored as
    // NULL are left out.
    final String _sql = "SELECT * FROM Word WHERE wordCategory IS NOT NULL AND language = 'def'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfWordSimplified = CursorUtil.getColumnIndexOrThrow(_cursor, "wordSimplified");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
      final int _cursorIndexOfWordClass = CursorUtil.getColumnIndexOrThrow(_cursor, "wordClass");
      final int _cursorIndexOfWordCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCategory");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfPopularity = CursorUtil.getColumnIndexOrThrow(_cursor, "popularity");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final int _cursorIndexOfTranslations = CursorUtil.getColumnIndexOrThrow(_cursor, "translations");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Word _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final String _tmpWordSimplified;
        _tmpWordSimplified = _cursor.getString(_cursorIndexOfWordSimplified);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        final int _tmpDifficulty;
        _tmpDifficulty = _cursor.getInt(_cursorIndexOfDifficulty);
        final String _tmpWordClass;
        _tmpWordClass = _cursor.getString(_cursorIndexOfWordClass);
        final List<String> _tmpWordCategory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWordCategory);
        _tmpWordCategory = ListStringConverters.fromString(_tmp);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        final int _tmpPopularity;
        _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_1);
        final List<Translation> _tmpTranslations;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTranslations);
        _tmpTranslations = Converters.fromTranslationString(_tmp_2);
        final String _tmpMisc;
        _tmpMisc = _cursor.getString(_cursorIndexOfMisc);
        _item = new Word(_tmpId,_tmpWord,_tmpWordSimplified,_tmpUserConfidence,_tmpDifficulty,_tmpWordClass,_tmpWordCategory,_tmpLastTested,_tmpPopularity,_tmpLanguage,_tmpFavouriteGroup,_tmpMisc,_tmpTranslations);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Word> getRandomWordsByClass(String wordClass) {
    // Every row of the class in any language, reshuffled on each call; with no LIMIT the list
    // holds the whole class. A null wordClass matches nothing.
    final String _sql = "SELECT * FROM Word WHERE wordClass = ? ORDER BY RANDOM()";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (wordClass == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, wordClass);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfWordSimplified = CursorUtil.getColumnIndexOrThrow(_cursor, "wordSimplified");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
      final int _cursorIndexOfWordClass = CursorUtil.getColumnIndexOrThrow(_cursor, "wordClass");
      final int _cursorIndexOfWordCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCategory");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfPopularity = CursorUtil.getColumnIndexOrThrow(_cursor, "popularity");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final int _cursorIndexOfTranslations = CursorUtil.getColumnIndexOrThrow(_cursor, "translations");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Word _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final String _tmpWordSimplified;
        _tmpWordSimplified = _cursor.getString(_cursorIndexOfWordSimplified);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        final int _tmpDifficulty;
        _tmpDifficulty = _cursor.getInt(_cursorIndexOfDifficulty);
        final String _tmpWordClass;
        _tmpWordClass = _cursor.getString(_cursorIndexOfWordClass);
        final List<String> _tmpWordCategory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWordCategory);
        _tmpWordCategory = ListStringConverters.fromString(_tmp);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        final int _tmpPopularity;
        _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_1);
        final List<Translation> _tmpTranslations;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTranslations);
        _tmpTranslations = Converters.fromTranslationString(_tmp_2);
        final String _tmpMisc;
        _tmpMisc = _cursor.getString(_cursorIndexOfMisc);
        _item = new Word(_tmpId,_tmpWord,_tmpWordSimplified,_tmpUserConfidence,_tmpDifficulty,_tmpWordClass,_tmpWordCategory,_tmpLastTested,_tmpPopularity,_tmpLanguage,_tmpFavouriteGroup,_tmpMisc,_tmpTranslations);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Word> getNegativeConfidenceWords() {
    // Rows whose userConfidence is below zero, any language; rows reset by resetTestHistory hold 0
    // and so are left out.
    final String _sql = "SELECT * FROM Word WHERE userConfidence < 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfWordSimplified = CursorUtil.getColumnIndexOrThrow(_cursor, "wordSimplified");
      final int _cursorIndexOfUserConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "userConfidence");
      final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
      final int _cursorIndexOfWordClass = CursorUtil.getColumnIndexOrThrow(_cursor, "wordClass");
      final int _cursorIndexOfWordCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCategory");
      final int _cursorIndexOfLastTested = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTested");
      final int _cursorIndexOfPopularity = CursorUtil.getColumnIndexOrThrow(_cursor, "popularity");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfFavouriteGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "favouriteGroup");
      final int _cursorIndexOfTranslations = CursorUtil.getColumnIndexOrThrow(_cursor, "translations");
      final int _cursorIndexOfMisc = CursorUtil.getColumnIndexOrThrow(_cursor, "misc");
      final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Word _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final String _tmpWordSimplified;
        _tmpWordSimplified = _cursor.getString(_cursorIndexOfWordSimplified);
        final int _tmpUserConfidence;
        _tmpUserConfidence = _cursor.getInt(_cursorIndexOfUserConfidence);
        final int _tmpDifficulty;
        _tmpDifficulty = _cursor.getInt(_cursorIndexOfDifficulty);
        final String _tmpWordClass;
        _tmpWordClass = _cursor.getString(_cursorIndexOfWordClass);
        final List<String> _tmpWordCategory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWordCategory);
        _tmpWordCategory = ListStringConverters.fromString(_tmp);
        final String _tmpLastTested;
        _tmpLastTested = _cursor.getString(_cursorIndexOfLastTested);
        final int _tmpPopularity;
        _tmpPopularity = _cursor.getInt(_cursorIndexOfPopularity);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final List<String> _tmpFavouriteGroup;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFavouriteGroup);
        _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_1);
        final List<Translation> _tmpTranslations;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTranslations);
        _tmpTranslations = Converters.fromTranslationString(_tmp_2);
        final String _tmpMisc;
        _tmpMisc = _cursor.getString(_cursorIndexOfMisc);
        _item = new Word(_tmpId,_tmpWord,_tmpWordSimplified,_tmpUserConfidence,_tmpDifficulty,_tmpWordClass,_tmpWordCategory,_tmpLastTested,_tmpPopularity,_tmpLanguage,_tmpFavouriteGroup,_tmpMisc,_tmpTranslations);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Builds a Word from the row the cursor already points at; the caller moves the cursor, and only
  // the current row is read.
  public final Word __Word_cursorToWord(Cursor cursor) {
    // getColumnIndex returns -1 for a column the query did not select, unlike the
    // getColumnIndexOrThrow used in the fixed queries, so every field below carries a fallback.
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfWord = cursor.getColumnIndex("word");
    final int _cursorIndexOfWordSimplified = cursor.getColumnIndex("wordSimplified");
    final int _cursorIndexOfUserConfidence = cursor.getColumnIndex("userConfidence");
    final int _cursorIndexOfDifficulty = cursor.getColumnIndex("difficulty");
    final int _cursorIndexOfWordClass = cursor.getColumnIndex("wordClass");
    final int _cursorIndexOfWordCategory = cursor.getColumnIndex("wordCategory");
    final int _cursorIndexOfLastTested = cursor.getColumnIndex("lastTested");
    final int _cursorIndexOfPopularity = cursor.getColumnIndex("popularity");
    final int _cursorIndexOfLanguage = cursor.getColumnIndex("language");
    final int _cursorIndexOfFavouriteGroup = cursor.getColumnIndex("favouriteGroup");
    final int _cursorIndexOfTranslations = cursor.getColumnIndex("translations");
    final int _cursorIndexOfMisc = cursor.getColumnIndex("misc");
    final Word _result;
    final String _tmpId;
    // A missing text column becomes null instead of failing, which lets custom queries select
    // fewer columns.
    if (_cursorIndexOfId == -1) {
      _tmpId = null;
    } else {
      _tmpId = cursor.getString(_cursorIndexOfId);
    }
    final String _tmpWord;
    if (_cursorIndexOfWord == -1) {
      _tmpWord = null;
    } else {
      _tmpWord = cursor.getString(_cursorIndexOfWord);
    }
    final String _tmpWordSimplified;
    if (_cursorIndexOfWordSimplified == -1) {
      _tmpWordSimplified = null;
    } else {
      _tmpWordSimplified = cursor.getString(_cursorIndexOfWordSimplified);
    }
    final int _tmpUserConfidence;
    // Missing int columns become 0; for example a query selecting only id and word yields
    // userConfidence 0, difficulty 0 and popularity 0.
    if (_cursorIndexOfUserConfidence == -1) {
      _tmpUserConfidence = 0;
    } else {
      _tmpUserConfidence = cursor.getInt(_cursorIndexOfUserConfidence);
    }
    final int _tmpDifficulty;
    if (_cursorIndexOfDifficulty == -1) {
      _tmpDifficulty = 0;
    } else {
      _tmpDifficulty = cursor.getInt(_cursorIndexOfDifficulty);
    }
    final String _tmpWordClass;
    if (_cursorIndexOfWordClass == -1) {
      _tmpWordClass = null;
    } else {
      _tmpWordClass = cursor.getString(_cursorIndexOfWordClass);
    }
    final List<String> _tmpWordCategory;
    // The converter is called only when the column exists; a missing list column gives a null list
    // rather than whatever fromString would make of absent data.
    if (_cursorIndexOfWordCategory == -1) {
      _tmpWordCategory = null;
    } else {
      final String _tmp;
      _tmp = cursor.getString(_cursorIndexOfWordCategory);
      _tmpWordCategory = ListStringConverters.fromString(_tmp);
    }
    final String _tmpLastTested;
    if (_cursorIndexOfLastTested == -1) {
      _tmpLastTested = null;
    } else {
      _tmpLastTested = cursor.getString(_cursorIndexOfLastTested);
    }
    final int _tmpPopularity;
    if (_cursorIndexOfPopularity == -1) {
      _tmpPopularity = 0;
    } else {
      _tmpPopularity = cursor.getInt(_cursorIndexOfPopularity);
    }
    final String _tmpLanguage;
    if (_cursorIndexOfLanguage == -1) {
      _tmpLanguage = null;
    } else {
      _tmpLanguage = cursor.getString(_cursorIndexOfLanguage);
    }
    final List<String> _tmpFavouriteGroup;
    if (_cursorIndexOfFavouriteGroup == -1) {
      _tmpFavouriteGroup = null;
    } else {
      final String _tmp_1;
      _tmp_1 = cursor.getString(_cursorIndexOfFavouriteGroup);
      _tmpFavouriteGroup = ListStringConverters.fromString(_tmp_1);
    }
    final List<Translation> _tmpTranslations;
    if (_cursorIndexOfTranslations == -1) {
      _tmpTranslations = null;
    } else {
      final String _tmp_2;
      _tmp_2 = cursor.getString(_cursorIndexOfTranslations);
      _tmpTranslations = Converters.fromTranslationString(_tmp_2);
    }
    final String _tmpMisc;
    if (_cursorIndexOfMisc == -1) {
      _tmpMisc = null;
    } else {
      _tmpMisc = cursor.getString(_cursorIndexOfMisc);
    }
    // A Word is returned even when every column was missing, with all its fields then holding
    // their fallbacks.
    _result = new Word(_tmpId,_tmpWord,_tmpWordSimplified,_tmpUserConfidence,_tmpDifficulty,_tmpWordClass,_tmpWordCategory,_tmpLastTested,_tmpPopularity,_tmpLanguage,_tmpFavouriteGroup,_tmpMisc,_tmpTranslations);
    return _result;
  }

  // Lists converter classes that must be supplied to the database as instances; it is empty
  // because the list and translation conversions above are static method calls.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

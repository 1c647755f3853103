/*
 * Stores and loads Source records in the source table of a Room database. The three adapters built
 * in the constructor hold the insert, update and delete SQL and bind a Source's fields to it, and
 * the write methods run each batch through an adapter inside one transaction. The query methods
 * read rows back through a cursor, turning JSON columns into rich text and the userName, repo and
 * tree columns into a RepoInfo. One Converters instance serves both directions, so title and
 * summary are written and parsed by the same object.
 */
package kh.android.dir.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;


import java.util.ArrayList;
import java.util.List;

import kh.android.dir.rules.source.RepoInfo;
import kh.android.dir.rules.source.Source;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SourceDaoImpl implements SourceDao {
  // Used by every adapter's bind and by every query: toJsonString on the way in, parseRichText on
  // the way out.
  private final Converters converter = new Converters();
  private final RoomDatabase __db;

  // Writes whole rows with INSERT OR REPLACE, so an existing row with the same key is replaced
  // rather than raising a conflict.
  private final EntityInsertionAdapter<Source> __insertionAdapterOfSource;

  // Rewrites every column of the row picked by _id.
  private final EntityDeletionOrUpdateAdapter<Source> __updateAdapterOfSource;

  // Deletes by _id alone, so only the key of each passed Source matters.
  private final EntityDeletionOrUpdateAdapter<Source> __deletionAdapterOfSource;

  public SourceDaoImpl(RoomDatabase database) {
    this.__db = database;
    this.__insertionAdapterOfSource = new EntityInsertionAdapter<Source>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL: a Source whose get_id() is 0 binds 0,
        // nullif(0, 0) yields NULL, and the row is written without that key value.
        return "INSERT OR REPLACE INTO `source` (`_id`,`title`,`summary`,`author`,`stableCommit`,`stablePath`,`userName`,`repo`,`tree`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Source value) {
        stmt.bindLong(1, value.get_id());
        final String _tmp;
        // Title is stored as the converter's JSON string; a null result binds SQL NULL.
        _tmp = converter.toJsonString(value.getTitle());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = converter.toJsonString(value.getSummary());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAuthor());
        }
        if (value.getStableCommit() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStableCommit());
        }
        if (value.getStablePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStablePath());
        }
        // RepoInfo is spread over three columns: each of its fields goes to one column, and a null
        // RepoInfo binds NULL to all three.
        final RepoInfo _tmp_2 = value.getInfo();
        if (_tmp_2 != null) {
          if (_tmp_2.userName == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmp_2.userName);
          }
          if (_tmp_2.repo == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmp_2.repo);
          }
          if (_tmp_2.tree == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmp_2.tree);
          }
        } else {
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
        }
      }
    };
    this.__deletionAdapterOfSource = new EntityDeletionOrUpdateAdapter<Source>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `source` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Source value) {
        stmt.bindLong(1, value.get_id());
      }
    };
    this.__updateAdapterOfSource = new EntityDeletionOrUpdateAdapter<Source>(database) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE lets the update replace a row it conflicts with instead of failing.
        return "UPDATE OR REPLACE `source` SET `_id` = ?,`title` = ?,`summary` = ?,`author` = ?,`stableCommit` = ?,`stablePath` = ?,`userName` = ?,`repo` = ?,`tree` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Source value) {
        // _id is bound twice, at position 1 for SET and at position 10 for WHERE, both from
        // get_id(), so this update rewrites a row under its own key and cannot move it to another
        // one.
        stmt.bindLong(1, value.get_id());
        final String _tmp;
        _tmp = converter.toJsonString(value.getTitle());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = converter.toJsonString(value.getSummary());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAuthor());
        }
        if (value.getStableCommit() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStableCommit());
        }
        if (value.getStablePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStablePath());
        }
        final RepoInfo _tmp_2 = value.getInfo();
        if (_tmp_2 != null) {
          if (_tmp_2.userName == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmp_2.userName);
          }
          if (_tmp_2.repo == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmp_2.repo);
          }
          if (_tmp_2.tree == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmp_2.tree);
          }
        } else {
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
        }
        // Fills the WHERE placeholder, the tenth ? in the update SQL.
        stmt.bindLong(10, value.get_id());
      }
    };
  }

  @Override
  public void insert(Source... sources) {
    // Fails fast when called while a suspending transaction is open, before any write starts.
    __db.assertNotSuspendingTransaction();
    // All sources in the batch go in one transaction: setTransactionSuccessful is reached only if
    // every insert succeeds, so one exception leaves it unmarked and endTransaction rolls back the
    // whole batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSource.insert(sources);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertSources(Source... sources) {
    // Same behaviour as insert; it forwards the same array.
    insert(sources);
  }

  @Override
  public void deleteSources(Source... sources) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete statement once per source inside this transaction; a Source with no
      // matching _id deletes nothing.
      __deletionAdapterOfSource.handleMultiple(sources);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Source> getSourcesById(long id) {
    // Delegates to getSourceById, so both return the same list.
    return getSourceById(id);
  }

  @Override
  public void update(Source... sources) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same one-transaction pattern as insert: a failure on any source rolls back the updates of
      // the others.
      __updateAdapterOfSource.handleMultiple(sources);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Source> getAllSources() {
    final String _sql = "SELECT * FROM source";
    // The query object is taken from a pool and must be released, which the finally block does
    // after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop; a missing column throws here
      // instead of giving wrong values per row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfStableCommit = CursorUtil.getColumnIndexOrThrow(_cursor, "stableCommit");
      final int _cursorIndexOfStablePath = CursorUtil.getColumnIndexOrThrow(_cursor, "stablePath");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfRepo = CursorUtil.getColumnIndexOrThrow(_cursor, "repo");
      final int _cursorIndexOfTree = CursorUtil.getColumnIndexOrThrow(_cursor, "tree");
      // Sized from the cursor's row count; an empty table gives an empty list, never null.
      final List<Source> _result = new ArrayList<Source>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Source _item;
        final RepoInfo _tmpInfo;
        // A RepoInfo is built unless all three columns are NULL. Example: a row stored with info
        // == null has NULL in userName, repo and tree, so it reads back with info null; a row with
        // only repo set gets a RepoInfo whose userName and tree are null.
        if (!(_cursor.isNull(_cursorIndexOfUserName) && _cursor.isNull(_cursorIndexOfRepo) && _cursor.isNull(_cursorIndexOfTree))) {
          _tmpInfo = new RepoInfo();
          _tmpInfo.userName = _cursor.getString(_cursorIndexOfUserName);
          _tmpInfo.repo = _cursor.getString(_cursorIndexOfRepo);
          _tmpInfo.tree = _cursor.getString(_cursorIndexOfTree);
        }  else  {
          _tmpInfo = null;
        }
        _item = new Source();
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfId);
        _item.set_id(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfTitle);
        // Reverses the JSON string written by bind; a NULL column passes null to parseRichText.
        _item.setTitle(converter.parseRichText(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfSummary);
        _item.setSummary(converter.parseRichText(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfAuthor);
        _item.setAuthor(_tmp_3);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfStableCommit);
        _item.setStableCommit(_tmp_4);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfStablePath);
        _item.setStablePath(_tmp_5);
        _item.setInfo(_tmpInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Source> getSourceById(long id) {
    final String _sql = "SELECT * FROM source WHERE _id=?";
    // One placeholder, filled with id at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfStableCommit = CursorUtil.getColumnIndexOrThrow(_cursor, "stableCommit");
      final int _cursorIndexOfStablePath = CursorUtil.getColumnIndexOrThrow(_cursor, "stablePath");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfRepo = CursorUtil.getColumnIndexOrThrow(_cursor, "repo");
      final int _cursorIndexOfTree = CursorUtil.getColumnIndexOrThrow(_cursor, "tree");
      // Returns a list, not a single Source: no rows gives an empty list, and the list holds every
      // row whose _id equals id.
      final List<Source> _result = new ArrayList<Source>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Source _item;
        final RepoInfo _tmpInfo;
        if (!(_cursor.isNull(_cursorIndexOfUserName) && _cursor.isNull(_cursorIndexOfRepo) && _cursor.isNull(_cursorIndexOfTree))) {
          _tmpInfo = new RepoInfo();
          _tmpInfo.userName = _cursor.getString(_cursorIndexOfUserName);
          _tmpInfo.repo = _cursor.getString(_cursorIndexOfRepo);
          _tmpInfo.tree = _cursor.getString(_cursorIndexOfTree);
        }  else  {
          _tmpInfo = null;
        }
        _item = new Source();
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfId);
        _item.set_id(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(converter.parseRichText(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfSummary);
        _item.setSummary(converter.parseRichText(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfAuthor);
        _item.setAuthor(_tmp_3);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfStableCommit);
        _item.setStableCommit(_tmp_4);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfStablePath);
        _item.setStablePath(_tmp_5);
        _item.setInfo(_tmpInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Source getSourceByRepo(String repo, String userName, String tree) {
    // All three columns are compared with =, and in SQL a comparison with NULL is never true, so
    // passing null for any argument finds no row.
    final String _sql = "SELECT * FROM source WHERE repo=? AND userName=? AND tree=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Arguments are bound in the order repo, userName, tree, matching the order of the
    // placeholders in the SQL, not the column order of the table.
    if (repo == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, repo);
    }
    _argIndex = 2;
    if (userName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userName);
    }
    _argIndex = 3;
    if (tree == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tree);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfStableCommit = CursorUtil.getColumnIndexOrThrow(_cursor, "stableCommit");
      final int _cursorIndexOfStablePath = CursorUtil.getColumnIndexOrThrow(_cursor, "stablePath");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfRepo = CursorUtil.getColumnIndexOrThrow(_cursor, "repo");
      final int _cursorIndexOfTree = CursorUtil.getColumnIndexOrThrow(_cursor, "tree");
      final Source _result;
      // Only the first matching row is read; any further matches are ignored.
      if(_cursor.moveToFirst()) {
        final RepoInfo _tmpInfo;
        if (!(_cursor.isNull(_cursorIndexOfUserName) && _cursor.isNull(_cursorIndexOfRepo) && _cursor.isNull(_cursorIndexOfTree))) {
          _tmpInfo = new RepoInfo();
          _tmpInfo.userName = _cursor.getString(_cursorIndexOfUserName);
          _tmpInfo.repo = _cursor.getString(_cursorIndexOfRepo);
          _tmpInfo.tree = _cursor.getString(_cursorIndexOfTree);
        }  else  {
          _tmpInfo = null;
        }
        _result = new Source();
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfId);
        _result.set_id(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(converter.parseRichText(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfSummary);
        _result.setSummary(converter.parseRichText(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfAuthor);
        _result.setAuthor(_tmp_3);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfStableCommit);
        _result.setStableCommit(_tmp_4);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfStablePath);
        _result.setStablePath(_tmp_5);
        _result.setInfo(_tmpInfo);
      } else {
        // No matching row gives null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

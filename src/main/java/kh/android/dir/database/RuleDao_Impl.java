/*
 * Maps Rule objects to rows of the SQLite table `Rule` through Room, and maps rows back into Rule
 * objects. Three Room adapters are built once in the constructor and do the writing: insert,
 * update-or-replace, and delete by `_id`. The query methods read rows into new Rule objects.
 * Title, package, author and path fields are turned into text by three converter instances, and
 * the flag fields into 0/1 integers. Every write method runs inside a begin/commit/end transaction
 * bracket, and three methods only wrap an inherited implementation in that bracket. The readers
 * differ mainly in their WHERE clause over enableStatus, ignore, mode, dir, pkg and `_id`, and one
 * of them returns LiveData that recomputes when the table changes.
 */
package kh.android.dir.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kh.android.dir.rules.PersistentLocalFile;
import java.util.concurrent.Callable;

import kh.android.dir.rules.Rule;

/**
 * Extends RuleDao. addDefaultPaths, saveRules and getValidRules only add a transaction bracket
 * around the inherited logic. Every other override runs its own SQL directly against the database
 * field. The class is final, so these overrides are the ones any RuleDao call on this instance
 * reaches.
 */
public final class RuleDao_Impl extends RuleDao {
  /**
   * The one RoomDatabase passed to the constructor. The adapters, every query and every
   * transaction bracket go through it, so all reads and writes in this class share it and its
   * invalidation tracker.
   */
  private final RoomDatabase database;

  /**
   * Holds the INSERT for the Rule table. Only insertRules uses it, and that method supplies the
   * surrounding transaction.
   */
  private final EntityInsertionAdapter<Rule> insertionAdapter;

  /**
   * Converts between the title object and its stored text: toJsonString on every insert and
   * update, parseRichText on every row read. One instance is shared by all adapters and readers,
   * so any state it keeps is shared by them too.
   */
  private final Converters titleConverter = new Converters();

  /**
   * Serves two columns, pkg and authors. toJsonString turns each list into a single string when
   * writing, and parseStringList turns that string back into a List<String> when reading.
   */
  private final SetConverter setConverter = new SetConverter();

  /**
   * Maps Rule.files to and from the replacedPaths column: toJson on write, and fromJson on read,
   * which yields a List<PersistentLocalFile>.
   */
  private final RuleListConverter pathsConverter = new RuleListConverter();

  /**
   * Deletes by `_id` alone; deleteRules is its only user.
   */
  private final EntityDeletionOrUpdateAdapter<Rule> deletionAdapter;

  /**
   * Rewrites every column of the row whose `_id` matches; updateRules is its only user.
   */
  private final EntityDeletionOrUpdateAdapter<Rule> updateAdapter;

  /**
   * Only stores the database and builds the three adapters; no SQL runs here. Each adapter is an
   * anonymous subclass: its createQuery supplies the SQL, and its bind fills the placeholders for
   * one Rule. The converter fields used inside bind are already set when this body runs, because
   * field initialisers run before the constructor body.
   */
  public RuleDao_Impl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<Rule>(__db) {
      @Override
      public String createQuery() {
        // Sixteen columns and sixteen placeholders, listed in the same order as the bind indices
        // below. nullif(?, 0) turns an id of 0 into NULL, so a rule with id 0 is stored without an
        // explicit key, and SQLite chooses one when `_id` is the integer primary key. An id of 5
        // stays 5. OR ABORT makes a key clash fail the statement instead of replacing the existing
        // row.
        return "INSERT OR ABORT INTO `Rule` (`_id`,`title`,`pkg`,`dir`,`needUninstall`,`isFile`,`willClean`,`notReplace`,`replacedPaths`,`ignore`,`mode`,`authors`,`carefullyClean`,`carefullyReplace`,`sourceId`,`enableStatus`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Rule value) {
        // Index 1 is `_id`, the value fed into nullif(?, 0). The indices must stay in step with
        // the column list in createQuery. Adding or reordering a column there without renumbering
        // here would write values into the wrong columns.
        stmt.bindLong(1, value.getId());
        // When the converter returns null, the value is written as SQL NULL through bindNull. The
        // string binding is only ever called with non-null text.
        final String _tmp = titleConverter.toJsonString(value.getTitle());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // Packages are serialised with the same setConverter that index 12 uses for authors; a
        // null result becomes SQL NULL.
        final String _tmp_1 = setConverter.toJsonString(value.getPackages());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        // dir needs no converter: the getter's String is bound as-is, or as NULL when it is null.
        // The dir readers compare this exact text with =, so callers must pass the dir in the same
        // form it was stored.
        if (value.getDir() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDir());
        }
        // Each boolean is stored as an integer, 1 for true and 0 for false, and the readers turn
        // it back with != 0. The ignore flag at index 10 is what the filters `ignore`=0 and
        // `ignore` = 1 test.
        final int _tmp_2 = value.isNeedUninstall() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3 = value.isFile() ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        final int _tmp_4 = value.isWillClean() ? 1 : 0;
        stmt.bindLong(7, _tmp_4);
        final int _tmp_5 = value.isNotReplace() ? 1 : 0;
        stmt.bindLong(8, _tmp_5);
        // replacedPaths holds the file list as produced by pathsConverter.toJson, or NULL when the
        // converter returns null.
        final String _tmp_6 = pathsConverter.toJson(value.getFiles());
        if (_tmp_6 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_6);
        }
        final int _tmp_7 = value.isIgnore() ? 1 : 0;
        stmt.bindLong(10, _tmp_7);
        // mode is bound as its raw integer. Several readers split rows on whether it equals 7.
        stmt.bindLong(11, value.getMode());
        // Authors reuse setConverter, so the authors and pkg columns share one text format.
        final String _tmp_8 = setConverter.toJsonString(value.getAuthors());
        if (_tmp_8 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_8);
        }
        final int _tmp_9 = value.isCarefullyClean() ? 1 : 0;
        stmt.bindLong(13, _tmp_9);
        final int _tmp_10 = value.isCarefullyReplace() ? 1 : 0;
        stmt.bindLong(14, _tmp_10);
        // sourceId and enableStatus are bound as plain numbers. Six of the nine readers keep only
        // rows whose enableStatus is 0. A rule saved with any other value drops out of those six
        // but still appears in getRulesForSources, getRulesByDir and getRuleById.
        stmt.bindLong(15, value.getSourceId());
        stmt.bindLong(16, value.getEnableStatus());
      }
    };
    // Deletion matches on `_id` only, so every other field of the passed Rule is ignored. A rule
    // whose id is not in the table removes nothing and raises no error.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Rule>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Rule` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Rule value) {
        // The single placeholder gets the id, so a rule with id 0 matches only a row whose stored
        // `_id` is 0.
        stmt.bindLong(1, value.getId());
      }
    };
    // Used by updateRules for whole-row rewrites keyed by id.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Rule>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE changes how conflicts are handled. If the new values clash with a uniqueness
        // constraint held by a different row, SQLite deletes that other row and applies the update
        // instead of failing. Setting `_id` to the same id used in WHERE leaves the key unchanged.
        return "UPDATE OR REPLACE `Rule` SET `_id` = ?,`title` = ?,`pkg` = ?,`dir` = ?,`needUninstall` = ?,`isFile` = ?,`willClean` = ?,`notReplace` = ?,`replacedPaths` = ?,`ignore` = ?,`mode` = ?,`authors` = ?,`carefullyClean` = ?,`carefullyReplace` = ?,`sourceId` = ?,`enableStatus` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Rule value) {
        // Indices 1 to 16 repeat the insert binding exactly, with the same converters and null
        // handling, so a row written by either adapter has the same text format.
        stmt.bindLong(1, value.getId());
        final String _tmp = titleConverter.toJsonString(value.getTitle());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1 = setConverter.toJsonString(value.getPackages());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        if (value.getDir() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDir());
        }
        final int _tmp_2 = value.isNeedUninstall() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3 = value.isFile() ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        final int _tmp_4 = value.isWillClean() ? 1 : 0;
        stmt.bindLong(7, _tmp_4);
        final int _tmp_5 = value.isNotReplace() ? 1 : 0;
        stmt.bindLong(8, _tmp_5);
        final String _tmp_6 = pathsConverter.toJson(value.getFiles());
        if (_tmp_6 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_6);
        }
        final int _tmp_7 = value.isIgnore() ? 1 : 0;
        stmt.bindLong(10, _tmp_7);
        stmt.bindLong(11, value.getMode());
        final String _tmp_8 = setConverter.toJsonString(value.getAuthors());
        if (_tmp_8 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_8);
        }
        final int _tmp_9 = value.isCarefullyClean() ? 1 : 0;
        stmt.bindLong(13, _tmp_9);
        final int _tmp_10 = value.isCarefullyReplace() ? 1 : 0;
        stmt.bindLong(14, _tmp_10);
        stmt.bindLong(15, value.getSourceId());
        stmt.bindLong(16, value.getEnableStatus());
        // Index 17 is the WHERE key, taken from the same getId() as index 1. Example: a rule with
        // id 12 binds 12 at both places, so row 12 is overwritten in place. If no row has id 12,
        // nothing changes and no row is created.
        stmt.bindLong(17, value.getId());
      }
    };
  }

  /**
   * The inherited work runs between database.beginTransaction() and database.endTransaction(); database.setTransactionSuccessful() is reached only
   * when the super call returns normally, and endTransaction() runs whether or not it throws.
   */
  @Override
  protected List<Rule> addDefaultPaths() {
    // This call comes before the try, so if it throws, endTransaction() is not run.
    database.beginTransaction();
    try {
      // The inherited code may call other bracketed methods of this class; if so, their
      // transactions nest inside this one. On Android, a nested transaction that ends without
      // being marked successful makes the whole outer transaction roll back, even after
      // setTransactionSuccessful runs here.
      List<Rule> _result = super.addDefaultPaths();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Same bracket as above: setTransactionSuccessful() is skipped when super.saveRules throws, and endTransaction() always follows.
   */
  @Override
  public void saveRules(Rule... rules) {
    database.beginTransaction();
    try {
      // The varargs array is handed to the inherited saveRules exactly as received. The bracket
      // opens and closes even for an empty array.
      super.saveRules(rules);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * All passed rules go through one adapter call between beginTransaction() and endTransaction(); an exception from any of
   * them skips setTransactionSuccessful().
   */
  @Override
  public void insertRules(Rule... rules) {
    // assertNotSuspendingTransaction() runs before beginTransaction() and outside the try, so a failure there leaves no bracket to close.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // With the OR ABORT insert, a duplicate _id in any rule makes this call throw, which skips
      // setTransactionSuccessful().
      insertionAdapter.insert(rules);
      database.setTransactionSuccessful();
    } finally {
      // Commits when setTransactionSuccessful ran and otherwise rolls back every insert of this
      // call, so the batch is all or nothing.
      database.endTransaction();
    }
  }

  /**
   * Writes each passed rule over the row that has its id, all inside one transaction.
   */
  @Override
  public void updateRules(Rule... rules) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handleMultiple runs the UPDATE once per rule and silently skips rules with no matching
      // row. An exception from any rule skips setTransactionSuccessful, so the earlier updates of
      // the same call roll back too.
      updateAdapter.handleMultiple(rules);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Reads every row of the table with no filter, including rows that are disabled, ignored or in
   * mode 7. Compare getAllRules, which keeps only rows with enableStatus 0.
   */
  @Override
  public List<Rule> getRulesForSources() {
    final String _sql = "SELECT * FROM rule";
    // Takes a pooled query object sized for zero arguments. It goes back to the pool in the
    // finally block, so it must not be used after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // The cursor comes straight from the database, with no copy into memory and no cancellation
    // signal. It stays open until the finally block, so every row is read before the method
    // returns.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. With SELECT *, the table
      // layout decides the positions. getColumnIndexOrThrow throws if any of these sixteen names
      // is missing, rather than reading the wrong column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg");
      final int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "dir");
      final int _cursorIndexOfNeedUninstall = CursorUtil.getColumnIndexOrThrow(_cursor, "needUninstall");
      final int _cursorIndexOfIsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isFile");
      final int _cursorIndexOfWillClean = CursorUtil.getColumnIndexOrThrow(_cursor, "willClean");
      final int _cursorIndexOfNotReplace = CursorUtil.getColumnIndexOrThrow(_cursor, "notReplace");
      final int _cursorIndexOfReplacedPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "replacedPaths");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfAuthors = CursorUtil.getColumnIndexOrThrow(_cursor, "authors");
      final int _cursorIndexOfCarefullyClean = CursorUtil.getColumnIndexOrThrow(_cursor, "carefullyClean");
      final int _cursorIndexOfCarefullyReplace = CursorUtil.getColumnIndexOrThrow(_cursor, "carefullyReplace");
      final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
      final int _cursorIndexOfEnableStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "enableStatus");
      // Presized to the row count. With no rows the loop never runs, and an empty list is
      // returned, not null.
      final List<Rule> _result = new ArrayList<Rule>(_cursor.getCount());
      // Each row gets a new Rule filled only through setters, so each result is a separate object.
      while(_cursor.moveToNext()) {
        final Rule _item;
        _item = new Rule();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTitle);
        // The stored title text goes back through the converter that wrote it, this time via
        // parseRichText.
        _item.setTitle(titleConverter.parseRichText(_tmp));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfPkg);
        final List<String> _tmp_3;
        // The pkg text becomes the rule's package list through parseStringList.
        _tmp_3 = setConverter.parseStringList(_tmp_2);
        _item.setPackages(_tmp_3);
        final String _tmpDir;
        _tmpDir = _cursor.getString(_cursorIndexOfDir);
        _item.setDir(_tmpDir);
        final boolean _tmpNeedUninstall;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfNeedUninstall);
        // Any non-zero integer reads as true: 1 gives true, 0 gives false, and a stored 2 would
        // also give true.
        _tmpNeedUninstall = _tmp_4 != 0;
        _item.setNeedUninstall(_tmpNeedUninstall);
        final boolean _tmpIsFile;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsFile);
        _tmpIsFile = _tmp_5 != 0;
        _item.setFile(_tmpIsFile);
        final boolean _tmpWillClean;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfWillClean);
        _tmpWillClean = _tmp_6 != 0;
        _item.setWillClean(_tmpWillClean);
        final boolean _tmpNotReplace;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfNotReplace);
        _tmpNotReplace = _tmp_7 != 0;
        _item.setNotReplace(_tmpNotReplace);
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfReplacedPaths);
        final List<PersistentLocalFile> _tmpReplacedPaths;
        _tmpReplacedPaths = pathsConverter.fromJson(_tmp_8);
        _item.setFiles(_tmpReplacedPaths);
        final boolean _tmpIgnore;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIgnore);
        _tmpIgnore = _tmp_9 != 0;
        _item.setIgnore(_tmpIgnore);
        final int _tmpMode;
        // mode is copied as a plain int with no mapping, so the filters on mode 7 see the same
        // number the caller set.
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        _item.setMode(_tmpMode);
        final String _tmp_10;
        _tmp_10 = _cursor.getString(_cursorIndexOfAuthors);
        final List<String> _tmpAuthors;
        _tmpAuthors = setConverter.parseStringList(_tmp_10);
        _item.setAuthors(_tmpAuthors);
        final boolean _tmpCarefullyClean;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfCarefullyClean);
        _tmpCarefullyClean = _tmp_11 != 0;
        _item.setCarefullyClean(_tmpCarefullyClean);
        final boolean _tmpCarefullyReplace;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfCarefullyReplace);
        _tmpCarefullyReplace = _tmp_12 != 0;
        _item.setCarefullyReplace(_tmpCarefullyReplace);
        final long _tmpSourceId;
        _tmpSourceId = _cursor.getLong(_cursorIndexOfSourceId);
        _item.setSourceId(_tmpSourceId);
        final int _tmpEnableStatus;
        // enableStatus is copied back unchanged. Rows returned by the readers that filter on
        // enableStatus=0 therefore carry 0 here.
        _tmpEnableStatus = _cursor.getInt(_cursorIndexOfEnableStatus);
        _item.setEnableStatus(_tmpEnableStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released. Both steps run even when a
      // column lookup or a converter throws, so a failing row does not leave the cursor open.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same bracket as addDefaultPaths: setTransactionSuccessful() only after a normal return from super, endTransaction() always.
   */
  @Override
  public List<Rule> getValidRules() {
    database.beginTransaction();
    try {
      List<Rule> _result = super.getValidRules();
      database.setTransactionSuccessful();
      // The list is returned from inside the try, so the caller receives it only after
      // endTransaction in the finally block has run.
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Removes the row of each passed rule, matched by id, within one transaction.
   */
  @Override
  public void deleteRules(Rule... rules) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // One DELETE per rule, and ids with no row are skipped. An exception on any rule leaves the
      // transaction unmarked, so the deletions already done in this call roll back.
      deletionAdapter.handleMultiple(rules);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns enabled, non-ignored rules outside mode 7 whose pkg text matches a LIKE pattern
   * supplied by the caller.
   */
  @Override
  public List<Rule> getRulesByPackagePattern(String pkg) {
    // The pattern is tested against the single text value setConverter produced for a rule's whole
    // package list, not against each package separately. '%' matches any run of characters and '_'
    // matches one. SQLite's LIKE ignores ASCII case by default. Text with no wildcard must equal
    // the stored text entirely.
    final String _sql = "SELECT * FROM rule WHERE pkg LIKE ? AND enableStatus=0 AND `ignore`=0 AND mode != 7";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null pattern is bound as NULL. pkg LIKE NULL is never true, so the result is then an empty
    // list.
    if (pkg == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, pkg);
    }
    // assertNotSuspendingTransaction() runs before the query and outside the try, as in the other readers.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg");
      final int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "dir");
      final int _cursorIndexOfNeedUninstall = CursorUtil.getColumnIndexOrThrow(_cursor, "needUninstall");
      final int _cursorIndexOfIsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isFile");
      final int _cursorIndexOfWillClean = CursorUtil.getColumnIndexOrThrow(_cursor, "willClean");
      final int _cursorIndexOfNotReplace = CursorUtil.getColumnIndexOrThrow(_cursor, "notReplace");
      final int _cursorIndexOfReplacedPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "replacedPaths");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfAuthors = CursorUtil.getColumnIndexOrThrow(_cursor, "authors");
      final int _cursorIndexOfCarefullyClean = CursorUtil.getColumnIndexOrThrow(_cursor, "carefullyClean");
      final int _cursorIndexOfCarefullyReplace = CursorUtil.getColumnIndexOrThrow(_cursor, "carefullyReplace");
      final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
      final int _cursorIndexOfEnableStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "enableStatus");
      final List<Rule> _result = new ArrayList<Rule>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Rule _item;
        _item = new Rule();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(titleConverter.parseRichText(_tmp));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfPkg);
        final List<String> _tmp_3;
        _tmp_3 = setConverter.parseStringList(_tmp_2);
        _item.setPackages(_tmp_3);
        final String _tmpDir;
        _tmpDir = _cursor.getString(_cursorIndexOfDir);
        _item.setDir(_tmpDir);
        final boolean _tmpNeedUninstall;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfNeedUninstall);
        _tmpNeedUninstall = _tmp_4 != 0;
        _item.setNeedUninstall(_tmpNeedUninstall);
        final boolean _tmpIsFile;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsFile);
        _tmpIsFile = _tmp_5 != 0;
        _item.setFile(_tmpIsFile);
        final boolean _tmpWillClean;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfWillClean);
        _tmpWillClean = _tmp_6 != 0;
        _item.setWillClean(_tmpWillClean);
        final boolean _tmpNotReplace;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfNotReplace);
        _tmpNotReplace = _tmp_7 != 0;
        _item.setNotReplace(_tmpNotReplace);
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfReplacedPaths);
        final List<PersistentLocalFile> _tmpReplacedPaths;
        _tmpReplacedPaths = pathsConverter.fromJson(_tmp_8);
        _item.setFiles(_tmpReplacedPaths);
        final boolean _tmpIgnore;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIgnore);
        _tmpIgnore = _tmp_9 != 0;
        _item.setIgnore(_tmpIgnore);
        final int _tmpMode;
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        _item.setMode(_tmpMode);
        final String _tmp_10;
        _tmp_10 = _cursor.getString(_cursorIndexOfAuthors);
        final List<String> _tmpAuthors;
        _tmpAuthors = setConverter.parseStringList(_tmp_10);
        _item.setAuthors(_tmpAuthors);
        final boolean _tmpCarefullyClean;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfCarefullyClean);
        _tmpCarefullyClean = _tmp_11 != 0;
        _item.setCarefullyClean(_tmpCarefullyClean);
        final boolean _tmpCarefullyReplace;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfCarefullyReplace);
        _tmpCarefullyReplace = _tmp_12 != 0;
        _item.setCarefullyReplace(_tmpCarefullyReplace);
        final long _tmpSourceId;
        _tmpSourceId = _cursor.getLong(_cursorIndexOfSourceId);
        _item.setSourceId(_tmpSourceId);
        final int _tmpEnableStatus;
        _tmpEnableStatus = _cursor.getInt(_cursorIndexOfEnableStatus);
        _item.setEnableStatus(_tmpEnableStatus);
        _result.add(_item);
      }
      // Rows appear in whatever order SQLite returned them; the query has no ORDER BY.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matching is by exact dir; the same enabled, not-ignored, not-mode-7 filter
   * as getRulesByPackagePattern applies.
   */
  @Override
  public LiveData<Rule> observeRuleByDir(String dir) {
    // dir=? is exact equality, which is case-sensitive under the default collation, unlike the
    // LIKE in getRulesByPackagePattern.
    final String _sql = "SELECT * FROM rule WHERE dir=? AND enableStatus=0 AND `ignore`=0 AND mode != 7";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null dir is bound as NULL, and dir=NULL matches nothing, so every value this LiveData
    // computes is then null.
    if (dir == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, dir);
    }
    // The statement is bound once here and captured by the callable. Room runs the callable on its
    // background executor while the LiveData is active, and again whenever a write invalidates the
    // rule table. The false argument means no computation is wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[] {"rule"}, false, new Callable<Rule>() {
      @Override
      public Rule call() throws Exception {
        // Each computation opens a new cursor and closes it in the finally block below; the
        // captured statement stays bound between computations.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg");
          final int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "dir");
          final int _cursorIndexOfNeedUninstall = CursorUtil.getColumnIndexOrThrow(_cursor, "needUninstall");
          final int _cursorIndexOfIsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isFile");
          final int _cursorIndexOfWillClean = CursorUtil.getColumnIndexOrThrow(_cursor, "willClean");
          final int _cursorIndexOfNotReplace = CursorUtil.getColumnIndexOrThrow(_cursor, "notReplace");
          final int _cursorIndexOfReplacedPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "replacedPaths");
          final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfAuthors = CursorUtil.getColumnIndexOrThrow(_cursor, "authors");
          final int _cursorIndexOfCarefullyClean = CursorUtil.getColumnIndexOrThrow(_cursor, "carefullyClean");
          final int _cursorIndexOfCarefullyReplace = CursorUtil.getColumnIndexOrThrow(_cursor, "carefullyReplace");
          final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
          final int _cursorIndexOfEnableStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "enableStatus");
          final Rule _result;
          // Only the first returned row is used, and further rows with the same dir are ignored.
          // Without ORDER BY, SQLite decides which row comes first. With no row, the LiveData
          // value becomes null.
          if(_cursor.moveToFirst()) {
            _result = new Rule();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfTitle);
            _result.setTitle(titleConverter.parseRichText(_tmp));
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPkg);
            final List<String> _tmp_3;
            _tmp_3 = setConverter.parseStringList(_tmp_2);
            _result.setPackages(_tmp_3);
            final String _tmpDir;
            _tmpDir = _cursor.getString(_cursorIndexOfDir);
            _result.setDir(_tmpDir);
            final boolean _tmpNeedUninstall;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfNeedUninstall);
            _tmpNeedUninstall = _tmp_4 != 0;
            _result.setNeedUninstall(_tmpNeedUninstall);
            final boolean _tmpIsFile;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsFile);
            _tmpIsFile = _tmp_5 != 0;
            _result.setFile(_tmpIsFile);
            final boolean _tmpWillClean;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfWillClean);
            _tmpWillClean = _tmp_6 != 0;
            _result.setWillClean(_tmpWillClean);
            final boolean _tmpNotReplace;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfNotReplace);
            _tmpNotReplace = _tmp_7 != 0;
            _result.setNotReplace(_tmpNotReplace);
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfReplacedPaths);
            final List<PersistentLocalFile> _tmpReplacedPaths;
            _tmpReplacedPaths = pathsConverter.fromJson(_tmp_8);
            _result.setFiles(_tmpReplacedPaths);
            final boolean _tmpIgnore;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIgnore);
            _tmpIgnore = _tmp_9 != 0;
            _result.setIgnore(_tmpIgnore);
            final int _tmpMode;
            _tmpMode = _cursor.getInt(_cursorIndexOfMode);
            _result.setMode(_tmpMode);
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfAuthors);
            final List<String> _tmpAuthors;
            _tmpAuthors = setConverter.parseStringList(_tmp_10);
            _result.setAuthors(_tmpAuthors);
            final boolean _tmpCarefullyClean;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfCarefullyClean);
            _tmpCarefullyClean = _tmp_11 != 0;
            _result.setCarefullyClean(_tmpCarefullyClean);
            final boolean _tmpCarefullyReplace;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfCarefullyReplace);
            _tmpCarefullyReplace = _tmp_12 != 0;
            _result.setCarefullyReplace(_tmpCarefullyReplace);
            final long _tmpSourceId;
            _tmpSourceId = _cursor.getLong(_cursorIndexOfSourceId);
            _result.setSourceId(_tmpSourceId);
            final int _tmpEnableStatus;
            _tmpEnableStatus = _cursor.getInt(_cursorIndexOfEnableStatus);
            _result.setEnableStatus(_tmpEnableStatus);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is reused on every refresh, so it is released only when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns enabled rules outside mode 7 that have the ignore flag set. getRulesSnapshot keeps the
   * same kind of rows with ignore 0.
   */
  @Override
  public List<Rule> getIgnoredRules() {
    // A disabled rule or a mode-7 rule is left out even when its ignore flag is set.
    final String _sql = "SELECT * FROM rule WHERE `ignore` = 1 AND enableStatus=0 AND mode != 7";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg");
      final int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "dir");
      final int _cursorIndexOfNeedUninstall = CursorUtil.getColumnIndexOrThrow(_cursor, "needUninstall");
      final int _cursorIndexOfIsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isFile");
      final int _cursorIndexOfWillClean = CursorUtil.getColumnIndexOrThrow(_cursor, "willClean");
      final int _cursorIndexOfNotReplace = CursorUtil.getColumnIndexOrThrow(_cursor, "notReplace");
      final int _cursorIndexOfReplacedPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "replacedPaths");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfAuthors = CursorUtil.getColumnIndexOrThrow(_cursor, "authors");
      final int _cursorIndexOfCarefullyClean = CursorUtil.getColumnIndexOrThrow(_cursor, "carefullyClean");
      final int _cursorIndexOfCarefullyReplace = CursorUtil.getColumnIndexOrThrow(_cursor, "carefullyReplace");
      final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
      final int _cursorIndexOfEnableStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "enableStatus");
      final List<Rule> _result = new ArrayList<Rule>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Rule _item;
        _item = new Rule();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(titleConverter.parseRichText(_tmp));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfPkg);
        final List<String> _tmp_3;
        _tmp_3 = setConverter.parseStringList(_tmp_2);
        _item.setPackages(_tmp_3);
        final String _tmpDir;
        _tmpDir = _cursor.getString(_cursorIndexOfDir);
        _item.setDir(_tmpDir);
        final boolean _tmpNeedUninstall;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfNeedUninstall);
        _tmpNeedUninstall = _tmp_4 != 0;
        _item.setNeedUninstall(_tmpNeedUninstall);
        final boolean _tmpIsFile;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsFile);
        _tmpIsFile = _tmp_5 != 0;
        _item.setFile(_tmpIsFile);
        final boolean _tmpWillClean;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfWillClean);
        _tmpWillClean = _tmp_6 != 0;
        _item.setWillClean(_tmpWillClean);
        final boolean _tmpNotReplace;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfNotReplace);
        _tmpNotReplace = _tmp_7 != 0;
        _item.setNotReplace(_tmpNotReplace);
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfReplacedPaths);
        final List<PersistentLocalFile> _tmpReplacedPaths;
        _tmpReplacedPaths = pathsConverter.fromJson(_tmp_8);
        _item.setFiles(_tmpReplacedPaths);
        final boolean _tmpIgnore;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIgnore);
        _tmpIgnore = _tmp_9 != 0;
        _item.setIgnore(_tmpIgnore);
        final int _tmpMode;
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        _item.setMode(_tmpMode);
        final String _tmp_10;
        _tmp_10 = _cursor.getString(_cursorIndexOfAuthors);
        final List<String> _tmpAuthors;
        _tmpAuthors = setConverter.parseStringList(_tmp_10);
        _item.setAuthors(_tmpAuthors);
        final boolean _tmpCarefullyClean;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfCarefullyClean);
        _tmpCarefullyClean = _tmp_11 != 0;
        _item.setCarefullyClean(_tmpCarefullyClean);
        final boolean _tmpCarefullyReplace;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfCarefullyReplace);
        _tmpCarefullyReplace = _tmp_12 != 0;
        _item.setCarefullyReplace(_tmpCarefullyReplace);
        final long _tmpSourceId;
        _tmpSourceId = _cursor.getLong(_cursorIndexOfSourceId);
        _item.setSourceId(_tmpSourceId);
        final int _tmpEnableStatus;
        _tmpEnableStatus = _cursor.getInt(_cursorIndexOfEnableStatus);
        _item.setEnableStatus(_tmpEnableStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Unlike observeRuleByDir, this reader applies no enableStatus, ignore or mode filter. It
   * returns every row whose dir equals the argument, including disabled and ignored rules.
   */
  @Override
  public List<Rule> getRulesByDir(String dir) {
    final String _sql = "SELECT * FROM rule WHERE dir=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // With a null dir the comparison dir=NULL is never true, so an empty list is returned, even
    // when rows have a NULL dir.
    if (dir == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, dir);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg");
      final int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "dir");
      final int _cursorIndexOfNeedUninstall = CursorUtil.getColumnIndexOrThrow(_cursor, "needUninstall");
      final int _cursorIndexOfIsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isFile");
      final int _cursorIndexOfWillClean = CursorUtil.getColumnIndexOrThrow(_cursor, "willClean");
      final int _cursorIndexOfNotReplace = CursorUtil.getColumnIndexOrThrow(_cursor, "notReplace");
      final int _cursorIndexOfReplacedPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "replacedPaths");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfAuthors = CursorUtil.getColumnIndexOrThrow(_cursor, "authors");
      final int _cursorIndexOfCarefullyClean = CursorUtil.getColumnIndexOrThrow(_cursor, "carefullyClean");
      final int _cursorIndexOfCarefullyReplace = CursorUtil.getColumnIndexOrThrow(_cursor, "carefullyReplace");
      final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
      final int _cursorIndexOfEnableStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "enableStatus");
      final List<Rule> _result = new ArrayList<Rule>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Rule _item;
        _item = new Rule();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(titleConverter.parseRichText(_tmp));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfPkg);
        final List<String> _tmp_3;
        _tmp_3 = setConverter.parseStringList(_tmp_2);
        _item.setPackages(_tmp_3);
        final String _tmpDir;
        _tmpDir = _cursor.getString(_cursorIndexOfDir);
        _item.setDir(_tmpDir);
        final boolean _tmpNeedUninstall;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfNeedUninstall);
        _tmpNeedUninstall = _tmp_4 != 0;
        _item.setNeedUninstall(_tmpNeedUninstall);
        final boolean _tmpIsFile;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsFile);
        _tmpIsFile = _tmp_5 != 0;
        _item.setFile(_tmpIsFile);
        final boolean _tmpWillClean;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfWillClean);
        _tmpWillClean = _tmp_6 != 0;
        _item.setWillClean(_tmpWillClean);
        final boolean _tmpNotReplace;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfNotReplace);
        _tmpNotReplace = _tmp_7 != 0;
        _item.setNotReplace(_tmpNotReplace);
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfReplacedPaths);
        final List<PersistentLocalFile> _tmpReplacedPaths;
        _tmpReplacedPaths = pathsConverter.fromJson(_tmp_8);
        _item.setFiles(_tmpReplacedPaths);
        final boolean _tmpIgnore;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIgnore);
        _tmpIgnore = _tmp_9 != 0;
        _item.setIgnore(_tmpIgnore);
        final int _tmpMode;
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        _item.setMode(_tmpMode);
        final String _tmp_10;
        _tmp_10 = _cursor.getString(_cursorIndexOfAuthors);
        final List<String> _tmpAuthors;
        _tmpAuthors = setConverter.parseStringList(_tmp_10);
        _item.setAuthors(_tmpAuthors);
        final boolean _tmpCarefullyClean;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfCarefullyClean);
        _tmpCarefullyClean = _tmp_11 != 0;
        _item.setCarefullyClean(_tmpCarefullyClean);
        final boolean _tmpCarefullyReplace;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfCarefullyReplace);
        _tmpCarefullyReplace = _tmp_12 != 0;
        _item.setCarefullyReplace(_tmpCarefullyReplace);
        final long _tmpSourceId;
        _tmpSourceId = _cursor.getLong(_cursorIndexOfSourceId);
        _item.setSourceId(_tmpSourceId);
        final int _tmpEnableStatus;
        _tmpEnableStatus = _cursor.getInt(_cursorIndexOfEnableStatus);
        _item.setEnableStatus(_tmpEnableStatus);
        _result.add(_item);
      }
      // Several rules may share a dir, so the list can hold more than one entry. It is empty, not
      // null, when none match.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Enabled, not ignored and not in mode 7; the same filter as getRulesByPackagePattern without the pkg
   * pattern.
   */
  @Override
  public List<Rule> getRulesSnapshot() {
    // Among enabled, non-ignored rows, this reader and getActiveRules split on mode: this one
    // takes every mode other than 7, and getActiveRules takes mode 7 only. A row with a NULL mode
    // would fall in neither; both write adapters bind mode as a number.
    final String _sql = "SELECT * FROM rule WHERE enableStatus=0 AND mode != 7 AND `ignore`=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg");
      final int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "dir");
      final int _cursorIndexOfNeedUninstall = CursorUtil.getColumnIndexOrThrow(_cursor, "needUninstall");
      final int _cursorIndexOfIsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isFile");
      final int _cursorIndexOfWillClean = CursorUtil.getColumnIndexOrThrow(_cursor, "willClean");
      final int _cursorIndexOfNotReplace = CursorUtil.getColumnIndexOrThrow(_cursor, "notReplace");
      final int _cursorIndexOfReplacedPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "replacedPaths");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfAuthors = CursorUtil.getColumnIndexOrThrow(_cursor, "authors");
      final int _cursorIndexOfCarefullyClean = CursorUtil.getColumnIndexOrThrow(_cursor, "carefullyClean");
      final int _cursorIndexOfCarefullyReplace = CursorUtil.getColumnIndexOrThrow(_cursor, "carefullyReplace");
      final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
      final int _cursorIndexOfEnableStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "enableStatus");
      final List<Rule> _result = new ArrayList<Rule>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Rule _item;
        _item = new Rule();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(titleConverter.parseRichText(_tmp));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfPkg);
        final List<String> _tmp_3;
        _tmp_3 = setConverter.parseStringList(_tmp_2);
        _item.setPackages(_tmp_3);
        final String _tmpDir;
        _tmpDir = _cursor.getString(_cursorIndexOfDir);
        _item.setDir(_tmpDir);
        final boolean _tmpNeedUninstall;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfNeedUninstall);
        _tmpNeedUninstall = _tmp_4 != 0;
        _item.setNeedUninstall(_tmpNeedUninstall);
        final boolean _tmpIsFile;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsFile);
        _tmpIsFile = _tmp_5 != 0;
        _item.setFile(_tmpIsFile);
        final boolean _tmpWillClean;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfWillClean);
        _tmpWillClean = _tmp_6 != 0;
        _item.setWillClean(_tmpWillClean);
        final boolean _tmpNotReplace;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfNotReplace);
        _tmpNotReplace = _tmp_7 != 0;
        _item.setNotReplace(_tmpNotReplace);
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfReplacedPaths);
        final List<PersistentLocalFile> _tmpReplacedPaths;
        _tmpReplacedPaths = pathsConverter.fromJson(_tmp_8);
        _item.setFiles(_tmpReplacedPaths);
        final boolean _tmpIgnore;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIgnore);
        _tmpIgnore = _tmp_9 != 0;
        _item.setIgnore(_tmpIgnore);
        final int _tmpMode;
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        _item.setMode(_tmpMode);
        final String _tmp_10;
        _tmp_10 = _cursor.getString(_cursorIndexOfAuthors);
        final List<String> _tmpAuthors;
        _tmpAuthors = setConverter.parseStringList(_tmp_10);
        _item.setAuthors(_tmpAuthors);
        final boolean _tmpCarefullyClean;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfCarefullyClean);
        _tmpCarefullyClean = _tmp_11 != 0;
        _item.setCarefullyClean(_tmpCarefullyClean);
        final boolean _tmpCarefullyReplace;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfCarefullyReplace);
        _tmpCarefullyReplace = _tmp_12 != 0;
        _item.setCarefullyReplace(_tmpCarefullyReplace);
        final long _tmpSourceId;
        _tmpSourceId = _cursor.getLong(_cursorIndexOfSourceId);
        _item.setSourceId(_tmpSourceId);
        final int _tmpEnableStatus;
        _tmpEnableStatus = _cursor.getInt(_cursorIndexOfEnableStatus);
        _item.setEnableStatus(_tmpEnableStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Keeps enabled, non-ignored rows whose mode is exactly 7. These are precisely the rows that the
   * mode != 7 filter in the other readers excludes.
   */
  @Override
  public List<Rule> getActiveRules() {
    // Example: an enabled rule with ignore 0 and mode 7 is returned here. The same rule with mode
    // 6 is returned by getRulesSnapshot instead. With ignore 1 and mode 7 it is returned by none
    // of getActiveRules, getRulesSnapshot or getIgnoredRules.
    final String _sql = "SELECT * FROM rule WHERE `ignore` = 0 AND enableStatus=0 AND mode = 7";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg");
      final int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "dir");
      final int _cursorIndexOfNeedUninstall = CursorUtil.getColumnIndexOrThrow(_cursor, "needUninstall");
      final int _cursorIndexOfIsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isFile");
      final int _cursorIndexOfWillClean = CursorUtil.getColumnIndexOrThrow(_cursor, "willClean");
      final int _cursorIndexOfNotReplace = CursorUtil.getColumnIndexOrThrow(_cursor, "notReplace");
      final int _cursorIndexOfReplacedPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "replacedPaths");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfAuthors = CursorUtil.getColumnIndexOrThrow(_cursor, "authors");
      final int _cursorIndexOfCarefullyClean = CursorUtil.getColumnIndexOrThrow(_cursor, "carefullyClean");
      final int _cursorIndexOfCarefullyReplace = CursorUtil.getColumnIndexOrThrow(_cursor, "carefullyReplace");
      final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
      final int _cursorIndexOfEnableStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "enableStatus");
      final List<Rule> _result = new ArrayList<Rule>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Rule _item;
        _item = new Rule();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(titleConverter.parseRichText(_tmp));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfPkg);
        final List<String> _tmp_3;
        _tmp_3 = setConverter.parseStringList(_tmp_2);
        _item.setPackages(_tmp_3);
        final String _tmpDir;
        _tmpDir = _cursor.getString(_cursorIndexOfDir);
        _item.setDir(_tmpDir);
        final boolean _tmpNeedUninstall;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfNeedUninstall);
        _tmpNeedUninstall = _tmp_4 != 0;
        _item.setNeedUninstall(_tmpNeedUninstall);
        final boolean _tmpIsFile;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsFile);
        _tmpIsFile = _tmp_5 != 0;
        _item.setFile(_tmpIsFile);
        final boolean _tmpWillClean;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfWillClean);
        _tmpWillClean = _tmp_6 != 0;
        _item.setWillClean(_tmpWillClean);
        final boolean _tmpNotReplace;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfNotReplace);
        _tmpNotReplace = _tmp_7 != 0;
        _item.setNotReplace(_tmpNotReplace);
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfReplacedPaths);
        final List<PersistentLocalFile> _tmpReplacedPaths;
        _tmpReplacedPaths = pathsConverter.fromJson(_tmp_8);
        _item.setFiles(_tmpReplacedPaths);
        final boolean _tmpIgnore;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIgnore);
        _tmpIgnore = _tmp_9 != 0;
        _item.setIgnore(_tmpIgnore);
        final int _tmpMode;
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        _item.setMode(_tmpMode);
        final String _tmp_10;
        _tmp_10 = _cursor.getString(_cursorIndexOfAuthors);
        final List<String> _tmpAuthors;
        _tmpAuthors = setConverter.parseStringList(_tmp_10);
        _item.setAuthors(_tmpAuthors);
        final boolean _tmpCarefullyClean;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfCarefullyClean);
        _tmpCarefullyClean = _tmp_11 != 0;
        _item.setCarefullyClean(_tmpCarefullyClean);
        final boolean _tmpCarefullyReplace;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfCarefullyReplace);
        _tmpCarefullyReplace = _tmp_12 != 0;
        _item.setCarefullyReplace(_tmpCarefullyReplace);
        final long _tmpSourceId;
        _tmpSourceId = _cursor.getLong(_cursorIndexOfSourceId);
        _item.setSourceId(_tmpSourceId);
        final int _tmpEnableStatus;
        _tmpEnableStatus = _cursor.getInt(_cursorIndexOfEnableStatus);
        _item.setEnableStatus(_tmpEnableStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns only rows with enableStatus 0. ignore and mode are not checked, so ignored rules and
   * mode-7 rules are included. getRulesForSources is the reader that returns every row.
   */
  @Override
  public List<Rule> getAllRules() {
    // A rule saved with enableStatus 1 is absent here but is still found by getRuleById and
    // getRulesByDir.
    final String _sql = "SELECT * FROM rule WHERE enableStatus=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg");
      final int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "dir");
      final int _cursorIndexOfNeedUninstall = CursorUtil.getColumnIndexOrThrow(_cursor, "needUninstall");
      final int _cursorIndexOfIsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isFile");
      final int _cursorIndexOfWillClean = CursorUtil.getColumnIndexOrThrow(_cursor, "willClean");
      final int _cursorIndexOfNotReplace = CursorUtil.getColumnIndexOrThrow(_cursor, "notReplace");
      final int _cursorIndexOfReplacedPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "replacedPaths");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfAuthors = CursorUtil.getColumnIndexOrThrow(_cursor, "authors");
      final int _cursorIndexOfCarefullyClean = CursorUtil.getColumnIndexOrThrow(_cursor, "carefullyClean");
      final int _cursorIndexOfCarefullyReplace = CursorUtil.getColumnIndexOrThrow(_cursor, "carefullyReplace");
      final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
      final int _cursorIndexOfEnableStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "enableStatus");
      final List<Rule> _result = new ArrayList<Rule>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Rule _item;
        _item = new Rule();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(titleConverter.parseRichText(_tmp));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfPkg);
        final List<String> _tmp_3;
        _tmp_3 = setConverter.parseStringList(_tmp_2);
        _item.setPackages(_tmp_3);
        final String _tmpDir;
        _tmpDir = _cursor.getString(_cursorIndexOfDir);
        _item.setDir(_tmpDir);
        final boolean _tmpNeedUninstall;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfNeedUninstall);
        _tmpNeedUninstall = _tmp_4 != 0;
        _item.setNeedUninstall(_tmpNeedUninstall);
        final boolean _tmpIsFile;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsFile);
        _tmpIsFile = _tmp_5 != 0;
        _item.setFile(_tmpIsFile);
        final boolean _tmpWillClean;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfWillClean);
        _tmpWillClean = _tmp_6 != 0;
        _item.setWillClean(_tmpWillClean);
        final boolean _tmpNotReplace;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfNotReplace);
        _tmpNotReplace = _tmp_7 != 0;
        _item.setNotReplace(_tmpNotReplace);
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfReplacedPaths);
        final List<PersistentLocalFile> _tmpReplacedPaths;
        _tmpReplacedPaths = pathsConverter.fromJson(_tmp_8);
        _item.setFiles(_tmpReplacedPaths);
        final boolean _tmpIgnore;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIgnore);
        _tmpIgnore = _tmp_9 != 0;
        _item.setIgnore(_tmpIgnore);
        final int _tmpMode;
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        _item.setMode(_tmpMode);
        final String _tmp_10;
        _tmp_10 = _cursor.getString(_cursorIndexOfAuthors);
        final List<String> _tmpAuthors;
        _tmpAuthors = setConverter.parseStringList(_tmp_10);
        _item.setAuthors(_tmpAuthors);
        final boolean _tmpCarefullyClean;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfCarefullyClean);
        _tmpCarefullyClean = _tmp_11 != 0;
        _item.setCarefullyClean(_tmpCarefullyClean);
        final boolean _tmpCarefullyReplace;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfCarefullyReplace);
        _tmpCarefullyReplace = _tmp_12 != 0;
        _item.setCarefullyReplace(_tmpCarefullyReplace);
        final long _tmpSourceId;
        _tmpSourceId = _cursor.getLong(_cursorIndexOfSourceId);
        _item.setSourceId(_tmpSourceId);
        final int _tmpEnableStatus;
        _tmpEnableStatus = _cursor.getInt(_cursorIndexOfEnableStatus);
        _item.setEnableStatus(_tmpEnableStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one rule by its `_id` value, with no enableStatus, ignore or mode filter.
   */
  @Override
  public Rule getRuleById(long ruleId) {
    final String _sql = "SELECT * FROM rule WHERE _id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The id is a primitive long, so no null branch is needed. An id of 0 matches only a stored
    // `_id` of 0.
    _statement.bindLong(1, ruleId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg");
      final int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "dir");
      final int _cursorIndexOfNeedUninstall = CursorUtil.getColumnIndexOrThrow(_cursor, "needUninstall");
      final int _cursorIndexOfIsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isFile");
      final int _cursorIndexOfWillClean = CursorUtil.getColumnIndexOrThrow(_cursor, "willClean");
      final int _cursorIndexOfNotReplace = CursorUtil.getColumnIndexOrThrow(_cursor, "notReplace");
      final int _cursorIndexOfReplacedPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "replacedPaths");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfAuthors = CursorUtil.getColumnIndexOrThrow(_cursor, "authors");
      final int _cursorIndexOfCarefullyClean = CursorUtil.getColumnIndexOrThrow(_cursor, "carefullyClean");
      final int _cursorIndexOfCarefullyReplace = CursorUtil.getColumnIndexOrThrow(_cursor, "carefullyReplace");
      final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
      final int _cursorIndexOfEnableStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "enableStatus");
      final Rule _result;
      // moveToFirst fails when no row has this id. The method then returns null rather than
      // throwing, so callers must check for null.
      if(_cursor.moveToFirst()) {
        _result = new Rule();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(titleConverter.parseRichText(_tmp));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfPkg);
        final List<String> _tmp_3;
        _tmp_3 = setConverter.parseStringList(_tmp_2);
        _result.setPackages(_tmp_3);
        final String _tmpDir;
        _tmpDir = _cursor.getString(_cursorIndexOfDir);
        _result.setDir(_tmpDir);
        final boolean _tmpNeedUninstall;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfNeedUninstall);
        _tmpNeedUninstall = _tmp_4 != 0;
        _result.setNeedUninstall(_tmpNeedUninstall);
        final boolean _tmpIsFile;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsFile);
        _tmpIsFile = _tmp_5 != 0;
        _result.setFile(_tmpIsFile);
        final boolean _tmpWillClean;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfWillClean);
        _tmpWillClean = _tmp_6 != 0;
        _result.setWillClean(_tmpWillClean);
        final boolean _tmpNotReplace;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfNotReplace);
        _tmpNotReplace = _tmp_7 != 0;
        _result.setNotReplace(_tmpNotReplace);
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfReplacedPaths);
        final List<PersistentLocalFile> _tmpReplacedPaths;
        _tmpReplacedPaths = pathsConverter.fromJson(_tmp_8);
        _result.setFiles(_tmpReplacedPaths);
        final boolean _tmpIgnore;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIgnore);
        _tmpIgnore = _tmp_9 != 0;
        _result.setIgnore(_tmpIgnore);
        final int _tmpMode;
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        _result.setMode(_tmpMode);
        final String _tmp_10;
        _tmp_10 = _cursor.getString(_cursorIndexOfAuthors);
        final List<String> _tmpAuthors;
        _tmpAuthors = setConverter.parseStringList(_tmp_10);
        _result.setAuthors(_tmpAuthors);
        final boolean _tmpCarefullyClean;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfCarefullyClean);
        _tmpCarefullyClean = _tmp_11 != 0;
        _result.setCarefullyClean(_tmpCarefullyClean);
        final boolean _tmpCarefullyReplace;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfCarefullyReplace);
        _tmpCarefullyReplace = _tmp_12 != 0;
        _result.setCarefullyReplace(_tmpCarefullyReplace);
        final long _tmpSourceId;
        _tmpSourceId = _cursor.getLong(_cursorIndexOfSourceId);
        _result.setSourceId(_tmpSourceId);
        final int _tmpEnableStatus;
        _tmpEnableStatus = _cursor.getInt(_cursorIndexOfEnableStatus);
        _result.setEnableStatus(_tmpEnableStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

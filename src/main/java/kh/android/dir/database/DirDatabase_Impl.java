/*
 * Concrete Room database behind DirDatabase: it creates the version 15 schema for a new file,
 * checks an existing file against that schema on open, and hands out the two DAOs.
 * createOpenHelper wraps a RoomOpenHelper delegate in the SQLite open helper that Room uses. Room
 * calls createAllTables for a new file, runs the migrations and then onValidateSchema for an older
 * one, and calls onOpen each time the file is opened. The DAO getters build each DAO once and
 * share it, and clearAllTables empties both tables in one transaction.
 */
package kh.android.dir.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DirDatabase_Impl extends DirDatabase {
  /**
   * volatile, so a DAO built under the lock in getRuleDao is seen fully built by threads that read
   * it without the lock.
   */
  private volatile RuleDao ruleDao;

  private volatile SourceDao sourceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 15 is the schema version; a file at a lower version goes through the registered migrations
    // before validation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(15) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Matches the Rule table that MIGRATION_13_15 builds, so new and migrated files pass the
        // same check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Rule` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `pkg` TEXT, `dir` TEXT, `needUninstall` INTEGER NOT NULL, `isFile` INTEGER NOT NULL, `willClean` INTEGER NOT NULL, `notReplace` INTEGER NOT NULL, `replacedPaths` TEXT, `ignore` INTEGER NOT NULL, `mode` INTEGER NOT NULL, `authors` TEXT, `carefullyClean` INTEGER NOT NULL, `carefullyReplace` INTEGER NOT NULL, `sourceId` INTEGER NOT NULL, `enableStatus` INTEGER NOT NULL, FOREIGN KEY(`sourceId`) REFERENCES `source`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Rule_sourceId` ON `Rule` (`sourceId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `source` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `summary` TEXT, `author` TEXT, `stableCommit` TEXT, `stablePath` TEXT, `userName` TEXT, `repo` TEXT, `tree` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_source_userName_repo_tree` ON `source` (`userName`, `repo`, `tree`)");
        // Records the schema's identity hash, which Room compares with the hash passed to
        // RoomOpenHelper when the file is next opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1f106bc92d3c9616fc6b5fd3f8122c79')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when Room rebuilds the file instead of migrating it; both tables lose all their
        // rows and each registered callback is told.
        _db.execSQL("DROP TABLE IF EXISTS `Rule`");
        _db.execSQL("DROP TABLE IF EXISTS `source`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open handle in the base class before anything else uses it.
        mDatabase = _db;
        // SQLite leaves foreign keys off for each new connection, so without this the ON DELETE
        // CASCADE from source to Rule would not remove a deleted source's rules.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this handle so that observers of Rule and source queries are
        // notified of writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, the declared type, whether it is NOT NULL, and its position
        // in the primary key (0 when not part of it); only _id has 1.
        final HashMap<String, TableInfo.Column> _columnsRule = new HashMap<String, TableInfo.Column>(16);
        _columnsRule.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRule.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRule.put("pkg", new TableInfo.Column("pkg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRule.put("dir", new TableInfo.Column("dir", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRule.put("needUninstall", new TableInfo.Column("needUninstall", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRule.put("isFile", new TableInfo.Column("isFile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRule.put("willClean", new TableInfo.Column("willClean", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRule.put("notReplace", new TableInfo.Column("notReplace", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRule.put("replacedPaths", new TableInfo.Column("replacedPaths", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRule.put("ignore", new TableInfo.Column("ignore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRule.put("mode", new TableInfo.Column("mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRule.put("authors", new TableInfo.Column("authors", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRule.put("carefullyClean", new TableInfo.Column("carefullyClean", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRule.put("carefullyReplace", new TableInfo.Column("carefullyReplace", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRule.put("sourceId", new TableInfo.Column("sourceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRule.put("enableStatus", new TableInfo.Column("enableStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRule = new HashSet<TableInfo.ForeignKey>(1);
        // Rule.sourceId refers to source._id; deleting a source cascades, and updating one does
        // nothing.
        _foreignKeysRule.add(new TableInfo.ForeignKey("source", "CASCADE", "NO ACTION", Arrays.asList("sourceId"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _indicesRule = new HashSet<TableInfo.Index>(1);
        _indicesRule.add(new TableInfo.Index("index_Rule_sourceId", false, Arrays.asList("sourceId")));
        final TableInfo _infoRule = new TableInfo("Rule", _columnsRule, _foreignKeysRule, _indicesRule);
        // Reads the live table's columns, keys and indices from the file so they can be compared
        // with what is expected.
        final TableInfo _existingRule = TableInfo.read(_db, "Rule");
        // A missing or changed column, key or index fails the open, with both descriptions in the
        // message; for example, a file left with the old replaced column instead of replacedPaths
        // fails here.
        if (! _infoRule.equals(_existingRule)) {
          return new RoomOpenHelper.ValidationResult(false, "Rule(kh.android.dir.rules.Rule).\n"
                  + " Expected:\n" + _infoRule + "\n"
                  + " Found:\n" + _existingRule);
        }
        final HashMap<String, TableInfo.Column> _columnsSource = new HashMap<String, TableInfo.Column>(9);
        _columnsSource.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSource.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSource.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSource.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSource.put("stableCommit", new TableInfo.Column("stableCommit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSource.put("stablePath", new TableInfo.Column("stablePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSource.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSource.put("repo", new TableInfo.Column("repo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSource.put("tree", new TableInfo.Column("tree", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSource = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSource = new HashSet<TableInfo.Index>(1);
        // true makes the index unique, so two sources cannot share the same userName, repo and
        // tree. SQLite treats NULLs as distinct, so rows with a NULL in any of these columns do
        // not clash.
        _indicesSource.add(new TableInfo.Index("index_source_userName_repo_tree", true, Arrays.asList("userName", "repo", "tree")));
        final TableInfo _infoSource = new TableInfo("source", _columnsSource, _foreignKeysSource, _indicesSource);
        final TableInfo _existingSource = TableInfo.read(_db, "source");
        if (! _infoSource.equals(_existingSource)) {
          return new RoomOpenHelper.ValidationResult(false, "source(kh.android.dir.rules.source.Source).\n"
                  + " Expected:\n" + _infoSource + "\n"
                  + " Found:\n" + _existingSource);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1f106bc92d3c9616fc6b5fd3f8122c79", "b0073ec63da45445c1611bb021e94621");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the actual helper, opened under the configured
    // name, which is database_dir for the instance built by getInstance.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Postpones foreign key checks until commit, so the order of the two deletes cannot fail on
      // the key from Rule to source.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `Rule`");
      _db.execSQL("DELETE FROM `source`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction whether or not it succeeded; if a delete threw,
      // setTransactionSuccessful was skipped and both deletes roll back.
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Tracks writes to the two tables; there are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Rule","source");
  }

  @Override
  public RuleDao getRuleDao() {
    // Double-checked: the lock-free read serves most calls, and the second check under the lock
    // stops two threads from each building a DAO.
    if (ruleDao != null) {
      return ruleDao;
    } else {
      synchronized(this) {
        if(ruleDao == null) {
          ruleDao = new RuleDao_Impl(this);
        }
        return ruleDao;
      }
    }
  }

  @Override
  public SourceDao getSourceDao() {
    // Same double-checked pattern as getRuleDao.
    if (sourceDao != null) {
      return sourceDao;
    } else {
      synchronized(this) {
        if(sourceDao == null) {
          sourceDao = new SourceDaoImpl(this);
        }
        return sourceDao;
      }
    }
  }
}

/*
 * Provides one process-wide Room database named database_dir, holding rules and their sources,
 * together with the two schema migrations that bring older files up to version 15. getInstance
 * builds it on the first call with both migrations registered. Room chains them, so a file at
 * version 12 runs 12 to 13 and then 13 to 15. Both migrations rebuild the Rule table: they create
 * a copy, fill it from the old table, drop the old one and rename the copy. They then recreate the
 * sourceId index, which the drop removed.
 */
package kh.android.dir.database;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kh.android.dir.Dir;

public abstract class DirDatabase extends RoomDatabase {
  /**
   * Keeps the same sixteen columns, so the copy moves every row unchanged; the step also drops the
   * ConflictGroup table outright, along with its rows.
   */
  private static final Migration MIGRATION_12_13 = new Migration(12, 13) {
    @Override
    public void migrate(SupportSQLiteDatabase database) {
      String CREATE_TABLE = "CREATE TABLE `Rule_x`" +
          "(`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
          "`title` TEXT, " +
          "`pkg` TEXT, " +
          "`dir` TEXT, " +
          "`needUninstall` INTEGER NOT NULL, " +
          "`isFile` INTEGER NOT NULL," +
          "`willClean` INTEGER NOT NULL, " +
          "`notReplace` INTEGER NOT NULL, " +
          "`replaced` INTEGER NOT NULL, " +
          "`ignore` INTEGER NOT NULL, " +
          "`mode` INTEGER NOT NULL, " +
          "`authors` TEXT, " +
          "`carefullyClean` INTEGER NOT NULL," +
          "`carefullyReplace` INTEGER NOT NULL, " +
          "`sourceId` INTEGER NOT NULL, " +
          "`enableStatus` INTEGER NOT NULL, " +
          "FOREIGN KEY(`sourceId`) REFERENCES `source`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE);";
      database.execSQL(CREATE_TABLE);
      database.execSQL("INSERT INTO `Rule_x`" +
          "SELECT `_id`,       `title`,       `pkg`,       `dir`,       `needUninstall`, " +
          "      `isFile`,       `willClean`,       `notReplace`,       `replaced`, " +
          "      `ignore`,       `mode`,       `authors`,       `carefullyClean`, " +
          "      `carefullyReplace`,       `sourceId`,       `enableStatus`" +
          "FROM `Rule`;");
      database.execSQL("DROP TABLE `Rule`;");
      database.execSQL("ALTER TABLE `Rule_x` RENAME TO `Rule`;");
      database.execSQL("CREATE INDEX `index_Rule_sourceId` on `Rule` (`sourceId`)");
      database.execSQL("DROP TABLE ConflictGroup;");
    }
  };
  /**
   * Guarded by the class lock through getInstance.
   */
  private static DirDatabase instance;

  /**
   * Lazily built under the class lock, so two threads calling at once share one database.
   */
  public static synchronized DirDatabase getInstance() {
    if (instance == null) {
      RoomDatabase.Builder<DirDatabase> builder = Room.databaseBuilder(Dir.getContext(),
          DirDatabase.class, "database_dir");
      // MIGRATION_13_15 is declared below, but it is a static field set during class
      // initialization, which finishes before this method can run, so it is not null here.
      builder.addMigrations(MIGRATION_12_13, MIGRATION_13_15);
      instance = builder.build();
    }
    return instance;
  }

  /**
   * Replaces the integer column replaced with the text column replacedPaths; every other column is
   * copied as is.
   */
  private static final Migration MIGRATION_13_15 = new Migration(13, 15) {
    @Override
    public void migrate(SupportSQLiteDatabase database) {
      String CREATE_TABLE = "CREATE TABLE `Rule_x` " +
              " (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
              "   `title` TEXT, " +
              "`pkg` TEXT, " +
              "`dir` TEXT, " +
              "`needUninstall` INTEGER NOT NULL, " +
              "   `isFile` INTEGER NOT NULL, " +
              "   `willClean` INTEGER NOT NULL, " +
              "   `notReplace` INTEGER NOT NULL, " +
              "   `replacedPaths` TEXT, " +
              "   `ignore` INTEGER NOT NULL, " +
              "   `mode` INTEGER NOT NULL, " +
              "   `authors` TEXT, " +
              "`carefullyClean` INTEGER NOT NULL, " +
              "   `carefullyReplace` INTEGER NOT NULL, " +
              "   `sourceId` INTEGER NOT NULL, " +
              "   `enableStatus` INTEGER NOT NULL, " +
              "  FOREIGN KEY(`sourceId`) REFERENCES `source`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE);";
      database.execSQL(CREATE_TABLE);
      //noinspection SpellCheckingInspection
      database.execSQL("INSERT INTO `Rule_x`" +
          "SELECT `_id`,       `title`,       `pkg`,       `dir`,       `needUninstall`, " +
          "      `isFile`,       `willClean`,       `notReplace`,       " +
          "CASE WHEN replaced = 1 THEN \"[{'root': '/SD/', 'path': '_UPDATE'}]\" ELSE NULL END AS replacedPaths, " +
          "      `ignore`,       `mode`,       `authors`,       `carefullyClean`, " +
          "      `carefullyReplace`,       `sourceId`,       `enableStatus`" +
          "FROM `Rule`;");
      database.execSQL("DROP TABLE `Rule`;");
      database.execSQL("ALTER TABLE `Rule_x` RENAME TO `Rule`;");
      database.execSQL("CREATE INDEX `index_Rule_sourceId` on `Rule` (`sourceId`)");
    }
  };

  public abstract RuleDao getRuleDao();

  public abstract SourceDao getSourceDao();
}

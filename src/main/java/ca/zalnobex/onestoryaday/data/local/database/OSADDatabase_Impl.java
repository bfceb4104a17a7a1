/*
 * Builds and opens the app's Room-managed SQLite database and hands out its three data-access
 * objects. createOpenHelper wraps a schema delegate in a RoomOpenHelper. On first open the
 * delegate creates five data tables plus Room's bookkeeping table. On later opens it checks each
 * table's columns and indices against the expected shape, and on destructive migration it drops
 * the data tables and notifies registered callbacks. createInvalidationTracker names the same five
 * tables so observers learn when they change. clearAllTables empties them in one transaction, and
 * each DAO getter lazily builds one instance that is reused afterwards.
 */
package ca.zalnobex.onestoryaday.data.local.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import ca.zalnobex.onestoryaday.data.local.database.dao.MembershipDao;
import ca.zalnobex.onestoryaday.data.local.database.dao.MembershipDao_Impl;
import ca.zalnobex.onestoryaday.data.local.database.dao.ProgramDao;
import ca.zalnobex.onestoryaday.data.local.database.dao.ProgramDao_Impl;
import ca.zalnobex.onestoryaday.data.local.database.dao.StoryDao;
import ca.zalnobex.onestoryaday.data.local.database.dao.StoryDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room-generated implementation of {@link OSADDatabase}.
 */
public final class OSADDatabase_Impl extends OSADDatabase {
  /**
   * Built on the first call of membershipDao. It is volatile so that a thread reading it outside
   * the lock sees a fully constructed object.
   */
  private volatile MembershipDao _membershipDao;

  /**
   * Cached the same way as _membershipDao, by programDao.
   */
  private volatile ProgramDao _programDao;

  /**
   * Cached the same way as _membershipDao, by storyDao.
   */
  private volatile StoryDao _storyDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) fixes the schema version at 1. The first string after the delegate is the
    // identity hash that createAllTables also stores, so a later open can compare the stored hash
    // with this one.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only for a fresh database, and IF NOT EXISTS keeps it harmless if a table is
        // already there. Nullable columns here (ages, wordCount) must also be nullable in
        // onValidateSchema, or the check fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_programs` (`programId` INTEGER NOT NULL, `title` TEXT NOT NULL, `shortTitle` TEXT NOT NULL, `coverImageFilePath` TEXT NOT NULL, `programLanguage` INTEGER NOT NULL, `isAvailable` INTEGER NOT NULL, `ages` TEXT, `wordCount` TEXT, PRIMARY KEY(`programId`))");
        // onValidateSchema expects this unique index by this exact name, so renaming it here alone
        // would make the schema check fail.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_programs_programId` ON `table_programs` (`programId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_stories` (`storyId` INTEGER NOT NULL, `title` TEXT NOT NULL, `contentURL` TEXT, `parentProgramId` INTEGER, `coverImageFilePath` TEXT, `parentStoryId` INTEGER, `isStartSubStory` INTEGER, `isEndSubStory` INTEGER, PRIMARY KEY(`storyId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_activities` (`activityId` INTEGER NOT NULL, `parentStoryId` INTEGER NOT NULL, `title` TEXT NOT NULL, `contentUrl` TEXT NOT NULL, PRIMARY KEY(`activityId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_memberships` (`membershipId` INTEGER NOT NULL, PRIMARY KEY(`membershipId`))");
        // The composite key (membershipId, programId) lets a membership list a given program only
        // once; inserting the same pair again violates the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_membership_program_cross_refs` (`membershipId` INTEGER NOT NULL, `programId` INTEGER NOT NULL, PRIMARY KEY(`membershipId`, `programId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed row id 42 keeps a single identity row, whose hash matches
        // the one handed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '39b80eb7d9c2552e5874f8e7f99166b7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the five data tables. room_master_table survives, and its row is replaced
        // whenever createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `table_programs`");
        _db.execSQL("DROP TABLE IF EXISTS `table_stories`");
        _db.execSQL("DROP TABLE IF EXISTS `table_activities`");
        _db.execSQL("DROP TABLE IF EXISTS `table_memberships`");
        _db.execSQL("DROP TABLE IF EXISTS `table_membership_program_cross_refs`");
        // mCallbacks may be null, hence the check. Each registered callback is told that the data
        // was wiped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Called once the tables exist, so callbacks can work with the new schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and the callbacks run,
        // so both see the open database.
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
        // Removes full-text-search sync triggers before migration steps run, so those steps can
        // alter tables without stale triggers firing.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is rebuilt after migration; no FTS tables or views are declared here.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, SQL type, not-null flag, primary-key position (0 when not
        // part of the key) and default. For example, programId is INTEGER, not null, at key
        // position 1.
        final HashMap<String, TableInfo.Column> _columnsTableP = new HashMap<String, TableInfo.Column>(8);
        _columnsTableP.put("programId", new TableInfo.Column("programId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableP.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableP.put("shortTitle", new TableInfo.Column("shortTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableP.put("coverImageFilePath", new TableInfo.Column("coverImageFilePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableP.put("programLanguage", new TableInfo.Column("programLanguage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableP.put("isAvailable", new TableInfo.Column("isAvailable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableP.put("ages", new TableInfo.Column("ages", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableP.put("wordCount", new TableInfo.Column("wordCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableP = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableP = new HashSet<TableInfo.Index>(1);
        _indicesTableP.add(new TableInfo.Index("index_table_programs_programId", true, Arrays.asList("programId")));
        final TableInfo _infoTableP = new TableInfo("table_programs", _columnsTableP, _foreignKeysTableP, _indicesTableP);
        // TableInfo.read inspects the table as it exists on disk, and equals compares it with the
        // expected shape. The first table that differs ends validation with a message holding both
        // shapes.
        final TableInfo _existingTableP = TableInfo.read(_db, "table_programs");
        if (! _infoTableP.equals(_existingTableP)) {
          return new RoomOpenHelper.ValidationResult(false, "table_programs(ca.zalnobex.onestoryaday.data.local.database.entity.Program).\n"
                  + " Expected:\n" + _infoTableP + "\n"
                  + " Found:\n" + _existingTableP);
        }
        // Stories allow nulls in every column except storyId and title. The false flags below must
        // match the nullable columns created in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsTableS = new HashMap<String, TableInfo.Column>(8);
        _columnsTableS.put("storyId", new TableInfo.Column("storyId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableS.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableS.put("contentURL", new TableInfo.Column("contentURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableS.put("parentProgramId", new TableInfo.Column("parentProgramId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableS.put("coverImageFilePath", new TableInfo.Column("coverImageFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableS.put("parentStoryId", new TableInfo.Column("parentStoryId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableS.put("isStartSubStory", new TableInfo.Column("isStartSubStory", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableS.put("isEndSubStory", new TableInfo.Column("isEndSubStory", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys are declared, so the database does not tie parentProgramId or
        // parentStoryId to other rows.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableS = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableS = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableS = new TableInfo("table_stories", _columnsTableS, _foreignKeysTableS, _indicesTableS);
        final TableInfo _existingTableS = TableInfo.read(_db, "table_stories");
        if (! _infoTableS.equals(_existingTableS)) {
          return new RoomOpenHelper.ValidationResult(false, "table_stories(ca.zalnobex.onestoryaday.data.local.database.entity.Story).\n"
                  + " Expected:\n" + _infoTableS + "\n"
                  + " Found:\n" + _existingTableS);
        }
        final HashMap<String, TableInfo.Column> _columnsTableA = new HashMap<String, TableInfo.Column>(4);
        _columnsTableA.put("activityId", new TableInfo.Column("activityId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Unlike in stories, an activity's parentStoryId is NOT NULL.
        _columnsTableA.put("parentStoryId", new TableInfo.Column("parentStoryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableA.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableA.put("contentUrl", new TableInfo.Column("contentUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableA = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableA = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableA = new TableInfo("table_activities", _columnsTableA, _foreignKeysTableA, _indicesTableA);
        final TableInfo _existingTableA = TableInfo.read(_db, "table_activities");
        if (! _infoTableA.equals(_existingTableA)) {
          return new RoomOpenHelper.ValidationResult(false, "table_activities(ca.zalnobex.onestoryaday.data.local.database.entity.Activity).\n"
                  + " Expected:\n" + _infoTableA + "\n"
                  + " Found:\n" + _existingTableA);
        }
        // A membership row holds only its key column.
        final HashMap<String, TableInfo.Column> _columnsTableM = new HashMap<String, TableInfo.Column>(1);
        _columnsTableM.put("membershipId", new TableInfo.Column("membershipId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableM = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableM = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableM = new TableInfo("table_memberships", _columnsTableM, _foreignKeysTableM, _indicesTableM);
        final TableInfo _existingTableM = TableInfo.read(_db, "table_memberships");
        if (! _infoTableM.equals(_existingTableM)) {
          return new RoomOpenHelper.ValidationResult(false, "table_memberships(ca.zalnobex.onestoryaday.data.local.database.entity.Membership).\n"
                  + " Expected:\n" + _infoTableM + "\n"
                  + " Found:\n" + _existingTableM);
        }
        final HashMap<String, TableInfo.Column> _columnsTableM_program_cross_refs = new HashMap<String, TableInfo.Column>(2);
        _columnsTableM_program_cross_refs.put("membershipId", new TableInfo.Column("membershipId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Key positions 1 and 2 record the composite key order. Swapping them would no longer
        // match PRIMARY KEY(membershipId, programId).
        _columnsTableM_program_cross_refs.put("programId", new TableInfo.Column("programId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableM_program_cross_refs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableM_program_cross_refs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableM_program_cross_refs = new TableInfo("table_membership_program_cross_refs", _columnsTableM_program_cross_refs, _foreignKeysTableM_program_cross_refs, _indicesTableM_program_cross_refs);
        final TableInfo _existingTableM_program_cross_refs = TableInfo.read(_db, "table_membership_program_cross_refs");
        if (! _infoTableM_program_cross_refs.equals(_existingTableM_program_cross_refs)) {
          return new RoomOpenHelper.ValidationResult(false, "table_membership_program_cross_refs(ca.zalnobex.onestoryaday.data.local.database.entity.MembershipProgramCrossRef).\n"
                  + " Expected:\n" + _infoTableM_program_cross_refs + "\n"
                  + " Found:\n" + _existingTableM_program_cross_refs);
        }
        // Reached only when all five tables match, so the open goes ahead.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "39b80eb7d9c2552e5874f8e7f99166b7", "ac8a0d0bb2a85e966c659c2388a57700");
    // Builds the helper config from the app context, the database name and the callback above. The
    // factory held by the configuration picks the concrete SQLite helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no FTS shadow tables or views depend on these tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables in createAllTables; a table left out here would not notify
    // observers when it changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "table_programs","table_stories","table_activities","table_memberships","table_membership_program_cross_refs");
  }

  @Override
  public void clearAllTables() {
    // Guards against running this blocking disk work on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction. If any of them throws, setTransactionSuccessful is
      // skipped and endTransaction rolls all of them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `table_programs`");
      _db.execSQL("DELETE FROM `table_stories`");
      _db.execSQL("DELETE FROM `table_activities`");
      _db.execSQL("DELETE FROM `table_memberships`");
      _db.execSQL("DELETE FROM `table_membership_program_cross_refs`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even after a failed delete. A full WAL checkpoint moves pending pages into the main
      // file before VACUUM rebuilds it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller already holds
      // an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MembershipDao membershipDao() {
    // Double-checked locking: the unlocked read serves the common case, and the re-check under the
    // lock stops two racing threads from each building a DAO.
    if (_membershipDao != null) {
      return _membershipDao;
    } else {
      synchronized(this) {
        if(_membershipDao == null) {
          _membershipDao = new MembershipDao_Impl(this);
        }
        return _membershipDao;
      }
    }
  }

  @Override
  public ProgramDao programDao() {
    // Same double-checked lazy creation as membershipDao.
    if (_programDao != null) {
      return _programDao;
    } else {
      synchronized(this) {
        if(_programDao == null) {
          _programDao = new ProgramDao_Impl(this);
        }
        return _programDao;
      }
    }
  }

  @Override
  public StoryDao storyDao() {
    // Same double-checked lazy creation as membershipDao.
    if (_storyDao != null) {
      return _storyDao;
    } else {
      synchronized(this) {
        if(_storyDao == null) {
          _storyDao = new StoryDao_Impl(this);
        }
        return _storyDao;
      }
    }
  }
}

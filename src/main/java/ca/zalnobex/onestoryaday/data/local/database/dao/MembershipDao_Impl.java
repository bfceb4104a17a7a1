/*
 * Reads memberships from table_memberships and pairs each one with the programs linked to it
 * through table_membership_program_cross_refs. The result comes back as LiveData that re-runs
 * whenever any of those three tables changes. Both public queries take the same path inside a
 * transaction. A first pass over the membership cursor records each membershipId as a key with an
 * empty program list, and the cursor is rewound. The private fetch helper then fills those lists
 * with one join query, and a second pass builds one MembershipWithPrograms per row. The
 * RoomDatabase given to the constructor is the only state the methods share.
 */
package ca.zalnobex.onestoryaday.data.local.database.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import ca.zalnobex.onestoryaday.data.local.database.entity.Membership;
import ca.zalnobex.onestoryaday.data.local.database.entity.Program;
import ca.zalnobex.onestoryaday.data.local.database.relation.MembershipWithPrograms;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class MembershipDao_Impl implements MembershipDao {
  // Database that every query and transaction in this class runs against; set once by the
  // constructor.
  private final RoomDatabase __db;

  public MembershipDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public LiveData<List<MembershipWithPrograms>> getAllMembershipWithPrograms() {
    final String _sql = "SELECT * FROM table_memberships";
    // The SQL has no placeholders, so zero bind arguments. The statement is acquired once and
    // reused by every re-run of the Callable, which is why it is released only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The listed tables make the LiveData re-query when memberships, programs or their links
    // change. The true flag matches the begin/end transaction inside call().
    return __db.getInvalidationTracker().createLiveData(new String[] {"table_membership_program_cross_refs","table_programs","table_memberships"}, true, new Callable<List<MembershipWithPrograms>>() {
      @Override
      public List<MembershipWithPrograms> call() throws Exception {
        // Running both the membership read and the helper's program read in one transaction makes
        // them see the same database state.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfMembershipId = CursorUtil.getColumnIndexOrThrow(_cursor, "membershipId");
            // Maps membershipId to the list the helper will fill. The same list object is later
            // handed to MembershipWithPrograms, so filling it in the helper is what populates the
            // result.
            final LongSparseArray<ArrayList<Program>> _collectionProgramsInMembership = new LongSparseArray<ArrayList<Program>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfMembershipId);
              ArrayList<Program> _tmpProgramsInMembershipCollection = _collectionProgramsInMembership.get(_tmpKey);
              // Repeated ids reuse one list, so each membershipId is bound only once in the
              // helper's IN query.
              if (_tmpProgramsInMembershipCollection == null) {
                _tmpProgramsInMembershipCollection = new ArrayList<Program>();
                _collectionProgramsInMembership.put(_tmpKey, _tmpProgramsInMembershipCollection);
              }
            }
            // Rewinds to before the first row so the second loop's moveToNext starts again at row
            // 0.
            _cursor.moveToPosition(-1);
            __fetchRelationshiptableProgramsAscaZalnobexOnestoryadayDataLocalDatabaseEntityProgram(_collectionProgramsInMembership);
            final List<MembershipWithPrograms> _result = new ArrayList<MembershipWithPrograms>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final Membership _item;
              // A NULL membershipId yields a null Membership in the result row rather than
              // skipping the row.
              if (! (_cursor.isNull(_cursorIndexOfMembershipId) && _cursor.isNull(_cursorIndexOfMembershipId))) {
                final int _tmpMembershipId;
                _tmpMembershipId = _cursor.getInt(_cursorIndexOfMembershipId);
                _item = new Membership(_tmpMembershipId);
              }  else  {
                _item = null;
              }
              // Every key seen in the first pass already has a list, so the empty-list fallback
              // only keeps the argument non-null.
              final ArrayList<Program> _tmpProgramsInMembershipCollection_1 = _collectionProgramsInMembership.get(_cursor.getLong(_cursorIndexOfMembershipId));
              _result.add(new MembershipWithPrograms(_item,_tmpProgramsInMembershipCollection_1 == null ? new ArrayList<Program>() : _tmpProgramsInMembershipCollection_1));
            }
            // Marked successful only after the whole result is built; if anything throws first,
            // the outer finally ends the transaction without it.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed before the transaction ends, since this finally is nested
            // inside the transaction's try.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement once the Callable, and with it the LiveData's query, is no
        // longer reachable.
        _statement.release();
      }
    });
  }

  // Same pipeline as getAllMembershipWithPrograms, restricted to the given ids. Example: ids [3,
  // 7] build "... IN (?,?)", with 3 bound at index 1 and 7 at index 2.
  @Override
  public LiveData<List<MembershipWithPrograms>> getMembershipWithPrograms(
      List<Integer> membershipIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM table_memberships WHERE membershipId IN (");
    final int _inputSize = membershipIds.size();
    // Writes one comma-separated '?' per id, so the placeholder count always equals the bind count
    // below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : membershipIds) {
      // A null id is bound as SQL NULL, which equals nothing under IN and so matches no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // This LiveData holds its own statement with the ids already bound, so re-runs keep querying
    // the same id set.
    return __db.getInvalidationTracker().createLiveData(new String[] {"table_membership_program_cross_refs","table_programs","table_memberships"}, true, new Callable<List<MembershipWithPrograms>>() {
      @Override
      public List<MembershipWithPrograms> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfMembershipId = CursorUtil.getColumnIndexOrThrow(_cursor, "membershipId");
            final LongSparseArray<ArrayList<Program>> _collectionProgramsInMembership = new LongSparseArray<ArrayList<Program>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfMembershipId);
              ArrayList<Program> _tmpProgramsInMembershipCollection = _collectionProgramsInMembership.get(_tmpKey);
              if (_tmpProgramsInMembershipCollection == null) {
                _tmpProgramsInMembershipCollection = new ArrayList<Program>();
                _collectionProgramsInMembership.put(_tmpKey, _tmpProgramsInMembershipCollection);
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshiptableProgramsAscaZalnobexOnestoryadayDataLocalDatabaseEntityProgram(_collectionProgramsInMembership);
            final List<MembershipWithPrograms> _result = new ArrayList<MembershipWithPrograms>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final Membership _item_1;
              if (! (_cursor.isNull(_cursorIndexOfMembershipId) && _cursor.isNull(_cursorIndexOfMembershipId))) {
                final int _tmpMembershipId;
                _tmpMembershipId = _cursor.getInt(_cursorIndexOfMembershipId);
                _item_1 = new Membership(_tmpMembershipId);
              }  else  {
                _item_1 = null;
              }
              final ArrayList<Program> _tmpProgramsInMembershipCollection_1 = _collectionProgramsInMembership.get(_cursor.getLong(_cursorIndexOfMembershipId));
              _result.add(new MembershipWithPrograms(_item_1,_tmpProgramsInMembershipCollection_1 == null ? new ArrayList<Program>() : _tmpProgramsInMembershipCollection_1));
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Fills each list in _map with the programs linked to its key through the cross-ref table. It
  // returns nothing and works only by adding to those lists, so callers read the lists after it
  // returns. An empty map issues no query.
  private void __fetchRelationshiptableProgramsAscaZalnobexOnestoryadayDataLocalDatabaseEntityProgram(
      LongSparseArray<ArrayList<Program>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // large maps are queried in chunks of 999 keys
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Chunk maps share the caller's list objects, so programs added per chunk land in the
      // caller's map. Example: 2100 keys make two calls of 999 inside the loop and one of 102
      // after it.
      LongSparseArray<ArrayList<Program>> _tmpInnerMap = new LongSparseArray<ArrayList<Program>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshiptableProgramsAscaZalnobexOnestoryadayDataLocalDatabaseEntityProgram(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<Program>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Flushes the final partial chunk; it is skipped when the key count is an exact multiple of
      // the chunk size.
      if(_tmpIndex > 0) {
        __fetchRelationshiptableProgramsAscaZalnobexOnestoryadayDataLocalDatabaseEntityProgram(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Joins each link to its program and appends the junction's membershipId as the ninth column,
    // so each row says which membership it belongs to.
    _stringBuilder.append("SELECT `table_programs`.`programId` AS `programId`,`table_programs`.`title` AS `title`,`table_programs`.`shortTitle` AS `shortTitle`,`table_programs`.`coverImageFilePath` AS `coverImageFilePath`,`table_programs`.`programLanguage` AS `programLanguage`,`table_programs`.`isAvailable` AS `isAvailable`,`table_programs`.`ages` AS `ages`,`table_programs`.`wordCount` AS `wordCount`,_junction.`membershipId` FROM `table_membership_program_cross_refs` AS _junction INNER JOIN `table_programs` ON (_junction.`programId` = `table_programs`.`programId`) WHERE _junction.`membershipId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the keys in the map's own order; ids never repeat because the map holds each key once.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // _junction.membershipId;
      final int _itemKeyIndex = 8;
      // getColumnIndex gives -1 for a missing column, and each field below then falls back to 0,
      // null or false instead of throwing.
      final int _cursorIndexOfProgramId = CursorUtil.getColumnIndex(_cursor, "programId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "title");
      final int _cursorIndexOfShortTitle = CursorUtil.getColumnIndex(_cursor, "shortTitle");
      final int _cursorIndexOfCoverImageFilePath = CursorUtil.getColumnIndex(_cursor, "coverImageFilePath");
      final int _cursorIndexOfProgramLanguage = CursorUtil.getColumnIndex(_cursor, "programLanguage");
      final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndex(_cursor, "isAvailable");
      final int _cursorIndexOfAges = CursorUtil.getColumnIndex(_cursor, "ages");
      final int _cursorIndexOfWordCount = CursorUtil.getColumnIndex(_cursor, "wordCount");
      while(_cursor.moveToNext()) {
        // Column 8 is the zero-based position of the appended junction membershipId, the last
        // selected column.
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<Program> _tmpRelation = _map.get(_tmpKey);
        // Rows whose key is not in this map are skipped.
        if (_tmpRelation != null) {
          final Program _item_1;
          final int _tmpProgramId;
          if (_cursorIndexOfProgramId == -1) {
            _tmpProgramId = 0;
          } else {
            _tmpProgramId = _cursor.getInt(_cursorIndexOfProgramId);
          }
          final String _tmpTitle;
          if (_cursorIndexOfTitle == -1) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          }
          final String _tmpShortTitle;
          if (_cursorIndexOfShortTitle == -1) {
            _tmpShortTitle = null;
          } else {
            _tmpShortTitle = _cursor.getString(_cursorIndexOfShortTitle);
          }
          final String _tmpCoverImageFilePath;
          if (_cursorIndexOfCoverImageFilePath == -1) {
            _tmpCoverImageFilePath = null;
          } else {
            _tmpCoverImageFilePath = _cursor.getString(_cursorIndexOfCoverImageFilePath);
          }
          final int _tmpProgramLanguage;
          if (_cursorIndexOfProgramLanguage == -1) {
            _tmpProgramLanguage = 0;
          } else {
            _tmpProgramLanguage = _cursor.getInt(_cursorIndexOfProgramLanguage);
          }
          final boolean _tmpIsAvailable;
          if (_cursorIndexOfIsAvailable == -1) {
            _tmpIsAvailable = false;
          } else {
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsAvailable);
            // The flag is stored as an integer; any nonzero value reads as true.
            _tmpIsAvailable = _tmp != 0;
          }
          final Program.ProgramDetails _tmpDetails;
          // ProgramDetails is built when either ages or wordCount holds a value; if both are NULL
          // or missing, details is null.
          if (!((_cursorIndexOfAges == -1 || _cursor.isNull(_cursorIndexOfAges)) && (_cursorIndexOfWordCount == -1 || _cursor.isNull(_cursorIndexOfWordCount)))) {
            final String _tmpAges;
            if (_cursorIndexOfAges == -1) {
              _tmpAges = null;
            } else {
              _tmpAges = _cursor.getString(_cursorIndexOfAges);
            }
            final String _tmpWordCount;
            if (_cursorIndexOfWordCount == -1) {
              _tmpWordCount = null;
            } else {
              _tmpWordCount = _cursor.getString(_cursorIndexOfWordCount);
            }
            _tmpDetails = new Program.ProgramDetails(_tmpAges,_tmpWordCount);
          } else {
            _tmpDetails = null;
          }
          _item_1 = new Program(_tmpProgramId,_tmpTitle,_tmpShortTitle,_tmpCoverImageFilePath,_tmpProgramLanguage,_tmpIsAvailable,_tmpDetails);
          // A program linked to two memberships is added to both lists as two separate Program
          // objects.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}

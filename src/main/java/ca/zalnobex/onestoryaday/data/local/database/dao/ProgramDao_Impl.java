/*
 * Reads programs from table_programs as LiveData that re-runs when the observed tables change.
 * getAllPrograms maps each row straight to a Program. getProgramWithStories runs a two-pass read
 * in a transaction. It first records the program id as a key with an empty story list and rewinds
 * the cursor. The private helper then fills that list from table_stories by parentProgramId, and
 * the single result is built from the first row. The RoomDatabase passed to the constructor is the
 * only shared state.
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

import ca.zalnobex.onestoryaday.data.local.database.entity.Program;
import ca.zalnobex.onestoryaday.data.local.database.entity.Story;
import ca.zalnobex.onestoryaday.data.local.database.relation.ProgramWithStories;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class ProgramDao_Impl implements ProgramDao {
  // Database that all queries and transactions here run against; fixed at construction.
  private final RoomDatabase __db;

  public ProgramDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public LiveData<List<Program>> getAllPrograms() {
    final String _sql = "SELECT * FROM table_programs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes only table_programs. The false flag matches the absence of a transaction, since
    // this query reads a single table.
    return __db.getInvalidationTracker().createLiveData(new String[] {"table_programs"}, false, new Callable<List<Program>>() {
      @Override
      public List<Program> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow fails at once if a column is missing, unlike the helper below,
          // which falls back to defaults.
          final int _cursorIndexOfProgramId = CursorUtil.getColumnIndexOrThrow(_cursor, "programId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfShortTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "shortTitle");
          final int _cursorIndexOfCoverImageFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImageFilePath");
          final int _cursorIndexOfProgramLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "programLanguage");
          final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
          final int _cursorIndexOfAges = CursorUtil.getColumnIndexOrThrow(_cursor, "ages");
          final int _cursorIndexOfWordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCount");
          final List<Program> _result = new ArrayList<Program>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Program _item;
            final int _tmpProgramId;
            _tmpProgramId = _cursor.getInt(_cursorIndexOfProgramId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpShortTitle;
            _tmpShortTitle = _cursor.getString(_cursorIndexOfShortTitle);
            final String _tmpCoverImageFilePath;
            _tmpCoverImageFilePath = _cursor.getString(_cursorIndexOfCoverImageFilePath);
            final int _tmpProgramLanguage;
            _tmpProgramLanguage = _cursor.getInt(_cursorIndexOfProgramLanguage);
            final boolean _tmpIsAvailable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsAvailable);
            // isAvailable is stored as an integer; any nonzero value means true.
            _tmpIsAvailable = _tmp != 0;
            final Program.ProgramDetails _tmpDetails;
            // Details are null only when both ages and wordCount are NULL. If just one is present,
            // ProgramDetails is built with the other read as stored.
            if (!(_cursor.isNull(_cursorIndexOfAges) && _cursor.isNull(_cursorIndexOfWordCount))) {
              final String _tmpAges;
              _tmpAges = _cursor.getString(_cursorIndexOfAges);
              final String _tmpWordCount;
              _tmpWordCount = _cursor.getString(_cursorIndexOfWordCount);
              _tmpDetails = new Program.ProgramDetails(_tmpAges,_tmpWordCount);
            } else {
              _tmpDetails = null;
            }
            _item = new Program(_tmpProgramId,_tmpTitle,_tmpShortTitle,_tmpCoverImageFilePath,_tmpProgramLanguage,_tmpIsAvailable,_tmpDetails);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<ProgramWithStories> getProgramWithStories(final int programId) {
    // LIMIT 1 caps the cursor at one row, so both passes below see at most one program.
    final String _sql = "SELECT * FROM table_programs WHERE programId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds programId to the only placeholder. This LiveData is tied to that one id for all its
    // re-runs.
    _statement.bindLong(_argIndex, programId);
    // Also observes table_stories, so adding or changing a story refreshes the program's story
    // list.
    return __db.getInvalidationTracker().createLiveData(new String[] {"table_stories","table_programs"}, true, new Callable<ProgramWithStories>() {
      @Override
      public ProgramWithStories call() throws Exception {
        // One transaction covers the program read and the helper's story read so both see the same
        // state.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfProgramId = CursorUtil.getColumnIndexOrThrow(_cursor, "programId");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfShortTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "shortTitle");
            final int _cursorIndexOfCoverImageFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImageFilePath");
            final int _cursorIndexOfProgramLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "programLanguage");
            final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable");
            final int _cursorIndexOfAges = CursorUtil.getColumnIndexOrThrow(_cursor, "ages");
            final int _cursorIndexOfWordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCount");
            // Maps programId to the story list the helper fills; the same list object becomes the
            // result's stories.
            final LongSparseArray<ArrayList<Story>> _collectionStories = new LongSparseArray<ArrayList<Story>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfProgramId);
              ArrayList<Story> _tmpStoriesCollection = _collectionStories.get(_tmpKey);
              if (_tmpStoriesCollection == null) {
                _tmpStoriesCollection = new ArrayList<Story>();
                _collectionStories.put(_tmpKey, _tmpStoriesCollection);
              }
            }
            // Rewinds so moveToFirst below reads the program row after the key pass.
            _cursor.moveToPosition(-1);
            // After this call the list for the program id holds every story whose parentProgramId
            // equals it.
            __fetchRelationshiptableStoriesAscaZalnobexOnestoryadayDataLocalDatabaseEntityStory(_collectionStories);
            final ProgramWithStories _result;
            // No matching row means no program with that id, and the LiveData then emits null.
            if(_cursor.moveToFirst()) {
              final Program _tmpProgram;
              // The Program is null only if every one of its columns is NULL; any non-null column
              // causes all of them to be read.
              if (! (_cursor.isNull(_cursorIndexOfProgramId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfShortTitle) && _cursor.isNull(_cursorIndexOfCoverImageFilePath) && _cursor.isNull(_cursorIndexOfProgramLanguage) && _cursor.isNull(_cursorIndexOfIsAvailable) && _cursor.isNull(_cursorIndexOfAges) && _cursor.isNull(_cursorIndexOfWordCount))) {
                final int _tmpProgramId;
                _tmpProgramId = _cursor.getInt(_cursorIndexOfProgramId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpShortTitle;
                _tmpShortTitle = _cursor.getString(_cursorIndexOfShortTitle);
                final String _tmpCoverImageFilePath;
                _tmpCoverImageFilePath = _cursor.getString(_cursorIndexOfCoverImageFilePath);
                final int _tmpProgramLanguage;
                _tmpProgramLanguage = _cursor.getInt(_cursorIndexOfProgramLanguage);
                final boolean _tmpIsAvailable;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsAvailable);
                _tmpIsAvailable = _tmp != 0;
                final Program.ProgramDetails _tmpDetails;
                if (! (_cursor.isNull(_cursorIndexOfAges) && _cursor.isNull(_cursorIndexOfWordCount))) {
                  final String _tmpAges;
                  _tmpAges = _cursor.getString(_cursorIndexOfAges);
                  final String _tmpWordCount;
                  _tmpWordCount = _cursor.getString(_cursorIndexOfWordCount);
                  _tmpDetails = new Program.ProgramDetails(_tmpAges,_tmpWordCount);
                } else {
                  _tmpDetails = null;
                }
                _tmpProgram = new Program(_tmpProgramId,_tmpTitle,_tmpShortTitle,_tmpCoverImageFilePath,_tmpProgramLanguage,_tmpIsAvailable,_tmpDetails);
              }  else  {
                _tmpProgram = null;
              }
              // The key pass already created a list for this id, so the empty-list fallback only
              // guards the argument.
              final ArrayList<Story> _tmpStoriesCollection_1 = _collectionStories.get(_cursor.getLong(_cursorIndexOfProgramId));
              _result = new ProgramWithStories(_tmpProgram,_tmpStoriesCollection_1 == null ? new ArrayList<Story>() : _tmpStoriesCollection_1);
            } else {
              _result = null;
            }
            // Marked successful only after the result is built; a throw before this point ends the
            // transaction without it.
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
        // Returns the pooled statement once the Callable is no longer reachable.
        _statement.release();
      }
    });
  }

  // Adds to each list in _map the stories whose parentProgramId equals its key. It works only by
  // mutating those lists and returns without querying when the map is empty.
  private void __fetchRelationshiptableStoriesAscaZalnobexOnestoryadayDataLocalDatabaseEntityStory(
      LongSparseArray<ArrayList<Story>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // large maps are queried in chunks of 999 keys
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Chunks reuse the caller's list objects, so results reach the caller's map. Example: 1500
      // keys make one call of 999 inside the loop, then one of 501 after it.
      LongSparseArray<ArrayList<Story>> _tmpInnerMap = new LongSparseArray<ArrayList<Story>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshiptableStoriesAscaZalnobexOnestoryadayDataLocalDatabaseEntityStory(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<Story>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Flushes the last partial chunk, if any.
      if(_tmpIndex > 0) {
        __fetchRelationshiptableStoriesAscaZalnobexOnestoryadayDataLocalDatabaseEntityStory(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects the story columns directly; parentProgramId is both the filter and the key used to
    // route each row to its list.
    _stringBuilder.append("SELECT `storyId`,`title`,`contentURL`,`parentProgramId`,`coverImageFilePath`,`parentStoryId`,`isStartSubStory`,`isEndSubStory` FROM `table_stories` WHERE `parentProgramId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "parentProgramId");
      // Without parentProgramId no row can be matched to a key, so the lists stay as they are. The
      // finally still closes the cursor.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndex(_cursor, "storyId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "title");
      final int _cursorIndexOfContentURL = CursorUtil.getColumnIndex(_cursor, "contentURL");
      final int _cursorIndexOfParentProgramId = CursorUtil.getColumnIndex(_cursor, "parentProgramId");
      final int _cursorIndexOfCoverImageFilePath = CursorUtil.getColumnIndex(_cursor, "coverImageFilePath");
      final int _cursorIndexOfParentStoryId = CursorUtil.getColumnIndex(_cursor, "parentStoryId");
      final int _cursorIndexOfIsStartSubStory = CursorUtil.getColumnIndex(_cursor, "isStartSubStory");
      final int _cursorIndexOfIsEndSubStory = CursorUtil.getColumnIndex(_cursor, "isEndSubStory");
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Rows whose parentProgramId is not a key in this map are skipped.
        final ArrayList<Story> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final Story _item_1;
          final int _tmpStoryId;
          if (_cursorIndexOfStoryId == -1) {
            _tmpStoryId = 0;
          } else {
            _tmpStoryId = _cursor.getInt(_cursorIndexOfStoryId);
          }
          final String _tmpTitle;
          if (_cursorIndexOfTitle == -1) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          }
          final String _tmpContentURL;
          if (_cursorIndexOfContentURL == -1) {
            _tmpContentURL = null;
          } else {
            _tmpContentURL = _cursor.getString(_cursorIndexOfContentURL);
          }
          final Story.StoryDetails _tmpDetails;
          // Rows come from parentProgramId IN (...) and the column is known to exist here, so
          // parentProgramId is non-null and StoryDetails is built for every matched row.
          if (!((_cursorIndexOfParentProgramId == -1 || _cursor.isNull(_cursorIndexOfParentProgramId)) && (_cursorIndexOfCoverImageFilePath == -1 || _cursor.isNull(_cursorIndexOfCoverImageFilePath)))) {
            final int _tmpParentProgramId;
            if (_cursorIndexOfParentProgramId == -1) {
              _tmpParentProgramId = 0;
            } else {
              _tmpParentProgramId = _cursor.getInt(_cursorIndexOfParentProgramId);
            }
            final String _tmpCoverImageFilePath;
            if (_cursorIndexOfCoverImageFilePath == -1) {
              _tmpCoverImageFilePath = null;
            } else {
              _tmpCoverImageFilePath = _cursor.getString(_cursorIndexOfCoverImageFilePath);
            }
            _tmpDetails = new Story.StoryDetails(_tmpParentProgramId,_tmpCoverImageFilePath);
          } else {
            _tmpDetails = null;
          }
          final Story.SubStoryDetails _tmpSubDetails;
          // SubStoryDetails is null only when parentStoryId, isStartSubStory and isEndSubStory are
          // all NULL or missing. If any one is present, all three are read.
          if (!((_cursorIndexOfParentStoryId == -1 || _cursor.isNull(_cursorIndexOfParentStoryId)) && (_cursorIndexOfIsStartSubStory == -1 || _cursor.isNull(_cursorIndexOfIsStartSubStory)) && (_cursorIndexOfIsEndSubStory == -1 || _cursor.isNull(_cursorIndexOfIsEndSubStory)))) {
            final int _tmpParentStoryId;
            if (_cursorIndexOfParentStoryId == -1) {
              _tmpParentStoryId = 0;
            } else {
              _tmpParentStoryId = _cursor.getInt(_cursorIndexOfParentStoryId);
            }
            final boolean _tmpIsStartSubStory;
            if (_cursorIndexOfIsStartSubStory == -1) {
              _tmpIsStartSubStory = false;
            } else {
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsStartSubStory);
              // Sub-story flags are stored as integers; nonzero reads as true.
              _tmpIsStartSubStory = _tmp != 0;
            }
            final boolean _tmpIsEndSubStory;
            if (_cursorIndexOfIsEndSubStory == -1) {
              _tmpIsEndSubStory = false;
            } else {
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsEndSubStory);
              _tmpIsEndSubStory = _tmp_1 != 0;
            }
            _tmpSubDetails = new Story.SubStoryDetails(_tmpParentStoryId,_tmpIsStartSubStory,_tmpIsEndSubStory);
          } else {
            _tmpSubDetails = null;
          }
          _item_1 = new Story(_tmpStoryId,_tmpTitle,_tmpContentURL,_tmpDetails,_tmpSubDetails);
          // Stories are appended in cursor order; the query has no ORDER BY, so the list order
          // follows whatever order the database returns.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}

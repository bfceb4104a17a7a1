/*
 * Reads stories from table_stories, and the activities whose parentStoryId points at them from
 * table_activities, for the StoryDao interface through the RoomDatabase held in __db. Two
 * observable queries return LiveData whose query runs again whenever a watched table changes. Two
 * one-shot lookups run as suspending calls through CoroutinesRoom. Every full Story row passes
 * through the shared cursor converter at the end, which rebuilds the two nullable detail groups
 * from their columns. getStoryWithActivities reads the story row, collects its id, then has the
 * relationship fetcher fill that id's activity list, all inside one transaction.
 */
package ca.zalnobex.onestoryaday.data.local.database.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import ca.zalnobex.onestoryaday.data.local.database.entity.Activity;
import ca.zalnobex.onestoryaday.data.local.database.entity.Story;
import ca.zalnobex.onestoryaday.data.local.database.relation.StoryWithActivities;

import java.lang.Integer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class StoryDao_Impl implements StoryDao {
  // The database each query runs on; it also supplies the invalidation tracker behind the LiveData
  // results.
  private final RoomDatabase __db;

  public StoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public LiveData<StoryWithActivities> getStoryWithActivities(final int storyId) {
    final String _sql = "SELECT * FROM table_stories WHERE storyId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // SQLite bind arguments count from 1, so the single storyId goes to index 1.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, storyId);
    // Activities are part of the result, so changes to table_activities must also re-run the query.
    return __db.getInvalidationTracker().createLiveData(new String[] {"table_activities","table_stories"}, true, new Callable<StoryWithActivities>() {
      @Override
      public StoryWithActivities call() throws Exception {
        // The story row and its activity rows are read in one transaction, so both reads see the
        // database in the same state.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Throws if the storyId column is absent.
            final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "storyId");
            final LongSparseArray<ArrayList<Activity>> _collectionActivities = new LongSparseArray<ArrayList<Activity>>();
            // First pass over the rows makes one empty list per distinct story id; LIMIT 1 keeps
            // this to at most one key.
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfStoryId);
              ArrayList<Activity> _tmpActivitiesCollection = _collectionActivities.get(_tmpKey);
              if (_tmpActivitiesCollection == null) {
                _tmpActivitiesCollection = new ArrayList<Activity>();
                _collectionActivities.put(_tmpKey, _tmpActivitiesCollection);
              }
            }
            // Rewinds the cursor to before its first row after the key pass.
            _cursor.moveToPosition(-1);
            // Fills in place the lists that StoryWithActivities receives below.
            __fetchRelationshiptableActivitiesAscaZalnobexOnestoryadayDataLocalDatabaseEntityActivity(_collectionActivities);
            final StoryWithActivities _result;
            // When no story has this id, observers receive null.
            if(_cursor.moveToFirst()) {
              final Story _tmpStory;
              _tmpStory = __entityCursorConverter_caZalnobexOnestoryadayDataLocalDatabaseEntityStory(_cursor);
              final ArrayList<Activity> _tmpActivitiesCollection_1 = _collectionActivities.get(_cursor.getLong(_cursorIndexOfStoryId));
              _result = new StoryWithActivities(_tmpStory,_tmpActivitiesCollection_1 == null ? new ArrayList<Activity>() : _tmpActivitiesCollection_1);
            } else {
              _result = null;
            }
            // Marks the transaction as good; if anything above throws, endTransaction in the
            // finally block rolls it back instead.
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

  @Override
  public Object getStartSubStoryId(final int storyId,
      final Continuation<? super Integer> continuation) {
    // If more than one sub-story of the parent has isStartSubStory = 1, the first row the cursor
    // returns wins; with no ORDER BY, which row that is is not fixed.
    final String _sql = "SELECT storyId FROM table_stories WHERE parentStoryId = ? AND isStartSubStory = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, storyId);
    // The Continuation parameter makes this the Java side of a suspending call;
    // CoroutinesRoom.execute runs the callable on Room's executor and resumes the caller with its
    // Integer.
    return CoroutinesRoom.execute(__db, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // Null both when no row matches and when the value is NULL.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The query runs once, so the statement goes back to the pool at once.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<List<Story>> getAllSubStories(final int storyId) {
    // Sub-stories come back in ascending storyId order; a parent with no children yields an empty
    // list, not null.
    final String _sql = "SELECT * FROM table_stories WHERE parentStoryId = ? ORDER BY storyId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, storyId);
    // Only table_stories is watched, because this result holds no activities.
    return __db.getInvalidationTracker().createLiveData(new String[] {"table_stories"}, true, new Callable<List<Story>>() {
      @Override
      public List<Story> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // The list is sized to the row count up front, so it does not grow while rows are
            // added.
            final List<Story> _result = new ArrayList<Story>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final Story _item;
              _item = __entityCursorConverter_caZalnobexOnestoryadayDataLocalDatabaseEntityStory(_cursor);
              _result.add(_item);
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

  @Override
  public Object doesSubStoriesExist(final int storyId,
      final Continuation<? super Integer> continuation) {
    // EXISTS always yields one row holding 0 or 1: a parent with two sub-stories gives 1, and a
    // story with none gives 0.
    final String _sql = "SELECT EXISTS (SELECT 1 FROM table_stories WHERE parentStoryId = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, storyId);
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final Integer _result;
            if(_cursor.moveToFirst()) {
              final Integer _tmp;
              if (_cursor.isNull(0)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(0);
              }
              _result = _tmp;
            } else {
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Adds to each list in _map the activities whose parentStoryId equals its key.
  private void __fetchRelationshiptableActivitiesAscaZalnobexOnestoryadayDataLocalDatabaseEntityActivity(
      LongSparseArray<ArrayList<Activity>> _map) {
    // With no keys there is nothing to bind, so no query runs.
    if (_map.isEmpty()) {
      return;
    }
    // large maps are queried in chunks of 999 keys
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<Activity>> _tmpInnerMap = new LongSparseArray<ArrayList<Activity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      // Copies keys in index order into batches and fetches each full batch at once: 2,500 keys
      // give batches of 999 and 999 inside the loop, then 502 after it.
      while (_mapIndex < _limit) {
        // The batch holds the same list objects as _map, so filling the batch fills _map.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshiptableActivitiesAscaZalnobexOnestoryadayDataLocalDatabaseEntityActivity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<Activity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshiptableActivitiesAscaZalnobexOnestoryadayDataLocalDatabaseEntityActivity(_tmpInnerMap);
      }
      // Every key has gone through a batch, so the whole map is not queried again.
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `activityId`,`parentStoryId`,`title`,`contentUrl` FROM `table_activities` WHERE `parentStoryId` IN (");
    final int _inputSize = _map.size();
    // One placeholder per key: three keys give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order to arguments 1 through n, matching the placeholders.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "parentStoryId");
      // Without a parentStoryId column no row can be matched to a list, so every list is left as
      // it was.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndex(_cursor, "activityId");
      final int _cursorIndexOfParentStoryId = CursorUtil.getColumnIndex(_cursor, "parentStoryId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "title");
      final int _cursorIndexOfContentUrl = CursorUtil.getColumnIndex(_cursor, "contentUrl");
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // A row whose parent is not a key of this map is skipped.
        final ArrayList<Activity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final Activity _item_1;
          final int _tmpActivityId;
          // A missing column yields 0 for ids and null for strings, not an exception.
          if (_cursorIndexOfActivityId == -1) {
            _tmpActivityId = 0;
          } else {
            _tmpActivityId = _cursor.getInt(_cursorIndexOfActivityId);
          }
          final int _tmpParentStoryId;
          if (_cursorIndexOfParentStoryId == -1) {
            _tmpParentStoryId = 0;
          } else {
            _tmpParentStoryId = _cursor.getInt(_cursorIndexOfParentStoryId);
          }
          final String _tmpTitle;
          if (_cursorIndexOfTitle == -1) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          }
          final String _tmpContentUrl;
          if (_cursorIndexOfContentUrl == -1) {
            _tmpContentUrl = null;
          } else {
            _tmpContentUrl = _cursor.getString(_cursorIndexOfContentUrl);
          }
          _item_1 = new Activity(_tmpActivityId,_tmpParentStoryId,_tmpTitle,_tmpContentUrl);
          // Activities are added in the order the cursor returns them; the query sets no ORDER BY.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Reads the Story at the cursor's current row. Only called for SELECT * on table_stories, so
  // every column is present.
  private Story __entityCursorConverter_caZalnobexOnestoryadayDataLocalDatabaseEntityStory(
      Cursor cursor) {
    // Throws IllegalArgumentException if any of these columns is absent.
    final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(cursor, "storyId");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
    final int _cursorIndexOfContentURL = CursorUtil.getColumnIndexOrThrow(cursor, "contentURL");
    final int _cursorIndexOfParentProgramId = CursorUtil.getColumnIndexOrThrow(cursor, "parentProgramId");
    final int _cursorIndexOfCoverImageFilePath = CursorUtil.getColumnIndexOrThrow(cursor, "coverImageFilePath");
    final int _cursorIndexOfParentStoryId = CursorUtil.getColumnIndexOrThrow(cursor, "parentStoryId");
    final int _cursorIndexOfIsStartSubStory = CursorUtil.getColumnIndexOrThrow(cursor, "isStartSubStory");
    final int _cursorIndexOfIsEndSubStory = CursorUtil.getColumnIndexOrThrow(cursor, "isEndSubStory");
    final int _tmpStoryId;
    _tmpStoryId = cursor.getInt(_cursorIndexOfStoryId);
    final String _tmpTitle;
    _tmpTitle = cursor.getString(_cursorIndexOfTitle);
    final String _tmpContentURL;
    _tmpContentURL = cursor.getString(_cursorIndexOfContentURL);
    final Story.StoryDetails _tmpDetails;
    // StoryDetails is left null only when both of its columns are null, as for sub-stories.
    if (!(cursor.isNull(_cursorIndexOfParentProgramId) && cursor.isNull(_cursorIndexOfCoverImageFilePath))) {
      final int _tmpParentProgramId;
      // A null parentProgramId beside a set path reads as 0 through getInt.
      _tmpParentProgramId = cursor.getInt(_cursorIndexOfParentProgramId);
      final String _tmpCoverImageFilePath;
      _tmpCoverImageFilePath = cursor.getString(_cursorIndexOfCoverImageFilePath);
      _tmpDetails = new Story.StoryDetails(_tmpParentProgramId,_tmpCoverImageFilePath);
    } else {
      _tmpDetails = null;
    }
    final Story.SubStoryDetails _tmpSubDetails;
    // SubStoryDetails is left null only when all three sub-story columns are null, as for
    // top-level stories.
    if (!(cursor.isNull(_cursorIndexOfParentStoryId) && cursor.isNull(_cursorIndexOfIsStartSubStory) && cursor.isNull(_cursorIndexOfIsEndSubStory))) {
      final int _tmpParentStoryId;
      _tmpParentStoryId = cursor.getInt(_cursorIndexOfParentStoryId);
      final boolean _tmpIsStartSubStory;
      final int _tmp;
      // The flags are stored as integers: any nonzero value reads as true, and 0 reads as false.
      _tmp = cursor.getInt(_cursorIndexOfIsStartSubStory);
      _tmpIsStartSubStory = _tmp != 0;
      final boolean _tmpIsEndSubStory;
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfIsEndSubStory);
      _tmpIsEndSubStory = _tmp_1 != 0;
      _tmpSubDetails = new Story.SubStoryDetails(_tmpParentStoryId,_tmpIsStartSubStory,_tmpIsEndSubStory);
    } else {
      _tmpSubDetails = null;
    }
    return new Story(_tmpStoryId,_tmpTitle,_tmpContentURL,_tmpDetails,_tmpSubDetails);
  }
}

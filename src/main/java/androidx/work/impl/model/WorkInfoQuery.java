/*
 * Loads WorkSpec.WorkInfoPojo items for a prepared query, each joined with its work's tags and
 * progress. call opens one transaction through dao.__db and reads the cursor once to gather ids
 * into two maps. It has dao fill those maps through its relationship fetchers, then rewinds and
 * turns each row into an item that carries the filled lists. The query is bound by whoever builds
 * this object and stays in use across calls until finalize releases it. For ids a, a, b the maps
 * hold two entries and the result holds three items, both a items sharing one tag list and one
 * progress list.
 */
package androidx.work.impl.model;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

/**
 * Runs a work info query inside a transaction and attaches the tags and progress of each row.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WorkInfoQuery implements Callable<java.util.List<androidx.work.impl.model.WorkSpec.WorkInfoPojo>> {
  // The bound statement that every call() runs; this class never rebinds it.
  public final RoomSQLiteQuery query;

  // Supplies the database for the transaction and the two fetchers that fill the tag and progress
  // maps.
  public final WorkSpecDao_Impl dao;

  // Releases the query only when this object is garbage collected, so the same query stays bound
  // for every call() made on this instance.
  @Override
  public void finalize() {
    query.release();
  }

  // Makes two passes over one cursor. The first collects every id from column 0, and the second
  // builds one WorkInfoPojo per row with the lists gathered for that id.
  public java.util.List<androidx.work.impl.model.WorkSpec.WorkInfoPojo> call() throws Exception {
    // The id pass, the calls on dao and the row pass all run between this begin and the
    // endTransaction below.
    dao.__db.beginTransaction();
    try {
      // Opened after the transaction begins, and closed by the inner finally before the
      // transaction ends.
      final Cursor _cursor = DBUtil.query(dao.__db, query, true, null);
      try {
        // Keyed by the string in column 0. A null id is a valid HashMap key, so all rows with a
        // null id share one entry.
        final java.util.HashMap<java.lang.String, java.util.ArrayList<java.lang.String>> _collectionTags = new java.util.HashMap<java.lang.String, java.util.ArrayList<java.lang.String>>();
        // Keyed and filled exactly like the tag map, so both maps end up holding the same ids.
        final java.util.HashMap<java.lang.String, java.util.ArrayList<androidx.work.Data>> _collectionProgress = new java.util.HashMap<java.lang.String, java.util.ArrayList<androidx.work.Data>>();
        // First pass: each distinct id gets one empty list, and duplicate ids reuse the entry
        // already there.
        while (_cursor.moveToNext()) {
          // On an empty cursor moveToNext returns false at once, so both maps stay empty and the
          // fetchers are handed empty maps.
          final String _tmpKey=_cursor.getString(0);
          if (_collectionTags.get(_tmpKey) == null) {
            _collectionTags.put(_tmpKey, new java.util.ArrayList<java.lang.String>());
          }
            // Column 0 is read again for the progress map; it holds the same value as _tmpKey.
            final String _tmpKey_1=_cursor.getString(0);
            if (_collectionProgress.get(_tmpKey_1) == null) {
              _collectionProgress.put(_tmpKey_1, new java.util.ArrayList<androidx.work.Data>());
            }
        }
        // Rewinds to before the first row so the second loop's moveToNext starts at row 0; without
        // it that loop would see no rows.
        _cursor.moveToPosition(-1);
        // Both maps are handed over after every id has an entry and before any item is built.
        dao.__fetchRelationshipWorkTagAsjavaLangString(_collectionTags);
        // The second pass reads the lists only after both fetches have returned.
        dao.__fetchRelationshipWorkProgressAsandroidxWorkData(_collectionProgress);
        // Columns are read by fixed position, so the query must select exactly these 22 columns in
        // this order; a reordered select list would put values into the wrong fields.
        final int _cursorIndexOfId = 0;
        final int _cursorIndexOfState = 1;
        final int _cursorIndexOfOutput = 2;
        final int _cursorIndexOfRunAttemptCount = 3;
        final int _cursorIndexOfGeneration = 4;
        final int _cursorIndexOfConstraintsM__NetworkType = 5;
        final int _cursorIndexOfConstraintsM__RequiresCharging = 6;
        final int _cursorIndexOfConstraintsM__RequiresDeviceIdle = 7;
        final int _cursorIndexOfConstraintsM__RequiresBatteryNotLow = 8;
        final int _cursorIndexOfConstraintsM__RequiresStorageNotLow = 9;
        final int _cursorIndexOfConstraintsM__ContentTriggerUpdateDelayMillis = 10;
        final int _cursorIndexOfConstraintsM__ContentTriggerMaxContentDelayMillis = 11;
        final int _cursorIndexOfConstraintsM__ContentUriTriggers = 12;
        final int _cursorIndexOfInitialDelay = 13;
        final int _cursorIndexOfIntervalDuration = 14;
        final int _cursorIndexOfFlexDuration = 15;
        final int _cursorIndexOfBackoffPolicy = 16;
        final int _cursorIndexOfBackoffDelayDuration = 17;
        final int _cursorIndexOfPeriodStartTime = 18;
        final int _cursorIndexOfMinimumRetentionDuration = 19;
        final int _cursorIndexOfScheduleRequestedAt = 20;
        final int _cursorIndexOfRunInForeground = 21;
        // Presized to the row count; an empty cursor yields an empty list, never null.
        final java.util.ArrayList<androidx.work.impl.model.WorkSpec.WorkInfoPojo> _result = new java.util.ArrayList<androidx.work.impl.model.WorkSpec.WorkInfoPojo>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          // Assigned exactly once per row, after every column has been read.
          final androidx.work.impl.model.WorkSpec.WorkInfoPojo _item;
          final java.lang.String _tmpId;
          // _tmpId is null for a SQL NULL id; the map lookups below read column 0 separately with
          // getString.
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getString(_cursorIndexOfId);
          }
          final androidx.work.WorkInfo.State _tmpState;
          // State is stored as an int and turned back into a WorkInfo.State by WorkTypeConverters.
          _tmpState = WorkTypeConverters.intToState(_cursor.getInt(_cursorIndexOfState));
          final androidx.work.Data _tmpOutput;
          final byte[] _tmp;
          // A NULL output column hands null to Data.fromByteArray instead of a blob.
          if (_cursor.isNull(_cursorIndexOfOutput)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getBlob(_cursorIndexOfOutput);
          }
          _tmpOutput = androidx.work.Data.fromByteArray(_tmp);
          final int _tmpRunAttemptCount;
          // The plain numeric columns are copied as read; the order of reads does not matter
          // because every read goes by a fixed index.
          _tmpRunAttemptCount = _cursor.getInt(_cursorIndexOfRunAttemptCount);
          final int _tmpGeneration;
          _tmpGeneration = _cursor.getInt(_cursorIndexOfGeneration);
          final long _tmpInitialDelay;
          _tmpInitialDelay = _cursor.getLong(_cursorIndexOfInitialDelay);
          final long _tmpIntervalDuration;
          _tmpIntervalDuration = _cursor.getLong(_cursorIndexOfIntervalDuration);
          final long _tmpFlexDuration;
          _tmpFlexDuration = _cursor.getLong(_cursorIndexOfFlexDuration);
          final androidx.work.BackoffPolicy _tmpBackoffPolicy;
          // Backoff policy likewise comes back from an int through WorkTypeConverters.
          _tmpBackoffPolicy = WorkTypeConverters.intToBackoffPolicy(_cursor.getInt(_cursorIndexOfBackoffPolicy));
          final long _tmpBackoffDelayDuration;
          _tmpBackoffDelayDuration = _cursor.getLong(_cursorIndexOfBackoffDelayDuration);
          final long _tmpPeriodStartTime;
          _tmpPeriodStartTime = _cursor.getLong(_cursorIndexOfPeriodStartTime);
          final int _tmpMinimumRetentionDuration;
          _tmpMinimumRetentionDuration = _cursor.getInt(_cursorIndexOfMinimumRetentionDuration);
          final long _tmpScheduleRequestedAt;
          _tmpScheduleRequestedAt = _cursor.getLong(_cursorIndexOfScheduleRequestedAt);
          final int _tmpRunInForeground;
          // runInForeground stays an int and is passed to WorkInfoPojo as it is.
          _tmpRunInForeground = _cursor.getInt(_cursorIndexOfRunInForeground);
          final androidx.work.NetworkType _tmpRequiredNetworkType;
          // The network type is stored as an int and converted, like the state and the backoff
          // policy.
          _tmpRequiredNetworkType = WorkTypeConverters.intToNetworkType(_cursor.getInt(_cursorIndexOfConstraintsM__NetworkType));
          final boolean _tmpRequiresCharging;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfConstraintsM__RequiresCharging);
          // Any nonzero value counts as true, so 1 and 2 both give true and only 0 gives false.
          _tmpRequiresCharging = _tmp_1 != 0;
          final boolean _tmpRequiresDeviceIdle;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfConstraintsM__RequiresDeviceIdle);
          // The other three constraint flags follow the same nonzero rule.
          _tmpRequiresDeviceIdle = _tmp_2 != 0;
          final boolean _tmpRequiresBatteryNotLow;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfConstraintsM__RequiresBatteryNotLow);
          _tmpRequiresBatteryNotLow = _tmp_3 != 0;
          final boolean _tmpRequiresStorageNotLow;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfConstraintsM__RequiresStorageNotLow);
          _tmpRequiresStorageNotLow = _tmp_4 != 0;
          final long _tmpContentTriggerUpdateDelayMillis;
          _tmpContentTriggerUpdateDelayMillis = _cursor.getLong(_cursorIndexOfConstraintsM__ContentTriggerUpdateDelayMillis);
          final long _tmpContentTriggerMaxContentDelay;
          _tmpContentTriggerMaxContentDelay = _cursor.getLong(_cursorIndexOfConstraintsM__ContentTriggerMaxContentDelayMillis);
          final byte[] _tmp_5;
          // A NULL trigger column passes null to byteArrayToSetOfTriggers, in the same way the
          // output column is handled.
          if (_cursor.isNull(_cursorIndexOfConstraintsM__ContentUriTriggers)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _cursor.getBlob(_cursorIndexOfConstraintsM__ContentUriTriggers);
          }
          final java.util.Set<androidx.work.Constraints.ContentUriTrigger> _tmpContentUriTriggers;
          _tmpContentUriTriggers = WorkTypeConverters.byteArrayToSetOfTriggers(_tmp_5);
          final androidx.work.Constraints _tmpConstraints;
          // Columns 5 to 12 feed Constraints in their column order: the network type, the four
          // flags, the two delays, then the trigger set.
          _tmpConstraints = new androidx.work.Constraints(_tmpRequiredNetworkType, _tmpRequiresCharging, _tmpRequiresDeviceIdle, _tmpRequiresBatteryNotLow, _tmpRequiresStorageNotLow, _tmpContentTriggerUpdateDelayMillis, _tmpContentTriggerMaxContentDelay, _tmpContentUriTriggers);
          java.util.ArrayList<java.lang.String> _tmpTags = null;
          // Looked up by column 0, the same key as the first pass, so rows sharing an id get the
          // same list instance.
          final String _tmpKey_1=_cursor.getString(0);
          _tmpTags = _collectionTags.get(_tmpKey_1);
          // A missing or null entry falls back to a fresh list, so an item never gets a null tag
          // list.
          if (_tmpTags == null) {
            _tmpTags = new java.util.ArrayList<java.lang.String>();
          }
          java.util.ArrayList<androidx.work.Data> _tmpProgress = null;
          // Looked up by column 0 as for tags, with the same fallback to a fresh list.
          final String _tmpKey_2=_cursor.getString(0);
          _tmpProgress = _collectionProgress.get(_tmpKey_2);
          if (_tmpProgress == null) {
            _tmpProgress = new java.util.ArrayList<androidx.work.Data>();
          }
          // Arguments follow the WorkInfoPojo constructor rather than the column order; the run
          // attempt count, for one, comes after the constraints.
          _item = new androidx.work.impl.model.WorkSpec.WorkInfoPojo(_tmpId,_tmpState,_tmpOutput,_tmpInitialDelay,_tmpIntervalDuration,_tmpFlexDuration,_tmpConstraints,_tmpRunAttemptCount,_tmpBackoffPolicy,_tmpBackoffDelayDuration,_tmpPeriodStartTime,_tmpMinimumRetentionDuration,_tmpGeneration,_tmpScheduleRequestedAt,_tmpRunInForeground,_tmpTags,_tmpProgress);
          // Items are appended in cursor order, so the result keeps the query's row order.
          _result.add(_item);
        }
        // Reached only if every row was read without an exception; otherwise the finally ends the
        // transaction without this mark.
        dao.__db.setTransactionSuccessful();
        // Returned inside the try, so the cursor closes and endTransaction runs after the list is
        // built.
        return _result;
      } finally {
        _cursor.close();
      }
    } finally {
      // Runs after the cursor is closed, on both the success and the exception path.
      dao.__db.endTransaction();
    }
  }

  // Only stores its arguments; no query runs until call().
  public WorkInfoQuery(final WorkSpecDao_Impl dao, final RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }
}

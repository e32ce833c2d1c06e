package androidx.work.impl.model;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.util.StringUtil;
import androidx.work.Data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for work-runtime's WorkSpecDao_Impl, which keeps its database and its two relation
 * loaders private: only the members that WorkInfoQuery uses, under the library's names, reading the
 * WorkTag and WorkProgress tables that work-runtime's WorkDatabase creates, and the one that
 * WorkDatabase calls.
 */
public final class WorkSpecDao_Impl {
  public final RoomDatabase __db;

  public WorkSpecDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
  }

  /** The Room type converters this DAO needs, which WorkDatabase asks for: none. */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /** Adds each work id's tags to the list the map holds for that id. */
  public void __fetchRelationshipWorkTagAsjavaLangString(final HashMap<String, ArrayList<String>> map) {
    fill("SELECT tag, work_spec_id FROM WorkTag", map, cursor -> cursor.getString(0));
  }

  /** Adds each work id's progress to the list the map holds for that id. */
  public void __fetchRelationshipWorkProgressAsandroidxWorkData(final HashMap<String, ArrayList<Data>> map) {
    fill("SELECT progress, work_spec_id FROM WorkProgress", map, cursor -> Data.fromByteArray(cursor.getBlob(0)));
  }

  // Runs select (value, work id) for the map's ids and adds each row's value to its id's list.
  private <T> void fill(final String select, final HashMap<String, ArrayList<T>> map, final Function<Cursor, T> value) {
    if (map.isEmpty()) {
      return;
    }
    final StringBuilder sql = new StringBuilder(select).append(" WHERE work_spec_id IN (");
    // One IN list takes every id; the DAO that Room generates splits a map of more than 999 ids
    // into batches, which this stub does not.
    StringUtil.appendPlaceholders(sql, map.size());
    final Cursor cursor = __db.query(sql.append(')').toString(), map.keySet().toArray());
    try {
      while (cursor.moveToNext()) {
        final ArrayList<T> list = map.get(cursor.getString(1));
        if (list != null) {
          list.add(value.apply(cursor));
        }
      }
    } finally {
      cursor.close();
    }
  }
}

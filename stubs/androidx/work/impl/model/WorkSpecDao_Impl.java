package androidx.work.impl.model;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.work.Data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for work-runtime's WorkSpecDao_Impl, which keeps its database and its two relation
 * loaders private: only the members that g_2 and h_2 use, reading the WorkTag and WorkProgress
 * tables that work-runtime's WorkDatabase creates, and the one that WorkDatabase calls.
 */
public final class WorkSpecDao_Impl {
  public final RoomDatabase a;

  public WorkSpecDao_Impl(final RoomDatabase a) {
    this.a = a;
  }

  /** The Room type converters this DAO needs, which WorkDatabase asks for: none. */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /** Adds each work id's tags to the list the map holds for that id. */
  public void b(final HashMap<String, ArrayList<String>> map) {
    if (map.isEmpty()) {
      return;
    }
    final Cursor cursor = a.query(inQuery("SELECT tag, work_spec_id FROM WorkTag", map.size()), map.keySet().toArray());
    try {
      while (cursor.moveToNext()) {
        final ArrayList<String> tags = map.get(cursor.getString(1));
        if (tags != null) {
          tags.add(cursor.getString(0));
        }
      }
    } finally {
      cursor.close();
    }
  }

  /** Adds each work id's progress to the list the map holds for that id. */
  public void a(final HashMap<String, ArrayList<Data>> map) {
    if (map.isEmpty()) {
      return;
    }
    final Cursor cursor = a.query(inQuery("SELECT progress, work_spec_id FROM WorkProgress", map.size()), map.keySet().toArray());
    try {
      while (cursor.moveToNext()) {
        final ArrayList<Data> progress = map.get(cursor.getString(1));
        if (progress != null) {
          progress.add(Data.fromByteArray(cursor.getBlob(0)));
        }
      }
    } finally {
      cursor.close();
    }
  }

  private static String inQuery(final String select, final int count) {
    final StringBuilder sql = new StringBuilder(select).append(" WHERE work_spec_id IN (?");
    for (int i = 1; i < count; i++) {
      sql.append(",?");
    }
    return sql.append(')').toString();
  }
}

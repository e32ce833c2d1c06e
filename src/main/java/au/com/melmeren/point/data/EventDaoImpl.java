/*
 * Stores and loads event records in SQLite through Room. The records are notifications and
 * lifecycle notifications, the fence and lifecycle events under them, and the locations, crossed
 * fences, app state, app, device and zone info attached to those. Writes go through insertion,
 * deletion and update adapters built once in the constructor, and each write call runs in its own
 * transaction. Loaders read parent rows and collect their keys in LongSparseArrays. The private
 * fetch helpers then fill those arrays with batched IN queries, recursing for grandchildren,
 * before the WithRelationships objects are built. Notification keys link to app, device, zone and
 * fence rows; event triggerIds link to locations, crossed fences and app state.
 */
package au.com.melmeren.point.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import au.com.melmeren.model.geo.ISpatialObject;
import au.com.melmeren.point.data.dbmodel.AppInfoEntity;
import au.com.melmeren.point.data.dbmodel.AppStateEntity;
import au.com.melmeren.point.data.dbmodel.CrossedFenceEntity;
import au.com.melmeren.point.data.dbmodel.DeviceInfoEntity;
import au.com.melmeren.point.data.dbmodel.FenceEnteredEntity;
import au.com.melmeren.point.data.dbmodel.FenceEnteredWithRelationships;
import au.com.melmeren.point.data.dbmodel.FenceExitedEntity;
import au.com.melmeren.point.data.dbmodel.FenceExitedWithRelationships;
import au.com.melmeren.point.data.dbmodel.LifecycleEventEntity;
import au.com.melmeren.point.data.dbmodel.LifecycleEventWithRelationships;
import au.com.melmeren.point.data.dbmodel.LifecycleNotificationEventEntity;
import au.com.melmeren.point.data.dbmodel.LifecycleNotificationWithRelationships;
import au.com.melmeren.point.data.dbmodel.LocationDetailsEntity;
import au.com.melmeren.point.data.dbmodel.NotificationEventEntity;
import au.com.melmeren.point.data.dbmodel.NotificationWithRelationships;
import au.com.melmeren.point.data.dbmodel.PendingFenceEntity;
import au.com.melmeren.point.data.dbmodel.PendingFenceWithRelationships;
import au.com.melmeren.point.data.dbmodel.ZoneInfoEntity;
import au.com.melmeren.point.model.LocationDetails;
import au.com.melmeren.point.model.PendingEvent;
import au.com.melmeren.point.net.engine.AppRunState;
import au.com.melmeren.point.net.engine.AuthorizationStatus;
import au.com.melmeren.point.net.engine.LocationPermission;
import au.com.melmeren.point.net.engine.event.EventNotification;
import au.com.melmeren.point.net.engine.event.NotificationType;
import au.com.melmeren.point.net.engine.event.TriggerEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.threeten.bp.Instant;

/**
 * Implements the abstract data-access methods of EventDao over one RoomDatabase. The converter
 * fields are shared by every bind and every row read in this class. Two save methods defer to
 * EventDao's own implementations and only add a transaction around them.
 */
public final class EventDaoImpl extends EventDao {
  /**
   * Turns UUIDs into stored text and back. It covers trigger chain, install, project, lifecycle,
   * fence and zone ids, and also converts UUID query arguments, so a lookup only matches text
   * written through this same converter.
   */
  private final UuidConverter uuidConverter = new UuidConverter();

  /**
   * Maps NotificationType to and from its stored text. It is used both in binds and in the WHERE
   * clauses of the trigger-chain lookups, so both sides produce the same text for a given type.
   */
  private final NotificationTypeConverter notificationTypeConverter = new NotificationTypeConverter();

  /**
   * Converts Instant values to a Long for storage and back. The stored Long is what the eventTime
   * < ? comparisons in the ...Before queries compare, so the cutoff must go through this same
   * converter to be comparable.
   */
  private final InstantConverter instantConverter = new InstantConverter();

  /**
   * Converts TriggerEvent.Type for the eventType column of event_lifecycle, on insert and in both
   * lifecycle event readers.
   */
  private final TriggerEventConverter triggerEventTypeConverter = new TriggerEventConverter();

  /**
   * Serialises a pending fence's ISpatialObject to JSON text on insert. The pending fence loaders
   * parse that text back with fromJson.
   */
  private final SpatialObjectConverter spatialObjectConverter = new SpatialObjectConverter();

  /**
   * Serialises the Map<String, String> values to one JSON text column and parses them back. These
   * are the app info custom event metadata and the zone custom data.
   */
  private final MetaDataConverter mapConverter = new MetaDataConverter();

  /**
   * Converts LocationPermission for the app_state locationPermission column, in the insert bind
   * and in the app state fetch.
   */
  private final LocationPermissionConverter locationPermissionConverter = new LocationPermissionConverter();

  /**
   * Converts the view state for the app_state viewState column; on read it yields an AppRunState.
   */
  private final ViewStateConverter viewStateConverter = new ViewStateConverter();

  /**
   * The one database every adapter, query and fetch helper runs against. A transaction begun on it
   * also covers the nested relation fetches that a loader makes on the same thread.
   */
  private final RoomDatabase database;

  /**
   * Inserts notification_event_entity rows for insertNotificationEvent, which returns the new row
   * id.
   */
  private final EntityInsertionAdapter<NotificationEventEntity> __insertionAdapterOfNotificationEventEntity;

  /**
   * Inserts lifecycle_notification_event_entity rows for insertLifecycleNotification, which
   * returns the new row id.
   */
  private final EntityInsertionAdapter<LifecycleNotificationEventEntity> __insertionAdapterOfLifecycleNotificationEventEntity;

  /**
   * Inserts event_fence_entered rows for insertFenceEntered, which returns the new row id.
   */
  private final EntityInsertionAdapter<FenceEnteredEntity> __insertionAdapterOfFenceEnteredEntity;

  /**
   * Inserts event_lifecycle rows for insertEventLifecycle, which returns the new row id.
   */
  private final EntityInsertionAdapter<LifecycleEventEntity> __insertionAdapterOfLifecycleEventEntity;

  /**
   * Inserts location rows for insertLocation, which returns nothing.
   */
  private final EntityInsertionAdapter<LocationDetailsEntity> __insertionAdapterOfLocationDetailsEntity;

  /**
   * Inserts crossed_fence rows, with the entity's embedded location flattened into columns, for
   * insertCrossedFence.
   */
  private final EntityInsertionAdapter<CrossedFenceEntity> __insertionAdapterOfCrossedFenceEntity;

  /**
   * Inserts event_fence_exited rows for insertFenceExited, which returns the new row id.
   */
  private final EntityInsertionAdapter<FenceExitedEntity> __insertionAdapterOfFenceExitedEntity;

  /**
   * Inserts pending_fence rows for insertPendingFence, which returns the new row id.
   */
  private final EntityInsertionAdapter<PendingFenceEntity> __insertionAdapterOfPendingFenceEntity;

  /**
   * Inserts app_info rows for insertAppInfo.
   */
  private final EntityInsertionAdapter<AppInfoEntity> __insertionAdapterOfAppInfoEntity;

  /**
   * Inserts app_state rows for insertApplicationState, which blocks the caller.
   */
  private final EntityInsertionAdapter<AppStateEntity> __insertionAdapterOfAppStateEntity;

  /**
   * Inserts device_info rows for insertDeviceInfo.
   */
  private final EntityInsertionAdapter<DeviceInfoEntity> __insertionAdapterOfDeviceInfoEntity;

  /**
   * Inserts zone_info rows for insertZoneInfo.
   */
  private final EntityInsertionAdapter<ZoneInfoEntity> __insertionAdapterOfZoneInfoEntity;

  /**
   * Deletes a pending_fence row by eventId for deletePendingFence.
   */
  private final EntityDeletionOrUpdateAdapter<PendingFenceEntity> __deletionAdapterOfPendingFenceEntity;

  /**
   * Deletes a lifecycle_notification_event_entity row by its notificationId key for
   * deleteLifecycleNotification.
   */
  private final EntityDeletionOrUpdateAdapter<LifecycleNotificationEventEntity> __deletionAdapterOfLifecycleNotificationEventEntity;

  /**
   * Deletes a notification_event_entity row by its notificationId key for deleteNotificationEvent.
   */
  private final EntityDeletionOrUpdateAdapter<NotificationEventEntity> __deletionAdapterOfNotificationEventEntity;

  /**
   * Deletes a zone_info row by zoneId for deleteZoneInfo.
   */
  private final EntityDeletionOrUpdateAdapter<ZoneInfoEntity> __deletionAdapterOfZoneInfoEntity;

  /**
   * Deletes an app_info row by appInfoId for deleteAppInfo.
   */
  private final EntityDeletionOrUpdateAdapter<AppInfoEntity> __deletionAdapterOfAppInfoEntity;

  /**
   * Deletes a device_info row by deviceInfoId for deleteDeviceInfo.
   */
  private final EntityDeletionOrUpdateAdapter<DeviceInfoEntity> __deletionAdapterOfDeviceInfoEntity;

  /**
   * Deletes event_fence_entered rows by triggerId, one statement per entity, for
   * deleteEventFencesEntered.
   */
  private final EntityDeletionOrUpdateAdapter<FenceEnteredEntity> __deletionAdapterOfFenceEnteredEntity;

  /**
   * Deletes event_fence_exited rows by triggerId, one statement per entity, for
   * deleteEventFencesExited.
   */
  private final EntityDeletionOrUpdateAdapter<FenceExitedEntity> __deletionAdapterOfFenceExitedEntity;

  /**
   * Deletes one event_lifecycle row by triggerId for deleteEventLifecycle.
   */
  private final EntityDeletionOrUpdateAdapter<LifecycleEventEntity> __deletionAdapterOfLifecycleEventEntity;

  /**
   * Deletes location rows by locationId, one per entity, for deleteLocations.
   */
  private final EntityDeletionOrUpdateAdapter<LocationDetailsEntity> __deletionAdapterOfLocationDetailsEntity;

  /**
   * Deletes crossed_fence rows by crossedFenceId, one per entity, for deleteCrossedFences.
   */
  private final EntityDeletionOrUpdateAdapter<CrossedFenceEntity> __deletionAdapterOfCrossedFenceEntity;

  /**
   * Deletes app_state rows by appStateId. It is shared by deleteAppState for one row and
   * deleteAppStates for a list.
   */
  private final EntityDeletionOrUpdateAdapter<AppStateEntity> __deletionAdapterOfAppStateEntity;

  /**
   * Rewrites a whole notification_event_entity row, matched by its key, for
   * updateNotificationEvent.
   */
  private final EntityDeletionOrUpdateAdapter<NotificationEventEntity> __updateAdapterOfNotificationEventEntity;

  /**
   * Rewrites a whole lifecycle_notification_event_entity row, matched by its key, for
   * updateLifecycleNotification.
   */
  private final EntityDeletionOrUpdateAdapter<LifecycleNotificationEventEntity> __updateAdapterOfLifecycleNotificationEventEntity;

  /**
   * Builds one adapter per table and operation. Each pairs a createQuery string with a bind that
   * fills the ? placeholders by position, so the bind calls must follow the column order in the
   * SQL text. Adding or reordering a column means changing both together.
   */
  public EventDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.__insertionAdapterOfNotificationEventEntity = new EntityInsertionAdapter<NotificationEventEntity>(__db) {
      @Override
      public String createQuery() {
        // A key of 0 becomes NULL through nullif, so an entity not yet stored lets the database
        // choose notificationId. A nonzero key is inserted as given. OR ABORT makes a conflicting
        // row fail with an exception instead of replacing the stored one.
        return "INSERT OR ABORT INTO `notification_event_entity` (`triggerChainId`,`notificationType`,`installRef`,`projectId`,`retryCount`,`submissionTime`,`notificationId`) VALUES (?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, NotificationEventEntity entity) {
        // A null id, after conversion, is stored as SQL NULL rather than as text. The same null
        // check guards every converted or nullable value in this bind.
        final String _tmp = uuidConverter.uuidToString(entity.getTriggerChainId());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        final String _tmp_1 = notificationTypeConverter.notificationTypeToString(entity.getNotificationType());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp_1);
        }
        final String _tmp_2 = uuidConverter.uuidToString(entity.getInstallRef());
        if (_tmp_2 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_2);
        }
        final String _tmp_3 = uuidConverter.uuidToString(entity.getProjectId());
        if (_tmp_3 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_3);
        }
        // retryCount is a primitive, so it is always bound and can never be NULL.
        statement.bindLong(5, entity.getRetryCount());
        final Long _tmp_4 = instantConverter.toEpochMillis(entity.getSubmissionTime());
        if (_tmp_4 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_4);
        }
        // getDatabaseId feeds the nullif(?, 0) slot. It is 0 for a new row, which gets a fresh
        // key, or the existing notificationId, which is kept.
        statement.bindLong(7, entity.getDatabaseId());
      }
    };
    this.__insertionAdapterOfLifecycleNotificationEventEntity = new EntityInsertionAdapter<LifecycleNotificationEventEntity>(__db) {
      @Override
      public String createQuery() {
        // Same 0-to-NULL rule for the notificationId key. Here the key value comes from
        // getCorrespondingTriggerId, bound last at position 7.
        return "INSERT OR ABORT INTO `lifecycle_notification_event_entity` (`notificationType`,`installRef`,`projectId`,`retryCount`,`submissionTime`,`lifecycleId`,`notificationId`) VALUES (?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LifecycleNotificationEventEntity entity) {
        final String _tmp = notificationTypeConverter.notificationTypeToString(entity.getNotificationType());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        final String _tmp_1 = uuidConverter.uuidToString(entity.getInstallRef());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp_1);
        }
        final String _tmp_2 = uuidConverter.uuidToString(entity.getProjectId());
        if (_tmp_2 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_2);
        }
        statement.bindLong(4, entity.getRetryCount());
        final Long _tmp_3 = instantConverter.toEpochMillis(entity.getSubmissionTime());
        if (_tmp_3 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_3);
        }
        // lifecycleId is the UUID that findLifecycleNotification and
        // findLifecycleNotificationBundleByLifecycleId search on. It must be written with the same
        // converter those lookups use for their argument.
        final String _tmp_4 = uuidConverter.uuidToString(entity.getLifecycleId());
        if (_tmp_4 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_4);
        }
        // The entity's correspondingTriggerId is this row's notificationId key. The loaders
        // restore it with setCorrespondingTriggerId, and update and delete match on it.
        statement.bindLong(7, entity.getCorrespondingTriggerId());
      }
    };
    this.__insertionAdapterOfFenceEnteredEntity = new EntityInsertionAdapter<FenceEnteredEntity>(__db) {
      @Override
      public String createQuery() {
        // There is no nullif here: triggerId is bound exactly as the entity holds it, even when it
        // is 0. The same holds for event_lifecycle, event_fence_exited and pending_fence.
        return "INSERT OR ABORT INTO `event_fence_entered` (`correspondingNotificationId`,`fenceId`,`fenceName`,`eventTime`,`localEventTime`,`triggerId`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FenceEnteredEntity entity) {
        // correspondingNotificationId links this event to a notification key or a pending fence
        // eventId. The fence-entered fetch selects rows by this column.
        statement.bindLong(1, entity.getCorrespondingNotificationId());
        // fenceId is stored here as a converted UUID, whereas crossed_fence stores its fenceId as
        // plain text.
        final String _tmp = uuidConverter.uuidToString(entity.getFenceId());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        if (entity.getFenceName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFenceName());
        }
        // eventTime is the stored Long that findFencesEnteredBefore compares against its cutoff.
        final Long _tmp_1 = instantConverter.toEpochMillis(entity.getEventTime());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_1);
        }
        // localEventTime is stored as the caller's string and is never parsed by this class.
        if (entity.getLocalEventTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLocalEventTime());
        }
        // triggerId is the key from which this event's locations, crossed fences and app state are
        // later fetched.
        statement.bindLong(6, entity.getTriggerId());
      }
    };
    this.__insertionAdapterOfLifecycleEventEntity = new EntityInsertionAdapter<LifecycleEventEntity>(__db) {
      @Override
      public String createQuery() {
        // The row ties a lifecycle event to a lifecycle notification through
        // correspondingNotificationId. Its triggerId is bound as given, without nullif.
        return "INSERT OR ABORT INTO `event_lifecycle` (`eventType`,`correspondingNotificationId`,`eventTime`,`localEventTime`,`triggerId`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LifecycleEventEntity entity) {
        final String _tmp = triggerEventTypeConverter.typeToString(entity.getEventType());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        // correspondingNotificationId is matched against lifecycle notification keys when a
        // lifecycle bundle loads. It is a primitive, so it is never NULL.
        statement.bindLong(2, entity.getCorrespondingNotificationId());
        final Long _tmp_1 = instantConverter.toEpochMillis(entity.getEventTime());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp_1);
        }
        if (entity.getLocalEventTime() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getLocalEventTime());
        }
        // triggerId is the key this lifecycle event's app_state row is looked up by.
        statement.bindLong(5, entity.getTriggerId());
      }
    };
    this.__insertionAdapterOfLocationDetailsEntity = new EntityInsertionAdapter<LocationDetailsEntity>(__db) {
      @Override
      public String createQuery() {
        // The locationId key goes through nullif, so a 0 value lets the database assign it.
        return "INSERT OR ABORT INTO `location` (`correspondingTriggerId`,`longitude`,`latitude`,`horizontalAccuracy`,`time`,`altitude`,`verticalAccuracy`,`bearing`,`speed`,`locationId`) VALUES (?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LocationDetailsEntity entity) {
        // correspondingTriggerId ties the location to a fence event's triggerId. The location
        // fetch groups rows into lists by this column.
        statement.bindLong(1, entity.getCorrespondingTriggerId());
        // Longitude, latitude and horizontal accuracy are primitives, so they are always bound and
        // never NULL.
        statement.bindDouble(2, entity.getLongitude());
        statement.bindDouble(3, entity.getLatitude());
        statement.bindDouble(4, entity.getHorizontalAccuracy());
        final Long _tmp = instantConverter.toEpochMillis(entity.getTime());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        // Altitude, vertical accuracy, bearing and speed are boxed and optional, and each binds
        // NULL when absent. The float values are widened to double for binding and read back with
        // getFloat.
        if (entity.getAltitude() == null) {
          statement.bindNull(6);
        } else {
          statement.bindDouble(6, entity.getAltitude());
        }
        if (entity.getVerticalAccuracy() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.getVerticalAccuracy().floatValue());
        }
        if (entity.getBearing() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getBearing().floatValue());
        }
        if (entity.getSpeed() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getSpeed().floatValue());
        }
        // The entity's getCorrespondingNotificationId value fills the locationId key slot, not a
        // notification column. The location fetch restores it from locationId with
        // setCorrespondingNotificationId, and the location delete adapter matches locationId
        // against the same getter.
        statement.bindLong(10, entity.getCorrespondingNotificationId());
      }
    };
    this.__insertionAdapterOfCrossedFenceEntity = new EntityInsertionAdapter<CrossedFenceEntity>(__db) {
      @Override
      public String createQuery() {
        // The crossedFenceId key goes through nullif. The entity's location fields are flattened
        // into the trailing eight columns of the same row, from longitude through speed.
        return "INSERT OR ABORT INTO `crossed_fence` (`correspondingTriggerId`,`fenceId`,`fenceName`,`crossTime`,`crossedFenceId`,`longitude`,`latitude`,`horizontalAccuracy`,`time`,`altitude`,`verticalAccuracy`,`bearing`,`speed`) VALUES (?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CrossedFenceEntity entity) {
        statement.bindLong(1, entity.getCorrespondingTriggerId());
        // Unlike the fence event tables, crossed_fence keeps fenceId as plain text rather than a
        // converted UUID.
        if (entity.getFenceId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFenceId());
        }
        if (entity.getFenceName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFenceName());
        }
        final Long _tmp = instantConverter.toEpochMillis(entity.getCrossTime());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
        // getRowId fills the crossedFenceId key slot; 0 lets the database assign the key.
        statement.bindLong(5, entity.getRowId());
        // The location is embedded: its fields become columns 6 to 13 of this row rather than a
        // row in the location table.
        final LocationDetails _tmpLocation = entity.getLocation();
        if (_tmpLocation != null) {
          statement.bindDouble(6, _tmpLocation.getLongitude());
          statement.bindDouble(7, _tmpLocation.getLatitude());
          statement.bindDouble(8, _tmpLocation.getHorizontalAccuracy());
          final Long _tmp_1 = instantConverter.toEpochMillis(_tmpLocation.getTime());
          if (_tmp_1 == null) {
            statement.bindNull(9);
          } else {
            statement.bindLong(9, _tmp_1);
          }
          if (_tmpLocation.getAltitude() == null) {
            statement.bindNull(10);
          } else {
            statement.bindDouble(10, _tmpLocation.getAltitude());
          }
          if (_tmpLocation.getVerticalAccuracy() == null) {
            statement.bindNull(11);
          } else {
            statement.bindDouble(11, _tmpLocation.getVerticalAccuracy().floatValue());
          }
          if (_tmpLocation.getBearing() == null) {
            statement.bindNull(12);
          } else {
            statement.bindDouble(12, _tmpLocation.getBearing().floatValue());
          }
          if (_tmpLocation.getSpeed() == null) {
            statement.bindNull(13);
          } else {
            statement.bindDouble(13, _tmpLocation.getSpeed().floatValue());
          }
        } else {
          // With no location, all eight embedded columns are written as NULL so every placeholder
          // is still bound.
          statement.bindNull(6);
          statement.bindNull(7);
          statement.bindNull(8);
          statement.bindNull(9);
          statement.bindNull(10);
          statement.bindNull(11);
          statement.bindNull(12);
          statement.bindNull(13);
        }
      }
    };
    this.__insertionAdapterOfFenceExitedEntity = new EntityInsertionAdapter<FenceExitedEntity>(__db) {
      @Override
      public String createQuery() {
        // Fence-exited rows add distance, distanceRequired and dwellTime to the fence-entered
        // columns. triggerId is again bound as given, without nullif.
        return "INSERT OR ABORT INTO `event_fence_exited` (`correspondingNotificationId`,`fenceId`,`fenceName`,`distance`,`distanceRequired`,`dwellTime`,`eventTime`,`localEventTime`,`triggerId`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FenceExitedEntity entity) {
        statement.bindLong(1, entity.getCorrespondingNotificationId());
        final String _tmp = uuidConverter.uuidToString(entity.getFenceId());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        if (entity.getFenceName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFenceName());
        }
        // distance, distanceRequired and dwellTime are primitives and are always bound.
        statement.bindDouble(4, entity.getDistance());
        statement.bindDouble(5, entity.getDistanceRequired());
        statement.bindLong(6, entity.getDwellTime());
        final Long _tmp_1 = instantConverter.toEpochMillis(entity.getEventTime());
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_1);
        }
        if (entity.getLocalEventTime() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLocalEventTime());
        }
        // triggerId is the key this exit's locations and app state are fetched by.
        statement.bindLong(9, entity.getTriggerId());
      }
    };
    this.__insertionAdapterOfPendingFenceEntity = new EntityInsertionAdapter<PendingFenceEntity>(__db) {
      @Override
      public String createQuery() {
        // pending_fence has three columns. eventId is bound as given and is the key
        // deletePendingFence matches.
        return "INSERT OR ABORT INTO `pending_fence` (`triggerChainId`,`spatialObject`,`eventId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PendingFenceEntity entity) {
        final String _tmp = uuidConverter.uuidToString(entity.getTriggerChainId());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        // The spatial object is stored as JSON text, and the pending fence loaders parse it back
        // with fromJson. A null result from toJson writes NULL.
        final String _tmp_1 = spatialObjectConverter.toJson(entity.getSpatialObject());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp_1);
        }
        // eventId also serves as the key under which zone_info and event_fence_entered rows are
        // looked up for this pending fence.
        statement.bindLong(3, entity.getEventId());
      }
    };
    this.__insertionAdapterOfAppInfoEntity = new EntityInsertionAdapter<AppInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // The appInfoId key goes through nullif, and its value comes from getTriggerId, bound last
        // at position 9.
        return "INSERT OR ABORT INTO `app_info` (`correspondingNotificationId`,`customerApplicationId`,`appBuildVersion`,`customEventMetaData`,`minSdkVersion`,`compileSdkVersion`,`targetSdkVersion`,`sdkVersion`,`appInfoId`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AppInfoEntity entity) {
        // correspondingNotificationId is the column the app info fetch matches against a
        // notification or lifecycle notification key.
        statement.bindLong(1, entity.getCorrespondingNotificationId());
        if (entity.getCustomerApplicationId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCustomerApplicationId());
        }
        if (entity.getAppBuildVersion() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAppBuildVersion());
        }
        // Custom event metadata is stored as one JSON text column through mapConverter.
        final String _tmp = mapConverter.toJson(entity.getCustomEventMetaData());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        // The four SDK version fields are strings, each written as NULL when absent.
        if (entity.getMinSdkVersion() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMinSdkVersion());
        }
        if (entity.getCompileSdkVersion() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCompileSdkVersion());
        }
        if (entity.getTargetSdkVersion() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTargetSdkVersion());
        }
        if (entity.getSdkVersion() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSdkVersion());
        }
        // getTriggerId fills the appInfoId key slot. The app info fetch restores it with
        // setTriggerId, and deleteAppInfo matches on it.
        statement.bindLong(9, entity.getTriggerId());
      }
    };
    this.__insertionAdapterOfAppStateEntity = new EntityInsertionAdapter<AppStateEntity>(__db) {
      @Override
      public String createQuery() {
        // The appStateId key goes through nullif, and its value comes from getRowId.
        return "INSERT OR ABORT INTO `app_state` (`correspondingTriggerId`,`locationPermission`,`notificationPermission`,`batteryLevel`,`lastRuleUpdate`,`viewState`,`foregroundServiceEnabled`,`appStateId`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AppStateEntity entity) {
        // correspondingTriggerId links this state to a fence or lifecycle event's triggerId, which
        // is how the app state fetch finds it.
        statement.bindLong(1, entity.getCorrespondingTriggerId());
        final String _tmp = locationPermissionConverter.locationPermissionToString(entity.getLocationPermission());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        // Notification permission goes through the private enum helper at the end of this class
        // rather than a converter field. AUTHORIZED and DENIED are stored by constant name.
        if (entity.getNotificationPermission() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, __AuthorizationStatus_enumToString(entity.getNotificationPermission()));
        }
        // batteryLevel is a primitive int and is always bound.
        statement.bindLong(4, entity.getBatteryLevel());
        final Long _tmp_1 = instantConverter.toEpochMillis(entity.getLastRuleUpdate());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_1);
        }
        final String _tmp_2 = viewStateConverter.viewStateToString(entity.getViewState());
        if (_tmp_2 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_2);
        }
        // SQLite has no boolean column type, so true is written as 1 and false as 0. The app state
        // fetch reads any nonzero value back as true.
        final int _tmp_3 = entity.getForegroundServiceEnabled() ? 1 : 0;
        statement.bindLong(7, _tmp_3);
        // getRowId fills the appStateId slot; 0 for a new row lets the database choose the key.
        statement.bindLong(8, entity.getRowId());
      }
    };
    this.__insertionAdapterOfDeviceInfoEntity = new EntityInsertionAdapter<DeviceInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // The deviceInfoId key goes through nullif, and its value comes from getRowId, bound last.
        return "INSERT OR ABORT INTO `device_info` (`correspondingNotificationId`,`os`,`osVersion`,`deviceType`,`deviceInfoId`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DeviceInfoEntity entity) {
        // correspondingNotificationId is the column device info is matched by when a notification
        // or lifecycle bundle loads.
        statement.bindLong(1, entity.getCorrespondingNotificationId());
        if (entity.getOs() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getOs());
        }
        if (entity.getOsVersion() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getOsVersion());
        }
        if (entity.getDeviceType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDeviceType());
        }
        // getRowId fills deviceInfoId; 0 lets the database assign the key.
        statement.bindLong(5, entity.getRowId());
      }
    };
    this.__insertionAdapterOfZoneInfoEntity = new EntityInsertionAdapter<ZoneInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // The zoneId key goes through nullif, so a new entity with databaseId 0 gets a fresh key.
        return "INSERT OR ABORT INTO `zone_info` (`correspondingNotificationId`,`id`,`name`,`customData`,`zoneId`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ZoneInfoEntity entity) {
        // correspondingNotificationId links zone info to a notification key or a pending fence
        // eventId.
        statement.bindLong(1, entity.getCorrespondingNotificationId());
        // In zone_info, getId is written to the column named id. The column named zoneId holds
        // the row key from getDatabaseId.
        final String _tmp = uuidConverter.uuidToString(entity.getId());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        // Custom zone data is stored as JSON text via mapConverter and parsed back in the zone
        // info fetch.
        final String _tmp_1 = mapConverter.toJson(entity.getCustomData());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        // getDatabaseId fills zoneId; 0 means a new row.
        statement.bindLong(5, entity.getDatabaseId());
      }
    };
    this.__deletionAdapterOfPendingFenceEntity = new EntityDeletionOrUpdateAdapter<PendingFenceEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches by eventId only, so every other field of the passed entity is ignored.
        return "DELETE FROM `pending_fence` WHERE `eventId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PendingFenceEntity entity) {
        statement.bindLong(1, entity.getEventId());
      }
    };
    this.__deletionAdapterOfLifecycleNotificationEventEntity = new EntityDeletionOrUpdateAdapter<LifecycleNotificationEventEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on the notificationId key, whose value comes from getCorrespondingTriggerId as
        // in the insert.
        return "DELETE FROM `lifecycle_notification_event_entity` WHERE `notificationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LifecycleNotificationEventEntity entity) {
        statement.bindLong(1, entity.getCorrespondingTriggerId());
      }
    };
    this.__deletionAdapterOfNotificationEventEntity = new EntityDeletionOrUpdateAdapter<NotificationEventEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches notificationId against getDatabaseId. Inserts here turn a 0 key into NULL, so no
        // row they store has key 0, and deleting an entity whose id is still 0 changes nothing.
        return "DELETE FROM `notification_event_entity` WHERE `notificationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, NotificationEventEntity entity) {
        statement.bindLong(1, entity.getDatabaseId());
      }
    };
    this.__deletionAdapterOfZoneInfoEntity = new EntityDeletionOrUpdateAdapter<ZoneInfoEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `zone_info` WHERE `zoneId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ZoneInfoEntity entity) {
        // This matches on the zoneId key column, which holds databaseId, not on getId, which
        // lives in the id column.
        statement.bindLong(1, entity.getDatabaseId());
      }
    };
    this.__deletionAdapterOfAppInfoEntity = new EntityDeletionOrUpdateAdapter<AppInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches appInfoId, whose value the entity carries as getTriggerId.
        return "DELETE FROM `app_info` WHERE `appInfoId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AppInfoEntity entity) {
        statement.bindLong(1, entity.getTriggerId());
      }
    };
    this.__deletionAdapterOfDeviceInfoEntity = new EntityDeletionOrUpdateAdapter<DeviceInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches deviceInfoId, taken from the entity's rowId.
        return "DELETE FROM `device_info` WHERE `deviceInfoId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DeviceInfoEntity entity) {
        statement.bindLong(1, entity.getRowId());
      }
    };
    this.__deletionAdapterOfFenceEnteredEntity = new EntityDeletionOrUpdateAdapter<FenceEnteredEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches triggerId. deleteEventFencesEntered runs this once per list element.
        return "DELETE FROM `event_fence_entered` WHERE `triggerId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FenceEnteredEntity entity) {
        statement.bindLong(1, entity.getTriggerId());
      }
    };
    this.__deletionAdapterOfFenceExitedEntity = new EntityDeletionOrUpdateAdapter<FenceExitedEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches the exit event's triggerId.
        return "DELETE FROM `event_fence_exited` WHERE `triggerId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FenceExitedEntity entity) {
        statement.bindLong(1, entity.getTriggerId());
      }
    };
    this.__deletionAdapterOfLifecycleEventEntity = new EntityDeletionOrUpdateAdapter<LifecycleEventEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches the lifecycle event's triggerId.
        return "DELETE FROM `event_lifecycle` WHERE `triggerId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LifecycleEventEntity entity) {
        statement.bindLong(1, entity.getTriggerId());
      }
    };
    this.__deletionAdapterOfLocationDetailsEntity = new EntityDeletionOrUpdateAdapter<LocationDetailsEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches locationId, whose value the entity holds in getCorrespondingNotificationId.
        return "DELETE FROM `location` WHERE `locationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LocationDetailsEntity entity) {
        statement.bindLong(1, entity.getCorrespondingNotificationId());
      }
    };
    this.__deletionAdapterOfCrossedFenceEntity = new EntityDeletionOrUpdateAdapter<CrossedFenceEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches crossedFenceId, taken from the entity's rowId.
        return "DELETE FROM `crossed_fence` WHERE `crossedFenceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CrossedFenceEntity entity) {
        statement.bindLong(1, entity.getRowId());
      }
    };
    this.__deletionAdapterOfAppStateEntity = new EntityDeletionOrUpdateAdapter<AppStateEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches appStateId, taken from the entity's rowId.
        return "DELETE FROM `app_state` WHERE `appStateId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AppStateEntity entity) {
        statement.bindLong(1, entity.getRowId());
      }
    };
    this.__updateAdapterOfNotificationEventEntity = new EntityDeletionOrUpdateAdapter<NotificationEventEntity>(__db) {
      @Override
      public String createQuery() {
        // Writes every column, including the key, and matches on that key. OR ABORT turns a
        // constraint violation into an exception, and the calling transaction then ends without
        // being marked successful.
        return "UPDATE OR ABORT `notification_event_entity` SET `triggerChainId` = ?,`notificationType` = ?,`installRef` = ?,`projectId` = ?,`retryCount` = ?,`submissionTime` = ?,`notificationId` = ? WHERE `notificationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, NotificationEventEntity entity) {
        final String _tmp = uuidConverter.uuidToString(entity.getTriggerChainId());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        final String _tmp_1 = notificationTypeConverter.notificationTypeToString(entity.getNotificationType());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp_1);
        }
        final String _tmp_2 = uuidConverter.uuidToString(entity.getInstallRef());
        if (_tmp_2 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_2);
        }
        final String _tmp_3 = uuidConverter.uuidToString(entity.getProjectId());
        if (_tmp_3 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_3);
        }
        statement.bindLong(5, entity.getRetryCount());
        final Long _tmp_4 = instantConverter.toEpochMillis(entity.getSubmissionTime());
        if (_tmp_4 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_4);
        }
        // Positions 7 and 8 both come from getDatabaseId, so the key is rewritten with its own
        // value and the row keeps its notificationId. An entity whose id is 0 matches no row, and
        // nothing changes.
        statement.bindLong(7, entity.getDatabaseId());
        statement.bindLong(8, entity.getDatabaseId());
      }
    };
    this.__updateAdapterOfLifecycleNotificationEventEntity = new EntityDeletionOrUpdateAdapter<LifecycleNotificationEventEntity>(__db) {
      @Override
      public String createQuery() {
        // Full-row rewrite of a lifecycle notification, matched on notificationId.
        return "UPDATE OR ABORT `lifecycle_notification_event_entity` SET `notificationType` = ?,`installRef` = ?,`projectId` = ?,`retryCount` = ?,`submissionTime` = ?,`lifecycleId` = ?,`notificationId` = ? WHERE `notificationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LifecycleNotificationEventEntity entity) {
        final String _tmp = notificationTypeConverter.notificationTypeToString(entity.getNotificationType());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        final String _tmp_1 = uuidConverter.uuidToString(entity.getInstallRef());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp_1);
        }
        final String _tmp_2 = uuidConverter.uuidToString(entity.getProjectId());
        if (_tmp_2 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_2);
        }
        statement.bindLong(4, entity.getRetryCount());
        final Long _tmp_3 = instantConverter.toEpochMillis(entity.getSubmissionTime());
        if (_tmp_3 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_3);
        }
        final String _tmp_4 = uuidConverter.uuidToString(entity.getLifecycleId());
        if (_tmp_4 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_4);
        }
        // Both key parameters come from getCorrespondingTriggerId, so the update never moves the row to a
        // different key.
        statement.bindLong(7, entity.getCorrespondingTriggerId());
        statement.bindLong(8, entity.getCorrespondingTriggerId());
      }
    };
  }

  /**
   * Returns an empty list: every converter this class uses is created in its own field
   * initialisers, so the database needs none supplied from outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Blocking insert of one app_state row. It opens its own transaction, marks it successful only
   * after the insert returns, and ends it in finally, so a failed insert leaves nothing behind. It
   * is the only write here that blocks instead of suspending.
   */
  @Override
  public void insertApplicationState(final AppStateEntity appState) {
    // Room throws here if the calling thread is inside a suspending transaction, which a blocking
    // call like this cannot join.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.__insertionAdapterOfAppStateEntity.insert(appState);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Loads one notification with its zone, app and device info and its entered and exited fences.
   * Each fence comes with its own locations and app state, and entered fences also get their
   * crossed fences. Completes with null when no row has that notificationId.
   */
  @Override
  public Object findNotificationBundle(final long notificationId,
      final Continuation<? super NotificationWithRelationships> continuation) {
    // The statement comes from Room's pool and must be released exactly once; the inner finally
    // does that after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notification_event_entity WHERE notificationId = ?", 1);
    _statement.bindLong(1, notificationId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The true argument asks Room to run the callable as a transaction on its transaction
    // dispatcher. The callable still opens its own transaction, so the parent row and every
    // relation query read the same state.
    return CoroutinesRoom.execute(database, true, _cancellationSignal, new Callable<NotificationWithRelationships>() {
      @Override
      public NotificationWithRelationships call() {
        database.beginTransaction();
        NotificationWithRelationships _result;
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, true, null);
          try {
            final int _cursorIndexOfTriggerChainId = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerChainId");
            final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationType");
            final int _cursorIndexOfInstallRef = CursorUtil.getColumnIndexOrThrow(_cursor, "installRef");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
            final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
            final int _cursorIndexOfSubmissionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionTime");
            // The entity's databaseId is read from the notificationId column.
            final int _cursorIndexOfDatabaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
            // Each sparse array maps a notificationId to its related rows. Single relations start
            // as null and list relations as empty lists, and the fetch helpers fill them.
            final LongSparseArray<ZoneInfoEntity> _collectionZoneInfo = new LongSparseArray<>();
            final LongSparseArray<AppInfoEntity> _collectionApp = new LongSparseArray<>();
            final LongSparseArray<DeviceInfoEntity> _collectionDeviceInfoEntity = new LongSparseArray<>();
            final LongSparseArray<ArrayList<FenceEnteredWithRelationships>> _collectionFenceEntered = new LongSparseArray<>();
            final LongSparseArray<ArrayList<FenceExitedWithRelationships>> _collectionFenceExited = new LongSparseArray<>();
            // First pass: register every parent key with a placeholder, so the fetch helpers know
            // which keys to query in one batch per relation rather than once per row.
            while (_cursor.moveToNext()) {
              _collectionZoneInfo.put(_cursor.getLong(_cursorIndexOfDatabaseId), null);
              _collectionApp.put(_cursor.getLong(_cursorIndexOfDatabaseId), null);
              _collectionDeviceInfoEntity.put(_cursor.getLong(_cursorIndexOfDatabaseId), null);
              final long _tmpKey = _cursor.getLong(_cursorIndexOfDatabaseId);
              // Only a missing key gets a new list, so a repeated key keeps sharing one list.
              if (_collectionFenceEntered.get(_tmpKey) == null) {
                _collectionFenceEntered.put(_tmpKey, new ArrayList<>());
              }
              final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfDatabaseId);
              if (_collectionFenceExited.get(_tmpKey_1) == null) {
                _collectionFenceExited.put(_tmpKey_1, new ArrayList<>());
              }
            }
            // Rewind before the fetches, so the build step can read the rows again from the start
            // after the helpers have run their own queries.
            _cursor.moveToPosition(-1);
            // Each helper replaces placeholders with rows queried by key. A key with no matching
            // child row keeps null or an empty list.
            __fetchRelationshipZoneInfoEntityAscomAuBluedotPointDataDbModelZoneInfoEntity(_collectionZoneInfo);
            __fetchRelationshipAppInfoEntityAscomAuBluedotPointDataDbModelAppInfoEntity(_collectionApp);
            __fetchRelationshipDeviceInfoEntityAscomAuBluedotPointDataDbModelDeviceInfoEntity(_collectionDeviceInfoEntity);
            __fetchRelationshipFenceEnteredEntityAscomAuBluedotPointDataDbModelFenceEnteredEntity(_collectionFenceEntered);
            __fetchRelationshipFenceExitedEntityAscomAuBluedotPointDataDbModelFenceExitedEntity(_collectionFenceExited);
            // Only the first row is built into the result; any further rows are ignored.
            if (_cursor.moveToFirst()) {
              final String _tmp = _cursor.isNull(_cursorIndexOfTriggerChainId) ? null : _cursor.getString(_cursorIndexOfTriggerChainId);
              // A NULL column reaches the converter as null rather than as text.
              final UUID _tmpTriggerChainId = uuidConverter.parseUuid(_tmp);
              final String _tmp_1 = _cursor.isNull(_cursorIndexOfNotificationType) ? null : _cursor.getString(_cursorIndexOfNotificationType);
              final NotificationType _tmpNotificationType = notificationTypeConverter.parseNotificationType(_tmp_1);
              final String _tmp_2 = _cursor.isNull(_cursorIndexOfInstallRef) ? null : _cursor.getString(_cursorIndexOfInstallRef);
              final UUID _tmpInstallRef = uuidConverter.parseUuid(_tmp_2);
              final String _tmp_3 = _cursor.isNull(_cursorIndexOfProjectId) ? null : _cursor.getString(_cursorIndexOfProjectId);
              final UUID _tmpProjectId = uuidConverter.parseUuid(_tmp_3);
              final int _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
              final Long _tmp_4 = _cursor.isNull(_cursorIndexOfSubmissionTime) ? null : _cursor.getLong(_cursorIndexOfSubmissionTime);
              final Instant _tmpSubmissionTime = instantConverter.toInstant(_tmp_4);
              // The constructor takes no key, so it is set right after from notificationId; update
              // and delete match on it.
              final NotificationEventEntity _item = new NotificationEventEntity(_tmpTriggerChainId, _tmpNotificationType, _tmpInstallRef, _tmpProjectId, _tmpRetryCount, _tmpSubmissionTime);
              _item.setDatabaseId(_cursor.getLong(_cursorIndexOfDatabaseId));
              // Each relation is read by the same key the first pass registered. The helpers left
              // null where no zone, app or device row exists, so those parts of the bundle may be
              // null.
              final ZoneInfoEntity _tmpZoneInfoEntity = _collectionZoneInfo.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              final AppInfoEntity _tmpAppInfoEntity = _collectionApp.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              final DeviceInfoEntity _tmpDeviceInfoEntity = _collectionDeviceInfoEntity.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              ArrayList<FenceEnteredWithRelationships> _tmpFencesEntered = _collectionFenceEntered.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              // Fallback for a key missing from the array, so the bundle never receives a null
              // fence list.
              if (_tmpFencesEntered == null) {
                _tmpFencesEntered = new ArrayList<>();
              }
              ArrayList<FenceExitedWithRelationships> _tmpFencesExited = _collectionFenceExited.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              if (_tmpFencesExited == null) {
                _tmpFencesExited = new ArrayList<>();
              }
              _result = new NotificationWithRelationships(_item, _tmpZoneInfoEntity, _tmpAppInfoEntity, _tmpDeviceInfoEntity, _tmpFencesEntered, _tmpFencesExited);
            } else {
              // No matching row: the result is null. The relation fetches above saw empty key sets
              // and returned at once without querying.
              _result = null;
            }
            // Marked successful only after the result is built. An exception from a converter or
            // the enum helper skips this, ends the transaction unsuccessfully, and reaches the
            // caller.
            database.setTransactionSuccessful();
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          database.endTransaction();
        }
        return _result;
      }
    }, continuation);
  }

  /**
   * Loads one pending fence by eventId, together with the zone info and the entered fences whose
   * correspondingNotificationId equals that eventId. Completes with null when no pending fence
   * matches.
   */
  @Override
  public Object findPendingFenceByEventId(final long eventId,
      final Continuation<? super PendingFenceWithRelationships> continuation) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM pending_fence WHERE eventId = ?", 1);
    _statement.bindLong(1, eventId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, true, _cancellationSignal, new Callable<PendingFenceWithRelationships>() {
      @Override
      public PendingFenceWithRelationships call() {
        database.beginTransaction();
        PendingFenceWithRelationships _result;
        try {
          // Starts as null, so a miss returns null without needing an else branch.
          _result = null;
          final Cursor _cursor = DBUtil.query(database, _statement, true, null);
          try {
            final int _cursorIndexOfTriggerChainId = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerChainId");
            final int _cursorIndexOfSpatialObject = CursorUtil.getColumnIndexOrThrow(_cursor, "spatialObject");
            final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
            // Keyed by eventId: zone_info and event_fence_entered rows are matched on
            // correspondingNotificationId against it.
            final LongSparseArray<ZoneInfoEntity> _collectionZoneInfo = new LongSparseArray<>();
            final LongSparseArray<ArrayList<FenceEnteredWithRelationships>> _collectionFenceEntered = new LongSparseArray<>();
            while (_cursor.moveToNext()) {
              _collectionZoneInfo.put(_cursor.getLong(_cursorIndexOfEventId), null);
              final long _tmpKey = _cursor.getLong(_cursorIndexOfEventId);
              if (_collectionFenceEntered.get(_tmpKey) == null) {
                _collectionFenceEntered.put(_tmpKey, new ArrayList<>());
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipZoneInfoEntityAscomAuBluedotPointDataDbModelZoneInfoEntity(_collectionZoneInfo);
            __fetchRelationshipFenceEnteredEntityAscomAuBluedotPointDataDbModelFenceEnteredEntity(_collectionFenceEntered);
            if (_cursor.moveToFirst()) {
              final String _tmp = _cursor.isNull(_cursorIndexOfTriggerChainId) ? null : _cursor.getString(_cursorIndexOfTriggerChainId);
              final UUID _tmpTriggerChainId = uuidConverter.parseUuid(_tmp);
              final String _tmp_1 = _cursor.isNull(_cursorIndexOfSpatialObject) ? null : _cursor.getString(_cursorIndexOfSpatialObject);
              // The JSON text written by insertPendingFence is parsed back into the spatial
              // object.
              final ISpatialObject _tmpSpatialObject = spatialObjectConverter.fromJson(_tmp_1);
              final long _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
              // All three columns go through the constructor, so no key setter is needed.
              final PendingFenceEntity _item = new PendingFenceEntity(_tmpTriggerChainId, _tmpSpatialObject, _tmpEventId);
              final ZoneInfoEntity _tmpZoneInfoEntity = _collectionZoneInfo.get(_cursor.getLong(_cursorIndexOfEventId));
              ArrayList<FenceEnteredWithRelationships> _tmpFencesEntered = _collectionFenceEntered.get(_cursor.getLong(_cursorIndexOfEventId));
              if (_tmpFencesEntered == null) {
                _tmpFencesEntered = new ArrayList<>();
              }
              _result = new PendingFenceWithRelationships(_item, _tmpZoneInfoEntity, _tmpFencesEntered);
            }
            database.setTransactionSuccessful();
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          database.endTransaction();
        }
        return _result;
      }
    }, continuation);
  }

  /**
   * Deletes each listed location by its locationId inside one transaction. An empty list deletes
   * nothing. A failure part-way leaves the transaction unmarked, so deletions already made in this
   * call are rolled back.
   */
  @Override
  public Object deleteLocations(final List<LocationDetailsEntity> locations,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          // handleMultiple runs the delete once per element and adds up the affected counts; that
          // total is dropped here.
          __deletionAdapterOfLocationDetailsEntity.handleMultiple(locations);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Loads every notification row with the same relations as findNotificationBundle, all in one
   * transaction. The list is empty when the table is.
   */
  @Override
  public Object loadNotificationBundles(final Continuation<? super List<NotificationWithRelationships>> continuation) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notification_event_entity", 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, true, _cancellationSignal, new Callable<List<NotificationWithRelationships>>() {
      @Override
      public List<NotificationWithRelationships> call() {
        database.beginTransaction();
        List<NotificationWithRelationships> _result;
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, true, null);
          try {
            final int _cursorIndexOfTriggerChainId = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerChainId");
            final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationType");
            final int _cursorIndexOfInstallRef = CursorUtil.getColumnIndexOrThrow(_cursor, "installRef");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
            final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
            final int _cursorIndexOfSubmissionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionTime");
            final int _cursorIndexOfDatabaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
            final LongSparseArray<ZoneInfoEntity> _collectionZoneInfo = new LongSparseArray<>();
            final LongSparseArray<AppInfoEntity> _collectionApp = new LongSparseArray<>();
            final LongSparseArray<DeviceInfoEntity> _collectionDeviceInfoEntity = new LongSparseArray<>();
            final LongSparseArray<ArrayList<FenceEnteredWithRelationships>> _collectionFenceEntered = new LongSparseArray<>();
            final LongSparseArray<ArrayList<FenceExitedWithRelationships>> _collectionFenceExited = new LongSparseArray<>();
            // Notification keys are unique, so each array ends with one entry per row.
            while (_cursor.moveToNext()) {
              _collectionZoneInfo.put(_cursor.getLong(_cursorIndexOfDatabaseId), null);
              _collectionApp.put(_cursor.getLong(_cursorIndexOfDatabaseId), null);
              _collectionDeviceInfoEntity.put(_cursor.getLong(_cursorIndexOfDatabaseId), null);
              final long _tmpKey = _cursor.getLong(_cursorIndexOfDatabaseId);
              if (_collectionFenceEntered.get(_tmpKey) == null) {
                _collectionFenceEntered.put(_tmpKey, new ArrayList<>());
              }
              final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfDatabaseId);
              if (_collectionFenceExited.get(_tmpKey_1) == null) {
                _collectionFenceExited.put(_tmpKey_1, new ArrayList<>());
              }
            }
            _cursor.moveToPosition(-1);
            // The fetch helpers split large key sets into batches themselves, so a large table
            // still has all its relations loaded.
            __fetchRelationshipZoneInfoEntityAscomAuBluedotPointDataDbModelZoneInfoEntity(_collectionZoneInfo);
            __fetchRelationshipAppInfoEntityAscomAuBluedotPointDataDbModelAppInfoEntity(_collectionApp);
            __fetchRelationshipDeviceInfoEntityAscomAuBluedotPointDataDbModelDeviceInfoEntity(_collectionDeviceInfoEntity);
            __fetchRelationshipFenceEnteredEntityAscomAuBluedotPointDataDbModelFenceEnteredEntity(_collectionFenceEntered);
            __fetchRelationshipFenceExitedEntityAscomAuBluedotPointDataDbModelFenceExitedEntity(_collectionFenceExited);
            // Presized from the row count, since the second pass adds exactly one bundle per row.
            final List<NotificationWithRelationships> _tmpList = new ArrayList<>(_cursor.getCount());
            // Second pass from the rewound position: builds one bundle per row, in cursor order.
            while (_cursor.moveToNext()) {
              final String _tmp = _cursor.isNull(_cursorIndexOfTriggerChainId) ? null : _cursor.getString(_cursorIndexOfTriggerChainId);
              final UUID _tmpTriggerChainId = uuidConverter.parseUuid(_tmp);
              final String _tmp_1 = _cursor.isNull(_cursorIndexOfNotificationType) ? null : _cursor.getString(_cursorIndexOfNotificationType);
              final NotificationType _tmpNotificationType = notificationTypeConverter.parseNotificationType(_tmp_1);
              final String _tmp_2 = _cursor.isNull(_cursorIndexOfInstallRef) ? null : _cursor.getString(_cursorIndexOfInstallRef);
              final UUID _tmpInstallRef = uuidConverter.parseUuid(_tmp_2);
              final String _tmp_3 = _cursor.isNull(_cursorIndexOfProjectId) ? null : _cursor.getString(_cursorIndexOfProjectId);
              final UUID _tmpProjectId = uuidConverter.parseUuid(_tmp_3);
              final int _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
              final Long _tmp_4 = _cursor.isNull(_cursorIndexOfSubmissionTime) ? null : _cursor.getLong(_cursorIndexOfSubmissionTime);
              final Instant _tmpSubmissionTime = instantConverter.toInstant(_tmp_4);
              final NotificationEventEntity _item_1 = new NotificationEventEntity(_tmpTriggerChainId, _tmpNotificationType, _tmpInstallRef, _tmpProjectId, _tmpRetryCount, _tmpSubmissionTime);
              _item_1.setDatabaseId(_cursor.getLong(_cursorIndexOfDatabaseId));
              final ZoneInfoEntity _tmpZoneInfoEntity = _collectionZoneInfo.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              final AppInfoEntity _tmpAppInfoEntity = _collectionApp.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              final DeviceInfoEntity _tmpDeviceInfoEntity = _collectionDeviceInfoEntity.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              ArrayList<FenceEnteredWithRelationships> _tmpFencesEntered = _collectionFenceEntered.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              if (_tmpFencesEntered == null) {
                _tmpFencesEntered = new ArrayList<>();
              }
              ArrayList<FenceExitedWithRelationships> _tmpFencesExited = _collectionFenceExited.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              if (_tmpFencesExited == null) {
                _tmpFencesExited = new ArrayList<>();
              }
              _tmpList.add(new NotificationWithRelationships(_item_1, _tmpZoneInfoEntity, _tmpAppInfoEntity, _tmpDeviceInfoEntity, _tmpFencesEntered, _tmpFencesExited));
            }
            _result = _tmpList;
            database.setTransactionSuccessful();
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          database.endTransaction();
        }
        return _result;
      }
    }, continuation);
  }

  /**
   * Loads every pending fence with its zone info and entered fences, keyed by eventId as in
   * findPendingFenceByEventId. Empty table gives an empty list.
   */
  @Override
  public Object loadPendingFenceBundles(final Continuation<? super List<PendingFenceWithRelationships>> continuation) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM pending_fence", 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, true, _cancellationSignal, new Callable<List<PendingFenceWithRelationships>>() {
      @Override
      public List<PendingFenceWithRelationships> call() {
        database.beginTransaction();
        List<PendingFenceWithRelationships> _result;
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, true, null);
          try {
            final int _cursorIndexOfTriggerChainId = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerChainId");
            final int _cursorIndexOfSpatialObject = CursorUtil.getColumnIndexOrThrow(_cursor, "spatialObject");
            final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
            final LongSparseArray<ZoneInfoEntity> _collectionZoneInfo = new LongSparseArray<>();
            final LongSparseArray<ArrayList<FenceEnteredWithRelationships>> _collectionFenceEntered = new LongSparseArray<>();
            while (_cursor.moveToNext()) {
              _collectionZoneInfo.put(_cursor.getLong(_cursorIndexOfEventId), null);
              final long _tmpKey = _cursor.getLong(_cursorIndexOfEventId);
              if (_collectionFenceEntered.get(_tmpKey) == null) {
                _collectionFenceEntered.put(_tmpKey, new ArrayList<>());
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipZoneInfoEntityAscomAuBluedotPointDataDbModelZoneInfoEntity(_collectionZoneInfo);
            __fetchRelationshipFenceEnteredEntityAscomAuBluedotPointDataDbModelFenceEnteredEntity(_collectionFenceEntered);
            final List<PendingFenceWithRelationships> _tmpList = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final String _tmp = _cursor.isNull(_cursorIndexOfTriggerChainId) ? null : _cursor.getString(_cursorIndexOfTriggerChainId);
              final UUID _tmpTriggerChainId = uuidConverter.parseUuid(_tmp);
              // A NULL spatialObject column is handed to fromJson as null.
              final String _tmp_1 = _cursor.isNull(_cursorIndexOfSpatialObject) ? null : _cursor.getString(_cursorIndexOfSpatialObject);
              final ISpatialObject _tmpSpatialObject = spatialObjectConverter.fromJson(_tmp_1);
              final long _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
              final PendingFenceEntity _tmpItem_1 = new PendingFenceEntity(_tmpTriggerChainId, _tmpSpatialObject, _tmpEventId);
              final ZoneInfoEntity _tmpZoneInfoEntity = _collectionZoneInfo.get(_cursor.getLong(_cursorIndexOfEventId));
              ArrayList<FenceEnteredWithRelationships> _tmpFencesEntered = _collectionFenceEntered.get(_cursor.getLong(_cursorIndexOfEventId));
              if (_tmpFencesEntered == null) {
                _tmpFencesEntered = new ArrayList<>();
              }
              _tmpList.add(new PendingFenceWithRelationships(_tmpItem_1, _tmpZoneInfoEntity, _tmpFencesEntered));
            }
            _result = _tmpList;
            database.setTransactionSuccessful();
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          database.endTransaction();
        }
        return _result;
      }
    }, continuation);
  }

  /**
   * Loads one lifecycle notification by notificationId with its app info, device info and single
   * lifecycle event, which carries its own app state. Completes with null when the key is absent.
   */
  @Override
  public Object findLifecycleNotificationBundle(final long id,
      final Continuation<? super LifecycleNotificationWithRelationships> continuation) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM lifecycle_notification_event_entity WHERE notificationId = ?", 1);
    _statement.bindLong(1, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, true, _cancellationSignal, new Callable<LifecycleNotificationWithRelationships>() {
      @Override
      public LifecycleNotificationWithRelationships call() {
        database.beginTransaction();
        LifecycleNotificationWithRelationships _result;
        try {
          _result = null;
          final Cursor _cursor = DBUtil.query(database, _statement, true, null);
          try {
            final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationType");
            final int _cursorIndexOfInstallRef = CursorUtil.getColumnIndexOrThrow(_cursor, "installRef");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
            final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
            final int _cursorIndexOfSubmissionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionTime");
            final int _cursorIndexOfLifecycleId = CursorUtil.getColumnIndexOrThrow(_cursor, "lifecycleId");
            final int _cursorIndexOfDatabaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
            // App and device info are looked up by the lifecycle notification's key, in the same
            // app_info and device_info columns the notification loaders match against notification
            // keys.
            final LongSparseArray<AppInfoEntity> _collectionAppInfoEntity = new LongSparseArray<>();
            final LongSparseArray<DeviceInfoEntity> _collectionDeviceInfoEntity = new LongSparseArray<>();
            // One lifecycle event per notification key. If several event_lifecycle rows share a
            // key, the last one read replaces the earlier.
            final LongSparseArray<LifecycleEventWithRelationships> _collectionLifecycleEvent = new LongSparseArray<>();
            while (_cursor.moveToNext()) {
              _collectionAppInfoEntity.put(_cursor.getLong(_cursorIndexOfDatabaseId), null);
              _collectionDeviceInfoEntity.put(_cursor.getLong(_cursorIndexOfDatabaseId), null);
              _collectionLifecycleEvent.put(_cursor.getLong(_cursorIndexOfDatabaseId), null);
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipAppInfoEntityAscomAuBluedotPointDataDbModelAppInfoEntity(_collectionAppInfoEntity);
            __fetchRelationshipDeviceInfoEntityAscomAuBluedotPointDataDbModelDeviceInfoEntity(_collectionDeviceInfoEntity);
            __fetchRelationshipLifecycleEventEntityAscomAuBluedotPointDataDbModelLifecycleEventEntity(_collectionLifecycleEvent);
            if (_cursor.moveToFirst()) {
              final String _tmp = _cursor.isNull(_cursorIndexOfNotificationType) ? null : _cursor.getString(_cursorIndexOfNotificationType);
              final NotificationType _tmpNotificationType = notificationTypeConverter.parseNotificationType(_tmp);
              final String _tmp_1 = _cursor.isNull(_cursorIndexOfInstallRef) ? null : _cursor.getString(_cursorIndexOfInstallRef);
              final UUID _tmpInstallRef = uuidConverter.parseUuid(_tmp_1);
              final String _tmp_2 = _cursor.isNull(_cursorIndexOfProjectId) ? null : _cursor.getString(_cursorIndexOfProjectId);
              final UUID _tmpProjectId = uuidConverter.parseUuid(_tmp_2);
              final int _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
              final Long _tmp_3 = _cursor.isNull(_cursorIndexOfSubmissionTime) ? null : _cursor.getLong(_cursorIndexOfSubmissionTime);
              final Instant _tmpSubmissionTime = instantConverter.toInstant(_tmp_3);
              final String _tmp_4 = _cursor.isNull(_cursorIndexOfLifecycleId) ? null : _cursor.getString(_cursorIndexOfLifecycleId);
              final UUID _tmpLifecycleId = uuidConverter.parseUuid(_tmp_4);
              final LifecycleNotificationEventEntity _item = new LifecycleNotificationEventEntity(_tmpNotificationType, _tmpInstallRef, _tmpProjectId, _tmpRetryCount, _tmpSubmissionTime, _tmpLifecycleId);
              // The constructor has no key parameter, so the stored correspondingTriggerId is set here.
              // Update and delete need it.
              _item.setCorrespondingTriggerId(_cursor.getLong(_cursorIndexOfDatabaseId));
              final AppInfoEntity _tmpAppInfoEntity = _collectionAppInfoEntity.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              final DeviceInfoEntity _tmpDeviceInfoEntity = _collectionDeviceInfoEntity.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              // Null when no event_lifecycle row points at this notification key.
              final LifecycleEventWithRelationships _tmpLifecycleEvent = _collectionLifecycleEvent.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              _result = new LifecycleNotificationWithRelationships(_item, _tmpAppInfoEntity, _tmpDeviceInfoEntity, _tmpLifecycleEvent);
            }
            database.setTransactionSuccessful();
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          database.endTransaction();
        }
        return _result;
      }
    }, continuation);
  }

  /**
   * Inserts one app_info row in its own transaction. A getTriggerId of 0 lets the database pick
   * appInfoId, and that key is not returned or written back to the entity.
   */
  @Override
  public Object insertAppInfo(final AppInfoEntity appInfoEntity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __insertionAdapterOfAppInfoEntity.insert(appInfoEntity);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Rewrites the row whose notificationId equals the entity's correspondingTriggerId. When no row
   * has that key, nothing changes and no error is raised.
   */
  @Override
  public Object updateLifecycleNotification(final LifecycleNotificationEventEntity entity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __updateAdapterOfLifecycleNotificationEventEntity.handle(entity);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Deletes each listed exit event by triggerId in one transaction. One failure rolls back the
   * whole call, and an empty list is a no-op.
   */
  @Override
  public Object deleteEventFencesExited(final List<FenceExitedEntity> fences,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __deletionAdapterOfFenceExitedEntity.handleMultiple(fences);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Loads every lifecycle notification with the relations used by findLifecycleNotificationBundle.
   * An empty table gives an empty list.
   */
  @Override
  public Object loadLifecycleNotificationBundles(final Continuation<? super List<LifecycleNotificationWithRelationships>> continuation) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM lifecycle_notification_event_entity", 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, true, _cancellationSignal, new Callable<List<LifecycleNotificationWithRelationships>>() {
      @Override
      public List<LifecycleNotificationWithRelationships> call() {
        database.beginTransaction();
        List<LifecycleNotificationWithRelationships> _result;
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, true, null);
          try {
            final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationType");
            final int _cursorIndexOfInstallRef = CursorUtil.getColumnIndexOrThrow(_cursor, "installRef");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
            final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
            final int _cursorIndexOfSubmissionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionTime");
            final int _cursorIndexOfLifecycleId = CursorUtil.getColumnIndexOrThrow(_cursor, "lifecycleId");
            final int _cursorIndexOfDatabaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
            final LongSparseArray<AppInfoEntity> _collectionAppInfoEntity = new LongSparseArray<>();
            final LongSparseArray<DeviceInfoEntity> _collectionDeviceInfoEntity = new LongSparseArray<>();
            final LongSparseArray<LifecycleEventWithRelationships> _collectionLifecycleEvent = new LongSparseArray<>();
            while (_cursor.moveToNext()) {
              _collectionAppInfoEntity.put(_cursor.getLong(_cursorIndexOfDatabaseId), null);
              _collectionDeviceInfoEntity.put(_cursor.getLong(_cursorIndexOfDatabaseId), null);
              _collectionLifecycleEvent.put(_cursor.getLong(_cursorIndexOfDatabaseId), null);
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipAppInfoEntityAscomAuBluedotPointDataDbModelAppInfoEntity(_collectionAppInfoEntity);
            __fetchRelationshipDeviceInfoEntityAscomAuBluedotPointDataDbModelDeviceInfoEntity(_collectionDeviceInfoEntity);
            __fetchRelationshipLifecycleEventEntityAscomAuBluedotPointDataDbModelLifecycleEventEntity(_collectionLifecycleEvent);
            final List<LifecycleNotificationWithRelationships> _tmpList = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final String _tmp = _cursor.isNull(_cursorIndexOfNotificationType) ? null : _cursor.getString(_cursorIndexOfNotificationType);
              final NotificationType _tmpNotificationType = notificationTypeConverter.parseNotificationType(_tmp);
              final String _tmp_1 = _cursor.isNull(_cursorIndexOfInstallRef) ? null : _cursor.getString(_cursorIndexOfInstallRef);
              final UUID _tmpInstallRef = uuidConverter.parseUuid(_tmp_1);
              final String _tmp_2 = _cursor.isNull(_cursorIndexOfProjectId) ? null : _cursor.getString(_cursorIndexOfProjectId);
              final UUID _tmpProjectId = uuidConverter.parseUuid(_tmp_2);
              final int _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
              final Long _tmp_3 = _cursor.isNull(_cursorIndexOfSubmissionTime) ? null : _cursor.getLong(_cursorIndexOfSubmissionTime);
              final Instant _tmpSubmissionTime = instantConverter.toInstant(_tmp_3);
              final String _tmp_4 = _cursor.isNull(_cursorIndexOfLifecycleId) ? null : _cursor.getString(_cursorIndexOfLifecycleId);
              final UUID _tmpLifecycleId = uuidConverter.parseUuid(_tmp_4);
              final LifecycleNotificationEventEntity _item_1 = new LifecycleNotificationEventEntity(_tmpNotificationType, _tmpInstallRef, _tmpProjectId, _tmpRetryCount, _tmpSubmissionTime, _tmpLifecycleId);
              // Restores the key from notificationId, as the single lookup does.
              _item_1.setCorrespondingTriggerId(_cursor.getLong(_cursorIndexOfDatabaseId));
              final AppInfoEntity _tmpAppInfoEntity = _collectionAppInfoEntity.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              final DeviceInfoEntity _tmpDeviceInfoEntity = _collectionDeviceInfoEntity.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              final LifecycleEventWithRelationships _tmpLifecycleEvent = _collectionLifecycleEvent.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              _tmpList.add(new LifecycleNotificationWithRelationships(_item_1, _tmpAppInfoEntity, _tmpDeviceInfoEntity, _tmpLifecycleEvent));
            }
            _result = _tmpList;
            database.setTransactionSuccessful();
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          database.endTransaction();
        }
        return _result;
      }
    }, continuation);
  }

  /**
   * Deletes the app_info row whose appInfoId equals the entity's getTriggerId. Every other field
   * of the entity is ignored.
   */
  @Override
  public Object deleteAppInfo(final AppInfoEntity appInfoEntity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __deletionAdapterOfAppInfoEntity.handle(appInfoEntity);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Inserts one device_info row in its own transaction. The assigned deviceInfoId is neither
   * returned nor written back to the entity.
   */
  @Override
  public Object insertDeviceInfo(final DeviceInfoEntity deviceInfoEntity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __insertionAdapterOfDeviceInfoEntity.insert(deviceInfoEntity);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Rewrites every column of the row whose notificationId equals the entity's databaseId,
   * including retryCount and submissionTime. No matching row means no change.
   */
  @Override
  public Object updateNotificationEvent(final NotificationEventEntity entity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __updateAdapterOfNotificationEventEntity.handle(entity);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Deletes one app_state row by appStateId, taken from the entity's rowId.
   */
  @Override
  public Object deleteAppState(final AppStateEntity appState,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __deletionAdapterOfAppStateEntity.handle(appState);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Inserts one lifecycle event and completes with the row id the database reports. The triggerId
   * column is written as the entity holds it.
   */
  @Override
  public Object insertEventLifecycle(final LifecycleEventEntity lifecycleEventEntity,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() {
        database.beginTransaction();
        try {
          // insertAndReturnId gives the new row's id. A conflict aborts the insert and throws
          // before setTransactionSuccessful, so nothing is kept.
          long _result = __insertionAdapterOfLifecycleEventEntity.insertAndReturnId(lifecycleEventEntity);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Inserts one crossed fence with its location flattened into the same row. It completes with
   * Unit, so an assigned crossedFenceId is not reported back.
   */
  @Override
  public Object insertCrossedFence(final CrossedFenceEntity item, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __insertionAdapterOfCrossedFenceEntity.insert(item);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Inserts one lifecycle notification and completes with the row id the database reports for the
   * insert.
   */
  @Override
  public Object insertLifecycleNotification(final LifecycleNotificationEventEntity entity,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() {
        database.beginTransaction();
        try {
          long _result = __insertionAdapterOfLifecycleNotificationEventEntity.insertAndReturnId(entity);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Deletes each listed entered-fence event by triggerId in one transaction. An empty list is a
   * no-op, and one failure rolls back the rest.
   */
  @Override
  public Object deleteEventFencesEntered(final List<FenceEnteredEntity> fences,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __deletionAdapterOfFenceEnteredEntity.handleMultiple(fences);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Deletes one device_info row by deviceInfoId, taken from the entity's rowId.
   */
  @Override
  public Object deleteDeviceInfo(final DeviceInfoEntity deviceInfoEntity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __deletionAdapterOfDeviceInfoEntity.handle(deviceInfoEntity);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Inserts one notification row and completes with the row id the database reports. A databaseId
   * of 0 lets the database assign notificationId.
   */
  @Override
  public Object insertNotificationEvent(final NotificationEventEntity entity,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() {
        database.beginTransaction();
        try {
          long _result = __insertionAdapterOfNotificationEventEntity.insertAndReturnId(entity);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Inserts one fence-entered event and completes with the row id. triggerId is written as the
   * entity holds it.
   */
  @Override
  public Object insertFenceEntered(final FenceEnteredEntity entity,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() {
        database.beginTransaction();
        try {
          long _result = __insertionAdapterOfFenceEnteredEntity.insertAndReturnId(entity);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Inserts one pending fence, with its spatial object stored as JSON, and completes with the row
   * id.
   */
  @Override
  public Object insertPendingFence(final PendingFenceEntity entity,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() {
        database.beginTransaction();
        try {
          long _result = __insertionAdapterOfPendingFenceEntity.insertAndReturnId(entity);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Inserts one fence-exited event and completes with the row id; triggerId is written as given.
   */
  @Override
  public Object insertFenceExited(final FenceExitedEntity item,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() {
        database.beginTransaction();
        try {
          long _result = __insertionAdapterOfFenceExitedEntity.insertAndReturnId(item);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Inserts one zone_info row in its own transaction. The assigned zoneId is not returned.
   */
  @Override
  public Object insertZoneInfo(final ZoneInfoEntity zoneInfoEntity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __insertionAdapterOfZoneInfoEntity.insert(zoneInfoEntity);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Deletes the event_lifecycle row with the entity's triggerId.
   */
  @Override
  public Object deleteEventLifecycle(final LifecycleEventEntity eventLifecycleEntity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __deletionAdapterOfLifecycleEventEntity.handle(eventLifecycleEntity);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Overrides EventDao's version only to wrap it. Suspending DAO calls inside the block join the
   * transaction, and an exception from the block rolls back all of its writes together.
   */
  @Override
  public Object savePendingEventInternal(final PendingEvent pendingEvent, final Continuation continuation) {
    // Runs the base implementation inside a database transaction
    return RoomDatabaseKt.withTransaction(database,
        transactionContinuation -> super.savePendingEventInternal(pendingEvent, transactionContinuation),
        continuation);
  }

  /**
   * Deletes the lifecycle notification row keyed by the entity's correspondingTriggerId. Entities
   * returned by this class's loaders already carry that key.
   */
  @Override
  public Object deleteLifecycleNotification(final LifecycleNotificationEventEntity entity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __deletionAdapterOfLifecycleNotificationEventEntity.handle(entity);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Deletes each listed crossed fence by crossedFenceId, the entity's rowId, in one transaction.
   */
  @Override
  public Object deleteCrossedFences(final List<CrossedFenceEntity> fences,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __deletionAdapterOfCrossedFenceEntity.handleMultiple(fences);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Inserts one location row. A 0 in the entity's locationId slot, getCorrespondingNotificationId,
   * lets the database assign the key.
   */
  @Override
  public Object insertLocation(final LocationDetailsEntity item,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __insertionAdapterOfLocationDetailsEntity.insert(item);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Loads the notification bundle for a trigger chain and notification type. Only the first
   * matching row is built, and the result is null when nothing matches.
   */
  @Override
  public Object findNotificationBundleByTriggerChain(final UUID triggerChainId,
      final NotificationType notificationType,
      final Continuation<? super NotificationWithRelationships> continuation) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notification_event_entity WHERE triggerChainId = ? AND notificationType = ?", 2);
    // Both arguments go through the same converters as the insert, so the text comparison can
    // match. If a converter returns null, NULL is bound; = NULL is never true, so no row matches
    // and the result is null.
    final String _tmp = uuidConverter.uuidToString(triggerChainId);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    final String _tmp_1 = notificationTypeConverter.notificationTypeToString(notificationType);
    if (_tmp_1 == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, _tmp_1);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, true, _cancellationSignal, new Callable<NotificationWithRelationships>() {
      @Override
      public NotificationWithRelationships call() {
        database.beginTransaction();
        NotificationWithRelationships _result;
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, true, null);
          try {
            final int _cursorIndexOfTriggerChainId = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerChainId");
            final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationType");
            final int _cursorIndexOfInstallRef = CursorUtil.getColumnIndexOrThrow(_cursor, "installRef");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
            final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
            final int _cursorIndexOfSubmissionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionTime");
            final int _cursorIndexOfDatabaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
            final LongSparseArray<ZoneInfoEntity> _collectionZoneInfo = new LongSparseArray<>();
            final LongSparseArray<AppInfoEntity> _collectionApp = new LongSparseArray<>();
            final LongSparseArray<DeviceInfoEntity> _collectionDeviceInfoEntity = new LongSparseArray<>();
            final LongSparseArray<ArrayList<FenceEnteredWithRelationships>> _collectionFenceEntered = new LongSparseArray<>();
            final LongSparseArray<ArrayList<FenceExitedWithRelationships>> _collectionFenceExited = new LongSparseArray<>();
            while (_cursor.moveToNext()) {
              _collectionZoneInfo.put(_cursor.getLong(_cursorIndexOfDatabaseId), null);
              _collectionApp.put(_cursor.getLong(_cursorIndexOfDatabaseId), null);
              _collectionDeviceInfoEntity.put(_cursor.getLong(_cursorIndexOfDatabaseId), null);
              final long _tmpKey = _cursor.getLong(_cursorIndexOfDatabaseId);
              if (_collectionFenceEntered.get(_tmpKey) == null) {
                _collectionFenceEntered.put(_tmpKey, new ArrayList<>());
              }
              final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfDatabaseId);
              if (_collectionFenceExited.get(_tmpKey_1) == null) {
                _collectionFenceExited.put(_tmpKey_1, new ArrayList<>());
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipZoneInfoEntityAscomAuBluedotPointDataDbModelZoneInfoEntity(_collectionZoneInfo);
            __fetchRelationshipAppInfoEntityAscomAuBluedotPointDataDbModelAppInfoEntity(_collectionApp);
            __fetchRelationshipDeviceInfoEntityAscomAuBluedotPointDataDbModelDeviceInfoEntity(_collectionDeviceInfoEntity);
            __fetchRelationshipFenceEnteredEntityAscomAuBluedotPointDataDbModelFenceEnteredEntity(_collectionFenceEntered);
            __fetchRelationshipFenceExitedEntityAscomAuBluedotPointDataDbModelFenceExitedEntity(_collectionFenceExited);
            // Only the first row is built, although relations were fetched for every matching row
            // in the first pass.
            if (_cursor.moveToFirst()) {
              final String _tmp_2 = _cursor.isNull(_cursorIndexOfTriggerChainId) ? null : _cursor.getString(_cursorIndexOfTriggerChainId);
              final UUID _tmpTriggerChainId = uuidConverter.parseUuid(_tmp_2);
              final String _tmp_3 = _cursor.isNull(_cursorIndexOfNotificationType) ? null : _cursor.getString(_cursorIndexOfNotificationType);
              final NotificationType _tmpNotificationType = notificationTypeConverter.parseNotificationType(_tmp_3);
              final String _tmp_4 = _cursor.isNull(_cursorIndexOfInstallRef) ? null : _cursor.getString(_cursorIndexOfInstallRef);
              final UUID _tmpInstallRef = uuidConverter.parseUuid(_tmp_4);
              final String _tmp_5 = _cursor.isNull(_cursorIndexOfProjectId) ? null : _cursor.getString(_cursorIndexOfProjectId);
              final UUID _tmpProjectId = uuidConverter.parseUuid(_tmp_5);
              final int _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
              final Long _tmp_6 = _cursor.isNull(_cursorIndexOfSubmissionTime) ? null : _cursor.getLong(_cursorIndexOfSubmissionTime);
              final Instant _tmpSubmissionTime = instantConverter.toInstant(_tmp_6);
              final NotificationEventEntity _item = new NotificationEventEntity(_tmpTriggerChainId, _tmpNotificationType, _tmpInstallRef, _tmpProjectId, _tmpRetryCount, _tmpSubmissionTime);
              _item.setDatabaseId(_cursor.getLong(_cursorIndexOfDatabaseId));
              final ZoneInfoEntity _tmpZoneInfoEntity = _collectionZoneInfo.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              final AppInfoEntity _tmpAppInfoEntity = _collectionApp.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              final DeviceInfoEntity _tmpDeviceInfoEntity = _collectionDeviceInfoEntity.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              ArrayList<FenceEnteredWithRelationships> _tmpFencesEntered = _collectionFenceEntered.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              if (_tmpFencesEntered == null) {
                _tmpFencesEntered = new ArrayList<>();
              }
              ArrayList<FenceExitedWithRelationships> _tmpFencesExited = _collectionFenceExited.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              if (_tmpFencesExited == null) {
                _tmpFencesExited = new ArrayList<>();
              }
              _result = new NotificationWithRelationships(_item, _tmpZoneInfoEntity, _tmpAppInfoEntity, _tmpDeviceInfoEntity, _tmpFencesEntered, _tmpFencesExited);
            } else {
              _result = null;
            }
            database.setTransactionSuccessful();
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          database.endTransaction();
        }
        return _result;
      }
    }, continuation);
  }

  /**
   * Deletes one notification row keyed by the entity's databaseId.
   */
  @Override
  public Object deleteNotificationEvent(final NotificationEventEntity entity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __deletionAdapterOfNotificationEventEntity.handle(entity);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Finds a lifecycle notification by its lifecycle UUID and loads its app info, device info and
   * lifecycle event. Only the first matching row is returned, or null if none match.
   */
  @Override
  public Object findLifecycleNotificationBundleByLifecycleId(final UUID lifecycleId,
      final Continuation<? super LifecycleNotificationWithRelationships> continuation) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM lifecycle_notification_event_entity WHERE lifecycleId = ?", 1);
    // The UUID becomes text the same way the insert wrote it. A null result binds NULL, which
    // matches no row.
    final String _tmp = uuidConverter.uuidToString(lifecycleId);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, true, _cancellationSignal, new Callable<LifecycleNotificationWithRelationships>() {
      @Override
      public LifecycleNotificationWithRelationships call() {
        database.beginTransaction();
        LifecycleNotificationWithRelationships _result;
        try {
          _result = null;
          final Cursor _cursor = DBUtil.query(database, _statement, true, null);
          try {
            final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationType");
            final int _cursorIndexOfInstallRef = CursorUtil.getColumnIndexOrThrow(_cursor, "installRef");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
            final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
            final int _cursorIndexOfSubmissionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionTime");
            final int _cursorIndexOfLifecycleId = CursorUtil.getColumnIndexOrThrow(_cursor, "lifecycleId");
            final int _cursorIndexOfDatabaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
            final LongSparseArray<AppInfoEntity> _collectionAppInfoEntity = new LongSparseArray<>();
            final LongSparseArray<DeviceInfoEntity> _collectionDeviceInfoEntity = new LongSparseArray<>();
            final LongSparseArray<LifecycleEventWithRelationships> _collectionLifecycleEvent = new LongSparseArray<>();
            while (_cursor.moveToNext()) {
              _collectionAppInfoEntity.put(_cursor.getLong(_cursorIndexOfDatabaseId), null);
              _collectionDeviceInfoEntity.put(_cursor.getLong(_cursorIndexOfDatabaseId), null);
              _collectionLifecycleEvent.put(_cursor.getLong(_cursorIndexOfDatabaseId), null);
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipAppInfoEntityAscomAuBluedotPointDataDbModelAppInfoEntity(_collectionAppInfoEntity);
            __fetchRelationshipDeviceInfoEntityAscomAuBluedotPointDataDbModelDeviceInfoEntity(_collectionDeviceInfoEntity);
            __fetchRelationshipLifecycleEventEntityAscomAuBluedotPointDataDbModelLifecycleEventEntity(_collectionLifecycleEvent);
            if (_cursor.moveToFirst()) {
              final String _tmp_1 = _cursor.isNull(_cursorIndexOfNotificationType) ? null : _cursor.getString(_cursorIndexOfNotificationType);
              final NotificationType _tmpNotificationType = notificationTypeConverter.parseNotificationType(_tmp_1);
              final String _tmp_2 = _cursor.isNull(_cursorIndexOfInstallRef) ? null : _cursor.getString(_cursorIndexOfInstallRef);
              final UUID _tmpInstallRef = uuidConverter.parseUuid(_tmp_2);
              final String _tmp_3 = _cursor.isNull(_cursorIndexOfProjectId) ? null : _cursor.getString(_cursorIndexOfProjectId);
              final UUID _tmpProjectId = uuidConverter.parseUuid(_tmp_3);
              final int _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
              final Long _tmp_4 = _cursor.isNull(_cursorIndexOfSubmissionTime) ? null : _cursor.getLong(_cursorIndexOfSubmissionTime);
              final Instant _tmpSubmissionTime = instantConverter.toInstant(_tmp_4);
              final String _tmp_5 = _cursor.isNull(_cursorIndexOfLifecycleId) ? null : _cursor.getString(_cursorIndexOfLifecycleId);
              final UUID _tmpLifecycleId = uuidConverter.parseUuid(_tmp_5);
              final LifecycleNotificationEventEntity _item_1 = new LifecycleNotificationEventEntity(_tmpNotificationType, _tmpInstallRef, _tmpProjectId, _tmpRetryCount, _tmpSubmissionTime, _tmpLifecycleId);
              _item_1.setCorrespondingTriggerId(_cursor.getLong(_cursorIndexOfDatabaseId));
              final AppInfoEntity _tmpAppInfoEntity = _collectionAppInfoEntity.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              final DeviceInfoEntity _tmpDeviceInfoEntity = _collectionDeviceInfoEntity.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              final LifecycleEventWithRelationships _tmpLifecycleEvent = _collectionLifecycleEvent.get(_cursor.getLong(_cursorIndexOfDatabaseId));
              _result = new LifecycleNotificationWithRelationships(_item_1, _tmpAppInfoEntity, _tmpDeviceInfoEntity, _tmpLifecycleEvent);
            }
            database.setTransactionSuccessful();
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          database.endTransaction();
        }
        return _result;
      }
    }, continuation);
  }

  /**
   * Deletes the pending fence with the entity's eventId.
   */
  @Override
  public Object deletePendingFence(final PendingFenceEntity fence,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __deletionAdapterOfPendingFenceEntity.handle(fence);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Lists lifecycle events whose stored eventTime is strictly less than the converted cutoff. Each
   * comes with the app_state row that shares its triggerId.
   */
  @Override
  public Object findLifecycleEventsBefore(final Instant timestamp,
      final Continuation<? super List<LifecycleEventWithRelationships>> continuation) {
    // Rows whose eventTime is NULL never satisfy <, and neither does any row if the cutoff binds
    // NULL. With a stored value 999 and a cutoff converted to 1000, that row is returned; a row at
    // exactly 1000 is not.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM event_lifecycle WHERE eventTime < ?", 1);
    final Long _tmp = instantConverter.toEpochMillis(timestamp);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, true, _cancellationSignal, new Callable<List<LifecycleEventWithRelationships>>() {
      @Override
      public List<LifecycleEventWithRelationships> call() {
        database.beginTransaction();
        List<LifecycleEventWithRelationships> _result;
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, true, null);
          try {
            final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
            final int _cursorIndexOfCorrespondingNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "correspondingNotificationId");
            final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
            final int _cursorIndexOfLocalEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localEventTime");
            final int _cursorIndexOfTriggerId = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerId");
            // One app state per triggerId. If several app_state rows share a triggerId, the last
            // one read wins.
            final LongSparseArray<AppStateEntity> _collectionAppState = new LongSparseArray<>();
            while (_cursor.moveToNext()) {
              _collectionAppState.put(_cursor.getLong(_cursorIndexOfTriggerId), null);
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipAppStateEntityAscomAuBluedotPointDataDbModelAppStateEntity(_collectionAppState);
            final List<LifecycleEventWithRelationships> _tmpList = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final String _tmp_1 = _cursor.isNull(_cursorIndexOfEventType) ? null : _cursor.getString(_cursorIndexOfEventType);
              final TriggerEvent.Type _tmpEventType = triggerEventTypeConverter.parseType(_tmp_1);
              final long _tmpCorrespondingNotificationId = _cursor.getLong(_cursorIndexOfCorrespondingNotificationId);
              final Long _tmp_2 = _cursor.isNull(_cursorIndexOfEventTime) ? null : _cursor.getLong(_cursorIndexOfEventTime);
              final Instant _tmpEventTime = instantConverter.toInstant(_tmp_2);
              final String _tmpLocalEventTime = _cursor.isNull(_cursorIndexOfLocalEventTime) ? null : _cursor.getString(_cursorIndexOfLocalEventTime);
              final long _tmpTriggerId = _cursor.getLong(_cursorIndexOfTriggerId);
              // The lifecycle event's fields all go through its constructor, so no key setter is
              // needed.
              final LifecycleEventEntity _item_1 = new LifecycleEventEntity(_tmpEventType, _tmpCorrespondingNotificationId, _tmpEventTime, _tmpLocalEventTime, _tmpTriggerId);
              final AppStateEntity _tmpAppStateEntity = _collectionAppState.get(_cursor.getLong(_cursorIndexOfTriggerId));
              _tmpList.add(new LifecycleEventWithRelationships(_item_1, _tmpAppStateEntity));
            }
            _result = _tmpList;
            database.setTransactionSuccessful();
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          database.endTransaction();
        }
        return _result;
      }
    }, continuation);
  }

  /**
   * Deletes the zone_info row keyed by the entity's databaseId, in one transaction.
   */
  @Override
  public Object deleteZoneInfo(final ZoneInfoEntity zoneInfoEntity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __deletionAdapterOfZoneInfoEntity.handle(zoneInfoEntity);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Same wrapping as savePendingEventInternal, here for a notification. The base method's
   * suspending DAO calls share one transaction, so a failure keeps none of them.
   */
  @Override
  public Object saveNotificationEventInternal(final EventNotification notification, final Continuation continuation) {
    // Runs the base implementation inside a database transaction
    return RoomDatabaseKt.withTransaction(database,
        transactionContinuation -> super.saveNotificationEventInternal(notification, transactionContinuation),
        continuation);
  }

  /**
   * Finds a pending fence by trigger chain text and loads its zone info and entered fences.
   * Returns null when no row matches.
   */
  @Override
  public Object findPendingFenceByTriggerChain(final String triggerChainId,
      final Continuation<? super PendingFenceWithRelationships> continuation) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM pending_fence WHERE triggerChainId = ?", 1);
    // The argument is a String bound as-is, not a UUID run through uuidConverter. Callers must
    // therefore pass the same text form the insert stored. A null binds NULL and matches nothing.
    if (triggerChainId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, triggerChainId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, true, _cancellationSignal, new Callable<PendingFenceWithRelationships>() {
      @Override
      public PendingFenceWithRelationships call() {
        database.beginTransaction();
        PendingFenceWithRelationships _result;
        try {
          _result = null;
          final Cursor _cursor = DBUtil.query(database, _statement, true, null);
          try {
            final int _cursorIndexOfTriggerChainId = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerChainId");
            final int _cursorIndexOfSpatialObject = CursorUtil.getColumnIndexOrThrow(_cursor, "spatialObject");
            final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
            final LongSparseArray<ZoneInfoEntity> _collectionZoneInfo = new LongSparseArray<>();
            final LongSparseArray<ArrayList<FenceEnteredWithRelationships>> _collectionFenceEntered = new LongSparseArray<>();
            while (_cursor.moveToNext()) {
              _collectionZoneInfo.put(_cursor.getLong(_cursorIndexOfEventId), null);
              final long _tmpKey = _cursor.getLong(_cursorIndexOfEventId);
              if (_collectionFenceEntered.get(_tmpKey) == null) {
                _collectionFenceEntered.put(_tmpKey, new ArrayList<>());
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipZoneInfoEntityAscomAuBluedotPointDataDbModelZoneInfoEntity(_collectionZoneInfo);
            __fetchRelationshipFenceEnteredEntityAscomAuBluedotPointDataDbModelFenceEnteredEntity(_collectionFenceEntered);
            if (_cursor.moveToFirst()) {
              final String _tmp = _cursor.isNull(_cursorIndexOfTriggerChainId) ? null : _cursor.getString(_cursorIndexOfTriggerChainId);
              final UUID _tmpTriggerChainId = uuidConverter.parseUuid(_tmp);
              final String _tmp_1 = _cursor.isNull(_cursorIndexOfSpatialObject) ? null : _cursor.getString(_cursorIndexOfSpatialObject);
              final ISpatialObject _tmpSpatialObject = spatialObjectConverter.fromJson(_tmp_1);
              final long _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
              final PendingFenceEntity _item = new PendingFenceEntity(_tmpTriggerChainId, _tmpSpatialObject, _tmpEventId);
              final ZoneInfoEntity _tmpZoneInfoEntity = _collectionZoneInfo.get(_cursor.getLong(_cursorIndexOfEventId));
              ArrayList<FenceEnteredWithRelationships> _tmpFencesEntered = _collectionFenceEntered.get(_cursor.getLong(_cursorIndexOfEventId));
              if (_tmpFencesEntered == null) {
                _tmpFencesEntered = new ArrayList<>();
              }
              _result = new PendingFenceWithRelationships(_item, _tmpZoneInfoEntity, _tmpFencesEntered);
            }
            database.setTransactionSuccessful();
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          database.endTransaction();
        }
        return _result;
      }
    }, continuation);
  }

  /**
   * Deletes each listed app state by appStateId in one transaction. An empty list is a no-op.
   */
  @Override
  public Object deleteAppStates(final List<AppStateEntity> appStates,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          __deletionAdapterOfAppStateEntity.handleMultiple(appStates);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Returns the bare notification row for a trigger chain and type, without relations, or null.
   */
  @Override
  public Object findByNotification(final UUID triggerChainId,
      final NotificationType notificationType,
      final Continuation<? super NotificationEventEntity> continuation) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notification_event_entity WHERE triggerChainId = ? AND notificationType = ?", 2);
    final String _tmp = uuidConverter.uuidToString(triggerChainId);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    final String _tmp_1 = notificationTypeConverter.notificationTypeToString(notificationType);
    if (_tmp_1 == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, _tmp_1);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // False: a single read needs no transaction, so this callable opens none, unlike the bundle
    // loaders.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<NotificationEventEntity>() {
      @Override
      public NotificationEventEntity call() {
        NotificationEventEntity _result = null;
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfTriggerChainId = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerChainId");
          final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationType");
          final int _cursorIndexOfInstallRef = CursorUtil.getColumnIndexOrThrow(_cursor, "installRef");
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
          final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
          final int _cursorIndexOfSubmissionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionTime");
          final int _cursorIndexOfDatabaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
          // Only the first matching row is read; further matches are ignored.
          if (_cursor.moveToFirst()) {
            final String _tmp_2 = _cursor.isNull(_cursorIndexOfTriggerChainId) ? null : _cursor.getString(_cursorIndexOfTriggerChainId);
            final UUID _tmpTriggerChainId = uuidConverter.parseUuid(_tmp_2);
            final String _tmp_3 = _cursor.isNull(_cursorIndexOfNotificationType) ? null : _cursor.getString(_cursorIndexOfNotificationType);
            final NotificationType _tmpNotificationType = notificationTypeConverter.parseNotificationType(_tmp_3);
            final String _tmp_4 = _cursor.isNull(_cursorIndexOfInstallRef) ? null : _cursor.getString(_cursorIndexOfInstallRef);
            final UUID _tmpInstallRef = uuidConverter.parseUuid(_tmp_4);
            final String _tmp_5 = _cursor.isNull(_cursorIndexOfProjectId) ? null : _cursor.getString(_cursorIndexOfProjectId);
            final UUID _tmpProjectId = uuidConverter.parseUuid(_tmp_5);
            final int _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
            final Long _tmp_6 = _cursor.isNull(_cursorIndexOfSubmissionTime) ? null : _cursor.getLong(_cursorIndexOfSubmissionTime);
            final Instant _tmpSubmissionTime = instantConverter.toInstant(_tmp_6);
            _result = new NotificationEventEntity(_tmpTriggerChainId, _tmpNotificationType, _tmpInstallRef, _tmpProjectId, _tmpRetryCount, _tmpSubmissionTime);
            // The key is restored from notificationId so the returned entity can be passed
            // straight to updateNotificationEvent or deleteNotificationEvent.
            _result.setDatabaseId(_cursor.getLong(_cursorIndexOfDatabaseId));
          }
        } finally {
          _cursor.close();
          _statement.release();
        }
        return _result;
      }
    }, continuation);
  }

  /**
   * Returns the bare lifecycle notification with the given lifecycle UUID, with its key restored
   * from notificationId, or null.
   */
  @Override
  public Object findLifecycleNotification(final UUID lifecycleId,
      final Continuation<? super LifecycleNotificationEventEntity> continuation) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM lifecycle_notification_event_entity WHERE lifecycleId = ?", 1);
    final String _tmp = uuidConverter.uuidToString(lifecycleId);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<LifecycleNotificationEventEntity>() {
      @Override
      public LifecycleNotificationEventEntity call() {
        LifecycleNotificationEventEntity _result = null;
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationType");
          final int _cursorIndexOfInstallRef = CursorUtil.getColumnIndexOrThrow(_cursor, "installRef");
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
          final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
          final int _cursorIndexOfSubmissionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionTime");
          final int _cursorIndexOfLifecycleId = CursorUtil.getColumnIndexOrThrow(_cursor, "lifecycleId");
          final int _cursorIndexOfDatabaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
          if (_cursor.moveToFirst()) {
            final String _tmp_1 = _cursor.isNull(_cursorIndexOfNotificationType) ? null : _cursor.getString(_cursorIndexOfNotificationType);
            final NotificationType _tmpNotificationType = notificationTypeConverter.parseNotificationType(_tmp_1);
            final String _tmp_2 = _cursor.isNull(_cursorIndexOfInstallRef) ? null : _cursor.getString(_cursorIndexOfInstallRef);
            final UUID _tmpInstallRef = uuidConverter.parseUuid(_tmp_2);
            final String _tmp_3 = _cursor.isNull(_cursorIndexOfProjectId) ? null : _cursor.getString(_cursorIndexOfProjectId);
            final UUID _tmpProjectId = uuidConverter.parseUuid(_tmp_3);
            final int _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
            final Long _tmp_4 = _cursor.isNull(_cursorIndexOfSubmissionTime) ? null : _cursor.getLong(_cursorIndexOfSubmissionTime);
            final Instant _tmpSubmissionTime = instantConverter.toInstant(_tmp_4);
            final String _tmp_5 = _cursor.isNull(_cursorIndexOfLifecycleId) ? null : _cursor.getString(_cursorIndexOfLifecycleId);
            final UUID _tmpLifecycleId = uuidConverter.parseUuid(_tmp_5);
            _result = new LifecycleNotificationEventEntity(_tmpNotificationType, _tmpInstallRef, _tmpProjectId, _tmpRetryCount, _tmpSubmissionTime, _tmpLifecycleId);
            // Without this setter the entity would carry no key, and updateLifecycleNotification
            // or deleteLifecycleNotification would match no row.
            _result.setCorrespondingTriggerId(_cursor.getLong(_cursorIndexOfDatabaseId));
          }
        } finally {
          _cursor.close();
          _statement.release();
        }
        return _result;
      }
    }, continuation);
  }

  /**
   * Lists entered-fence events with eventTime strictly before the cutoff. Each comes with its
   * locations, crossed fences and app state, found by triggerId.
   */
  @Override
  public Object findFencesEnteredBefore(final Instant timestamp,
      final Continuation<? super List<FenceEnteredWithRelationships>> continuation) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM event_fence_entered WHERE eventTime < ?", 1);
    final Long _tmp = instantConverter.toEpochMillis(timestamp);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, true, _cancellationSignal, new Callable<List<FenceEnteredWithRelationships>>() {
      @Override
      public List<FenceEnteredWithRelationships> call() {
        database.beginTransaction();
        List<FenceEnteredWithRelationships> _result;
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, true, null);
          try {
            final int _cursorIndexOfCorrespondingNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "correspondingNotificationId");
            final int _cursorIndexOfFenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "fenceId");
            final int _cursorIndexOfFenceName = CursorUtil.getColumnIndexOrThrow(_cursor, "fenceName");
            final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
            final int _cursorIndexOfLocalEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localEventTime");
            final int _cursorIndexOfTriggerId = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerId");
            // Keyed by triggerId: locations and crossed fences collect into lists, and app state
            // holds a single row.
            final LongSparseArray<ArrayList<LocationDetailsEntity>> _collectionLocationDetailsEntity = new LongSparseArray<>();
            final LongSparseArray<ArrayList<CrossedFenceEntity>> _collectionCrossedFence = new LongSparseArray<>();
            final LongSparseArray<AppStateEntity> _collectionAppState = new LongSparseArray<>();
            while (_cursor.moveToNext()) {
              // Repeated triggerIds reuse the same list, so their children are not split across
              // lists.
              final long _tmpKey = _cursor.getLong(_cursorIndexOfTriggerId);
              if (_collectionLocationDetailsEntity.get(_tmpKey) == null) {
                _collectionLocationDetailsEntity.put(_tmpKey, new ArrayList<>());
              }
              final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfTriggerId);
              if (_collectionCrossedFence.get(_tmpKey_1) == null) {
                _collectionCrossedFence.put(_tmpKey_1, new ArrayList<>());
              }
              _collectionAppState.put(_cursor.getLong(_cursorIndexOfTriggerId), null);
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipLocationDetailsAscomAuBluedotPointDataDbModelLocationDetailsEntity(_collectionLocationDetailsEntity);
            __fetchRelationshipCrossedFenceEntityAscomAuBluedotPointDataDbModelCrossedFenceEntity(_collectionCrossedFence);
            __fetchRelationshipAppStateEntityAscomAuBluedotPointDataDbModelAppStateEntity(_collectionAppState);
            final List<FenceEnteredWithRelationships> _tmpList = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final long _tmpCorrespondingNotificationId = _cursor.getLong(_cursorIndexOfCorrespondingNotificationId);
              final String _tmp_1 = _cursor.isNull(_cursorIndexOfFenceId) ? null : _cursor.getString(_cursorIndexOfFenceId);
              final UUID _tmpFenceId = uuidConverter.parseUuid(_tmp_1);
              final String _tmpFenceName = _cursor.isNull(_cursorIndexOfFenceName) ? null : _cursor.getString(_cursorIndexOfFenceName);
              final Long _tmp_2 = _cursor.isNull(_cursorIndexOfEventTime) ? null : _cursor.getLong(_cursorIndexOfEventTime);
              final Instant _tmpEventTime = instantConverter.toInstant(_tmp_2);
              final String _tmpLocalEventTime = _cursor.isNull(_cursorIndexOfLocalEventTime) ? null : _cursor.getString(_cursorIndexOfLocalEventTime);
              final long _tmpTriggerId = _cursor.getLong(_cursorIndexOfTriggerId);
              // The fence event is built with all six fields through its constructor.
              final FenceEnteredEntity _item_1 = new FenceEnteredEntity(_tmpCorrespondingNotificationId, _tmpFenceId, _tmpFenceName, _tmpEventTime, _tmpLocalEventTime, _tmpTriggerId);
              ArrayList<LocationDetailsEntity> _tmpLocationDetailsEntities = _collectionLocationDetailsEntity.get(_cursor.getLong(_cursorIndexOfTriggerId));
              if (_tmpLocationDetailsEntities == null) {
                _tmpLocationDetailsEntities = new ArrayList<>();
              }
              ArrayList<CrossedFenceEntity> _tmpCrossedFences = _collectionCrossedFence.get(_cursor.getLong(_cursorIndexOfTriggerId));
              if (_tmpCrossedFences == null) {
                _tmpCrossedFences = new ArrayList<>();
              }
              final AppStateEntity _tmpAppStateEntity = _collectionAppState.get(_cursor.getLong(_cursorIndexOfTriggerId));
              _tmpList.add(new FenceEnteredWithRelationships(_item_1, _tmpLocationDetailsEntities, _tmpCrossedFences, _tmpAppStateEntity));
            }
            _result = _tmpList;
            database.setTransactionSuccessful();
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          database.endTransaction();
        }
        return _result;
      }
    }, continuation);
  }

  /**
   * Blocking counterpart of findFencesEnteredBefore for exit events. It lists events before the
   * cutoff with their locations and app state, inside a transaction it opens on the caller's
   * thread. Crossed fences are not loaded for exits.
   */
  @Override
  public List<FenceExitedWithRelationships> findFencesExitedBefore(final Instant timestamp) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM event_fence_exited WHERE eventTime < ?", 1);
    final Long _tmp = instantConverter.toEpochMillis(timestamp);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, _tmp);
    }
    // Same guard as insertApplicationState, checked before this method begins its transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    List<FenceExitedWithRelationships> _result;
    try {
      final Cursor _cursor = DBUtil.query(database, _statement, true, null);
      try {
        final int _cursorIndexOfCorrespondingNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "correspondingNotificationId");
        final int _cursorIndexOfFenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "fenceId");
        final int _cursorIndexOfFenceName = CursorUtil.getColumnIndexOrThrow(_cursor, "fenceName");
        final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
        final int _cursorIndexOfDistanceRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "distanceRequired");
        final int _cursorIndexOfDwellTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dwellTime");
        final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
        final int _cursorIndexOfLocalEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localEventTime");
        final int _cursorIndexOfTriggerId = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerId");
        // Exit events carry locations and app state only; there is no crossed-fence relation for
        // them.
        final LongSparseArray<ArrayList<LocationDetailsEntity>> _collectionLocationDetailsEntity = new LongSparseArray<>();
        final LongSparseArray<AppStateEntity> _collectionAppState = new LongSparseArray<>();
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfTriggerId);
          if (_collectionLocationDetailsEntity.get(_tmpKey) == null) {
            _collectionLocationDetailsEntity.put(_tmpKey, new ArrayList<>());
          }
          _collectionAppState.put(_cursor.getLong(_cursorIndexOfTriggerId), null);
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipLocationDetailsAscomAuBluedotPointDataDbModelLocationDetailsEntity(_collectionLocationDetailsEntity);
        __fetchRelationshipAppStateEntityAscomAuBluedotPointDataDbModelAppStateEntity(_collectionAppState);
        final List<FenceExitedWithRelationships> _tmpList = new ArrayList<>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final long _tmpCorrespondingNotificationId = _cursor.getLong(_cursorIndexOfCorrespondingNotificationId);
          final String _tmp_1 = _cursor.isNull(_cursorIndexOfFenceId) ? null : _cursor.getString(_cursorIndexOfFenceId);
          final UUID _tmpFenceId = uuidConverter.parseUuid(_tmp_1);
          final String _tmpFenceName = _cursor.isNull(_cursorIndexOfFenceName) ? null : _cursor.getString(_cursorIndexOfFenceName);
          final double _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
          final double _tmpDistanceRequired = _cursor.getDouble(_cursorIndexOfDistanceRequired);
          final long _tmpDwellTime = _cursor.getLong(_cursorIndexOfDwellTime);
          final Long _tmp_2 = _cursor.isNull(_cursorIndexOfEventTime) ? null : _cursor.getLong(_cursorIndexOfEventTime);
          final Instant _tmpEventTime = instantConverter.toInstant(_tmp_2);
          final String _tmpLocalEventTime = _cursor.isNull(_cursorIndexOfLocalEventTime) ? null : _cursor.getString(_cursorIndexOfLocalEventTime);
          final long _tmpTriggerId = _cursor.getLong(_cursorIndexOfTriggerId);
          final FenceExitedEntity _item_1 = new FenceExitedEntity(_tmpCorrespondingNotificationId, _tmpFenceId, _tmpFenceName, _tmpDistance, _tmpDistanceRequired, _tmpDwellTime, _tmpEventTime, _tmpLocalEventTime, _tmpTriggerId);
          ArrayList<LocationDetailsEntity> _tmpLocationDetailsEntities = _collectionLocationDetailsEntity.get(_cursor.getLong(_cursorIndexOfTriggerId));
          if (_tmpLocationDetailsEntities == null) {
            _tmpLocationDetailsEntities = new ArrayList<>();
          }
          final AppStateEntity _tmpAppStateEntity = _collectionAppState.get(_cursor.getLong(_cursorIndexOfTriggerId));
          _tmpList.add(new FenceExitedWithRelationships(_item_1, _tmpLocationDetailsEntities, _tmpAppStateEntity));
        }
        _result = _tmpList;
        database.setTransactionSuccessful();
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      database.endTransaction();
    }
    return _result;
  }

  /**
   * Fills _map in place. For each key, a notification or lifecycle notification key, it stores the
   * app_info row whose correspondingNotificationId equals it. Keys with no row keep null, and when
   * two rows share a key, the later one read replaces the first.
   */
  private void __fetchRelationshipAppInfoEntityAscomAuBluedotPointDataDbModelAppInfoEntity(
      final LongSparseArray<AppInfoEntity> _map) {
    // No keys means nothing to fetch, so no query is run.
    if (_map.isEmpty()) {
      return;
    }
    // Split large key sets so the IN clause stays within SQLite's bound-parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Keys are copied with null values into chunks of MAX_BIND_PARAMETER_CNT. Each full chunk is
      // fetched recursively and merged back with putAll. With N as that limit and 2N + 5 keys, the
      // recursive calls cover N, N and then 5 keys.
      LongSparseArray<AppInfoEntity> _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is fetched, merged into _map, and replaced by a fresh empty one.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipAppInfoEntityAscomAuBluedotPointDataDbModelAppInfoEntity(_tmpInnerMap);
          _map.putAll(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // The last partial chunk, skipped when the key count is an exact multiple of the limit.
      if (_tmpIndex > 0) {
        __fetchRelationshipAppInfoEntityAscomAuBluedotPointDataDbModelAppInfoEntity(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      return;
    }
    // Builds SELECT ... IN (?, ?, ...) with one placeholder per key.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `correspondingNotificationId`,`customerApplicationId`,`appBuildVersion`,`customEventMetaData`,`minSdkVersion`,`compileSdkVersion`,`targetSdkVersion`,`sdkVersion`,`appInfoId` FROM `app_info` WHERE `correspondingNotificationId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_stringBuilder.append(")").toString(), _inputSize);
    int _argIndex = 1;
    // Keys are bound in the sparse array's ascending key order. Result order does not matter,
    // because rows are placed by their key column.
    for (int i = 0; i < _map.size(); i++) {
      _stmt.bindLong(_argIndex, _map.keyAt(i));
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      // The key column is selected explicitly, so -1 is not expected; if it occurred, _map would
      // be left unfilled.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "correspondingNotificationId");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // The containsKey check skips any row whose key was not requested.
        if (_map.containsKey(_tmpKey)) {
          // Columns are read by position in the SELECT list above, so that list and these indexes
          // must change together.
          final long _tmpCorrespondingNotificationId = _cursor.getLong(0);
          final String _tmpCustomerApplicationId = _cursor.isNull(1) ? null : _cursor.getString(1);
          final String _tmpAppBuildVersion = _cursor.isNull(2) ? null : _cursor.getString(2);
          final String _tmp = _cursor.isNull(3) ? null : _cursor.getString(3);
          final Map<String, String> _tmpCustomEventMetaData = mapConverter.fromJson(_tmp);
          final String _tmpMinSdkVersion = _cursor.isNull(4) ? null : _cursor.getString(4);
          final String _tmpCompileSdkVersion = _cursor.isNull(5) ? null : _cursor.getString(5);
          final String _tmpTargetSdkVersion = _cursor.isNull(6) ? null : _cursor.getString(6);
          final String _tmpSdkVersion = _cursor.isNull(7) ? null : _cursor.getString(7);
          final AppInfoEntity _item_1 = new AppInfoEntity(_tmpCorrespondingNotificationId, _tmpCustomerApplicationId, _tmpAppBuildVersion, _tmpCustomEventMetaData, _tmpMinSdkVersion, _tmpCompileSdkVersion, _tmpTargetSdkVersion, _tmpSdkVersion);
          // appInfoId goes back into the entity's triggerId property, matching the insert and
          // delete adapters.
          _item_1.setTriggerId(_cursor.getLong(8));
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Fills _map with the app_state row whose correspondingTriggerId equals each key, an event
   * triggerId. It uses the same chunking, null-for-missing and last-row-wins rules as the app info
   * fetch.
   */
  private void __fetchRelationshipAppStateEntityAscomAuBluedotPointDataDbModelAppStateEntity(
      final LongSparseArray<AppStateEntity> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Split large key sets so the IN clause stays within SQLite's bound-parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<AppStateEntity> _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipAppStateEntityAscomAuBluedotPointDataDbModelAppStateEntity(_tmpInnerMap);
          _map.putAll(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipAppStateEntityAscomAuBluedotPointDataDbModelAppStateEntity(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `correspondingTriggerId`,`locationPermission`,`notificationPermission`,`batteryLevel`,`lastRuleUpdate`,`viewState`,`foregroundServiceEnabled`,`appStateId` FROM `app_state` WHERE `correspondingTriggerId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_stringBuilder.append(")").toString(), _inputSize);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      _stmt.bindLong(_argIndex, _map.keyAt(i));
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "correspondingTriggerId");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        if (_map.containsKey(_tmpKey)) {
          final long _tmpCorrespondingTriggerId = _cursor.getLong(0);
          final String _tmp = _cursor.isNull(1) ? null : _cursor.getString(1);
          final LocationPermission _tmpLocationPermission = locationPermissionConverter.parseLocationPermission(_tmp);
          // The notificationPermission text goes through the private helper. An unknown value
          // throws and fails the whole load.
          final AuthorizationStatus _tmpNotificationPermission = __AuthorizationStatus_stringToEnum(_cursor.getString(2));
          final int _tmpBatteryLevel = _cursor.getInt(3);
          final Long _tmp_1 = _cursor.isNull(4) ? null : _cursor.getLong(4);
          final Instant _tmpLastRuleUpdate = instantConverter.toInstant(_tmp_1);
          final String _tmp_2 = _cursor.isNull(5) ? null : _cursor.getString(5);
          final AppRunState _tmpViewState = viewStateConverter.parseViewState(_tmp_2);
          // Stored as 1 or 0; any nonzero value reads as true.
          final boolean _tmpForegroundServiceEnabled = _cursor.getInt(6) != 0;
          final AppStateEntity _item_1 = new AppStateEntity(_tmpCorrespondingTriggerId, _tmpLocationPermission, _tmpNotificationPermission, _tmpBatteryLevel, _tmpLastRuleUpdate, _tmpViewState, _tmpForegroundServiceEnabled);
          // appStateId becomes the entity's rowId, the key deleteAppState and deleteAppStates
          // match on.
          _item_1.setRowId(_cursor.getLong(7));
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Appends to the list held for each triggerId the crossed_fence rows with that
   * correspondingTriggerId. Keys without rows keep their empty list.
   */
  private void __fetchRelationshipCrossedFenceEntityAscomAuBluedotPointDataDbModelCrossedFenceEntity(
      final LongSparseArray<ArrayList<CrossedFenceEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Split large key sets so the IN clause stays within SQLite's bound-parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<CrossedFenceEntity>> _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _limit) {
        // Chunks hold the same list objects as _map, so rows appended during the recursive call
        // land in the caller's lists and no putAll is needed.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipCrossedFenceEntityAscomAuBluedotPointDataDbModelCrossedFenceEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipCrossedFenceEntityAscomAuBluedotPointDataDbModelCrossedFenceEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `correspondingTriggerId`,`fenceId`,`fenceName`,`crossTime`,`crossedFenceId`,`longitude`,`latitude`,`horizontalAccuracy`,`time`,`altitude`,`verticalAccuracy`,`bearing`,`speed` FROM `crossed_fence` WHERE `correspondingTriggerId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_stringBuilder.append(")").toString(), _inputSize);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      _stmt.bindLong(_argIndex, _map.keyAt(i));
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "correspondingTriggerId");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        // A row whose key has no list in _map is skipped.
        final ArrayList<CrossedFenceEntity> _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          final long _tmpCorrespondingTriggerId = _cursor.getLong(0);
          final String _tmpFenceId = _cursor.isNull(1) ? null : _cursor.getString(1);
          final String _tmpFenceName = _cursor.isNull(2) ? null : _cursor.getString(2);
          final Long _tmp = _cursor.isNull(3) ? null : _cursor.getLong(3);
          final Instant _tmpCrossTime = instantConverter.toInstant(_tmp);
          final double _tmpLongitude = _cursor.getDouble(5);
          final double _tmpLatitude = _cursor.getDouble(6);
          final float _tmpHorizontalAccuracy = _cursor.getFloat(7);
          final Long _tmp_1 = _cursor.isNull(8) ? null : _cursor.getLong(8);
          final Instant _tmpTime = instantConverter.toInstant(_tmp_1);
          final Double _tmpAltitude = _cursor.isNull(9) ? null : _cursor.getDouble(9);
          final Float _tmpVerticalAccuracy = _cursor.isNull(10) ? null : _cursor.getFloat(10);
          final Float _tmpBearing = _cursor.isNull(11) ? null : _cursor.getFloat(11);
          final Float _tmpSpeed = _cursor.isNull(12) ? null : _cursor.getFloat(12);
          // The embedded location columns 5 to 12 are reassembled into one LocationDetails for the
          // entity.
          final LocationDetails _tmpLocation = new LocationDetails(_tmpLongitude, _tmpLatitude, _tmpHorizontalAccuracy, _tmpTime, _tmpAltitude, _tmpVerticalAccuracy, _tmpBearing, _tmpSpeed);
          final CrossedFenceEntity _item_1 = new CrossedFenceEntity(_tmpCorrespondingTriggerId, _tmpFenceId, _tmpFenceName, _tmpCrossTime, _tmpLocation);
          // crossedFenceId, column 4, becomes the entity's rowId, which deleteCrossedFences
          // matches on.
          _item_1.setRowId(_cursor.getLong(4));
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Fills _map with the device_info row whose correspondingNotificationId equals each key. It
   * follows the same chunking and last-row-wins rules as the app info fetch.
   */
  private void __fetchRelationshipDeviceInfoEntityAscomAuBluedotPointDataDbModelDeviceInfoEntity(
      final LongSparseArray<DeviceInfoEntity> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Split large key sets so the IN clause stays within SQLite's bound-parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<DeviceInfoEntity> _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipDeviceInfoEntityAscomAuBluedotPointDataDbModelDeviceInfoEntity(_tmpInnerMap);
          _map.putAll(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipDeviceInfoEntityAscomAuBluedotPointDataDbModelDeviceInfoEntity(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `correspondingNotificationId`,`os`,`osVersion`,`deviceType`,`deviceInfoId` FROM `device_info` WHERE `correspondingNotificationId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_stringBuilder.append(")").toString(), _inputSize);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      _stmt.bindLong(_argIndex, _map.keyAt(i));
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "correspondingNotificationId");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        if (_map.containsKey(_tmpKey)) {
          final long _tmpCorrespondingNotificationId = _cursor.getLong(0);
          final String _tmpOs = _cursor.isNull(1) ? null : _cursor.getString(1);
          final String _tmpOsVersion = _cursor.isNull(2) ? null : _cursor.getString(2);
          final String _tmpDeviceType = _cursor.isNull(3) ? null : _cursor.getString(3);
          final DeviceInfoEntity _item_1 = new DeviceInfoEntity(_tmpCorrespondingNotificationId, _tmpOs, _tmpOsVersion, _tmpDeviceType);
          // deviceInfoId becomes the entity's rowId, the key deleteDeviceInfo matches.
          _item_1.setRowId(_cursor.getLong(4));
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Appends to each key's list the event_fence_entered rows whose correspondingNotificationId
   * matches. For those rows it first loads locations, crossed fences and app state by triggerId,
   * then builds each FenceEnteredWithRelationships. For key 7 with an entered row of triggerId 12,
   * that row's locations and crossed fences are those with correspondingTriggerId 12.
   */
  private void __fetchRelationshipFenceEnteredEntityAscomAuBluedotPointDataDbModelFenceEnteredEntity(
      final LongSparseArray<ArrayList<FenceEnteredWithRelationships>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Split large key sets so the IN clause stays within SQLite's bound-parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<FenceEnteredWithRelationships>> _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _limit) {
        // Chunks share the caller's list objects, so results need no copying back.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipFenceEnteredEntityAscomAuBluedotPointDataDbModelFenceEnteredEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipFenceEnteredEntityAscomAuBluedotPointDataDbModelFenceEnteredEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `correspondingNotificationId`,`fenceId`,`fenceName`,`eventTime`,`localEventTime`,`triggerId` FROM `event_fence_entered` WHERE `correspondingNotificationId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_stringBuilder.append(")").toString(), _inputSize);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      _stmt.bindLong(_argIndex, _map.keyAt(i));
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, true, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "correspondingNotificationId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final LongSparseArray<ArrayList<LocationDetailsEntity>> _collectionLocationDetailsEntity = new LongSparseArray<>();
      final LongSparseArray<ArrayList<CrossedFenceEntity>> _collectionCrossedFenceEntity = new LongSparseArray<>();
      final LongSparseArray<AppStateEntity> _collectionAppStateEntity = new LongSparseArray<>();
      // First pass over this cursor collects triggerIds, column 5. Grandchildren are then fetched
      // in one batch per relation rather than per fence row.
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(5);
        if (_collectionLocationDetailsEntity.get(_tmpKey) == null) {
          _collectionLocationDetailsEntity.put(_tmpKey, new ArrayList<>());
        }
        final long _tmpKey_1 = _cursor.getLong(5);
        if (_collectionCrossedFenceEntity.get(_tmpKey_1) == null) {
          _collectionCrossedFenceEntity.put(_tmpKey_1, new ArrayList<>());
        }
        _collectionAppStateEntity.put(_cursor.getLong(5), null);
      }
      // Rewind so the second pass reads every fence row again after the nested fetches.
      _cursor.moveToPosition(-1);
      __fetchRelationshipLocationDetailsAscomAuBluedotPointDataDbModelLocationDetailsEntity(_collectionLocationDetailsEntity);
      __fetchRelationshipCrossedFenceEntityAscomAuBluedotPointDataDbModelCrossedFenceEntity(_collectionCrossedFenceEntity);
      __fetchRelationshipAppStateEntityAscomAuBluedotPointDataDbModelAppStateEntity(_collectionAppStateEntity);
      while (_cursor.moveToNext()) {
        // The parent list is found by correspondingNotificationId; the grandchildren are found by
        // triggerId.
        final ArrayList<FenceEnteredWithRelationships> _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          final long _tmpCorrespondingNotificationId = _cursor.getLong(0);
          final String _tmp = _cursor.isNull(1) ? null : _cursor.getString(1);
          final UUID _tmpFenceId = uuidConverter.parseUuid(_tmp);
          final String _tmpFenceName = _cursor.isNull(2) ? null : _cursor.getString(2);
          final Long _tmp_1 = _cursor.isNull(3) ? null : _cursor.getLong(3);
          final Instant _tmpEventTime = instantConverter.toInstant(_tmp_1);
          final String _tmpLocalEventTime = _cursor.isNull(4) ? null : _cursor.getString(4);
          final long _tmpTriggerId = _cursor.getLong(5);
          final FenceEnteredEntity _tmpItem = new FenceEnteredEntity(_tmpCorrespondingNotificationId, _tmpFenceId, _tmpFenceName, _tmpEventTime, _tmpLocalEventTime, _tmpTriggerId);
          ArrayList<LocationDetailsEntity> _tmpLocationDetailsEntity = _collectionLocationDetailsEntity.get(_cursor.getLong(5));
          if (_tmpLocationDetailsEntity == null) {
            _tmpLocationDetailsEntity = new ArrayList<>();
          }
          ArrayList<CrossedFenceEntity> _tmpCrossedFenceEntity = _collectionCrossedFenceEntity.get(_cursor.getLong(5));
          if (_tmpCrossedFenceEntity == null) {
            _tmpCrossedFenceEntity = new ArrayList<>();
          }
          final AppStateEntity _tmpAppStateEntity = _collectionAppStateEntity.get(_cursor.getLong(5));
          _tmpRelation.add(new FenceEnteredWithRelationships(_tmpItem, _tmpLocationDetailsEntity, _tmpCrossedFenceEntity, _tmpAppStateEntity));
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Same shape as the entered-fence fetch, for event_fence_exited. Each exit gets only its
   * locations and app state, found by triggerId in column 8.
   */
  private void __fetchRelationshipFenceExitedEntityAscomAuBluedotPointDataDbModelFenceExitedEntity(
      final LongSparseArray<ArrayList<FenceExitedWithRelationships>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Split large key sets so the IN clause stays within SQLite's bound-parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<FenceExitedWithRelationships>> _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipFenceExitedEntityAscomAuBluedotPointDataDbModelFenceExitedEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipFenceExitedEntityAscomAuBluedotPointDataDbModelFenceExitedEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `correspondingNotificationId`,`fenceId`,`fenceName`,`distance`,`distanceRequired`,`dwellTime`,`eventTime`,`localEventTime`,`triggerId` FROM `event_fence_exited` WHERE `correspondingNotificationId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_stringBuilder.append(")").toString(), _inputSize);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      _stmt.bindLong(_argIndex, _map.keyAt(i));
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, true, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "correspondingNotificationId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final LongSparseArray<ArrayList<LocationDetailsEntity>> _collectionLocationDetailsEntity = new LongSparseArray<>();
      final LongSparseArray<AppStateEntity> _collectionAppStateEntity = new LongSparseArray<>();
      while (_cursor.moveToNext()) {
        // triggerId is column 8 in this SELECT list, the last one.
        final long _tmpKey = _cursor.getLong(8);
        if (_collectionLocationDetailsEntity.get(_tmpKey) == null) {
          _collectionLocationDetailsEntity.put(_tmpKey, new ArrayList<>());
        }
        _collectionAppStateEntity.put(_cursor.getLong(8), null);
      }
      _cursor.moveToPosition(-1);
      __fetchRelationshipLocationDetailsAscomAuBluedotPointDataDbModelLocationDetailsEntity(_collectionLocationDetailsEntity);
      __fetchRelationshipAppStateEntityAscomAuBluedotPointDataDbModelAppStateEntity(_collectionAppStateEntity);
      while (_cursor.moveToNext()) {
        final ArrayList<FenceExitedWithRelationships> _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          final long _tmpCorrespondingNotificationId = _cursor.getLong(0);
          final String _tmp = _cursor.isNull(1) ? null : _cursor.getString(1);
          final UUID _tmpFenceId = uuidConverter.parseUuid(_tmp);
          final String _tmpFenceName = _cursor.isNull(2) ? null : _cursor.getString(2);
          // distance, distanceRequired and dwellTime are read as primitives without NULL checks.
          final double _tmpDistance = _cursor.getDouble(3);
          final double _tmpDistanceRequired = _cursor.getDouble(4);
          final long _tmpDwellTime = _cursor.getLong(5);
          final Long _tmp_1 = _cursor.isNull(6) ? null : _cursor.getLong(6);
          final Instant _tmpEventTime = instantConverter.toInstant(_tmp_1);
          final String _tmpLocalEventTime = _cursor.isNull(7) ? null : _cursor.getString(7);
          final long _tmpTriggerId = _cursor.getLong(8);
          final FenceExitedEntity _tmpItem = new FenceExitedEntity(_tmpCorrespondingNotificationId, _tmpFenceId, _tmpFenceName, _tmpDistance, _tmpDistanceRequired, _tmpDwellTime, _tmpEventTime, _tmpLocalEventTime, _tmpTriggerId);
          ArrayList<LocationDetailsEntity> _tmpLocationDetailsEntity = _collectionLocationDetailsEntity.get(_cursor.getLong(8));
          if (_tmpLocationDetailsEntity == null) {
            _tmpLocationDetailsEntity = new ArrayList<>();
          }
          final AppStateEntity _tmpAppStateEntity = _collectionAppStateEntity.get(_cursor.getLong(8));
          _tmpRelation.add(new FenceExitedWithRelationships(_tmpItem, _tmpLocationDetailsEntity, _tmpAppStateEntity));
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Fills _map with one lifecycle event per notification key, each with the app_state row sharing
   * its triggerId. A key with no event stays null, and a later row for the same key replaces an
   * earlier one.
   */
  private void __fetchRelationshipLifecycleEventEntityAscomAuBluedotPointDataDbModelLifecycleEventEntity(
      final LongSparseArray<LifecycleEventWithRelationships> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Split large key sets so the IN clause stays within SQLite's bound-parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<LifecycleEventWithRelationships> _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _limit) {
        // Null-valued chunking: each chunk's results are copied back into _map with putAll.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipLifecycleEventEntityAscomAuBluedotPointDataDbModelLifecycleEventEntity(_tmpInnerMap);
          _map.putAll(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipLifecycleEventEntityAscomAuBluedotPointDataDbModelLifecycleEventEntity(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `eventType`,`correspondingNotificationId`,`eventTime`,`localEventTime`,`triggerId` FROM `event_lifecycle` WHERE `correspondingNotificationId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_stringBuilder.append(")").toString(), _inputSize);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      _stmt.bindLong(_argIndex, _map.keyAt(i));
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, true, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "correspondingNotificationId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final LongSparseArray<AppStateEntity> _collectionAppStateEntity = new LongSparseArray<>();
      // Collects triggerIds, column 4, first so all app states load in one batched fetch.
      while (_cursor.moveToNext()) {
        _collectionAppStateEntity.put(_cursor.getLong(4), null);
      }
      _cursor.moveToPosition(-1);
      __fetchRelationshipAppStateEntityAscomAuBluedotPointDataDbModelAppStateEntity(_collectionAppStateEntity);
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        if (_map.containsKey(_tmpKey)) {
          final String _tmp = _cursor.isNull(0) ? null : _cursor.getString(0);
          final TriggerEvent.Type _tmpEventType = triggerEventTypeConverter.parseType(_tmp);
          final long _tmpCorrespondingNotificationId = _cursor.getLong(1);
          final Long _tmp_1 = _cursor.isNull(2) ? null : _cursor.getLong(2);
          final Instant _tmpEventTime = instantConverter.toInstant(_tmp_1);
          final String _tmpLocalEventTime = _cursor.isNull(3) ? null : _cursor.getString(3);
          final long _tmpTriggerId = _cursor.getLong(4);
          final LifecycleEventEntity _tmpItem = new LifecycleEventEntity(_tmpEventType, _tmpCorrespondingNotificationId, _tmpEventTime, _tmpLocalEventTime, _tmpTriggerId);
          final AppStateEntity _tmpAppStateEntity = _collectionAppStateEntity.get(_cursor.getLong(4));
          // put replaces the null placeholder, or an earlier event already stored for the same
          // key.
          _map.put(_tmpKey, new LifecycleEventWithRelationships(_tmpItem, _tmpAppStateEntity));
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Appends to the list held for each triggerId the location rows with that
   * correspondingTriggerId. Keys without rows keep their empty list.
   */
  private void __fetchRelationshipLocationDetailsAscomAuBluedotPointDataDbModelLocationDetailsEntity(
      final LongSparseArray<ArrayList<LocationDetailsEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Split large key sets so the IN clause stays within SQLite's bound-parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<LocationDetailsEntity>> _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _limit) {
        // The chunk shares the caller's list objects, so no putAll is needed.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipLocationDetailsAscomAuBluedotPointDataDbModelLocationDetailsEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipLocationDetailsAscomAuBluedotPointDataDbModelLocationDetailsEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `correspondingTriggerId`,`longitude`,`latitude`,`horizontalAccuracy`,`time`,`altitude`,`verticalAccuracy`,`bearing`,`speed`,`locationId` FROM `location` WHERE `correspondingTriggerId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_stringBuilder.append(")").toString(), _inputSize);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      _stmt.bindLong(_argIndex, _map.keyAt(i));
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "correspondingTriggerId");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final ArrayList<LocationDetailsEntity> _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          final long _tmpCorrespondingTriggerId = _cursor.getLong(0);
          final double _tmpLongitude = _cursor.getDouble(1);
          final double _tmpLatitude = _cursor.getDouble(2);
          final float _tmpHorizontalAccuracy = _cursor.getFloat(3);
          final Long _tmp = _cursor.isNull(4) ? null : _cursor.getLong(4);
          final Instant _tmpTime = instantConverter.toInstant(_tmp);
          final Double _tmpAltitude = _cursor.isNull(5) ? null : _cursor.getDouble(5);
          final Float _tmpVerticalAccuracy = _cursor.isNull(6) ? null : _cursor.getFloat(6);
          final Float _tmpBearing = _cursor.isNull(7) ? null : _cursor.getFloat(7);
          final Float _tmpSpeed = _cursor.isNull(8) ? null : _cursor.getFloat(8);
          final LocationDetailsEntity _item_1 = new LocationDetailsEntity(_tmpCorrespondingTriggerId, _tmpLongitude, _tmpLatitude, _tmpHorizontalAccuracy, _tmpTime, _tmpAltitude, _tmpVerticalAccuracy, _tmpBearing, _tmpSpeed);
          // locationId, column 9, goes back into the entity's correspondingNotificationId
          // property, as the insert and delete adapters expect.
          _item_1.setCorrespondingNotificationId(_cursor.getLong(9));
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Fills _map with the zone_info row whose correspondingNotificationId equals each key, a
   * notification key or a pending fence eventId. Keys with no row stay null, and the last row wins
   * on duplicates.
   */
  private void __fetchRelationshipZoneInfoEntityAscomAuBluedotPointDataDbModelZoneInfoEntity(
      final LongSparseArray<ZoneInfoEntity> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Split large key sets so the IN clause stays within SQLite's bound-parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ZoneInfoEntity> _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipZoneInfoEntityAscomAuBluedotPointDataDbModelZoneInfoEntity(_tmpInnerMap);
          _map.putAll(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipZoneInfoEntityAscomAuBluedotPointDataDbModelZoneInfoEntity(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `correspondingNotificationId`,`id`,`name`,`customData`,`zoneId` FROM `zone_info` WHERE `correspondingNotificationId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_stringBuilder.append(")").toString(), _inputSize);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      _stmt.bindLong(_argIndex, _map.keyAt(i));
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "correspondingNotificationId");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        if (_map.containsKey(_tmpKey)) {
          final long _tmpCorrespondingNotificationId = _cursor.getLong(0);
          final String _tmp = _cursor.isNull(1) ? null : _cursor.getString(1);
          // The id column is parsed as the zone's UUID; zoneId, column 4, is the row key.
          final UUID _tmpZoneId = uuidConverter.parseUuid(_tmp);
          final String _tmpZoneName = _cursor.isNull(2) ? null : _cursor.getString(2);
          final String _tmp_1 = _cursor.isNull(3) ? null : _cursor.getString(3);
          final Map<String, String> _tmpCustomData = mapConverter.fromJson(_tmp_1);
          final ZoneInfoEntity _item_1 = new ZoneInfoEntity(_tmpCorrespondingNotificationId, _tmpZoneId, _tmpZoneName, _tmpCustomData);
          // zoneId becomes databaseId, which deleteZoneInfo matches on.
          _item_1.setDatabaseId(_cursor.getLong(4));
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Reads notificationPermission text back into AuthorizationStatus. Null gives null, and
   * "AUTHORIZED" and "DENIED" map to their constants. Any other text throws
   * IllegalArgumentException, which fails the load that read it.
   */
  private static AuthorizationStatus __AuthorizationStatus_stringToEnum(final String value) {
    if (value == null) {
      return null;
    }
    switch (value) {
      case "AUTHORIZED": return AuthorizationStatus.AUTHORIZED;
      case "DENIED": return AuthorizationStatus.DENIED;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
    }
  }

  /**
   * Writes AuthorizationStatus as its constant name; null stays null. An enum constant not listed
   * here reaches default and throws, and the reader above would need the matching case to read it
   * back.
   */
  private static String __AuthorizationStatus_enumToString(final AuthorizationStatus _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case AUTHORIZED: return "AUTHORIZED";
      case DENIED: return "DENIED";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }
}

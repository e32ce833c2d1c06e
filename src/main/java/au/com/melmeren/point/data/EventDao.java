package au.com.melmeren.point.data;

import au.com.melmeren.point.model.PendingEvent;
import au.com.melmeren.point.net.engine.event.EventNotification;

import kotlin.coroutines.Continuation;

/**
 * Each method is a Kotlin suspend function. Pass the caller's continuation. The Object result is
 * either the value or a suspension marker.
 */
public interface EventDao {

  Object insertPendingEvent(PendingEvent pendingEvent, Continuation continuation);

  Object insertNotification(EventNotification notification, Continuation continuation);

  Object loadAllEvents(Continuation continuation);

  Object deletePendingEvent(PendingEvent pendingEvent, Continuation continuation);

  Object deleteNotification(EventNotification notification, Continuation continuation);

  Object deleteAllEvents(Continuation continuation);

  Object markNotificationSent(EventNotification notification, Continuation continuation);

  Object clearSentEvents(Continuation continuation);

  Object countEvents(Continuation continuation);

}

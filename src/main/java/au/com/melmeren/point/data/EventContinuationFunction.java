package au.com.melmeren.point.data;

import au.com.melmeren.point.model.PendingEvent;
import au.com.melmeren.point.net.engine.event.EventNotification;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class EventContinuationFunction implements Function1 {
    public final int id;
    public final RoomEventDaoImpl dao;
    public final Object argument;

    public EventContinuationFunction(RoomEventDaoImpl dao, Object argument, int id) {
        this.id = id;
        this.dao = dao;
        this.argument = argument;
    }

    // id 0 saves a pending event, any other id saves an event notification
    @Override
    public final Object invoke(Object obj) {
        // obj is the caller's continuation. The cast of argument depends on id, so a mismatched id
        // and argument fail with ClassCastException here rather than at construction.
        switch (id) {
            case 0:
                return RoomEventDaoImpl.callSavePendingEvent(dao, (PendingEvent) argument, (Continuation) obj);
            default:
                return RoomEventDaoImpl.callSaveNotification(dao, (EventNotification) argument, (Continuation) obj);
        }
    }
}

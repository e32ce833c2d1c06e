/*
 * Declares Moshi factories that choose a concrete class for each abstract model type from a label
 * field in the JSON object. On read, a factory looks up the label, such as eventType, and hands
 * the object to the adapter of the matching subtype. On write, it adds that label ahead of the
 * subtype's own fields. MoshiProvider registers all five factories, so adapters from that instance
 * resolve these types through them. None sets a fallback, so a missing or unknown label fails with
 * JsonDataException.
 */
package au.com.melmeren.point.data

import au.com.melmeren.application.model.filter.impl.FenceFilter
import au.com.melmeren.application.model.geo.Fence
import au.com.melmeren.model.geo.BoundingBox
import au.com.melmeren.model.geo.Circle
import au.com.melmeren.model.geo.Geometry
import au.com.melmeren.model.geo.GeometryType
import au.com.melmeren.model.geo.ISpatialObject
import au.com.melmeren.model.geo.LineString
import au.com.melmeren.model.geo.ObjectType
import au.com.melmeren.model.geo.Point
import au.com.melmeren.model.geo.Polygon
import au.com.melmeren.point.net.engine.event.TriggerEvent
import au.com.melmeren.point.net.engine.event.TriggerEvent.FenceEnteredEvent
import au.com.melmeren.point.net.engine.event.TriggerEvent.FenceExitedEvent
import au.com.melmeren.point.net.engine.event.TriggerEvent.GeoTriggerStartEvent
import au.com.melmeren.point.net.engine.event.TriggerEvent.GeoTriggerStopEvent
import au.com.melmeren.point.net.engine.event.TriggerEvent.SdkInitEvent
import au.com.melmeren.point.net.engine.event.TriggerEvent.SdkResetEvent
import au.com.melmeren.point.net.engine.event.TriggerEvent.TempoStopEvent
import au.com.melmeren.point.net.engine.event.TriggerEvent.TempoUpdateEvent
import au.com.melmeren.point.net.engine.event.TriggerEvent.Type
import au.com.melmeren.ruleEngine.model.action.ApplicationNotificationAction
import au.com.melmeren.ruleEngine.model.action.RuleAction
import au.com.melmeren.ruleEngine.model.action.ZoneCheckInOutAction
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.impl.BearingFilter
import au.com.melmeren.ruleEngine.model.filter.impl.CalendarDateRangeFilter
import au.com.melmeren.ruleEngine.model.filter.impl.CompositeFilter
import au.com.melmeren.ruleEngine.model.filter.impl.PercentageCrossedFilter
import au.com.melmeren.ruleEngine.model.filter.impl.SequenceFilter
import au.com.melmeren.ruleEngine.model.filter.impl.SpeedFilter
import au.com.melmeren.ruleEngine.model.filter.impl.TimeOfDayRangeFilter
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

/**
 * Labels within one factory must be unique, and withSubtype throws IllegalArgumentException on a
 * repeat. Writing matches the value's exact class, so an instance of any class not listed throws
 * IllegalArgumentException, even a subclass of a listed one.
 */
internal object MoshiPolymorphicFactories {
    /**
     * These labels come from each Type's jsonName, while TriggerEventConverter stores the enum
     * text in Room.
     */
    val triggerEventFactory: PolymorphicJsonAdapterFactory<TriggerEvent> = PolymorphicJsonAdapterFactory
        .of(TriggerEvent::class.java, "eventType")
        .withSubtype(FenceEnteredEvent::class.java, Type.FENCE_ENTERED.jsonName)
        .withSubtype(FenceExitedEvent::class.java, Type.FENCE_EXITED.jsonName)
        .withSubtype(TempoUpdateEvent::class.java, Type.TEMPO_UPDATE.jsonName)
        .withSubtype(TempoStopEvent::class.java, Type.TEMPO_STOP.jsonName)
        .withSubtype(SdkInitEvent::class.java, Type.SDK_INIT.jsonName)
        .withSubtype(SdkResetEvent::class.java, Type.SDK_RESET.jsonName)
        .withSubtype(GeoTriggerStartEvent::class.java, Type.GEO_TRIGGER_START.jsonName)
        .withSubtype(GeoTriggerStopEvent::class.java, Type.GEO_TRIGGER_STOP.jsonName)

    /**
     * Geometry labels in the geometryType field come from GeometryType.typeName, and five shapes
     * are registered.
     */
    val geometryFactory: PolymorphicJsonAdapterFactory<Geometry> = PolymorphicJsonAdapterFactory
        .of(Geometry::class.java, "geometryType")
        .withSubtype(Point::class.java, GeometryType.POINT.typeName)
        .withSubtype(Circle::class.java, GeometryType.CIRCLE.typeName)
        .withSubtype(BoundingBox::class.java, GeometryType.BOUNDING_BOX.typeName)
        .withSubtype(Polygon::class.java, GeometryType.POLYGON.typeName)
        .withSubtype(LineString::class.java, GeometryType.LINE_STRING.typeName)

    /**
     * Only these two actions can be read or written. A new RuleAction subtype needs its own
     * withSubtype entry here.
     */
    val actionFactory: PolymorphicJsonAdapterFactory<RuleAction> = PolymorphicJsonAdapterFactory
        .of(RuleAction::class.java, "actionType")
        .withSubtype(
            ZoneCheckInOutAction::class.java,
            RuleAction.ActionType.ZONE_CHECK_IN_OUT_ACTION.jsonName
        )
        .withSubtype(
            ApplicationNotificationAction::class.java,
            RuleAction.ActionType.APPLICATION_NOTIFICATION.jsonName
        )

    /**
     * Registers eight filter subtypes keyed by filterType. FenceFilter comes from the application
     * model package, and the other seven come from the rule engine package.
     */
    val filterFactory: PolymorphicJsonAdapterFactory<Filter> = PolymorphicJsonAdapterFactory
        .of(Filter::class.java, "filterType")
        .withSubtype(FenceFilter::class.java, Filter.FilterType.FENCE.jsonName)
        .withSubtype(SequenceFilter::class.java, Filter.FilterType.SEQUENCE.jsonName)
        .withSubtype(
            PercentageCrossedFilter::class.java,
            Filter.FilterType.PERCENTAGE_CROSSED.jsonName
        )
        .withSubtype(
            CalendarDateRangeFilter::class.java,
            Filter.FilterType.CALENDER_DATE_RANGE.jsonName
        )
        .withSubtype(
            TimeOfDayRangeFilter::class.java,
            Filter.FilterType.TIME_OF_DAY_RANGE.jsonName
        )
        .withSubtype(SpeedFilter::class.java, Filter.FilterType.SPEED.jsonName)
        .withSubtype(BearingFilter::class.java, Filter.FilterType.BEARING.jsonName)
        .withSubtype(CompositeFilter::class.java, Filter.FilterType.COMPOSITE.jsonName)

    /**
     * Fence is the only registered subtype, so SpatialObjectConverter can store and restore no
     * other ISpatialObject.
     */
    val objectFactory: PolymorphicJsonAdapterFactory<ISpatialObject> = PolymorphicJsonAdapterFactory
        .of(ISpatialObject::class.java, "objectType")
        .withSubtype(Fence::class.java, ObjectType.FENCE.typeName)
}

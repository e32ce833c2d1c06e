/*
 * Builds the single Moshi instance shared by the JSON adapters and Room converters in this
 * package. It wires in polymorphic factories, custom value adapters and a reflective fallback.
 */
package au.com.melmeren.point.data

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Date

internal object MoshiProvider {
    /**
     * Moshi asks entries in the order they were added, so the reflective Kotlin factory placed
     * last only serves types that no earlier entry claims. Date values use RFC 3339 text.
     */
    val moshi: Moshi = Moshi.Builder()
        .add(MoshiPolymorphicFactories.triggerEventFactory)
        .add(MoshiPolymorphicFactories.geometryFactory)
        .add(MoshiPolymorphicFactories.filterFactory)
        .add(MoshiPolymorphicFactories.actionFactory)
        .add(MoshiPolymorphicFactories.objectFactory)
        .add(InstantAdapter)
        .add(StopReasonAdapter)
        .add(UuidAdapter)
        .add(UrlAdapter)
        .add(FilterHashSetMoshiAdapter)
        .add(Date::class.java, Rfc3339DateJsonAdapter())
        .add(KotlinJsonAdapterFactory())
        .build()
}

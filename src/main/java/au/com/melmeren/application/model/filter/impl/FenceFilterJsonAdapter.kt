/*
 * Converts FenceFilter objects to and from JSON objects with Moshi, using one delegate adapter per
 * field type. fromJson reads the keys in any order, records which constructor parameters that have
 * defaults were present in a bit mask, and then builds the object: directly when all of them were
 * supplied, or through Kotlin's default-argument constructor, found by reflection, when any were
 * missing. Two mutable properties that are not constructor parameters are set after construction.
 * toJson always writes all nine fields in a fixed order.
 */
package au.com.melmeren.application.model.filter.impl

import au.com.melmeren.application.model.geo.Fence
import au.com.melmeren.model.geo.ISpatialObject
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FenceFilterJsonAdapter(moshi: Moshi) : JsonAdapter<FenceFilter>() {
    /**
     * The position of each name is the index that selectName returns, so this order must stay in
     * step with the branches of fromJson and the bit assigned to each field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fence", "name", "id",
            "filterType", "criterionProviderKey", "fences", "spatialObject",
            "cachedCriterionProviderKeys", "lastEvaluation")

    private val fenceAdapter: JsonAdapter<Fence> = moshi.adapter(Fence::class.java,
            emptySet(), "fence")

    /**
     * One String adapter serves name, id, filterType and criterionProviderKey. The trailing name
     * only labels the field in Moshi's error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    private val setOfFenceAdapter: JsonAdapter<Set<Fence>> = moshi.adapter(Types.newParameterizedType(Set::class.java, Fence::class.java), emptySet(), "fences")

    private val iSpatialObjectAdapter: JsonAdapter<ISpatialObject> = moshi.adapter(ISpatialObject::class.java, emptySet(), "spatialObject")

    private val mutableSetOfStringAdapter: JsonAdapter<Set<String>> = moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java), emptySet(), "cachedCriterionProviderKeys")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "lastEvaluation")

    /**
     * Caches the reflective constructor after its first lookup. Concurrent first calls may each
     * look it up, and the last write wins.
     */
    @Volatile
    private var constructorRef: Constructor<FenceFilter>? = null

    override fun fromJson(reader: JsonReader): FenceFilter {
        var fence: Fence? = null
        var name: String? = null
        var id: String? = null
        var filterType: String? = null
        var criterionProviderKey: String? = null
        var fences: Set<Fence>? = null
        var spatialObject: ISpatialObject? = null
        var cachedCriterionProviderKeys: Set<String>? = null
        var lastEvaluation: Boolean? = null
        // All bits start set. Bits 0x04 to 0x40 are cleared as id, filterType,
        // criterionProviderKey, fences and spatialObject are read. A set bit later tells the
        // default-argument constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for any known key throws instead of falling back to a default.
                    // If a key appears twice, the last value wins.
                    fence = fenceAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("fence", "fence", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("name", "name", reader)
                }
                2 -> {
                    id = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    filterType = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("filterType", "filterType", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    criterionProviderKey = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("criterionProviderKey", "criterionProviderKey", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    fences = setOfFenceAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("fences", "fences", reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    spatialObject = iSpatialObjectAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("spatialObject", "spatialObject", reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    cachedCriterionProviderKeys = mutableSetOfStringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("cachedCriterionProviderKeys", "cachedCriterionProviderKeys", reader)
                }
                8 -> {
                    lastEvaluation = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("lastEvaluation", "lastEvaluation", reader)
                }
            }
        }
        reader.endObject()

        val result: FenceFilter
        // 0xffffff83 is the starting mask with exactly the five bits from 0x04 to 0x40 cleared,
        // meaning every defaulted parameter was read, so the casts below cannot see null. Input
        // with only fence, name and id gives 0xfffffffb, which takes the reflective path instead.
        if (mask0 == 0xffffff83.toInt()) {
            @Suppress("UNCHECKED_CAST")
            result = FenceFilter(
                    fence = fence ?: throw Util.missingProperty("fence", "fence", reader),
                    name = name ?: throw Util.missingProperty("name", "name", reader),
                    id = id as String,
                    filterType = filterType as String,
                    criterionProviderKey = criterionProviderKey as String,
                    fences = fences as MutableSet<Fence>,
                    spatialObject = spatialObject as ISpatialObject
            )
        } else {
            // The signature lists the seven parameters, then the Int mask and Moshi's
            // DefaultConstructorMarker, matching the extra parameters Kotlin adds for default
            // arguments.
            val localConstructor = constructorRef ?:
            FenceFilter::class.java
                    .getDeclaredConstructor(*arrayOf(Fence::class.java,
                            String::class.java, String::class.java, String::class.java,
                            String::class.java, Set::class.java, ISpatialObject::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER))
                    .also { constructorRef = it }
            // fence and name have no default and are still checked here. The other arguments may
            // be null because the set mask bits make the constructor replace them with defaults.
            result = localConstructor.newInstance(
                    fence ?: throw Util.missingProperty("fence", "fence", reader),
                    name ?: throw Util.missingProperty("name", "name", reader),
                    id,
                    filterType,
                    criterionProviderKey,
                    fences,
                    spatialObject,
                    mask0,
                    null
            )
        }
        // These two properties are not constructor parameters. When their keys are absent, they
        // keep whatever value the constructed object already holds.
        result.cachedCriterionProviderKeys = cachedCriterionProviderKeys ?: result.cachedCriterionProviderKeys
        result.lastEvaluation = lastEvaluation ?: result.lastEvaluation
        return result
    }

    override fun toJson(writer: JsonWriter, value_: FenceFilter?) {
        // A null value is rejected rather than written as JSON null, so callers that need nullable
        // output must wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fence")
        fenceAdapter.toJson(writer, value_.fence)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("filterType")
        stringAdapter.toJson(writer, value_.filterType)
        writer.name("criterionProviderKey")
        stringAdapter.toJson(writer, value_.criterionProviderKey)
        writer.name("fences")
        setOfFenceAdapter.toJson(writer, value_.fences)
        writer.name("spatialObject")
        iSpatialObjectAdapter.toJson(writer, value_.spatialObject)
        writer.name("cachedCriterionProviderKeys")
        mutableSetOfStringAdapter.toJson(writer, value_.cachedCriterionProviderKeys)
        writer.name("lastEvaluation")
        booleanAdapter.toJson(writer, value_.lastEvaluation)
        writer.endObject()
    }

    override fun toString(): String {
        // 33 is the exact length of "GeneratedJsonAdapter(FenceFilter)", so the builder never has
        // to grow.
        return buildString(33) {
            append("GeneratedJsonAdapter(").append("FenceFilter").append(')')
        }
    }
}

/*
 * Converts Rule to and from JSON objects with the keys name, actions, filter and destination.
 * Reading gathers fields into locals and tracks in a bitmask which of the defaulted fields,
 * actions and destination, were present. It then calls the plain constructor when both were, or a
 * reflectively found constructor that fills the others from their defaults, looked up once and
 * cached in constructorRef.
 */
package au.com.melmeren.ruleEngine.model.rule

import au.com.melmeren.ruleEngine.model.action.ManageableAction
import au.com.melmeren.ruleEngine.model.filter.Filter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RuleJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Rule>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "actions", "filter", "destination")

    private val nameAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val actionsAdapter: JsonAdapter<List<ManageableAction>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ManageableAction::class.java),
        emptySet(), "actions")

    private val filterAdapter: JsonAdapter<Filter> =
        moshi.adapter(Filter::class.java, emptySet(), "filter")

    private val destinationAdapter: JsonAdapter<Destination?> =
        moshi.adapter(Destination::class.java, emptySet(), "destination")

    /**
     * Volatile so a constructor stored by one thread is seen by others; concurrent first reads may
     * each look it up.
     */
    @Volatile
    private var constructorRef: Constructor<Rule>? = null

    override fun fromJson(reader: JsonReader): Rule {
        // Starts with every bit set; bit 1 (value 2) stands for actions and bit 3 (value 8) for
        // destination, matching their parameter positions, and a cleared bit means the JSON
        // supplied that field.
        var mask = -1
        var name: String? = null
        var actions: List<ManageableAction>? = null
        var filter: Filter? = null
        var destination: Destination? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = nameAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> {
                    actions = actionsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("actions", "actions", reader)
                    mask = mask and 2.inv()
                }
                2 -> filter =
                    filterAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("filter", "filter", reader)
                3 -> {
                    // An explicit null is accepted here and still clears the destination bit.
                    destination = destinationAdapter.fromJson(reader)
                    mask = mask and (8).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 2 and 8 cleared is -11, meaning both actions and destination came from the
        // JSON, so no defaults are needed.
        if (mask == -11) {
            return Rule(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                actions = actions as MutableList<ManageableAction>,
                filter = filter ?: throw Util.missingProperty("filter", "filter", reader),
                destination = destination
            )
        } else {
            // Kotlin's default-argument constructor takes the four fields plus the int mask and a
            // marker; a set bit makes it ignore that argument and use the declared default, e.g.
            // JSON without actions leaves mask at -9, so actions becomes a new ArrayList.
            @Suppress("DEPRECATION")
            val localConstructor: Constructor<Rule> = this.constructorRef ?:
            Rule::class.java.getDeclaredConstructor(String::class.java,
                List::class.java
                , Filter::class.java, Destination::class.java
                , Int::class.javaPrimitiveType!!,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                name ?: throw Util.missingProperty("name", "name", reader),
            actions,
            filter ?: throw Util.missingProperty("filter", "filter", reader),
            destination,
            mask,
                /* DefaultConstructorMarker */ null)
        }
    }

    /**
     * Writes the keys in the same order as options, each through its own field adapter.
     */
    override fun toJson(writer: JsonWriter, value_: Rule?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nameAdapter.toJson(writer, value_.name)
        writer.name("actions")
        actionsAdapter.toJson(writer, value_.actions)
        writer.name("filter")
        filterAdapter.toJson(writer, value_.filter)
        writer.name("destination")
        destinationAdapter.toJson(writer, value_.destination)
        writer.endObject()
    }

    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter").append('(').append("Rule").append(')')
    }
}

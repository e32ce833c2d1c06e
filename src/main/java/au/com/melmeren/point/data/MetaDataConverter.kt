/*
 * Room converter that stores a string-to-string map as a JSON object, using an adapter from the
 * shared Moshi instance.
 */
package au.com.melmeren.point.data

import androidx.room.TypeConverter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types

internal class MetaDataConverter {
    /**
     * The parameterized type is needed because Map's type arguments are erased at runtime.
     */
    private val adapter: JsonAdapter<Map<String, String>> =
        MoshiProvider.moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                String::class.java
            )
        )

    @TypeConverter
    fun toJson(metaData: Map<String, String>): String {
        return adapter.toJson(metaData)
    }

    @TypeConverter
    fun fromJson(value: String): Map<String, String>? {
        // Returns null for a JSON null and throws on malformed text.
        return adapter.fromJson(value)
    }
}

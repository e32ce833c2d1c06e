/*
 * Describes a polygon as a list of vertex points plus a flat latitude/longitude array, both passed
 * up to Polygonal. Only vertices appear in JSON, because latLongPairs is marked ignored, and only
 * vertices appear in toString. Equality and hashing cover both properties.
 */
package au.com.melmeren.model.geo

import android.os.Parcelable
import au.com.melmeren.process.geo.json.GeoJsonType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable
import kotlin.jvm.JvmOverloads
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class Polygon @JvmOverloads constructor(
        override var vertices: List<Point> = ArrayList(),
        @Json(ignore = true)
        var latLongPairs: DoubleArray = doubleArrayOf()
) : Polygonal(vertices, latLongPairs), Serializable, Parcelable {

    override val geometryType: String
        get() = GeometryType.POLYGON.typeName

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Comparing exact classes instead of using is keeps equals symmetric with subclasses or
        // other Polygonal types.
        if (other?.javaClass != javaClass) return false

        if (!super.equals(other)) return false

        other as Polygon

        if (vertices != other.vertices) return false
        // Arrays compare by identity with !=, so contentEquals and contentHashCode are needed for
        // element-wise equality that stays consistent with hashCode.
        if (!latLongPairs.contentEquals(other.latLongPairs)) return  false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + vertices.hashCode()
        result = 31 * result + latLongPairs.contentHashCode()
        return result
    }

    override fun getGeoJSONType(): GeoJsonType {
        return GeoJsonType.Polygon
    }

    override fun describeContents() = 0

    override fun toString(): String {
        return "Polygon{vertices=" + vertices +
                "}"
    }
}

/*
 * Fence is a named map boundary built around a Geometry, serializable both through a
 * Moshi-generated JSON adapter and through Java Serializable. Its id and creation time are passed
 * up to AppDataSource. When not supplied, the id comes from a new IdGenerator and both timestamps
 * are set at construction. Equality, hashing and text form are written out by hand over the nine
 * constructor properties.
 */
package au.com.melmeren.application.model.geo

import au.com.melmeren.model.AppDataSource
import au.com.melmeren.model.geo.Geometry
import au.com.melmeren.model.geo.ISpatialObject
import au.com.melmeren.model.geo.ObjectType
import au.com.melmeren.util.id.IdGenerator
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date

@JsonClass(generateAdapter = true)
data class Fence @JvmOverloads constructor(
    override var name: String,
    override var description: String = "",
    var color: String = "",
    var applicationId: String = "",
    var accuracy: Accuracy = Accuracy.High,
    override val id: String = IdGenerator().generate(),
    override var geometry: Geometry,
    override val lastUpdateTime: Date = Date(),
    override val creationTime: Date = Date()
) : AppDataSource(id, creationTime), ISpatialObject, Serializable {

    /**
     * Declared in the body rather than the constructor, so it is fixed per instance and left out
     * of equals, hashCode and toString.
     */
    override val objectType: String = ObjectType.FENCE.typeName

    /**
     * Two fences with the same id but different lastUpdateTime compare unequal, because every
     * constructor property is checked.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Fence) return false

        if (name != other.name) return false
        if (description != other.description) return false
        if (color != other.color) return false
        if (applicationId != other.applicationId) return false
        if (accuracy != other.accuracy) return false
        if (id != other.id) return false
        if (geometry != other.geometry) return false
        if (lastUpdateTime != other.lastUpdateTime) return false
        return creationTime == other.creationTime
    }


    /**
     * Hashes the same nine properties that equals compares, so equal fences get equal hashes;
     * change both methods together.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + applicationId.hashCode()
        result = 31 * result + accuracy.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + geometry.hashCode()
        result = 31 * result + lastUpdateTime.hashCode()
        result = 31 * result + creationTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "Fence(name=$name, description=$description, color=$color, applicationId=$applicationId, accuracy=$accuracy, id=$id, geometry=$geometry, lastUpdateTime=$lastUpdateTime, creationTime=$creationTime)"
    }


}

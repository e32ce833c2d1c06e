package au.com.melmeren.model.geo

import android.os.Parcelable

/**
 * Defines the interface of a geometry
 *
 */
interface Geometry : Parcelable {

    /**
     * Runtime class name, for example "Circle" for a Circle instance.
     */
    fun getClassName(): String{
        return this.javaClass.simpleName
    }

    val geometryType: String
}

/*
 * A Java-callable wrapper over Kotlin's isNullOrEmpty; blank text such as " " is not empty.
 */
package au.com.melmeren.util

object StringUtils {

    // True for null and for ""
    @JvmStatic
    fun isEmpty(value: String?): Boolean = value.isNullOrEmpty()
}

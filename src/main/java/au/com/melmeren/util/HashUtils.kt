/*
 * deepHashCode recurses through nested values and leaves cycle detection to RecursionSafeHashCode.
 */
package au.com.melmeren.util

import au.com.melmeren.lang.RecursionSafeHashCode

/**
 * Hash codes in step with [au.com.melmeren.lang.DeepEquals]: numbers hash by their double value,
 * and lists, sets and maps by their elements, so deep-equal values hash alike. A cycle adds 0.
 */
object HashUtils {

    @JvmStatic
    fun hashCodeOf(value: Any?): Int = value?.hashCode() ?: 0

    @JvmStatic
    fun deepHashCode(value: Any?): Int = object : RecursionSafeHashCode(value) {
        // Numbers hash through their double value, so Int 1 and Double 1.0 hash alike. Maps and
        // sets sum their element hashes, so order does not matter. Lists fold with 31, so for them
        // order changes the hash.
        override fun hashValue(value: Any?): Int = when (value) {
            is Number -> value.toDouble().hashCode()
            is Map<*, *> -> value.entries.sumOf { deepHashCode(it.key) xor deepHashCode(it.value) }
            is Set<*> -> value.sumOf { deepHashCode(it) }
            is List<*> -> value.fold(1) { hash, element -> 31 * hash + deepHashCode(element) }
            else -> hashCodeOf(value)
        }
    }.recursiveHash()
}

/*
 * Every call builds a fresh random UUID; no state is kept between calls.
 */
package au.com.melmeren.util.id

import java.util.UUID

/**
 * Gives each model a new unique id, a random UUID in its text form.
 */
class IdGenerator {
    fun generate(): String = UUID.randomUUID().toString()
}

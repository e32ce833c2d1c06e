/*
 * Produces random lowercase hex strings from one shared SecureRandom; generateRandomHex(8) returns
 * 16 characters, and a byte of -1 is written as ff.
 */
package com.dynatrace.agent.util

import java.security.SecureRandom

/**
 * Random identifiers written as lowercase hex, two digits per byte.
 */
public object HexGenerator {
    private val random = SecureRandom()

    @JvmStatic
    public fun generateRandomHex(byteCount: Int): String {
        val bytes = ByteArray(byteCount)
        random.nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }
}

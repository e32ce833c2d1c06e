/*
 * Reads and writes single JSON values in files through the shared Moshi instance, building an
 * adapter for the given Type on each call. Both methods print errors and swallow them, so callers
 * see null or an unwritten file rather than an exception.
 */
package au.com.melmeren.point.net.engine

import au.com.melmeren.point.data.MoshiProvider
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import okio.BufferedSource
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.IOException
import java.lang.reflect.Type

object JsonFileStore {

    fun readJson(
        file: File,
        type: Type
    ): Any? {
        return try {
            val moshi: Moshi = MoshiProvider.moshi
            val adapter: JsonAdapter<Any?> = moshi.adapter(type)
            val source: BufferedSource = file.source().buffer()
            // An empty file is treated as no value rather than being passed to the parser. The
            // source is closed whether or not parsing throws.
            source.use { if (it.exhausted()) null else adapter.nullSafe().fromJson(it) }
        } catch (e: Exception) {
            // A missing file, malformed JSON or a type mismatch all end here and yield null.
            e.printStackTrace()
            null
        }
    }

    fun writeJson(
        value: Any?,
        type: Type,
        file: File
    ) {
        try {
            val moshi: Moshi = MoshiProvider.moshi
            val adapter: JsonAdapter<Any?> = moshi.adapter(type)
            // The sink replaces any existing content. Only IOException is caught, so other
            // exceptions from the adapter reach the caller.
            val sink = file.sink().buffer()
            sink.use { adapter.toJson(it, value) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

}

/*
 * Moshi adapter that maps URLs to and from plain strings.
 */
package au.com.melmeren.point.data

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.net.URL

internal object UrlAdapter {
    /**
     * Throws MalformedURLException when the text has no known protocol.
     */
    @FromJson
    fun fromJson(stringUrl: String) = URL(stringUrl)

    @ToJson
    fun toJson(url: URL): String = url.toString()
}

/*
 * Creates Gson instances with HTML escaping off by default, so characters like < and = serialize
 * as written.
 */
package utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonFactory {
    @JvmStatic
    fun create(
        disableHtmlEscaping: Boolean = true
    ): Gson {
        return GsonBuilder()
            .apply {
                if (disableHtmlEscaping) {
                    disableHtmlEscaping()
                }
            }
            .create()
    }
}

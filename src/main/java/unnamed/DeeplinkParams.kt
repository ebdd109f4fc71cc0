/*
 * Turns the query of the launching intent's URI into a name-to-value map for deep-link handling.
 */
package unnamed

import android.net.UrlQuerySanitizer
import android.text.Html
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

fun AppCompatActivity.deeplinkParameters(): Map<String, String> {
    val query = if (TextUtils.isEmpty(intent.data?.query)) {
        ""
    } else {
        // Decodes HTML entities first, so "a=1&amp;b=2" splits into two parameters.
        Html.fromHtml(intent.data?.query).toString()
    }
    val sanitizer = UrlQuerySanitizer()
    val allParams = HashMap<String, String>()
    // Without this the sanitizer drops every parameter, since none are registered with it.
    sanitizer.allowUnregisteredParamaters = true
    sanitizer.parseQuery(query)
    // Parameters with blank names are skipped, and when a name repeats the later value replaces
    // the earlier one.
    sanitizer.parameterList.filter { !it.mParameter.isNullOrBlank() }.forEach { param ->
        allParams[param.mParameter] = param.mValue
    }
    return allParams
}

/*
 * Maps API result names to integer codes; NA holds -1.
 */
package sg.melsalia.sdk.extra

import androidx.annotation.Keep

@Keep
enum class API_CODE(val code: Int) {
    NA(-1)

}

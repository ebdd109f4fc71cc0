/*
 * One checkable trip-history filter; isVinEmpty is true for the default vin.
 */
package unnamed

import android.text.TextUtils

data class TripHistoryFilterUiModel(
    val name: String,
    val vin: String = "",
    var isChecked: Boolean = false
) {
    val isVinEmpty: Boolean
        get() = TextUtils.isEmpty(vin)
}

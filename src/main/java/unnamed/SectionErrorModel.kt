/*
 * Gson model for one error section, mapping the activityTitle and activitySubtitle keys and a
 * facts list.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class SectionErrorModel(
    @SerializedName("activityTitle")
    val title: String?,
    @SerializedName("activitySubtitle")
    val subtitle: String?,
    @SerializedName("facts")
    val facts: ArrayList<FactErrorModel>)

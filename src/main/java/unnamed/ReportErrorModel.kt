/*
 * Gson data class whose fields map to JSON keys named by SerializedName, including "@context" and
 * "@type".
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class ReportErrorModel(
    @SerializedName("@context")
    val context: String,@SerializedName("@type")
      val type: String,@SerializedName("summary")
      val summary: String,@SerializedName("title")
      val title: String,@SerializedName("sections")
      val sections: ArrayList<SectionErrorModel>
)

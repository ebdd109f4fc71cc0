/*
 * Schedule lists round-trip through Gson: the from methods turn a list into JSON text, and the to
 * methods parse it back as KeySchedule elements. Null maps to null in both directions, and the
 * schedule-list pair only delegates.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Room type converters (key schedules stored as JSON text) and the date formats key schedules are
 * shown and entered in.
 */
class Converters {
    private val gson = Gson()
    /**
     * The TypeToken keeps the element type, which erasure would otherwise lose, so the list comes
     * back as KeySchedule objects.
     */
    private val scheduleListType = object : TypeToken<ArrayList<KeySchedule>>() {}.type

    fun fromKeySchedules(schedules: ArrayList<KeySchedule>?): String? = schedules?.let { gson.toJson(it) }

    fun toKeySchedules(json: String?): ArrayList<KeySchedule>? =
        json?.let { gson.fromJson<ArrayList<KeySchedule>>(it, scheduleListType) }

    fun fromScheduleList(schedules: ArrayList<KeySchedule>?): String? = fromKeySchedules(schedules)

    fun toScheduleList(json: String?): ArrayList<KeySchedule>? = toKeySchedules(json)

    object formats {
        // Each call returns a fresh formatter in the device locale; for example, "hh:mm a" renders
        // 14:05 as 02:05 PM.
        fun dateFormat() = SimpleDateFormat("EEE dd MMM yyyy", Locale.getDefault())
        fun timeFormat() = SimpleDateFormat("hh:mm a", Locale.getDefault())
        fun keyScheduleDateFormat() = SimpleDateFormat("EEE dd MMM yyyy, hh:mm a", Locale.getDefault())
    }

    companion object {
        @JvmStatic
        fun getDateFormat(): SimpleDateFormat = formats.keyScheduleDateFormat()
    }
}

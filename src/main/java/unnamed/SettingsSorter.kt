/*
 * A singleton Rx mapping function that orders notification settings by key and then moves the
 * fourth item to the front. Lists of three or fewer items are only sorted.
 */
package unnamed

import io.reactivex.functions.Function

class SettingsSorter private constructor() : Function<List<NotificationSetting>, List<NotificationSetting>> {
    companion object {
        val instance = SettingsSorter()
    }

    override fun apply(setting: List<NotificationSetting>): List<NotificationSetting> {
        val settings = setting.sortedWith(SettingsSorter.SettingComparator()).toMutableList()
        // The fourth setting in sorted order is shown first.
        if(settings.size > 3){
            // Example: keys a, b, c, d, e become d, a, b, c, e.
            val item = settings.removeAt(3)
            settings.add(0, item)
        }
        return settings.toList();
    }

    internal class SettingComparator : Comparator<NotificationSetting> {
        override fun compare(item1: NotificationSetting, item2: NotificationSetting): Int {
            return compareValues(item1.key, item2.key)
        }

    }
}

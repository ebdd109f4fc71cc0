/*
 * Pairs a notification setting with its display title and checked state.
 */
package unnamed

data class NotificationSettingUiModel(
  val title: String,
  val isChecked: Boolean,
  val model: NotificationSetting
)

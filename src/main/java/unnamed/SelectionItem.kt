package unnamed

/**
 * Only selected can change; the other fields are fixed.
 */
class SelectionItem(val id:String, val title:String?, val subtitle:String?, val description:String?, var selected:Boolean) {
    // Also read and written as isSelected.
    @set:JvmName("setIsSelected")
    var isSelected: Boolean
        get() = selected
        set(value) { selected = value }
}

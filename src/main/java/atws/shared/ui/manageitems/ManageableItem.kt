package atws.shared.ui.manageitems

/** A row of a managed list: shown (visible) or only offered; checked marks it. */
data class ManageableItem(val id: String, val label: String, var visible: Boolean, val checked: Boolean)

/** The title row over the shown or the offered rows. */
data class HeaderItem(val id: String, val text: String)

/** The last row: back to the default order. */
data class ResetToDefaultItem(val id: String)

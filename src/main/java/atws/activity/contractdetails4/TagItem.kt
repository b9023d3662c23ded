/*
 * Holds a named tag with a checked state for a selectable list, keyed by the tag, and parses its
 * encoded "tag:flag" form.
 */
package atws.activity.contractdetails4

import items.KeyedItem
import selection.SelectableItem

class TagItem(val m_name: String, private val m_tag: String, checked: Boolean, val isFixed: Boolean = false) : SelectableItem(), KeyedItem {

    var checked: Boolean = checked
        private set

    override fun getKey(): String = m_tag
    override fun isSelectable(): Boolean = true
    /**
     * Selection is the inverse of checked, so setSelected(true) leaves checked false.
     */
    override fun isSelected(): Boolean = !checked
    override fun setSelected(isSelected: Boolean) {
        checked = !isSelected
    }

    val tagValue: Pair<String, Boolean>
        get() = m_tag to checked

    companion object {
        // Parses "tag:1" / "tag:0" into the tag and its checked state
        fun parseTagValue(encoded: String): Pair<String, Boolean>? {
            val split = encoded.split(":")
            // Exactly one colon is required: "vol:1" gives (vol, true), while "a:b:1" or "vol"
            // gives null, as does any flag other than 1 or 0.
            return if (split.size != 2) {
                null
            } else {
                val checked = when(split[1]) {
                    "1" -> true
                    "0" -> false
                    else -> return null
                }
                Pair(split[0], checked)
            }

        }
    }
}

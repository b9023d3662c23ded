/*
 * Holds the server links for a navigation menu section. onLinksReceived stores the list and
 * notifies the listener, after which the count and index lookups read it. The section never shows
 * a header.
 */
package atws.activity.navmenu

import atws.shared.activity.links.BaseLinksLogic
import links.LinkEntry

open class MenuLinksLogic : BaseLinksLogic() {

    private var links: List<LinkEntry>? = null

    override fun hasHeader(): Boolean = false

    /**
     * Content exists once a non-empty link list has arrived, or when the base logic reports some
     * of its own.
     */
    override fun hasContent(): Boolean {
        return !links.isNullOrEmpty() || super.hasContent()
    }

    override fun onLinksReceived(list: MutableList<LinkEntry>) {
        links = list
        listener()?.onLinksChanged()
    }

    override fun onLinkSelected(index: Int) {
    }

    open fun getLinkCount() = links?.size ?: 0
    open fun getLink(i: Int) = links?.get(i)

    val linkItems = mutableListOf<Any>()

    /** The menu keys of the section's fixed entries, in the order they were added. */
    fun menuKeys(): List<String> = linkItems.map { it.toString() }

    open fun isAvailable(): Boolean = true
}

/*
 * Tracks condition cells per company logo URL and asks the logo manager for each cell's logo. When
 * a download finishes, every cell under that URL gets a new item and the listener is told once.
 * updateItem adds a cell and registers the shared download listener. addItem takes a matching cell
 * back out. clearItems only unregisters, so refresh can register again for cells still in the map.
 */
package atws.activity.orders.orderconditions

import android.graphics.Bitmap
import app.contract.ConidExchange
import app.contract.SecurityType
import app.navigation.ServiceLocator
import atws.shared.logos.CompanyLogoManager
import atws.shared.util.ThemeUtil
import remotefileloader.BaseRemoteFileDownloader
import java.util.UUID

/**
 * Groups condition cells by logo URL so one finished download refreshes every cell showing that
 * logo. The download listener stays registered only while at least one cell is tracked and the
 * screen is not paused.
 */
class ConditionLogoHandler(private val listener: ConditionsChangeListener) : OrderConditionsController2 {

    /**
     * The same logo type is used both to build the map keys and to request the logos.
     */
    companion object {
        val logoType = CompanyLogoManager.CompanyLogoType.MARK_SMALL
    }

    /**
     * Key: Logo Url
     */
    private val cellsByLogoKey = mutableMapOf<String, MutableSet<ConditionCell>>()

    /**
     * Looks up cells by the encoded form of the downloaded URL, so only a key equal to that
     * encoding is refreshed. Each cell's item is replaced by a copy whose orderParams id is a new
     * random UUID, which makes it unequal to the old item. If no cell uses the URL, nothing
     * happens.
     */
    private fun refreshCellsForLogo(logoUrl: String?, title: String?) {
        val cells = cellsByLogoKey[CompanyLogoManager.encodeLogoParam(logoUrl)]
        if (cells != null) {
            cells.forEach {
                val newCellItem = it.item as ConditionCellItem
                it.item =
                    newCellItem.copy(
                        orderParams = newCellItem.orderParams.copy(
                            id = UUID.randomUUID().toString()
                        )
                    )
            }
            listener.onConditionsChanged()
        }
    }
    /**
     * Held as one instance so that removeListener gets the same object that addListener
     * registered.
     */
    private val logoLoadListener = BaseRemoteFileDownloader.LogoDownloadListener { logoUrl, logoTitle -> refreshCellsForLogo(logoUrl, logoTitle) }

    private fun onLogoDownloaded(idEx: ConidExchange, bitmap: Bitmap?) {
        // A non-null bitmap needs no action here.
        if (bitmap == null) {
            // no bitmap delivered: request the logo for the conid again
            CompanyLogoManager.getInstance().requestLogoForConid(
                idEx.conid(), logoType,
                ThemeUtil.getThemeType(
                    ServiceLocator.getPlatformServices().instance()).idForLogo
            )
        }
    }

    /**
     * Matches cells by item id, not by object identity.
     */
    private fun isSameItem(h: ConditionCellItem, it: ConditionCell) = it.item.id == h.id

    /**
     * Removes the cell with this item's id from the set under its logo URL and drops the key when
     * the set empties. With no conid it returns early and leaves the listener as it is.
     */
    override fun addItem(item: ConditionCellItem) {
        val conid = item.uiParam.conIdEx ?: return
        val idEx = ConidExchange(conid)
        val logoUrl = CompanyLogoManager.getInstance().buildLogoUrl(
            idEx.conid(), logoType,
            ThemeUtil.getThemeType(
                ServiceLocator.getPlatformServices().instance()).idForLogo
        )
        if (logoUrl != null) {
            cellsByLogoKey[logoUrl]?.removeIf { isSameItem(item, it) }
            if (cellsByLogoKey[logoUrl]?.isEmpty() == true) {
                cellsByLogoKey.remove(logoUrl)
            }
        }
        if (cellsByLogoKey.isEmpty()) {
            CompanyLogoManager.getInstance().removeListener(logoLoadListener)
        }
    }

    /**
     * Tracked cells stay in the map, so a later refresh registers the listener again while any
     * remain.
     */
    override fun clearItems() {
        CompanyLogoManager.getInstance().removeListener(logoLoadListener)
    }

    override fun updateItem(conditionCellRef: ConditionCell) {
        val item = conditionCellRef.item as ConditionCellItem
        val conid = item.uiParam.conIdEx ?: return
        val securityType = SecurityType.get(item.uiParam.secType())

        if (CompanyLogoManager.isSupported(securityType)) {
            // Checked before the cell is added, so the listener is registered when the map goes
            // from empty to non-empty.
            if (cellsByLogoKey.isEmpty()) {
                CompanyLogoManager.getInstance().addListener(logoLoadListener)
            }
            val idEx = ConidExchange(conid)
            val logoUrl = CompanyLogoManager.getInstance().buildLogoUrl(
                idEx.conid(), logoType,
                ThemeUtil.getThemeType(
                    ServiceLocator.getPlatformServices().instance()).idForLogo
            )
            if (logoUrl != null) {
                // A new URL starts a set, and a known URL gains the cell, so cells that share a
                // logo share one entry.
                if (cellsByLogoKey.containsKey(logoUrl)) {
                    cellsByLogoKey[logoUrl]?.add(conditionCellRef)
                } else {
                    cellsByLogoKey[logoUrl] = mutableSetOf(conditionCellRef)
                }
                CompanyLogoManager.getInstance().requestLogoByIdentifier(idEx.conid(), logoType, "order conditions logo manager") { bitmap ->
                    onLogoDownloaded(idEx, bitmap)
                }
            }
        }
    }

    override fun refresh() {
        if (cellsByLogoKey.isNotEmpty()) {
            CompanyLogoManager.getInstance().addListener(logoLoadListener)
        }
    }
}

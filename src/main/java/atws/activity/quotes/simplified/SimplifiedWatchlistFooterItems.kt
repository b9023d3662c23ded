package atws.activity.quotes.simplified

/**
 * The rows that follow a page's contracts: the data provider's notice (GFIS), the same with the
 * brand label, and the add-instrument button.
 */
class GfisFooterItem(private val itemId: String) : ISimplifiedWatchlistItem {
    override fun getId(): String = itemId

    override fun getItemType() = ISimplifiedWatchlistItem.ItemType.GFIS
}

class GfisBrandLabelFooterItem(private val itemId: String) : ISimplifiedWatchlistItem {
    override fun getId(): String = itemId

    override fun getItemType() = ISimplifiedWatchlistItem.ItemType.GFIS_WITH_BRAND_LABEL
}

class AddInstrumentFooterItem(private val itemId: String) : ISimplifiedWatchlistItem {
    override fun getId(): String = itemId

    override fun getItemType() = ISimplifiedWatchlistItem.ItemType.ADD_INSTRUMENT
}

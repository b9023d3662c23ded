package atws.activity.brivinex

import account.AllocationDataHolder
import atws.app.R
import atws.shared.recurringinvestment.RecurringInvestmentManager
import resources.ResourceStrings

/**
 * The tiles of the trade launchpad's toolbox, in their order: buy and sell, then the tools each tile
 * opens (TwsBriviNexFragment.launchToolboxTool). Recurring investments show only while the user may
 * set them up, the advisor portfolios only for an advisor (a master account).
 */
enum class ToolboxToolType(private val labelId: Int, private val iconId: Int, private val lines: Int = 2) {
    BUY(R.string.BUY, R.drawable.ic_launchpad_buy, 1),
    SELL(R.string.SELL, R.drawable.ic_launchpad_sell, 1),
    OPTION_CHAIN(R.string.OPTION_CHAIN, R.drawable.ic_launchpad_tool),
    OPTION_WIZARD(R.string.OPTIONS_WIZARD, R.drawable.ic_launchpad_tool),
    STOCK_SCANNER(R.string.TOOL_STOCK_SCANNER, R.drawable.ic_launchpad_tool),
    ADVANCED_SCANNER(R.string.TOOL_ADVANCED_SCANNER, R.drawable.ic_launchpad_tool),
    ADVANCED_SCREENER(R.string.TOOL_ADVANCED_SCREENER, R.drawable.ic_launchpad_tool),
    EVENT_CALENDAR(R.string.TOOL_EVENT_CALENDAR, R.drawable.ic_launchpad_tool),
    BOOK_TRADER(R.string.TOOL_BOOK_TRADER, R.drawable.ic_launchpad_tool),
    RECURRING_INVESTMENT(R.string.RECURRING_INVESTMENT, R.drawable.ic_launchpad_tool),
    EVENT_TRADER(R.string.TOOL_EVENT_TRADER, R.drawable.ic_launchpad_tool),
    TAX_OPTIMIZER(R.string.TOOL_TAX_OPTIMIZER, R.drawable.ic_launchpad_tool),
    CRYPTO_PLUS(R.string.TOOL_CRYPTO_PLUS, R.drawable.ic_launchpad_tool),
    CONNECTIONS(R.string.CONNECTIONS, R.drawable.ic_launchpad_tool),
    IPO_SUBSCRIPTIONS(R.string.TOOL_IPO_SUBSCRIPTIONS, R.drawable.ic_launchpad_tool),
    ASK_IBOT(R.string.TOOL_ASK_BOT, R.drawable.ic_launchpad_tool),
    TRADING_ASSISTANT(R.string.TOOL_TRADING_ASSISTANT, R.drawable.ic_launchpad_tool),
    TRADING_SETTINGS(R.string.TOOL_TRADING_SETTINGS, R.drawable.ic_launchpad_tool),
    IA_PORTFOLIOS(R.string.TOOL_IA_PORTFOLIOS, R.drawable.ic_launchpad_tool);

    fun getString(): String? = ResourceStrings.getString(labelId)

    fun getIconRes(): Int? = iconId

    fun maxLines(): Int = lines

    /** No tool carries the "new" label: none is newer than the launchpad itself. */
    fun showNewLabel(): Boolean = false

    private fun isShown(): Boolean = when (this) {
        RECURRING_INVESTMENT -> RecurringInvestmentManager.getInstance().isAvailable()
        IA_PORTFOLIOS -> AllocationDataHolder.getMasterAccount() != null
        else -> true
    }

    companion object {
        @JvmStatic
        fun tools(): List<ToolboxToolType> = values().filter { it.isShown() }
    }
}

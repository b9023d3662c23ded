package atws.impact.options

/**
 * The Impact option chain's subscription. The chain screen that would create it
 * (ImpactOptionChainFragment) is not written; its callers use the side the chain is shown for and
 * the contract of a chain row.
 */
class ImpactOptionChainSubscription {

    /** The side the chain is shown and traded for: buying or selling options. */
    enum class Mode { BUY, SELL }

    /** The contract of a chain row: its prices are formatted with its key (ConnectionUtils.formatWithKey). */
    interface ImpactOptionChainPersistentItem {
        fun persistentKey(): String?
    }
}

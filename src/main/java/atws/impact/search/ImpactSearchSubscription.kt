package atws.impact.search

import atws.shared.activity.base.BaseSubscription

/**
 * The subscription of the impact search's quote list container (BaseQuoteListContainerFragment):
 * whether the search is a derivative's and for which required type (the history's key), and
 * whether the list is to be loaded again (back from the lens settings).
 */
open class ImpactSearchSubscription(
    key: BaseSubscription.SubscriptionKey,
    val derivativeSearch: Boolean,
    val requiredDerivativeSecType: String?
) : BaseSubscription(key) {
    private var reloadNeeded = false

    fun setReloadNeeded(reload: Boolean) {
        reloadNeeded = reload
    }
}

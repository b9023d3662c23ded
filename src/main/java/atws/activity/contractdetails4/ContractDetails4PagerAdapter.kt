/*
 * Provides ContractDetailsFragment4 pages for the contract details pager. Cached contracts are
 * looked up once, keyed by the intent counter in the extras. With the carousel flag on, there is
 * one page per cached contract, or one page when there are none; with it off, there is always one
 * page. Each fragment gets a Bundle with the counter, the contract data and its position. A
 * preselected tab id from the launch extras goes only to the first fragment created and is then
 * removed.
 */
package atws.activity.contractdetails4

import android.os.Bundle
import androidx.fragment.app.Fragment
import atws.activity.contractdetails4.components.ContractDetails4PagerFullAdapter
import atws.shared.util.RecordUtils
import contractdetails.ContractDetailsData
import control.FeatureFlags

class ContractDetails4PagerAdapter(
    activity: ContractDetailsActivity4,
    private val extras: Bundle
) : ContractDetails4PagerFullAdapter(activity) {

    /**
     * Nullable: when the lookup returns null, pages fall back to the single contract passed in the
     * extras. A missing counter is looked up as Int.MIN_VALUE.
     */
    private val contracts: Array<ContractDetailsData>? = RecordUtils.getCachedContractsIfValid(extras.getInt("atws.intent.counter", Int.MIN_VALUE))

    override fun getItemCount(): Int {
        return if (FeatureFlags.isContractCarouselEnabled()) {
            // Without cached contracts, the carousel still shows one page.
            contracts?.size ?: 1
        } else {
            1
        }
    }

    override fun createFragment(position: Int): Fragment =
        ContractDetailsFragment4().apply {
            arguments = buildFragmentArgs(position)
            // consume the preselect argument
            if (extras.containsKey("atws.contractdetails4.preSelectTabId")) {
                arguments?.putString("atws.contractdetails4.preSelectTabId",
                    extras.getString("atws.contractdetails4.preSelectTabId")
                )
                extras.remove("atws.contractdetails4.preSelectTabId")
            }
        }

    /**
     * Chooses the contract as follows. With the carousel on, the contract at the page position is
     * used. With it off, the cached contract matching the launch contract is used, index 0 if none
     * match. Without a cache, the extras' own contract is used. When no contract is found, only
     * the counter is put in the Bundle.
     */
    fun buildFragmentArgs(position: Int): Bundle {
        val taskId = extras.getInt("atws.intent.counter", Int.MAX_VALUE)
        return Bundle().apply {
            putInt("atws.intent.counter", taskId)

            val data = contracts?.let {
                val index = if (FeatureFlags.isContractCarouselEnabled()) {
                    position
                } else {
                    findCurrentPosition()
                }
                it[index]
            } ?: extras.getParcelable("atws.contractdetails.data")
            data?.let {
                putParcelable("atws.contractdetails.data", data)
                putString("atws.activity.conidExchange", it.conidExch())
                putString("atws.activity.legs.position", it.legsPosition())
                putInt("atws.activity.contractdetails4.carousel_idx", position)
            }
        }
    }

    /**
     * Returns the index of the first cached contract whose conidExch equals the launch contract's.
     * For example, if the launch contract matches the third cached entry, it returns 2. It returns
     * 0 when there is no launch contract, no cache or no match.
     */
    fun findCurrentPosition(): Int {
        val originData = extras.getParcelable<ContractDetailsData>("atws.contractdetails.data")
        originData?.let {
            val originConidEx = originData.conidExch()
            contracts?.indices?.forEachIndexed { index, i ->
                if (contracts[index].conidExch() == originConidEx) {
                    return index
                }
            }
        }
        return 0
    }
}

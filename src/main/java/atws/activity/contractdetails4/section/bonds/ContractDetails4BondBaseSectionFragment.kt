/*
 * A base fragment for bond sections that shows a title over a RecyclerView of bond data fields and
 * can switch between a collapsed and an extended field list. onViewCreatedGuarded restores the
 * collapsed flag, sets the title, installs the subclass's layout manager and the shared adapter,
 * and then loads the field list that matches the flag. The adapter's callback runs
 * changeExpandedState, which flips the flag, swaps the list and pushes the current subscription
 * record again. onRecordLoaded hands each record to the adapter and can hide the whole section
 * when the adapter ends up with no items. onSaveState stores the flag so it survives recreation.
 */
package atws.activity.contractdetails4.section.bonds

import atws.app.R
import sectionlist.SectionAdapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import atws.activity.contractdetails.BondDataField
import atws.activity.contractdetails4.ContractDetails4BaseFragment
import atws.activity.contractdetails4.ContractDetails4FragmentHost
import atws.activity.contractdetails4.ContractDetailsViewModel

import control.FieldFilter
import control.Record

import subscription.SectionSubscription as ContractDetails4Subscription

/**
 * Base class for ContractDetails 4.0 bond sections.
 */
abstract class ContractDetails4BondBaseSectionFragment<T : ContractDetails4Subscription> : ContractDetails4BaseFragment<T>(), ContractDetails4FragmentHost {

    /**
     * Set in onViewCreatedGuarded, so setSectionTitle must not be called before the view exists.
     */
    lateinit var sectionTitleView: TextView

    /** The list adapter for the RecyclerView in sub-classes */
    val adapter = SectionAdapter(isCollapsible(), getLayoutResId()) { changeExpandedState() }

    /** The current state of the list, collapsed on initial view creation */
    var listCollapsed = true

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.contract_details_4_0_bond_section, container, false)
        return view
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        // On first creation there is no bundle and the flag keeps its initial true; a bundle
        // without the key also gives true.
        savedInstanceState?.let { listCollapsed = it.getBoolean(STATE_LIST_COLLAPSED, true) }

        sectionTitleView = view.findViewById(R.id.sectionTitle)
        // A resource id of 0 means no title from resources; the layout's text stays until
        // setSectionTitle is called.
        getTitleResId().takeIf { it != 0 }?.let { sectionTitleView.setText(it) }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.apply {
            layoutManager = createLayoutManager(context)
            adapter = this@ContractDetails4BondBaseSectionFragment.adapter
        }

        // The flag is passed along with the list so the adapter knows which state it is showing.
        adapter.setItems(if (listCollapsed) getCollapsedFields() else getExtendedFields(), listCollapsed)
    }

    /** Layout used by the adapter for the list items */
    @LayoutRes
    abstract fun getLayoutResId(): Int

    /**
     * Called by the adapter's callback; each call toggles between the two lists.
     */
    fun changeExpandedState() {
        listCollapsed = !listCollapsed
        adapter.setItems(if (listCollapsed) getCollapsedFields() else getExtendedFields(), listCollapsed)
        // The new list starts without values, so the latest record is pushed again to fill it; the
        // !! throws if no subscription exists yet.
        onRecordLoaded(getSubscription()!!.recordBinder().record, null)
    }

    abstract fun getCollapsedFields(): List<BondDataField>

    abstract fun getExtendedFields(): List<BondDataField>

    abstract fun isCollapsible(): Boolean

    /**
     * Subclasses return true to have onRecordLoaded hide the section when the adapter has no
     * items.
     */
    open fun hidesWhenEmpty(): Boolean = false

    abstract fun createLayoutManager(context: Context): RecyclerView.LayoutManager

    @StringRes
    abstract fun getTitleResId(): Int

    fun setSectionTitle(title: String) {
        sectionTitleView.setText(title)
    }

    override fun getFragmentSubscription(): ContractDetailsViewModel {
        return sectionLogic.fragmentSubscription()!!
    }

    /**
     * The visibility change needs a created view, because requireView throws otherwise.
     */
    override fun onRecordLoaded(record: Record, fieldFilter: FieldFilter?) {
        adapter.update(record)
        if (hidesWhenEmpty())
            requireView().visibility = if (adapter.itemCount > 0) View.VISIBLE else View.GONE
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // Read back under the same key in onViewCreatedGuarded.
        outState.putBoolean(STATE_LIST_COLLAPSED, listCollapsed)
    }

    companion object {
        private const val STATE_LIST_COLLAPSED = "STATE_LIST_COLLAPSED"
    }
}

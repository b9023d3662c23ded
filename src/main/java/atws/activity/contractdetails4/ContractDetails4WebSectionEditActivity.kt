/*
 * Lets the user reorder one contract-details tab's sections and show or hide them. The tab id
 * comes from an intent extra. Rows merge app sections, meaning descriptors shown together with the
 * tab's descriptor, with the tab's web sections. buildVisibilityList orders both kinds using the
 * pairs stored in SectionStore. selectedPairs holds the starting (key, flag) list; it survives
 * recreation through onSaveCustomState and is compared against the rows in isChanged. On finish,
 * the rows are split into fixed and non-fixed lists and saved for the tab.
 */
package atws.activity.contractdetails4

import atws.app.R
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.main.RunnableDispatcher
import atws.activity.quotes.edit.ItemTouchCallback
import atws.activity.quotes.edit.QuotesPageEditBaseActivity
import atws.activity.quotes.edit.WatchlistEditAdapter
import atws.shared.activity.configmenu.ConfigMenuListener
import atws.shared.ui.table.TableRow2
import melneno.WebSection

class ContractDetails4WebSectionEditActivity : QuotesPageEditBaseActivity(), RunnableDispatcher, ConfigMenuListener {

    private var adapter: SectionAdapter? = null
    /**
     * Read from the intent in createAdapter, which throws if it is missing, so later methods only
     * see null before that call.
     */
    private var tabId: String? = null
    /**
     * Snapshot of the initial row keys and flags, in order, used to decide whether anything
     * changed.
     */
    private var selectedPairs: List<Pair<String, Boolean>> = emptyList()

    override fun getEditAdapter(): WatchlistEditAdapter<*>? = adapter

    override fun getLayoutResId(): Int = 2131625332

    override fun createAdapter(
        savedInstanceState: Bundle?,
        instanceStateKey: String?,
        originalInstrumentKeys: Array<String>?,
        originalVisibility: BooleanArray?
    ) {
        tabId = intent.getStringExtra("atws.contractdetails4.tabId")
            ?: throw IllegalArgumentException("TAB_ID cannot be null")

        val rowsList = ArrayList<SectionRowItem>()
        // The snapshot is restored only when both arrays exist and have equal length; otherwise it
        // stays empty and is rebuilt below from the stored pairs.
        if (savedInstanceState != null) {
            val tags = savedInstanceState.getStringArray(ORIGINAL_SECTIONS_TAGS)
            val visibilities = savedInstanceState.getBooleanArray(ORIGINAL_SECTIONS_VISIBILITY)
            if (tags != null && visibilities != null && tags.size == visibilities.size) {
                selectedPairs = tags.zip(visibilities.toList())
            }
        }

        if (originalInstrumentKeys == null) {
            val serverSections = getSectionPairs()
            val webSections = getWebSectionPairs()

            // A snapshot restored from saved state is kept, so edits made before recreation still
            // count as changes.
            if (selectedPairs.isEmpty()) {
                val serverTuples = serverSections.map { (section, isHidden) ->
                    section.iServerCodeName() to isHidden
                }
                val webTuples = webSections.map { (section, isHidden) ->
                    section.tag() to isHidden
                }
                selectedPairs = serverTuples + webTuples
            }

            // Add app sections
            serverSections.forEach { (section, isHidden) ->
                rowsList.add(section.toSectionRow(isHidden))
            }

            // Add web sections
            webSections.forEach { (section, isHidden) ->
                rowsList.add(section.toWebRow(isHidden))
            }
        } else {
            val tab = tabId ?: throw IllegalArgumentException("TAB_ID cannot be null")
            val descriptor = ContractDetails4SectionDescriptor.byCodeName(tab)

            val serverSectionsMap = mutableMapOf<String, ContractDetails4SectionDescriptor>()

            if (descriptor != null) {
                ContractDetails4SectionDescriptor.entries
                    .filter { it.showInEditorTogetherWith() == descriptor }
                    .forEach { section ->
                        serverSectionsMap[section.iServerCodeName()] = section
                    }
            }

            val webSectionsMap = mutableMapOf<String, WebSection>()
            val webSections = WebSection.sectionsForTab(tab) ?: mutableListOf()

            webSections.forEach { section ->
                webSectionsMap[section.tag()] = section
            }

            // originalVisibility must be non-null and at least as long as the keys; each key's
            // hidden flag is the inverse of its visibility entry.
            originalInstrumentKeys.forEachIndexed { index, key ->
                val isHidden = !originalVisibility!![index]

                // A key that matches both an app section and a web section becomes an app-section
                // row; keys that match neither are skipped.
                when {
                    serverSectionsMap.containsKey(key) -> {
                        val section = serverSectionsMap[key]!!
                        rowsList.add(section.toSectionRow(isHidden))
                    }

                    webSectionsMap.containsKey(key) -> {
                        val webSection = webSectionsMap[key]!!
                        rowsList.add(webSection.toWebRow(isHidden))
                    }
                }
            }
        }

        adapter = SectionAdapter(rowsList, this)

    }

    fun getSectionPairs(): List<Pair<ContractDetails4SectionDescriptor, Boolean>> {
        val tab = tabId ?: return emptyList()
        // Returns an empty list when the tab id is not a known section descriptor code name.
        val descriptor = ContractDetails4SectionDescriptor.byCodeName(tab) ?: return emptyList()
        return buildVisibilityList(
            { getSectionsTogetherWith(descriptor) },
            { loadServerSections(tab) }
        )
    }

    fun getWebSectionPairs(): List<Pair<WebSection, Boolean>> {
        val tab = tabId ?: return emptyList()
        return buildVisibilityList(
            { loadWebSectionsByTag(tab) },
            { loadWebSectionPairs(tab) }
        )
    }

    fun ContractDetails4SectionDescriptor.toSectionRow(isHidden: Boolean): SectionRowItem {
        return SectionRowItem(
            displayNameOfItemInEditor() ?: iServerCodeName(),
            iServerCodeName(),
            isHidden,
            true
        )
    }

    fun WebSection.toWebRow(isHidden: Boolean): SectionRowItem {
        return SectionRowItem(
            title(),
            tag(),
            isHidden
        )
    }


    /**
     * The title resource comes from the intent, with 0 when the extra is absent.
     */
    override fun getTitleResId(): Int = intent.getIntExtra("atws.activity.title", 0)

    override fun getHeaderLayoutRes(): Int = 2131625671

    override fun shouldConfirmDiscard(): Boolean = false

    override fun createItemTouchCallback(): ItemTouchCallback = ItemTouchCallback(getEditAdapter())

    override fun handleBack() {
        // Unsaved changes ask before the screen closes (dialog 4: the unsaved-changes prompt).
        if (isChanged()) showDialog(4) else finishWithResult.run()
    }

    /**
     * Any difference in row count, key order or flag counts as a change. For example, a snapshot
     * [(a, x), (b, y)] with rows reordered to b, a returns true at index 0. A null adapter returns
     * false.
     */
    override fun isChanged(): Boolean {
        val adapterItems = adapter?.getItems() ?: return false
        if (adapterItems.size != selectedPairs.size) return true
        adapterItems.forEachIndexed { index, item ->
            item as SectionRowItem
            if (item.key != selectedPairs[index].first || item.isChecked != selectedPairs[index].second) {
                return true
            }
        }
        return false
    }

    override fun finishWithIntent(intent: Intent?) {
        // With no tab id, nothing is saved and the screen only finishes.
        tabId?.let {

            // Non-fixed rows (web sections) and fixed rows (app sections) are saved as separate
            // lists, each keeping on-screen order and dropping rows whose toPair gives null.
            val usedWebSection = adapter?.getItems()
                ?.filter { !(it as SectionRowItem).isFixed }
                ?.map { (it as SectionRowItem).toPair() }
                ?.filterNotNull()

            val fixedSections = adapter?.getItems()
                ?.filter { (it as SectionRowItem).isFixed }
                ?.map { (it as SectionRowItem).toPair() }
                ?.filterNotNull()

            if (fixedSections == null && usedWebSection == null) {
                logger.log(".onSaveAndExit no sections to save")
                return
            }
            SectionStore.saveSections(it, usedWebSection, fixedSections, true)
        }

        finish()
    }

    override fun getScreenName(): String = "ContractDetails4WebSectionEditActivity"

    fun isEditorActivity(): Boolean = true

    override fun runWhenActive(runnable: Runnable?) {
        runnable?.run()
    }

    override fun dismissConfigDialog() {
        super.dismissConfigDialog()
    }

    override fun onSaveCustomState(outState: Bundle) {
        super.onSaveCustomState(outState)
        // Stored as parallel arrays under the same keys that createAdapter reads back, so both
        // sides must stay in step.
        val tags = selectedPairs.map { it.first }.toTypedArray()
        val visibility = selectedPairs.map { it.second }.toBooleanArray()
        outState.putStringArray(ORIGINAL_SECTIONS_TAGS, tags)
        outState.putBooleanArray(ORIGINAL_SECTIONS_VISIBILITY, visibility)
    }

    class SectionAdapter(
        rows: ArrayList<SectionRowItem>,
        listener: WatchlistEditAdapter.EditListener
    ) : WatchlistEditAdapter<SectionRowItem>(rows, listener) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutId = 2131624122

            val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return SectionViewHolder(view, listener)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as SectionViewHolder).bind(getItem(position))
        }

        override fun onItemSwiped(position: Int, holder: WatchlistEditAdapter<*>.ItemViewHolder) {
        }

        override fun onItemMoved(fromPosition: Int, toPosition: Int) {
            val items = getItems()
            // rows can't be moved above the last fixed row
            val reversedIndex = items.withIndex()
                .reversed()
                .firstOrNull { (it.value as SectionRowItem).isFixed }
                ?.index

            var adjustedPosition = toPosition

            // For example, with rows [F, F, W, W] the last fixed index is 1, so a drop at 0
            // becomes 2. With no fixed rows the bound is 0 and no move is changed.
            if (toPosition < (reversedIndex ?: -1) + 1) {
                adjustedPosition = (reversedIndex ?: -1) + 1
            }
            super.onItemMoved(fromPosition, adjustedPosition)
        }

        inner class SectionViewHolder(view: View, listener: WatchlistEditAdapter.EditListener) : ItemViewHolder(view, listener) {

            private val titleView: TextView = view.findViewById(R.id.title)
            private val checkBox: CheckBox = view.findViewById(R.id.check_box)
            private val divider: View = view.findViewById(R.id.divider)

            override fun onToggle(rowItem: SectionRowItem) {
                this.toggleCheckBox(rowItem)
            }

            override fun bind(rowItem: SectionRowItem) {
                this.bindSection(rowItem)
            }

            fun bindSection(rowItem: SectionRowItem) {
                super.bind(rowItem)
                titleView.text = rowItem.displayName()
                // Non-selectable rows keep whatever check state the recycled view had, but their
                // checkbox is hidden; only non-fixed rows show the divider.
                if (rowItem.isSelectable()) {
                    checkBox.isChecked = !rowItem.isHidden()
                }
                checkBox.visibility = if (rowItem.isSelectable()) View.VISIBLE else View.GONE
                divider.visibility = if (!rowItem.isFixed) View.VISIBLE else View.GONE
            }

            fun toggleCheckBox(rowItem: SectionRowItem) {
                // The base toggle runs first, and then the checkbox view is flipped to match
                // without a rebind.
                super.onToggle(rowItem)
                checkBox.isChecked = !checkBox.isChecked
            }
        }

    }

    /**
     * Orders the entries of serverMap by the stored pairs and keeps each pair's flag; stored keys
     * not in the map are dropped. For example, map {a, b, c} with pairs [(c, false), (x, true),
     * (a, true)] gives [(C, false), (A, true), (B, true)]. An empty map returns an empty list
     * without calling getPairs.
     */
    fun <E> buildVisibilityList(
        serverMap: () -> Map<String, E>,
        getPairs: () -> List<Pair<String, Boolean>>
    ): List<Pair<E, Boolean>> {
        val hiddenByServerSet = serverMap()

        if (hiddenByServerSet.isEmpty()) {
            return emptyList()
        }

        val result = mutableListOf<Pair<E, Boolean>>()

        val pairs = getPairs.invoke()

        pairs.forEach { pair ->
            val value = hiddenByServerSet[pair.first]
            if (value != null) {
                result.add(value to pair.second)
            }
        }

        // entries missing from the stored pairs are added as visible
        hiddenByServerSet.forEach { (serverKey, it) ->
            if (pairs.isEmpty() || pairs.any { pair -> pair.first == serverKey }.not()) {
                result.add(it to true)
            }
        }

        return result
    }

    companion object {
        /**
         * Bundle keys shared by onSaveCustomState and createAdapter.
         */
        private const val ORIGINAL_SECTIONS_TAGS = "ORIGINAL_SECTIONS_TAGS"
        private const val ORIGINAL_SECTIONS_VISIBILITY = "ORIGINAL_SECTIONS_VISIBILITY"

        private fun loadServerSections(tabId: String): MutableList<Pair<String, Boolean>> {
            return SectionStore.serverSectionPairs(tabId)
        }

        /**
         * Keys are iServerCodeName values; if two descriptors share a code name, the later entry
         * wins.
         */
        private fun getSectionsTogetherWith(tab: ContractDetails4SectionDescriptor): Map<String, ContractDetails4SectionDescriptor> =
            ContractDetails4SectionDescriptor
                .entries
                .filter { it.showInEditorTogetherWith() == tab }
                .associateBy { it.iServerCodeName() }

        private fun loadWebSectionsByTag(tabId: String): Map<String, WebSection> {
            val webSectionsByTag = WebSection.sectionsForTab(tabId)
            // A tab with no web sections yields an empty map, so buildVisibilityList returns no
            // web rows.
            if (webSectionsByTag == null) {
                return emptyMap()
            }
            return webSectionsByTag.associateBy { it.tag() }
        }

        private fun loadWebSectionPairs(tabId: String): MutableList<Pair<String, Boolean>> {
            return SectionStore.webSectionPairs(tabId)
        }
    }
}

/*
 * Holds the state of a sector and industry picker. On construction it loads predefined industry
 * screener data, builds one group per sector under a random group id, and restores a single
 * selection from the saved filter value. The adapter listener callbacks change the sector or
 * criteria held in a ChooserHolder, then rebuild the whole flat item list and publish it through
 * the state flow. Only one selection is kept at a time, because both select callbacks call
 * clearSelection before setting a new one. getSelectionResult turns that selection into a
 * CriteriaResult, and saveSelection writes its filter value back under the key init reads.
 */
package atws.activity.screenersv2.industry

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import screenerindustry.ChooserHolder
import screenerindustry.CriteriaResult
import screenerindustry.IndustryFilterUiState
import selvetro.ScreenerManager
import java.util.UUID

internal class IndustryFilterViewModel(savedStateHandle: SavedStateHandle) : ViewModel(), ScreenerIndustrySelectorAdapter.Listener {

    val sectorFilterCode: String
    private val state: MutableStateFlow<IndustryFilterUiState>
    private val savedState: SavedStateHandle
    /**
     * Keyed by the generated group id. mutableMapOf keeps insertion order, so rows are built in
     * the order the sectors were returned.
     */
    private val groups: MutableMap<String, ChooserHolder> = mutableMapOf()
    /**
     * Null when nothing is selected. Its groupId lets clearSelection and getSelectionResult reach
     * the right holder directly.
     */
    private var selected: SelectedIndustry? = null

    init {
        this.savedState = savedStateHandle
        val selectedFilterValue = savedStateHandle.get<String>("SELECTED_FILTER_VALUE")
        // Throws IllegalArgumentException if this flag was not supplied, while the selected value
        // may be absent.
        val showResetButton = requireNotNull(savedStateHandle.get<Boolean>("SHOW_RESET_BUTTON")) { "Show reset button param must be provided" }
        val industries = ScreenerManager.instance().requirePredefinedScreenerDataByMetadataRequest(ScreenerManager.industryMetadataRequest)
        sectorFilterCode = industries.sectorFilterCode()
        industries.sectors().forEach {
            // Group ids are new on each construction, so only the filter value survives through
            // saved state, never the id.
            val groupId = UUID.randomUUID().toString()
            val sectorFilterValue = it.value()
            val isSectorSelected = sectorFilterValue == selectedFilterValue
            if (isSectorSelected) {
                selected = SelectedIndustry(groupId = groupId, filterValue = sectorFilterValue)
            }
            var isChildSelected = false

            val sector = SectorItem(
                id = sectorFilterValue,
                groupId = groupId,
                label = it.name(),
                filterValue = sectorFilterValue,
                isOpened = true,
                isSectorSelected = isSectorSelected
            )
            val options = it.industries().map {
                if (it.value() == selectedFilterValue) {
                    // Marks a restored industry, so the criteria built below starts with it as
                    // selectedValue.
                    isChildSelected = true
                }
                CriteriaFlow.Option(
                    name = it.name(),
                    value = it.value()
                )
            }
            if (isChildSelected) {
                selected = SelectedIndustry(groupId = groupId, filterValue = selectedFilterValue!!)
            }
            val criteria = CriteriaFlow(
                id = UUID.randomUUID().toString(),
                groupId = groupId,
                selectedValue = if (isChildSelected) selectedFilterValue else null,
                options = options
            )
            val industries = IndustryRows(UUID.randomUUID().toString())
            groups[groupId] = ChooserHolder(groupId, sector, criteria, industries)
        }

        // Created after the loop because buildItems reads groups.
        state = MutableStateFlow(
            IndustryFilterUiState(
                showResetButton = showResetButton,
                items = buildItems()
            )
        )
    }

    // Every group except the last one is flagged
    private fun buildItems(): List<IScreenerIndustryItem> {
        return buildList {
            // With three groups, lastIndex is 2 and the flags passed are true, true, false.
            val lastIndex = groups.values.size - 1
            groups.values.forEachIndexed { index, chooserHolder ->
                addAll(chooserHolder.toItems(index != lastIndex))
            }
        }
    }

    override fun onSectorSelected(groupId: String, sectorFilterValue: String) {
        // Must run before selected is replaced, because clearSelection finds the old holder
        // through it. Unlike industries, picking the already selected sector is not skipped.
        clearSelection()
        selected = SelectedIndustry(groupId, sectorFilterValue)
        // Throws NullPointerException for a group id that was not built in init.
        val holder = groups[groupId]!!
        holder.sector = holder.sector.copy(isSectorSelected = true)
        state.value = state.value.copy(items = buildItems())
    }

    override fun onToggleSector(groupId: String) {
        val holder = groups[groupId]!!
        // Only flips the open flag and leaves the selection as it is.
        holder.sector = holder.sector.copy(isOpened = !holder.sector.isOpened)
        state.value = state.value.copy(items = buildItems())
    }

    override fun onIndustrySelected(groupId: String, industryFilterValue: String) {
        // Tapping the industry that is already selected does nothing, rather than deselecting it.
        if (industryFilterValue == selected?.filterValue) {
            return
        }
        clearSelection()
        selected = SelectedIndustry(groupId, industryFilterValue)
        val holder = groups[groupId]!!
        holder.criteria = holder.criteria.copy(selectedValue = industryFilterValue)
        state.value = state.value.copy(items = buildItems())
    }

    // Unmarks the previously selected sector or industry
    fun clearSelection() {
        val sel = selected ?: return
        val chooserHolder = groups[sel.groupId]!!
        // At most one branch runs. A selected sector is unflagged first; otherwise the criteria
        // value is cleared only if it still equals the stored one.
        when {
            chooserHolder.sector.isSectorSelected -> chooserHolder.sector = chooserHolder.sector.copy(isSectorSelected = false)
            chooserHolder.criteria.selectedValue == sel.filterValue -> chooserHolder.criteria = chooserHolder.criteria.copy(selectedValue = null)
        }
        selected = null
    }

    fun getUiState() = state.value

    fun getStateFlow(): StateFlow<IndustryFilterUiState> {
        return state
    }

    fun getSelectionResult(): CriteriaResult? {
        val sel = selected ?: return null
        val fieldName = groups[sel.groupId]!!.let {
            when {
                // For an industry selection the name comes from the matching option, and the !!
                // throws if no option carries that value. A sector selection uses the sector label
                // instead.
                !it.sector.isSectorSelected -> it.criteria.options.firstOrNull { it.value == sel.filterValue }!!.name
                else -> it.sector.label
            }
        }
        // fieldKey is the same sector filter code for sectors and industries; only value and
        // fieldName differ.
        return CriteriaResult(
            fieldKey = sectorFilterCode,
            value = sel.filterValue,
            fieldName = fieldName,
        )
    }

    fun saveSelection() {
        // Stores null when nothing is selected, so a rebuilt instance starts with no selection.
        savedState["SELECTED_FILTER_VALUE"] = selected?.filterValue
    }

    data class SelectedIndustry(
        val groupId: String,
        val filterValue: String,
    )
}

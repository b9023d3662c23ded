/*
 * Keeps the selection state of a tree of screener locations and publishes it as a flat list of UI
 * items through uiState. During construction it reads the required params, builds trees from the
 * metadata's locations and passes addNode as the callback that indexes nodes by code. It then
 * publishes a first list. Each click toggles a node and republishes the whole flattened list.
 * saveState stores the selected codes, so a recreated model starts from them rather than from the
 * params.
 */
package atws.activity.screenersv2.location

import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import locationselector.ScreenerLocationParams
import locationselector.ScreenerLocationState
import locationselector.SelectionResult
import selvetro.ScreenerFilterGroups
import selvetro.ScreenerManager
import selvetro.ScreenerNames
import utils.TreeNode

class LocationSelectorViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel(), LocationListAdapter.LocationListener {
    private val stateFlow: MutableStateFlow<ScreenerLocationState> = MutableStateFlow(ScreenerLocationState(listOf<UIScreenerLocationItem>()))

    val uiState: StateFlow<ScreenerLocationState> = stateFlow
    /**
     * Read once at construction and null when nothing has been saved yet.
     */
    private val savedState = savedStateHandle.get<SavedStateData>(SCREENER_LOCATION_SELECTOR_SAVED_STATE)
    /**
     * Keyed by location code, so a repeated code keeps only the last node registered.
     */
    private val nodesByCode = mutableMapOf<String, TreeNode<ScreenerFilterGroups.Location>>()
    private val rootNodes: List<TreeNode<ScreenerFilterGroups.Location>>

    init {
        val locationSelectorBundle = savedStateHandle.get<ScreenerLocationParams>("PARAMS")
            ?: throw IllegalArgumentException("Screener location selector params must be provided")
        val metadata = ScreenerManager.instance().requireCustomSelvetroMetadataByMetadataRequest(ScreenerManager.METADATA_REQUEST)
        val allLocations = metadata.entryFor(locationSelectorBundle.metadataKey()).locations()
        // Previously saved selection wins over the initial one from the params
        val selected = savedState?.selectedLocationList ?: locationSelectorBundle.selectedLocations()

        // Must run before the first flattenItems call, because it fills both rootNodes and
        // nodesByCode.
        rootNodes = ScreenerNames.buildLocationTrees(allLocations, selected, ::addNode)
        stateFlow.value = stateFlow.value.withItems(flattenItems())
    }

    /**
     * Returns every indexed code whether or not it is selected.
     */
    fun getAllCodes(): SelectionResult = SelectionResult(nodesByCode.values.map { it.ref.code() })

    fun saveState() = savedStateHandle.set(SCREENER_LOCATION_SELECTOR_SAVED_STATE, SavedStateData(getSelectedCodes()))

    override fun onLocationClick(locationCode: String) {
        // An unknown code is ignored, but the list is still rebuilt and republished.
        nodesByCode[locationCode]?.toggle()
        stateFlow.value = stateFlow.value.withItems(flattenItems())
    }

    /**
     * Order follows insertion into nodesByCode, since mutableMapOf keeps insertion order.
     */
    fun getSelectedCodes(): List<String> = nodesByCode.values.mapNotNull { node -> if (node.isSelected) node.ref.code() else null }

    fun getSavedSelection(): SelectionResult = SelectionResult(getSelectedCodes())

    /**
     * Concatenates the items of each root in root order.
     */
    private fun flattenItems() = rootNodes.flatMap { root -> root.flatMapItems { node -> node.toItem() } }

    private fun TreeNode<ScreenerFilterGroups.Location>.toItem(): UIScreenerLocationItem = UIScreenerLocationItem.fromTreeNode(this)

    private fun addNode(treeNode: TreeNode<ScreenerFilterGroups.Location>) {
        nodesByCode[treeNode.ref.code()] = treeNode
    }

    data class SavedStateData(
        val selectedLocationList: List<String>,
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(
            dest: Parcel,
            flags: Int,
        ) {
            // Must match createFromParcel, which reads the same string list back.
            dest.writeStringList(selectedLocationList)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedStateData> = object : Parcelable.Creator<SavedStateData> {
                override fun createFromParcel(source: Parcel): SavedStateData =
                    SavedStateData(selectedLocationList = source.createStringArrayList()!!)

                override fun newArray(size: Int): Array<SavedStateData?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        internal const val SCREENER_LOCATION_SELECTOR_SAVED_STATE = "SCREENER_LOCATION_SELECTOR_SAVED_STATE"
    }
}

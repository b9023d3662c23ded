/*
 * Produces non-clashing names for saved screeners and turns location groups into trees whose
 * selection flags pass down from parent to child. makeUniqueName delegates to uniqueScreenerName,
 * which scans the saved list once. buildLocationTrees makes one tree per top-level group through
 * the recursive buildLocationTree and calls the optional listener for every node as it is created.
 * savedScreenerNames reads from the ScreenerManager singleton.
 */
package selvetro

import selvetro.model.SavedScreener

/**
 * Helpers for unique screener names and for trees of screener locations.
 */
abstract class ScreenerNames {
    companion object {
        /**
         * Copied from WatchlistToCcpStorageMgr.STORAGE_VERSION when the companion is initialised.
         */
        val storageVersion: Int = atws.shared.ccpcloud.WatchlistToCcpStorageMgr.STORAGE_VERSION

        /**
         * Returns [userSelectedName] if no screener in [savedScreenerList] has that name yet, else the name
         * followed by the first free number from 1 to 1000 in brackets.
         */
        @JvmStatic
        fun makeUniqueName(
            userSelectedName: String,
            savedScreenerList: List<SavedScreener>
        ): String {
            return uniqueScreenerName(userSelectedName, savedScreenerList)
        }

        /** The longest name a saved screener may have. */
        @JvmStatic
        fun maxNameLength(): Int = 50

        /** The names of the user's saved screeners that the session has (none before they are loaded). */
        @JvmStatic
        fun savedScreenerNames(): List<String> = ScreenerManager.getInstance().findSavedScreeners().orEmpty().map { it.name() }

        fun buildLocationTrees(
            locationStructure: List<ScreenerFilterGroups.FilterGroupRef>,
            selectedLocationCodes: List<String>,
            treeNodeCreatedListener: ((utils.LocationTreeNode) -> Unit)?
        ): List<utils.LocationTreeNode> {
            // Used as a set of chosen codes: duplicates collapse, and lookups in buildLocationTree
            // are by key.
            val selectedLocationsMap = LinkedHashMap<String, Boolean>().apply {
                selectedLocationCodes.forEach { put(it, true) }
            }

            return arrayListOf<utils.LocationTreeNode>().also {
                // Each top-level group starts with no parent and no forced selection.
                locationStructure.forEach { childLocation ->
                    it.add(
                        buildLocationTree(
                            selectedLocationsMap,
                            treeNodeCreatedListener,
                            null,
                            childLocation,
                            false
                        )
                    )
                }
            }
        }

        private fun buildLocationTree(
            selectedLocations: Map<String, Boolean>,
            treeNodeCreatedListener: ((utils.LocationTreeNode) -> Unit)?,
            parentNode: utils.LocationTreeNode?,
            location: ScreenerFilterGroups.FilterGroupRef,
            forceSelection: Boolean
        ): utils.LocationTreeNode {
            // A node is selected if its own code was chosen or any ancestor was. Choosing "EU"
            // marks EU and every location beneath it, while choosing only a child never marks its
            // parent.
            val isSelected = selectedLocations.containsKey(location.code()) || forceSelection
            val locationNode = utils.LocationTreeNode(location, isSelected)
            // The listener runs before the node is attached to its parent and before any of its
            // children are built.
            treeNodeCreatedListener?.invoke(locationNode)

            parentNode?.addChild(locationNode)

            location.subLocations().forEach { childLocation ->
                buildLocationTree(
                    selectedLocations, treeNodeCreatedListener, locationNode,
                    childLocation, isSelected
                )
            }

            return locationNode
        }

        private fun uniqueScreenerName(proposedName: String, selvetro: List<SavedScreener>): String {
            var nameAlreadyExists = false
            val usedNumbers = LinkedHashMap<Int, Boolean>()

            for (screener in selvetro) {
                // Saved names are trimmed but proposedName is not, and every comparison is
                // case-sensitive.
                val name = screener.name().trim()
                if (!nameAlreadyExists && name == proposedName) {
                    nameAlreadyExists = true
                }
                // For proposed "Tech" and saved "Tech (12)", the substring runs from index 6 to 8
                // and gives "12". Suffixes such as "(copy)" or "()" fail toIntOrNull and are
                // ignored.
                if (name.startsWith("$proposedName (") && name.endsWith(")")) {
                    val number = name.substring(proposedName.length + 2, name.length - 1)
                    number.toIntOrNull()?.let {
                        usedNumbers[it] = true
                    }
                }
            }
            // Only an exact match on the bare name forces a suffix. If just "Tech (1)" exists,
            // "Tech" is returned as is.
            if (!nameAlreadyExists) {
                return proposedName
            }
            // Picks the lowest free number: with "Tech", "Tech (1)" and "Tech (3)" saved, the
            // result is "Tech (2)".
            for (i in 1..1000) {
                if (!usedNumbers.containsKey(i)) {
                    return "$proposedName ($i)"
                }
            }
            // Reached only when 1 through 1000 are all taken; the proposed name is then returned
            // unchanged.
            return proposedName
        }
    }
}

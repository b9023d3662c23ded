package utils

import selvetro.ScreenerFilterGroups

/** A node of the tree of the screener's locations. */
class LocationTreeNode(location: ScreenerFilterGroups.Location, isSelected: Boolean) :
    TreeNode<ScreenerFilterGroups.Location>(location, isSelected)

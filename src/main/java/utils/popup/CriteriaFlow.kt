package utils.popup

/**
 * The flow of choosing one entry of a popup list: the listener gets the id of the chosen entry.
 */
class CriteriaFlow {
    fun interface ItemClickListener {
        fun onItemClick(id: String)
    }
}

package atws.fragment.addtowatchlists

/** The two pages of the add-to-watchlists sheet: the user's watchlists, or a new one. */
enum class SelectedTab {
    EXISTING_WATCHLIST, NEW_WATCHLIST
}

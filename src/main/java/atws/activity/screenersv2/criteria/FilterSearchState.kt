package atws.activity.screenersv2.criteria

/** A filter's last histogram answer as a count: how many companies pass all the filters (none before one came). */
data class FilterSearchState(val id: String, val filterId: String, val filteredResults: Int?)

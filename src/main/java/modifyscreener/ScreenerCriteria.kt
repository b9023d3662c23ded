package modifyscreener

/** A value picked in a modify screener selector row (region or product): the row's id, the value's code and its name. */
data class ScreenerCriteria(val itemId: String, val code: String, val displayName: String)

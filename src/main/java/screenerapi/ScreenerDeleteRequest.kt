package screenerapi

/** A saved screener to delete, by its id. */
data class ScreenerDeleteRequest(val screenerId: String)

package screenerapi

/** The server's answer to deleting a saved screener: its id. */
class ScreenerDeleteResponse(private val screenerId: String) {
    fun screenerId(): String = screenerId
}

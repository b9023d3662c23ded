package screenerapi

/** The server's answer to saving a screener again: its id. */
class ScreenerUpdateResponse(private val screenerId: String) {
    fun screenerId(): String = screenerId
}

package screenerapi

/** The request for one saved screener's details, by its id (ScreenerManager.loadScreenerDetails). */
class ScreenerDetailsRequest(private val screenerId: String) {
    fun screenerId(): String = screenerId
}

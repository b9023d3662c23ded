package screenerapi

/** The server's answer to saving a screener: the id of the saved screener and the name it has now. */
class ScreenerSaveResponse(private val id: String, private val name: String)

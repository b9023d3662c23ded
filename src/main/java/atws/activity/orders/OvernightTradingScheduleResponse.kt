package atws.activity.orders

/**
 * The server's overnight trading schedule of a contract (JSON): the banner's title and text, as
 * HTML, and the address of its details page.
 */
class OvernightTradingScheduleResponse(
    private val title: String? = null,
    private val description: String? = null,
    private val link: String? = null
) {
    fun titleHtml(): String = title.orEmpty()

    fun descriptionHtml(): String = description.orEmpty()

    fun linkUrl(): String? = link
}

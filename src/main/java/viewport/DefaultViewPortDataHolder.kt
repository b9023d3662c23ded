package viewport

/**
 * A viewport kept in memory; null until the list reports one (all rows count as shown then).
 */
open class DefaultViewPortDataHolder : ViewPortDataHolder {
    @Volatile
    private var viewPort: ViewPort? = null

    override fun getViewPort(): ViewPort? = viewPort

    override fun setViewPort(viewPort: ViewPort?) {
        this.viewPort = viewPort
    }
}

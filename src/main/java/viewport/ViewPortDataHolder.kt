package viewport

/**
 * Keeps the viewport of a list, so that whoever updates its rows knows which rows are on screen.
 */
interface ViewPortDataHolder {
    fun getViewPort(): ViewPort?

    fun setViewPort(viewPort: ViewPort?)
}

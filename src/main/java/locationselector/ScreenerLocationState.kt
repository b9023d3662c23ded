package locationselector

import atws.activity.screenersv2.location.UIScreenerLocationItem

/** What the location picker shows: its location rows, in tree order. */
data class ScreenerLocationState(val items: List<UIScreenerLocationItem>) {
    fun withItems(items: List<UIScreenerLocationItem>): ScreenerLocationState = copy(items = items)
}

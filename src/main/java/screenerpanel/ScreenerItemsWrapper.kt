package screenerpanel

import screenercriteria.SavedScreenerResult

/** The criteria screen's result, handed back to the screen that opened it. */
data class ScreenerItemsWrapper(val resultData: SavedScreenerResult)

package atws.activity.portfolio.longpresspopup

import portfolio.PortfolioUtils
import portfolio.Position

/**
 * The actions of a portfolio row's long press popup, each with the test of whether the row's
 * position offers it (a swipe on the row runs CLOSE_POSITION when it is allowed).
 */
enum class PortfolioLongPressPopupItem {
    CLOSE_POSITION {
        override fun allowed(position: Position) = PortfolioUtils.canClose(position)
    };

    abstract fun allowed(position: Position): Boolean
}

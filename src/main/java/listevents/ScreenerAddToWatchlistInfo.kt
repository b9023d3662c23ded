package listevents

import atws.shared.activity.base.ActionHelper
import control.Record

/** A screener result row was picked: its record, to open its contract or add it to a watchlist. */
data class ScreenerAddToWatchlistInfo(val record: Record, val options: ActionHelper.DialogOptions)

package app.screener.edit

/**
 * A tap on the screener toolbar's action icon, not handled yet. Each tap is a new instance, so the
 * toolbar's state changes (and is emitted again) even when the icon is tapped twice.
 */
class IconClickedEvent

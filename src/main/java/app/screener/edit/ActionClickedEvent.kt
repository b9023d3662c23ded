package app.screener.edit

/**
 * A tap on the screener toolbar's action button, not handled yet. Each tap is a new instance, so
 * the toolbar's state changes (and is emitted again) even when the button is tapped twice.
 */
class ActionClickedEvent

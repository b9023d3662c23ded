package atws.activity.quotes.simplified

/**
 * A row's long-press popup was closed. Each close is a new event, handled once.
 */
class PopupDismissedEvent

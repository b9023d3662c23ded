package listevents

/** A list's run finished and its rows are shown: the screen may scroll to them. */
class ListLoadedEvent

package screener.container

/**
 * The one-shot event "show the initial tab" of the screener container: set when its content first
 * loads, consumed (set back to null) once the pager has moved to the screener list.
 */
class ChooserHolder

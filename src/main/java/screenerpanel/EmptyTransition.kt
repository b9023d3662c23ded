package screenerpanel

/** A tab's list goes back to its top once its new rows are shown. */
class EmptyTransition

package screenerpanel

/** The criteria limit of a multi-sort screener was reached: the screen tells the user. */
class ErrorTransition

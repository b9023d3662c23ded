package app.screener.edit

/** The saved screener's table was sorted again by a column: its sort can be saved. */
class CriteriaFlow

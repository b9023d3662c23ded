package screenermodel

/** The request for the user's saved screeners (ScreenerManager.requestSelvetro). */
class SelvetroRequest

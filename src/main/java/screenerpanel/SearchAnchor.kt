package screenerpanel

/** The search panel was opened: it is revealed once laid out. */
class SearchAnchor

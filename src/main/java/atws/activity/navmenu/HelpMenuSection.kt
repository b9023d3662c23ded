package atws.activity.navmenu

/**
 * The help and settings section of the drawer: it has no fixed entries, only the server's help links.
 */
class HelpMenuSection : MenuLinksLogic()

package atws.activity.navmenu

/**
 * The account section of the drawer: it has no fixed entries, only the server's links of its link type.
 */
class AccountMenuSection : MenuLinksLogic()

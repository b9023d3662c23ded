package atws.activity.trades.filtertrades

/**
 * The items of the trades filter sheet besides the trade filters: the grouping switches (by account, by id) and
 * the action rows (an icon, a title and what a tap does).
 */
object FilterItems {

    /** A grouping switch: its id (UnlimitedTradesGroupingType.id), its title and whether it is on. */
    class Group(val id: Int, val title: String, val checked: Boolean)

    class ActionItem(val iconId: Int, val title: String, val action: () -> Unit)
}

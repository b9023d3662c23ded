package items

/**
 * An item that a list shows with its title, a description (a string resource) and an icon (a
 * drawable resource), such as a time in force of the order ticket.
 */
interface DescribedItem {
    val title: String
    val descriptionResource: Int
    val iconResource: Int
}

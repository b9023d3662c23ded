package atws.activity.quotes.simplified

/**
 * A swipe took a contract off the page: the snackbar names it and offers to put it back.
 */
class RemovedItemSnackBar(val contractName: String)

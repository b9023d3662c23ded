package atws.activity.trades.unlimited

/**
 * The user tapped a trade: its details screen opens with the trade (its JSON, as the trade history
 * service sent it) and the server's descriptions of the codes it carries.
 */
class OpenTradeDetailsEvent(val tradeJson: String, val codeDescription: HashMap<String, String>)

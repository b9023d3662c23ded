package quoteinfo

/**
 * One icon of a quote's info strip (the contract details' quote info section): its id, and either
 * a local drawable (iconResId) or the server's icon of the id, with its label.
 */
data class InfoItem(val id: String, val iconResId: Int?, val label: String?)

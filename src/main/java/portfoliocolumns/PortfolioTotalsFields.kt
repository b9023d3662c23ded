package portfoliocolumns

/*
 * The fields of the portfolio's totals a request asks for (portfolio.PortfolioMessage's COLUMNS):
 * field names separated by commas, by group.
 */

private fun StringBuilder.appendFields(vararg fields: String) {
    fields.forEach {
        if (isNotEmpty()) append(',')
        append(it)
    }
}

fun StringBuilder.appendValueFields() = appendFields("NET_LIQUIDATION", "MARKET_VALUE")

fun StringBuilder.appendCashFields() = appendFields("CASH_BALANCE")

fun StringBuilder.appendMarginFields() = appendFields("BUYING_POWER", "EXCESS_LIQUIDITY")

fun StringBuilder.appendPnlFields() = appendFields("DAILY_PNL", "UNREALIZED_PNL", "REALIZED_PNL")

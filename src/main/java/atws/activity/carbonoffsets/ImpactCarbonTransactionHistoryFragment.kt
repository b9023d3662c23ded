package atws.activity.carbonoffsets

import atws.activity.melneno.restapiwebapp.am.Gen2WebViewFragment

/**
 * The carbon offsets page of the Impact transaction history: like the transactions page beside it
 * (TransactionsWebappFragment), a Gen2 web view whose arguments carry the page's URL data. A
 * transaction's receipt opens from it in ImpactCarbonTransactionReceiptActivity.
 */
class ImpactCarbonTransactionHistoryFragment : Gen2WebViewFragment()

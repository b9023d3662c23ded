package atws.activity.liveorders

import atws.activity.melneno.restapiwebapp.am.Gen2WebViewFragment

/**
 * The transactions web page that TransactionsContainerFragment shows once its data is there: a Gen2 web view
 * whose arguments carry the page's URL data.
 */
class TransactionsWebappFragment : Gen2WebViewFragment()

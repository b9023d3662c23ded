package atws.activity.brivinex

import atws.app.TwsApp
import control.Record

/** The launchpad quotes' cards: the subscription's quotes (at most its limit), drawn as the launchpad's list items. */
class BriviNexQuotesAdapter(private val quotes: BriviNexQuotesSubscription) :
    BriviNexAdapter(quotes, TwsApp.getInstance().applicationContext) {

    override fun getItemCount() = super.getItemCount().coerceAtMost(quotes.getLimit())

    /** A quote changed (or the quotes were loaded again): the cards are drawn again. */
    fun updateRecord(record: Record) {
        notifyDataSetChanged()
    }

    /** The subscription's quotes are now these. */
    fun setItems(items: List<Record>) {
        notifyDataSetChanged()
    }
}

/*
 * Configures each friend-referral page. newInstance packs the page index and fixed resource values
 * into the arguments that the inherited fragment reads, and setupActions binds four actions to
 * their views. The inherited form link is replaced by hiding the disclaimer text view.
 */
package atws.impact.friendreferral

import atws.app.R
import android.view.View
import android.widget.TextView
import atws.activity.rating.FriendReferralFragment
import resources.ResourceStrings

class ImpactFriendReferralFragment : FriendReferralFragment() {

    /**
     * Each action gets a distinct flag value, 1, 2, 4 or 8, which sets one separate bit apiece.
     * Each is bound together with the page index and tier flag that the caller supplies.
     */
    override fun setupActions(contentView: View, index: Int, isTierOne: Boolean) {
        bindActionPair(
            contentView,
            R.id.share,
            2131431387,
            1,
            index,
            isTierOne
        )

        bindActionPair(
            contentView,
            R.id.check_status,
            2131428927,
            2,
            index,
            isTierOne
        )

        bindActionPair(
            contentView,
            R.id.get_started,
            2131432135,
            4,
            index,
            isTierOne
        )

        bindActionPair(
            contentView,
            R.id.learn_more,
            2131431320,
            8,
            index,
            isTierOne
        )
    }

    override fun setupFormLink(disclaimerTV: TextView) {
        // GONE rather than INVISIBLE, so the disclaimer also gives up its layout space.
        disclaimerTV.visibility = View.GONE
    }

    companion object {
        fun newInstance(index: Int): ImpactFriendReferralFragment {
            return ImpactFriendReferralFragment().apply {
                // The string argument is looked up through ResourceStrings when the fragment is
                // created, so the arguments carry the resolved text.
                arguments = FriendReferralFragment.createArguments(
                    index,
                    2131624413,
                    2131624411,
                    2131231897,
                    2132084391,
                    ResourceStrings.getString(2132084390),
                    true
                )
            }
        }
    }
}

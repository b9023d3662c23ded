/*
 * Builds and binds the rows of a navigation drawer list. getItemViewType turns each NavMenuItem
 * into its type value, and onCreateViewHolder maps that value to one of the nested holder classes,
 * throwing for any value it does not list. Holders fill their views from the item's entry data and
 * send taps either to the NavMenuCallbacks listener or straight to the NavMenuBase drawer. Some
 * holders add themselves to adapter-wide collections as they are created or bound, so rebindItems,
 * refreshAllAccountSelectors and clearRecyclableItems can later reach live rows without a full
 * rebind. setItems calls resetState before passing items to the base class, and a retained
 * BitmapFragment is found or added on first use for debit card rows.
 */
package atws.activity.navmenu

import atws.app.R
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.AppState
import resources.Resources2
import atws.activity.account.AccountActivity
import atws.activity.account.AccountFragment
import atws.activity.base.CollapseController
import atws.activity.base.BaseActivity
import atws.activity.base.HotKeyManager
import atws.activity.lorvavia.debitcard.BitmapFragment
import atws.activity.lorvavia.debitcard.PaymentCardAdapter
import atws.activity.main.DrawerCloseAware
import app.navmenu.AccountSummaryMenuItem
import atws.activity.transfers.TransfersPageActivity
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.activity.melneno.restapiwebapp.ads.AdsFragment
import atws.shared.account.oe2.AccountNameFormatter
import atws.shared.account.oe2.Oe2AccountBottomSheetDialogFragment
import atws.shared.activity.base.SessionHelper
import atws.shared.activity.links.LinksProvider
import atws.shared.app.HsbcFeatureManager
import atws.shared.fyi.TwsNotificationButton
import atws.shared.persistent.UserPersistentStorage
import atws.shared.ui.CheckableImageView
import atws.shared.ui.HolderAdapter
import atws.shared.ui.InfoIconHelper
import atws.shared.ui.NavMenuAdapterBase
import atws.activity.base.ViewHolderBase
import atws.shared.ui.component.AccountChoicerHolder
import atws.shared.ui.component.LinkTextView
import atws.shared.ui.component.PrivacyModeTextView
import atws.shared.util.BaseUIUtil
import atws.util.ActivityUtils
import control.AppType
import control.ControlRegistry
import control.Features
import impact.ImpactNavigationAccountSummaryItem
import app.navmenu.BasicNavMenuItem
import kotlin.LazyThreadSafetyMode
import kotlin.math.roundToInt
import resources.ResourceStrings
import links.DepositDestination
import login.LoginInfo
import app.navigation.ServiceLocator
import common.StringUtils
import utils.BuildFlavor
import utils.DelayTimer
import utils.FeatureChecks
import utils.Logger

/**
 * The inner holder classes read the inflater, activity and drawer passed here. The inflater builds
 * their layouts, and the activity supplies the fragment manager, lifecycle and theme context. The
 * drawer opens screens and closes itself after a tap. The base class receives the constant true.
 */
open class NavMenuItemsAdapter(
    private val layoutInflater: LayoutInflater,
    private val activity: BaseActivity,
    private val navDrawer: NavMenuBase
) : NavMenuAdapterBase(true) {

    /**
     * Stays null until setListener2 is called. Every use goes through a null-safe call or a check,
     * so taps made before then are dropped without error.
     */
    private var listener: NavMenuCallbacks? = null

    // region bitmap fragment
    private val bitmapFragmentLazy = lazy(LazyThreadSafetyMode.NONE) {
        getOrCreateBitmapFragment()
    }

    /**
     * Only onCreateViewHolder reads this, and only when it creates a debit card row, so an adapter
     * that never shows one never touches the fragment manager for it.
     */
    val bitmapFragment: BitmapFragment
        get() = bitmapFragmentLazy.value
    // endregion

    private val recyclableItems: ArrayList<Detachable> = ArrayList()

    /**
     * One listener instance is shared by the header's right icon, every divider row, the account
     * selector's hot key view and the log out row's hot key view. Taps on any of them add to the
     * same timer count.
     */
    private val headerClickListener: View.OnClickListener = object : View.OnClickListener {
        val timer = DelayTimer(5, { hotkeyAction() }, 2000L)

        override fun onClick(v: View) {
            timer.increment()
            Logger.info("header right icon click. m_count=" + timer.count())
        }
    }

    /**
     * Each section helper below exists once per adapter and is handed to every
     * ExpandedLinksViewHolder of its type in onCreateViewHolder. Each such holder's init calls
     * init on the shared helper with itself. All of them are typed as MenuLinksLogic because that
     * is the parameter type of ExpandedLinksViewHolder.
     */
    private val expandedTradeSection = ExpandedMenuSection()
    private val accountMenuSection = AccountMenuSection()
    private val fundingSection = FundingMenuSection(true)
    private val linksLogic = MenuLinksLogic()
    private val helpSection = HelpMenuSection()

    /**
     * HeaderViewHolder adds itself on every bind, while the two account summary holders and
     * LogOutViewHolder add themselves once at construction. As an ArrayList it keeps duplicates,
     * so a header bound three times is rebound three times by rebindItems.
     */
    private val expandableItems: ArrayList<Rebindable> = ArrayList()

    // region account selector
    private val refreshables: MutableSet<Refreshable> = LinkedHashSet() // account selectors etc

    // endregion

    override fun getItemViewType(position: Int): Int = (getItemAt(position) as NavMenuItem).type.value

    /**
     * resetState runs before the base class stores the new list and the expanded positions, so the
     * adapter's own state is reset before any row for the new items can be bound.
     */
    override fun setItems(items: List<NavMenuItem>?, vararg expandedPositions: Int) {
        resetState()
        super.setItems(items, *expandedPositions)
    }

    /**
     * Ads rows get their fragment only once they are on screen. attachFragment also requires the
     * drawer to be visible, so attaching while the drawer is closed adds nothing and a later
     * attach tries again.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is AdsViewHolder) {
            holder.attachFragment()
        }
        super.onViewAttachedToWindow(holder)
    }

    /**
     * Replaces any earlier listener. Holders read the field at tap time, so rows bound earlier
     * also use the new listener.
     */
    fun setListener2(navMenuCallbacks: NavMenuCallbacks) {
        listener = navMenuCallbacks
    }

    val isAccountVersionVisible: Boolean
        /**
         * Account version is hidden for private label builds, except for Riyad. */
        get() {
            return !ControlRegistry.isPrivateLabel() || BuildFlavor.isRiyad()
        }

    /**
     * Called with the holder's adapterPosition at click time. A NO_POSITION value only logs a
     * warning, and a missing listener returns silently. The item at the position must be a
     * TwoFactorMenuItem or the cast throws. isPrimary chooses which of the item's holder actions
     * goes to the listener, and a null action is logged instead of dispatched. For example, with
     * one visible button the secondary button passes true, so the primary action is sent.
     */
    fun triggerTwoFactorAction(position: Int, isPrimary: Boolean) {
        if (position != RecyclerView.NO_POSITION) {
            if (listener != null) {
                val twoFactorMenuItem = getItemAt(position) as TwoFactorMenuItem
                val holder = twoFactorMenuItem.holder()
                val action: MenuItemTwoFactorHolder.Action? = if (isPrimary) {
                    holder.primaryAction()
                } else {
                    holder.secondaryAction()
                }
                if (action != null) {
                    listener!!.onTwoFactorAction(action)
                } else {
                    Logger.warning((if (isPrimary) "PrimaryAction" else "SecondaryAction") +
                        " in TwoFactor menu item has been clicked in NavMenu, but related Action is null")
                }
            }
        } else {
            Logger.warning("TwoFactor menu item has been clicked in NavMenu, but it's position is NO_POSITION")
        }
    }

    /**
     * Reached from the description's link action, with the URL taken from the item itself. showUrl
     * drops the URL if no listener is set, so no listener check is needed here.
     */
    fun openTwoFactorUrl(position: Int) {
        if (position != RecyclerView.NO_POSITION) {
            val clickedItem = getItemAt(position) as TwoFactorMenuItem
            val url = clickedItem.url()
            if (url != null) {
                showUrl(url)
            } else {
                Logger.warning("URL should be opened at TwoFactor menu item in NavMenu, but URL is null")
            }
        } else {
            Logger.warning("URL should be opened at TwoFactor menu item in NavMenu, but item's position is NO_POSITION")
        }
    }

    private fun showUrl(url: String) {
        listener?.openUrl(url)
    }

    /**
     * Calls rebind on every enrolled holder in list order. For the account header holders this
     * only refreshes account info, and for LogOutViewHolder it only refreshes the checkbox, so no
     * whole row is bound again.
     */
    fun rebindItems() {
        for (expandableItem in expandableItems) {
            expandableItem.rebind()
        }
    }

    /**
     * Runs only while BaseUIUtil.labelLoaded is false. An exception from the hot key manager sets
     * the flag to true. That stops later attempts here and makes AccountSelectorViewHolder hide
     * its hot key view on its next bind.
     */
    private fun hotkeyAction() {
        if (!BaseUIUtil.labelLoaded) {
            try {
                HotKeyManager.onHotKey(activity)
            } catch (e: Exception) {
                BaseUIUtil.labelLoaded = true
                Logger.error("PrivateHotKeyManager access error: $e", e)
            }
        }
    }

    fun getActivity6() = activity

    /**
     * Looks the fragment up by tag first, so a retained instance that survived an activity
     * recreation is reused rather than duplicated. A new one is retained across configuration
     * changes and committed with commitNow. It is therefore already registered when this returns,
     * and the next lookup by tag finds it.
     */
    fun getOrCreateBitmapFragment(): BitmapFragment {
        val fragmentManager = activity.supportFragmentManager
        var bitmapFragment = fragmentManager.findFragmentByTag(BITMAP_FRAGMENT_TAG) as BitmapFragment?
        if (bitmapFragment == null) {
            bitmapFragment = BitmapFragment()
            bitmapFragment.setRetainInstance(true)
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.add(bitmapFragment, BITMAP_FRAGMENT_TAG)
            fragmentTransaction.commitNow()
        }
        return bitmapFragment
    }

    /**
     * Each type value maps to one holder. BASIC_IMPACT and TWO_FACTOR_IMPACT share a holder, the
     * prominent account items reuse GeneralItemViewHolder with other layouts, and
     * COMPLETE_APPLICATION gets a holder that binds nothing. The links sections receive a bare
     * Intent whose only role is to carry the links type extra into MenuLinksLogic.init. An
     * unlisted value throws IllegalArgumentException naming it.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            NavMenuItem.Type.HEADER.value -> HeaderViewHolder(parent)
            NavMenuItem.Type.FOOTER.value -> FooterViewHolder(parent)
            NavMenuItem.Type.BASIC_TWS.value -> BasicTwsViewHolder(R.layout.nav_menu_basic_tws, parent)
            NavMenuItem.Type.TOP_ACTIONS.value -> TopActionsViewHolder(parent)
            NavMenuItem.Type.EXPANDABLE.value -> ExpandableViewHolder(parent)
            NavMenuItem.Type.EXPANDED.value -> ExpandedGridViewHolder(parent)
            NavMenuItem.Type.EXPANDED_TRADE.value -> {
                val intent = Intent().apply {
                    val menuItemType = DepositDestination.TRADE
                    putExtra("atws.activity.links.linksType", menuItemType.linkType())
                }
                ExpandedLinksViewHolder(parent, intent, expandedTradeSection)
            }
            NavMenuItem.Type.EXPANDED_ACCOUNT.value -> {
                val intent = Intent().apply {
                    // The new-account feature flag decides which links type the account section
                    // loads. The flag is read when the holder is created, so toggling it only
                    // affects rows created afterwards.
                    val menuItemType = if (Features.isNewAccountMenu()) DepositDestination.ACCOUNT_NEW else DepositDestination.ACCOUNT
                    putExtra("atws.activity.links.linksType", menuItemType.linkType())
                }
                ExpandedLinksViewHolder(parent, intent, accountMenuSection)
            }
            NavMenuItem.Type.EXPANDED_TRANSFERS.value -> {
                val intent = Intent().apply {
                    val menuItemType = DepositDestination.TRANSFERS
                    putExtra("atws.activity.links.linksType", menuItemType.linkType())
                }
                ExpandedLinksViewHolder(parent, intent, fundingSection)
            }
            NavMenuItem.Type.EXPANDED_RESEARCH.value -> {
                val intent = Intent().apply {
                    val menuItemType = DepositDestination.RESEARCH
                    putExtra("atws.activity.links.linksType", menuItemType.linkType())
                }
                ExpandedLinksViewHolder(parent, intent, linksLogic)
            }
            NavMenuItem.Type.EXPANDED_HELP.value -> {
                val intent = Intent().apply {
                    // Private label builds use the literal "private_label" links type instead of
                    // the help destination's own type.
                    val linksType = if (ControlRegistry.isPrivateLabel()) {
                        "private_label"
                    } else {
                        DepositDestination.HELP.linkType()
                    }
                    putExtra("atws.activity.links.linksType", linksType)
                }
                ExpandedLinksViewHolder(parent, intent, helpSection)
            }
            NavMenuItem.Type.SPACING.value -> SpacingViewHolder(parent)
            // The first debit card row triggers the lazy bitmap fragment lookup or creation, and
            // all later debit card rows share that instance.
            NavMenuItem.Type.DEBIT_CARD.value -> DebitCardViewHolder(layoutInflater, parent, this,
                bitmapFragment)
            NavMenuItem.Type.TWO_FACTOR_TWS.value -> TwoFactorTwsViewHolder(layoutInflater, parent, this)
            NavMenuItem.Type.FRIEND_REFERRAL.value -> FriendReferralViewHolder(R.layout.nav_menu_friend_link, parent)
            NavMenuItem.Type.IMPACT_FRIEND_REFERRAL.value -> ImpactFriendReferralViewHolder(parent)
            NavMenuItem.Type.PENDING_TASKS_OPEN_URL.value -> PendingTasksViewHolder(parent)
            NavMenuItem.Type.PENDING_TASKS_OPEN_URL_IMPACT.value -> PendingTasksImpactViewHolder(parent)
            NavMenuItem.Type.LOG_OUT.value -> LogOutViewHolder(layoutInflater, parent, this)
            // The app-type check runs when each holder is created and picks either the cash-based
            // summary holder or the net-liquidation one for the same item type.
            NavMenuItem.Type.IMPACT_ACCOUNT_SUMMARY.value ->
                if (AppType.hsbc())
                    ImpactCashAccountSummaryViewHolder(layoutInflater, parent, this)
                else
                    ImpactNetLiqAccountSummaryViewHolder(layoutInflater, parent, this)
            NavMenuItem.Type.CARBON_OFFSETS.value -> NavMenuCarbonOffsetsHolder(layoutInflater, parent, this)
            NavMenuItem.Type.BASIC_IMPACT.value,
            NavMenuItem.Type.TWO_FACTOR_IMPACT.value -> BasicImpactViewHolder(layoutInflater, parent, this)
            NavMenuItem.Type.ADS.value -> {
                // The tag string is used when the ads fragment is placed in its container, and the
                // class is instantiated by reflection in attachFragment.
                AdsViewHolder(parent, "atws.activity.melneno.restapiwebapp.ads.AdsFragment",
                    AdsFragment::class.java)
            }
            NavMenuItem.Type.EXCESS_LIQUIDITY.value -> SideMenuItemViewHolder(parent)
            NavMenuItem.Type.COMPLETE_APPLICATION.value -> EmptyViewHolder(parent)
            NavMenuItem.Type.SESSION_PAUSED.value -> SessionPausedViewHolder(parent)
            NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM.value -> GeneralItemViewHolder(parent)
            NavMenuItem.Type.DIVIDER.value -> DividerViewHolder(parent)
            NavMenuItem.Type.ACCOUNT_SELECTOR.value -> AccountSelectorViewHolder(parent)
            NavMenuItem.Type.NAV_MENU_DEPRECATION_BANNER.value -> DeprecationBannerViewHolder(parent)
            NavMenuItem.Type.ACCOUNT_SUMMARY.value -> AccountSummaryViewHolder(parent)
            NavMenuItem.Type.ACCOUNT_MENU_COLOR_DOT_ITEM.value -> AccountColorDotViewHolder(parent)
            NavMenuItem.Type.ACCOUNT_MENU_FORECAST_TRADER.value -> {
                AccountForecastTraderViewHolder(layoutInflater, parent, this)
            }
            NavMenuItem.Type.ACCOUNT_MENU_PROMINENT_REDIRECT_ITEM.value -> {
                GeneralItemViewHolder(parent, R.layout.nav_menu_prominent_redirect_item)
            }
            NavMenuItem.Type.ACCOUNT_MENU_PROMINENT.value -> {
                GeneralItemViewHolder(parent, R.layout.nav_menu_prominent_item)
            }
            else -> throw IllegalArgumentException(
                "onCreateViewHolder() called with unknown viewType = $viewType")
        }
    }

    // region expandable items
    fun refreshAllAccountSelectors() {
        for (selector in refreshables) {
            selector.refresh()
        }
    }

    /**
     * Each entry is detached before the list is emptied, so an ads holder removes its fragment and
     * an account selector refreshes its choicer. Afterwards a holder re-enrolls only when it is
     * constructed again or, for ads, when it attaches a new fragment.
     */
    fun clearRecyclableItems() {
        for (detachable in recyclableItems) {
            detachable.detach()
        }
        recyclableItems.clear()
    }

    // endregion

    // region account color dot item, shows a dot when the entry has a badge
    inner class AccountColorDotViewHolder(parent: ViewGroup)
        : GeneralItemViewHolder(parent, R.layout.nav_menu_color_dot_item) {

        /**
         * requireViewById throws at construction if the color dot layout lacks this view, unlike
         * the nullable badge lookup in the parent class.
         */
        private val colorDot: View = itemView.requireViewById<View>(R.id.color_dot)

        /**
         * The parent binds title, icon, click and badge first. The dot's visibility is only
         * touched when the item is an ExpandableMenuItem with a non-null entry. Otherwise a
         * recycled view keeps whatever visibility its previous item left.
         */
        override fun bind(item: NavMenuItem?) {
            super.bind(item)
            (item as? ExpandableMenuItem)?.let {
                val groupColor = it.entry()
                if (groupColor != null) {
                    // Any non-null badge text counts, even an empty string, and FORCE_BADGES shows
                    // the dot regardless.
                    val assignedAccountColorExists = groupColor.badge()?.text() != null
                    colorDot.visibility = if (assignedAccountColorExists || Features.FORCE_BADGES.get()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        }
    }
    // endregion

    class AccountForecastTraderViewHolder(inflater: LayoutInflater, parent: ViewGroup, adapter: HolderAdapter) :
        ViewHolderBase.Holder<NavMenuItem>(inflater.inflate(2131623971, parent, false), adapter) {
        /**
         * All three views are required, so a layout missing any of them throws when the holder is
         * created.
         */
        val name: TextView = itemView.requireViewById(2131431736)
        val description: TextView = itemView.requireViewById(2131428790)
        val badge: TextView = itemView.requireViewById(2131428612)

        /**
         * The item must be an ExpandableMenuItem or the cast throws. With an entry, the badge
         * shows one of three things: the entry's own text when present, a fixed string resource
         * when FORCE_BADGES is on, or nothing, hidden with its text cleared. Without an entry, all
         * three views are cleared or hidden and a warning is logged.
         */
        override fun bind(item: NavMenuItem?) {
            val entry = (item as ExpandableMenuItem).entry()
            if (entry != null) {
                name.text = entry.displayName()
                description.text = entry.title()
                val badgeText = entry.badge()?.text()
                if (badgeText != null) {
                    badge.visibility = View.VISIBLE
                    badge.text = badgeText
                } else if (Features.FORCE_BADGES.get()) {
                    badge.visibility = View.VISIBLE
                    badge.setText(2132085054)
                } else {
                    badge.visibility = View.GONE
                    badge.text = null
                }
            } else {
                name.text = null
                description.text = null
                badge.visibility = View.GONE
                Logger.warning("ForecastTraderViewHolder should bind to null data!")
            }
        }
    }

    /**
     * The layout defaults to the general item layout. Callers pass prominent or color dot layouts
     * instead, and these must contain the same icon, title, subtitle and click area views. The
     * badge may be missing, which is why it is nullable.
     */
    open inner class GeneralItemViewHolder(parent: ViewGroup, layoutRes: Int = 2131623972) :
        ViewHolderBase.Holder<NavMenuItem>(layoutInflater.inflate(layoutRes, parent, false), this@NavMenuItemsAdapter) {
        val icon: ImageView = itemView.findViewById(2131429767)
        val title: TextView = itemView.findViewById(2131432022)
        val subtitle: TextView = itemView.findViewById(2131432009)
        val clickArea: ViewGroup = itemView.findViewById(2131428543)
        val badge: TextView? = itemView.findViewById(2131431887)

        /**
         * Anything that is not an ExpandableMenuItem, or has no entry, leaves the views untouched.
         * The icon is only replaced when the entry has one, so a recycled view can keep an icon
         * from an earlier item. Taps on the click area go to the drawer's openEntry rather than to
         * the listener.
         */
        override fun bind(item: NavMenuItem?) {
            val menuItem = item as? ExpandableMenuItem
            if (menuItem != null) {
                val entry = menuItem.entry()
                if (entry != null) {
                    val iconRes = entry.iconRes()
                    if (iconRes != null) {
                        icon.setImageResource(iconRes)
                    }
                    // toDisplayText is applied to both strings before they reach the views.
                    title.text = StringUtils.toDisplayText(entry.displayName())
                    subtitle.text = StringUtils.toDisplayText(entry.title())
                    clickArea.setOnClickListener { navDrawer.openEntry(entry) }
                    val badgeView = badge
                    if (badgeView != null) {
                        val badgeText = entry.badge()?.text()
                        if (badgeText != null) {
                            badgeView.text = badgeText
                            badgeView.visibility = View.VISIBLE
                        } else if (Features.FORCE_BADGES.get()) {
                            badgeView.setText(2132085054)
                            badgeView.visibility = View.VISIBLE
                        } else {
                            badgeView.text = null
                            badgeView.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Enrolls in both refreshables and recyclableItems as soon as it is constructed, so both
     * adapter-wide refresh paths reach it even before its first bind. The version icon is decided
     * once here. It is hidden when isAccountVersionVisible is false; otherwise it uses a theme
     * attribute chosen by the stored new-version flag.
     */
    inner class AccountSelectorViewHolder(parent: ViewGroup) :
        ViewHolderBase.Holder<NavMenuItem>(layoutInflater.inflate(2131623969, parent, false), this@NavMenuItemsAdapter),
        Refreshable, Detachable {
        var accountChoicer: AccountChoicerHolder? = null
        val ivAccountVersion: ImageView = itemView.findViewById(2131429746)
        val choicerContainer: ViewGroup = itemView.findViewById(2131427587)
        val tvSingleAccountId: TextView = itemView.findViewById(2131432002)
        val tvAccountCode: TextView = itemView.findViewById(2131431853)
        val accountSelector: ViewGroup = itemView.findViewById(2131427636)
        val hotKeyView: View = itemView.findViewById(2131429547)

        init {
            refreshables.add(this)
            recyclableItems.add(this)
            ivAccountVersion.visibility = if (!isAccountVersionVisible) View.GONE else View.VISIBLE
            if (ivAccountVersion.visibility == View.VISIBLE) {
                // The attribute is resolved through the theme with reference following, and its
                // resourceId becomes the image, so the icon follows the current theme.
                val value = TypedValue()
                itemView.context.theme
                    .resolveAttribute(if (UserPersistentStorage.instance.isNewAccountVersion()) 2130969753 else 2130970030, value, true)
                ivAccountVersion.setImageResource(value.resourceId)
            }
        }

        /**
         * Detaching only refreshes the choicer. The choicer stays attached to its container, and
         * the holder stays in refreshables.
         */
        override fun detach() {
            updateChoicer()
        }

        override fun refresh() {
            updateChoicer()
        }

        /**
         * With no current account, both the code and the id become empty strings. The id row shows
         * only for a single account, and the code row hides whenever code equals id. For example,
         * code "U1" with id "U1" shows just one value.
         */
        override fun bind(item: NavMenuItem?) {
            val accountCode = ControlRegistry.instance().account()?.getAccountCode() ?: ""
            val accountId = ControlRegistry.instance().account()?.accountId() ?: ""
            tvSingleAccountId.visibility = if (ControlRegistry.instance().accounts().isSingleAccount()) View.VISIBLE else View.GONE
            tvSingleAccountId.text = accountId
            tvAccountCode.visibility = if (accountCode == accountId) View.GONE else View.VISIBLE
            tvAccountCode.text = accountCode
            // Once the hot key has failed, the view is hidden; otherwise it joins the shared tap
            // counter.
            if (BaseUIUtil.labelLoaded) {
                hotKeyView.visibility = View.GONE
            } else {
                hotKeyView.setOnClickListener(headerClickListener)
            }
            // On the first bind the choicer is still null, so the refresh does nothing and
            // setupAccountChoicer then creates it. Later binds refresh the existing choicer and
            // then update it.
            updateChoicer()
            setupAccountChoicer()
        }

        /**
         * The selector is clickable only when there are several accounts, and only then does it
         * get a listener that opens the choicer's chooser. The choicer is created once per holder,
         * set compact and attached to the container. Every later call only updates it.
         */
        fun setupAccountChoicer() {
            accountSelector.isClickable = !ControlRegistry.instance().accounts().isSingleAccount()
            if (!ControlRegistry.instance().accounts().isSingleAccount()) {
                accountSelector.setOnClickListener { accountChoicer?.chooserView()?.showChooser() }
            }
            val choicer = accountChoicer
            if (choicer == null) {
                val newChoicer = AccountChoicerHolder.create(itemView.context, 2131623978,
                    false, false, null)
                accountChoicer = newChoicer
                newChoicer.chooserView()?.setCompact(true)
                newChoicer.attachTo(choicerContainer)
                newChoicer.update()
            } else {
                choicer.update()
            }
        }

        fun updateChoicer() {
            accountChoicer?.refresh()
        }
    }

    /**
     * Each summary row is held as a Triple of the row, its value view and its info icon. findRow
     * looks it up and returns null when the layout lacks that row. The progress bar's visibility
     * doubles as the loading state: labels are written and action buttons hidden only while it is
     * visible. bind switches it off once any value arrives.
     */
    inner class AccountSummaryViewHolder(parent: ViewGroup) :
        ViewHolderBase.Holder<NavMenuItem>(layoutInflater.inflate(2131623986, parent, false), this@NavMenuItemsAdapter) {
        /**
         * Guards the one-time insertion of extraRow into rowsContainer, so repeated binds update
         * its text without adding it again.
         */
        var extraRowAdded: Boolean = false
        val netLiqRow: Triple<View, View?, View?>? = findRow(2131430344)
        val cashRow: Triple<View, View?, View?>? = findRow(2131428220)
        val marketValueRow: Triple<View, View?, View?>? = findRow(2131431790)
        val pnlRow: Triple<View, View?, View?>? = findRow(2131428685)
        val rowsContainer: LinearLayout? = itemView.findViewById(2131431548)
        val actionsView: View? = itemView.findViewById(2131431549)
        val privacyToggle: CheckableImageView = itemView.findViewById(2131430863)
        val progress: ProgressBar = itemView.findViewById(2131430892)
        /**
         * Always assigned in init from a separately inflated layout. It becomes part of the screen
         * only when bind adds it to rowsContainer.
         */
        val extraRow: Triple<View, View?, View?>?

        init {
            val extraRowView = layoutInflater.inflate(2131623987, parent, false)
            extraRow = Triple(extraRowView, extraRowView.findViewById<View>(2131428692),
                extraRowView.findViewById<View>(2131432224))
        }

        /**
         * Animates the view's layout height from its current height to targetHeight over 350 ms by
         * rewriting layoutParams on every frame. A target of 0 also sets the view to GONE when the
         * animation ends. Any other target leaves the height fixed at that pixel value. For
         * example, collapsing a 120 px row runs from 120 down to 0 and then hides it.
         */
        fun animateHeight(view: View, targetHeight: Int) {
            val animator = ValueAnimator.ofInt(view.height, targetHeight)
            animator.addUpdateListener {
                val animatedValue = it.animatedValue
                if (animatedValue != null) {
                    val layoutParams = view.layoutParams
                    layoutParams.height = animatedValue as Int
                    view.layoutParams = layoutParams
                }
            }
            if (targetHeight == 0) {
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = View.GONE
                    }
                })
            }
            animator.duration = 350L
            animator.start()
        }

        /**
         * True as soon as any one of the five values is non-null and non-empty; a string of spaces
         * counts as a value.
         */
        fun hasAnyValue(item: AccountSummaryMenuItem): Boolean {
            return !item.netLiquidation().isNullOrEmpty() ||
                !item.cash().isNullOrEmpty() ||
                !item.marketValue().isNullOrEmpty() ||
                !item.dailyPnl().isNullOrEmpty() ||
                !item.extraValue().isNullOrEmpty()
        }

        /**
         * A collapsed item still showing progress hides the progress bar and animates the whole
         * row to 0 height and GONE. Otherwise, an expanded item has every present row filled,
         * while a collapsed or null-collapsed item skips that step. Both then show either the rows
         * or the progress bar, depending on hasAnyValue. Items of any other type, and null, only
         * get actions and the privacy toggle.
         */
        override fun bind(item: NavMenuItem?) {
            // The entry map is rebuilt on every bind and supplies the targets for the all-balances
            // tap and the action buttons.
            val entries = NavMenuItems.allEntries(activity, false)
            if (item != null && item is AccountSummaryMenuItem) {
                if (item.isCollapsed() == true && progress.visibility == View.VISIBLE) {
                    progress.visibility = View.GONE
                    animateHeight(itemView, 0)
                } else {
                    if (item.isCollapsed() == false) {
                        val netLiq = netLiqRow
                        if (netLiq != null) {
                            // Labels are written only while loading, which covers the first binds
                            // before any value arrives. The labels stay in the views after that.
                            if (progress.visibility == View.VISIBLE) {
                                setRowLabel(netLiq.first, 2132085042)
                            }
                            val allBalances = netLiq.first.findViewById<LinearLayout>(2131427798)
                            if (allBalances != null) {
                                val allBalancesEntry = entries["ALL_BALANCES"]
                                if (allBalancesEntry != null) {
                                    allBalances.setOnClickListener { navDrawer.openEntry(allBalancesEntry) }
                                }
                            }
                            (netLiq.second as TextView).text = item.netLiquidation()
                            InfoIconHelper.setup(item.netLiquidationHint(), netLiq.first.findViewById(2131430371),
                                netLiq.third as ImageView?, "Portfolio", null)
                        }
                        val cash = cashRow
                        if (cash != null) {
                            if (progress.visibility == View.VISIBLE) {
                                setRowLabel(cash.first, 2132083075)
                            }
                            (cash.second as TextView).text = item.cash()
                            // The cash row must have an info icon view, because the !! throws
                            // otherwise. The row is then disabled with no tap handler.
                            cash.third!!.visibility = View.GONE
                            cash.first.isEnabled = false
                            cash.first.setOnClickListener(null)
                        }
                        val marketValue = marketValueRow
                        if (marketValue != null) {
                            if (progress.visibility == View.VISIBLE) {
                                setRowLabel(marketValue.first, 2132086084)
                            }
                            (marketValue.second as TextView).text = item.marketValue()
                            InfoIconHelper.setup(item.marketValueHint(), marketValue.first, marketValue.third as ImageView?,
                                "Portfolio", null)
                        }
                        val pnl = pnlRow
                        if (pnl != null) {
                            if (progress.visibility == View.VISIBLE) {
                                setRowLabel(pnl.first, 2132083426)
                            }
                            val second = pnl.second as TextView
                            second.setTextColor(BaseUIUtil.getPnlColor(item.dailyPnl(), second.context))
                            val dailyPnl = item.dailyPnl()
                            // A non-blank value without a sign gets a leading plus, so "12.50"
                            // shows as "+12.50" while "-3.00" stays as it is. A null or blank
                            // value is shown unchanged.
                            second.text = if (dailyPnl != null && !dailyPnl.isBlank() && !BaseUIUtil.hasSign(item.dailyPnl())) {
                                "+" + item.dailyPnl()
                            } else {
                                item.dailyPnl()
                            }
                            InfoIconHelper.setup(null, pnl.first, pnl.third as ImageView?, null, null)
                        }
                        val extra = extraRow
                        if (extra != null) {
                            val extraValue = item.extraValue()
                            // The extra row appears only when its value is non-blank, and only if
                            // the cash row exists to serve as a height reference. If the cash row
                            // has been measured, for example at 48 px, the extra row starts at
                            // height 0 and animates to 48. Before measuring, it is added at its
                            // layout height without animation.
                            if (extraValue != null && !extraValue.isBlank()) {
                                if (!extraRowAdded) {
                                    val anchorRow = cashRow
                                    if (anchorRow != null) {
                                        val anchor: View? = anchorRow.first
                                        if (anchor != null) {
                                            setRowLabel(extra.first, 2132083831)
                                            val height = anchor.height
                                            if (height > 0) {
                                                val layoutParams = extra.first.layoutParams
                                                layoutParams.height = 0
                                                extra.first.layoutParams = layoutParams
                                                rowsContainer?.addView(extra.first)
                                                animateHeight(extra.first, height)
                                            } else {
                                                rowsContainer?.addView(extra.first)
                                            }
                                            extraRowAdded = true
                                        }
                                    }
                                }
                                (extra.second as TextView).text = item.extraValue()
                                InfoIconHelper.setup(item.extraValueHint(), extra.first, extra.third as ImageView?,
                                    "Portfolio", null)
                            }
                        }
                    }
                    // INVISIBLE rather than GONE keeps the rows' space in the layout while the
                    // progress bar shows, so the row does not jump in height when values arrive.
                    if (!hasAnyValue(item)) {
                        rowsContainer?.visibility = View.INVISIBLE
                        netLiqRow?.first?.visibility = View.INVISIBLE
                        progress.visibility = View.VISIBLE
                    } else {
                        rowsContainer?.visibility = View.VISIBLE
                        netLiqRow?.first?.visibility = View.VISIBLE
                        progress.visibility = View.GONE
                    }
                }
            }
            // Runs after the progress visibility has been settled above, because bindActions reads
            // it to decide whether the buttons are shown.
            val actions = actionsView
            if (actions != null) {
                bindActions(actions, entries)
            }
            this@NavMenuItemsAdapter.getActivity6().setupPrivacyToggle(true, privacyToggle)
        }

        /**
         * The row must contain the label view; a missing one makes setText throw.
         */
        fun setRowLabel(view: View, labelRes: Int) {
            view.findViewById<TextView>(2131429817).setText(labelRes)
        }

        /**
         * While loading, the whole actions view is INVISIBLE and both buttons are GONE. A button
         * is only touched when its entry exists in the map and the button is in the layout. Its
         * tap handler is set only when not loading, so a handler from an earlier bind stays in
         * place while loading.
         */
        fun bindActions(view: View, entries: Map<String, NavMenuItemData>) {
            val depositButton: View? = view.findViewById(2131428114)
            val closePositionsButton: View? = view.findViewById(2131428109)
            val loading = progress.visibility == View.VISIBLE
            view.visibility = if (loading) View.INVISIBLE else View.VISIBLE
            val depositEntry = entries["DEPOSIT_FUNDS"]
            if (depositEntry != null) {
                if (depositButton != null) {
                    if (!loading) {
                        depositButton.setOnClickListener { navDrawer.openEntry(depositEntry) }
                    }
                    depositButton.visibility = if (!loading) View.VISIBLE else View.GONE
                }
            }
            val closePositionsEntry = entries["CLOSE_ALL_POSITIONS"]
            if (closePositionsEntry != null) {
                if (closePositionsButton != null) {
                    if (!loading) {
                        closePositionsButton.setOnClickListener { navDrawer.openEntry(closePositionsEntry) }
                    }
                    closePositionsButton.visibility = if (loading) View.GONE else View.VISIBLE
                }
            }
        }

        /**
         * Returns null when the layout has no such row. The value and icon children may each be
         * null on their own.
         */
        fun findRow(id: Int): Triple<View, View?, View?>? {
            val view = itemView.findViewById<View>(id)
            if (view != null) {
                return Triple(view, view.findViewById<View>(2131428692), view.findViewById<View>(2131432224))
            }
            return null
        }
    }

    /**
     * Subclasses pass the view ids and icon resources. The account icon and version icon ids also
     * serve as tag keys in setImageIfChanged; this works because setTag with a key needs an app
     * resource id. The version icon resource is decided once at construction, with 0 meaning the
     * icon is hidden.
     */
    abstract inner class AccountHeaderViewHolderBase(
        content: View,
        adapter: HolderAdapter,
        accountNameId: Int,
        accountLabelId: Int,
        val accountIconId: Int,
        val versionIconId: Int,
        val activeIconRes: Int,
        val inactiveIconRes: Int
    ) : RebindableViewHolderBase(content, adapter), Rebindable {
        val accountName: PrivacyModeTextView = itemView.findViewById(accountNameId)
        val accountLabel: TextView? = itemView.findViewById(accountLabelId)
        val accountIcon: ImageView = itemView.findViewById(accountIconId)
        val versionIcon: ImageView = itemView.findViewById(versionIconId)
        val versionIconRes: Int

        init {
            setupAccountIconClick(accountIcon)
            versionIconRes = if (UserPersistentStorage.instance.showAccountVersionIcon() && isAccountVersionVisible) {
                BaseUIUtil.getAccountVersionIconRes(content.context)
            } else {
                0
            }
        }

        /**
         * The active or inactive icon is chosen by whether the account page is available, and the
         * icon's visibility follows whether that resource is non-zero. HeaderViewHolder passes 0
         * as its inactive icon, so it shows no icon when the page is unavailable. The icon is
         * clickable only while the page is available. The account text is written through the
         * formatter with the alias feature flag, and then the name view is laid out again.
         */
        override fun updateAccountInfo() {
            val accountPageAvailable = AppState.instance().isAccountPageAvailable()
            val iconRes = if (accountPageAvailable) activeIconRes else inactiveIconRes
            setImageIfChanged(accountIcon, accountIconId, iconRes)
            BaseUIUtil.setVisible(accountIcon, iconRes != 0)
            accountIcon.isClickable = accountPageAvailable
            val account = ControlRegistry.instance().account()
            AccountNameFormatter.setAccountText(accountLabel, accountName, account, null, Features.showAccountAlias())
            accountName.requestLayout()
        }

        /**
         * Under the app-type check, several accounts make the switcher open the account bottom
         * sheet and show its extra view, while a single account hides that view. The version icon
         * is then set and shown only for a non-zero resource, and account info is refreshed last.
         */
        override fun bind(item: NavMenuItem?) {
            if (AppType.impact()) {
                if (!ControlRegistry.instance().accounts().isSingleAccount()) {
                    val accountSwitcher = itemView.findViewById<View>(2131427638)
                    accountSwitcher.setOnClickListener {
                        Oe2AccountBottomSheetDialogFragment.show(activity.supportFragmentManager)
                    }
                    itemView.findViewById<View>(2131427486)?.visibility = View.VISIBLE
                } else {
                    itemView.findViewById<View>(2131427486)?.visibility = View.GONE
                }
            }
            setImageIfChanged(versionIcon, versionIconId, versionIconRes)
            BaseUIUtil.setVisible(versionIcon, versionIconRes != 0)
            updateAccountInfo()
        }
    }

    /**
     * rebind only calls updateAccountInfo, so rebindItems refreshes the account icon and name of
     * these holders without going through bind again.
     */
    abstract inner class RebindableViewHolderBase(content: View, adapter: HolderAdapter) :
        ViewHolderBase.Holder<NavMenuItem>(content, adapter), Rebindable {

        override fun rebind() {
            updateAccountInfo()
        }

        abstract fun updateAccountInfo()

        /**
         * Opens the account screen with the no_collapse extra, turns off state saving on the
         * drawer layout, then closes the drawer. The screen is opened before the drawer closes.
         */
        fun setupAccountIconClick(accountIcon: View) {
            accountIcon.setOnClickListener { view ->
                val intent = ServiceLocator.getAccountIntentFactory().createAccountIntent(view.context)
                intent.putExtra("no_collapse", "true")
                navDrawer.openScreen(null, intent)
                navDrawer.drawerLayout.isSaveEnabled = false
                navDrawer.closeDrawerIfOpen()
            }
        }

        /**
         * The last resource set is stored in the view's tag under tagKey, so repeated binds with
         * the same resource skip setImageResource. For example, a first bind with no tag sets the
         * image and stores the value. A rebind with the same value does nothing, and a different
         * value replaces both.
         */
        fun setImageIfChanged(imageView: ImageView, tagKey: Int, imageRes: Int) {
            val tag = imageView.getTag(tagKey)
            if (tag !is Int || imageRes != tag) {
                imageView.setImageResource(imageRes)
                imageView.setTag(tagKey, imageRes)
            }
        }
    }

    /**
     * The name and label ids are chosen by the single-account check when each holder is
     * constructed, with 0 as the label id when there are several accounts. The remaining ids and
     * the active and inactive icon resources are fixed.
     */
    abstract inner class ImpactAccountSummaryViewHolderBase(inflater: LayoutInflater, parent: ViewGroup, adapter: HolderAdapter) :
        AccountHeaderViewHolderBase(
            inflater.inflate(2131624995, parent, false), adapter,
            if (ControlRegistry.instance().accounts().isSingleAccount()) 2131427645 else 2131427642,
            if (ControlRegistry.instance().accounts().isSingleAccount()) 2131427646 else 0,
            2131427633, 2131427632, 2131231588, 2131231522
        ) {
        val title: TextView = itemView.findViewById(2131431706)
        val netLiqLabelSec: View = itemView.findViewById(2131430340)
        val netLiqValue: PrivacyModeTextView = itemView.findViewById(2131430341)
        val secondaryValue: PrivacyModeTextView = itemView.findViewById(2131429718)
        val cashLabel: TextView = itemView.findViewById(2131428295)
        val cashValue: PrivacyModeTextView = itemView.findViewById(2131428300)
        val pnlLabel: TextView = itemView.findViewById(2131428297)
        val pnlValue: PrivacyModeTextView = itemView.findViewById(2131428298)
        val pnlInfoIcon: ImageView = itemView.findViewById(2131428299)
        val investedCashChartGroup: Group = itemView.findViewById(2131429714)
        val investedCashChartProgress: ProgressBar = itemView.findViewById(2131429713)
        val summaryActionIcon: ImageView = itemView.findViewById(2131427637)
        val negativeColor: Int = BaseUIUtil.getThemeColor(itemView.context, 2130969906)
        val primaryTextColor: Int = BaseUIUtil.getThemeColor(itemView.context, android.R.attr.textColorPrimary)
        val singleAccountView: View = itemView.findViewById(2131431361)
        val multiAccountView: View = itemView.findViewById(2131430290)
        val secondaryLabel: TextView = itemView.findViewById(2131429717)
        val buyingPowerLabel: TextView = itemView.requireViewById(2131428214)
        val buyingPowerValue: PrivacyModeTextView = itemView.requireViewById(2131428216)
        val transferButton: Button = itemView.findViewById(2131431835)

        /**
         * The transfer button's controller is started once per holder. Its availability comes from
         * isTransferAvailable, which subclasses override, and a tap opens the transfers page.
         */
        init {
            val supportFragmentManager = activity.supportFragmentManager
            object : TransferButtonController(supportFragmentManager) {
                override fun button(): Button = transferButton

                override fun isAvailable(): Boolean = isTransferAvailable()

                override fun onTransferClick() {
                    openTransfers()
                }
            }.start()
            // The single-account and multi-account views are switched once here and are not
            // revisited on later binds.
            val singleAccount = ControlRegistry.instance().accounts().isSingleAccount()
            BaseUIUtil.setVisible(singleAccountView, singleAccount)
            BaseUIUtil.setVisible(multiAccountView, !singleAccount)
        }

        /**
         * Opens the transfers page through the drawer with the no_collapse extra. The drawer is
         * not closed here; that is left to openScreen.
         */
        open fun openTransfers() {
            val intent = Intent(activity.getContext(), TransfersPageActivity::class.java)
            intent.putExtra("no_collapse", "true")
            navDrawer.openScreen(null, intent)
        }

        open fun isTransferAvailable(): Boolean {
            return true
        }

        /**
         * The base class binds the account header first. The item must be an
         * ImpactNavigationAccountSummaryItem or the cast throws. The net liquidation and secondary
         * texts are assigned only when not null, so a null keeps the previous text, and the
         * secondary pair is hidden together when absent. The subclass hooks then run in this
         * order: net liquidation label, cash, buying power, chart.
         */
        override fun bind(item: NavMenuItem?) {
            super.bind(item)
            val data = item as ImpactNavigationAccountSummaryItem
            title.text = data.title()
            bindNetLiqLabel(netLiqLabelSec, data)
            if (StringUtils.isNotNull(data.netLiquidation())) {
                netLiqValue.text = data.netLiquidation()
            }
            val hasSecondaryValue = StringUtils.isNotNull(data.secondaryValue())
            if (hasSecondaryValue) {
                secondaryValue.text = data.secondaryValue()
            }
            secondaryLabel.visibility = if (hasSecondaryValue) View.VISIBLE else View.GONE
            secondaryValue.visibility = if (hasSecondaryValue) View.VISIBLE else View.GONE
            bindCash(cashLabel, cashValue, primaryTextColor, negativeColor, data)
            // When the daily P&L is empty, its label, value and info icon are all hidden.
            // Otherwise the info icon is set up with the item's hint before the value is written.
            if (StringUtils.isNotEmpty(data.dailyPnl())) {
                pnlLabel.visibility = View.VISIBLE
                pnlValue.visibility = View.VISIBLE
                val pnlHint = data.dailyPnlHint()
                val view = pnlInfoIcon
                InfoIconHelper.setupWithTitle(pnlHint, view, view, "AccountPage", 2132083832)
                pnlValue.text = data.dailyPnl()
            } else {
                pnlLabel.visibility = View.GONE
                pnlValue.visibility = View.GONE
                pnlInfoIcon.visibility = View.GONE
            }
            bindBuyingPower(data)
            bindChart(investedCashChartGroup, investedCashChartProgress, data)
            // Set on every bind; the tap reaches the listener only if one has been set.
            summaryActionIcon.setOnClickListener { listener?.onSummaryActionClick() }
        }

        /**
         * These four hooks let the cash and net-liquidation variants decide which of the shared
         * views appear and what they show. The shared bind above handles everything else.
         */
        abstract fun bindChart(investedAndCashChartGroup: Group, investedAndCashChartPB: ProgressBar,
                               data: ImpactNavigationAccountSummaryItem)

        /**
         * Shows the buying power pair only when the value is not null. The cash variant overrides
         * this to show the cash value in the same views.
         */
        open fun bindBuyingPower(data: ImpactNavigationAccountSummaryItem) {
            val hasValue = StringUtils.isNotNull(data.buyingPower())
            if (hasValue) {
                buyingPowerValue.text = data.buyingPower()
            }
            buyingPowerValue.visibility = if (hasValue) View.VISIBLE else View.GONE
            buyingPowerLabel.visibility = if (hasValue) View.VISIBLE else View.GONE
        }

        abstract fun bindCash(cashLabelTV: TextView, cashValueTV: TextView, defaultColor: Int, negativeColor: Int,
                              data: ImpactNavigationAccountSummaryItem)

        abstract fun bindNetLiqLabel(netLiqLabelSecTV: View, data: ImpactNavigationAccountSummaryItem)
    }

    /**
     * A standalone holder that binds a BasicNavMenuItem. The caller supplies the adapter, and the
     * layout defaults to one resource that subclasses can replace.
     */
    open class BasicImpactViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        adapter: HolderAdapter,
        layoutRes: Int = 2131624997
    ) : ViewHolderBase.Holder<NavMenuItem>(inflater.inflate(layoutRes, parent, false), adapter) {
        val icon: ImageView = itemView.findViewById(2131429583)
        val title: TextView = itemView.findViewById(2131428280)
        val description: TextView = itemView.findViewById(2131428790)

        fun titleView(): TextView = title

        fun subtitleView(): TextView = description

        override fun bind(item: NavMenuItem?) {
            bindItem(item)
        }

        /**
         * The item must be a BasicNavMenuItem, and its entry is used without a null check. A
         * missing icon falls back to a fixed drawable resource, and a null description hides that
         * view.
         */
        open fun bindItem(item: NavMenuItem?) {
            val basicItem = item as BasicNavMenuItem
            val iconRes = basicItem.entry().iconRes()
            icon.setImageResource(iconRes ?: 2131231542)
            title.text = basicItem.entry().title()
            val descriptionText = basicItem.entry().description()
            if (descriptionText != null) {
                description.visibility = View.VISIBLE
                description.text = descriptionText
            } else {
                description.visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * Names the retained bitmap fragment in the fragment manager, so getOrCreateBitmapFragment
         * can find it after the activity is recreated.
         */
        private const val BITMAP_FRAGMENT_TAG = "atws.activity.navmenu.NavMenuItemsAdapter.bitmap"
    }

    inner class EmptyViewHolder(parent: ViewGroup) :
        ViewHolderBase.Holder<NavMenuItem>(layoutInflater.inflate(2131624999, parent, false), this@NavMenuItemsAdapter) {

        override fun bind(item: NavMenuItem?) {}
    }

    /**
     * Every debit card row receives the adapter's single retained bitmap fragment, and the third
     * base argument is null.
     */
    class DebitCardViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        private val holderAdapter: HolderAdapter,
        bitmapFragment: BitmapFragment
    ) : PaymentCardAdapter.CardViewHolder(inflater, parent, null, bitmapFragment) {
        /** The card row's tap goes to the drawer's adapter, whose click handler opens the card. */
        override fun onItemClick() {
            holderAdapter.onItemClick(adapterPosition, itemView)
        }
    }

    inner class DividerViewHolder(parent: ViewGroup) :
        ViewHolderBase.Holder<NavMenuItem>(layoutInflater.inflate(2131624325, parent, false), this@NavMenuItemsAdapter) {

        /**
         * Each bind sets the shared hot key listener on the divider itself, so taps on dividers
         * count toward the same timer as the header icon.
         */
        override fun bind(item: NavMenuItem?) {
            itemView.setOnClickListener(headerClickListener)
        }
    }

    inner class SideMenuItemViewHolder(parent: ViewGroup) :
        ViewHolderBase.Holder<NavMenuItem>(layoutInflater.inflate(2131625000, parent, false), this@NavMenuItemsAdapter) {
        val icon: ImageView = itemView.findViewById(2131429583)
        val description: TextView = itemView.findViewById(2131428790)

        /**
         * Only excess liquidity items are bound. The hint feeds both the info icon and the
         * description, and the description falls back to a fixed string when the hint is null.
         */
        override fun bind(item: NavMenuItem?) {
            if (item is ExcessLiquidityMenuItem) {
                InfoIconHelper.setupWithTitle(item.hint(), itemView, icon, "SideMenu", 2132083637)
                val text = item.hint()
                description.text = text ?: ResourceStrings.getString(2132084450)
            }
        }
    }

    inner class ExpandableViewHolder(parent: ViewGroup) :
        ViewHolderBase.Holder<NavMenuItem>(layoutInflater.inflate(2131625002, parent, false), this@NavMenuItemsAdapter) {
        val title: TextView = itemView.findViewById(2131430311)
        val badge: View = itemView.findViewById(2131430351)

        /**
         * The item must be an ExpandableMenuItem. The badge dot reflects only the first child: it
         * shows when any of that child's sub-entries has badge text, or when FORCE_BADGES is on.
         * For example, a first child with three sub-entries, one of them with badge "2", shows the
         * dot. No children, or a first child of another type, hides it.
         */
        override fun bind(item: NavMenuItem?) {
            val menuItem = item as ExpandableMenuItem
            title.text = menuItem.entry()?.title()
            val firstChild = menuItem.children().firstOrNull() as NavMenuItem?
            if (firstChild is ExpandableMenuItem) {
                val hasBadge = firstChild.subEntries().any { it.badge()?.text() != null } ||
                    Features.FORCE_BADGES.get()
                BaseUIUtil.setVisible(badge, hasBadge)
            } else {
                BaseUIUtil.setVisible(badge, false)
            }
        }
    }

    /**
     * The shared section helper is initialised with this holder as its LinksProvider and with the
     * intent's extras. It later calls onLinksChanged when its links change.
     */
    inner class ExpandedLinksViewHolder(parent: ViewGroup, intent: Intent, private val m_helper: MenuLinksLogic) :
        ExpandedGridViewHolder(parent), LinksProvider {

        init {
            m_helper.init(this, intent.extras)
        }

        /**
         * getActivity always returns the adapter's BaseActivity, so the result comes down to
         * whether that activity's lifecycle is still alive.
         */
        override fun canShowLinks(): Boolean {
            return if (getActivity() is BaseActivity) {
                this@NavMenuItemsAdapter.activity.lifecycleState.isAlive()
            } else {
                false
            }
        }

        override fun getActivity(): Activity {
            return this@NavMenuItemsAdapter.activity
        }

        /**
         * Rebuilds the item's own sub-entry list in place. It first adds the menu keys found in
         * the entry map, in the helper's key order, then one synthetic entry per loaded link
         * carrying its index. The base bind then hands that same list to the grid.
         */
        override fun bind(item: NavMenuItem?) {
            val menuItem = item as ExpandableMenuItem
            menuItem.subEntries().clear()
            val entries = NavMenuItems.allEntries(this@NavMenuItemsAdapter.activity, false)
            for (key in m_helper.menuKeys()) {
                if (entries.containsKey(key)) {
                    menuItem.subEntries().add(entries[key]!!)
                }
            }
            if (m_helper.getLinkCount() > 0) {
                val count = m_helper.getLinkCount()
                for (i in 0 until count) {
                    // A link's title and icon name may be null. The link's position is stored as
                    // linkIndex so onEntryClick can find it again.
                    menuItem.subEntries().add(NavMenuItemData(m_helper.getLink(i)?.title(), null,
                        NavMenuItems.iconFor(m_helper.getLink(i)?.iconName()), linkIndex = i))
                }
            }
            super.bind(item)
        }

        /**
         * Entries with a linkIndex are links. For these, the drawer stops saving state and closes
         * first. If the activity implements DrawerCloseAware, the link opens only after the drawer
         * has closed and the method returns; otherwise it opens at once. Entries without an index
         * go to the listener through the base class.
         */
        override fun onEntryClick(item: NavMenuItemData) {
            val linkIndex = item.linkIndex()
            if (linkIndex != null) {
                navDrawer.drawerLayout.isSaveEnabled = false
                navDrawer.closeDrawerIfOpen()
                val hostActivity = this@NavMenuItemsAdapter.activity
                if (hostActivity is DrawerCloseAware) {
                    (hostActivity as DrawerCloseAware).runAfterDrawerClosed {
                        m_helper.openLink(hostActivity, m_helper.getLink(linkIndex))
                    }
                    return
                }
                m_helper.openLink(hostActivity, m_helper.getLink(linkIndex))
            } else {
                super.onEntryClick(item)
            }
        }

        /**
         * Builds the same keys-then-links list as bind but hands it straight to the grid. The
         * bound item's sub-entry list stays as it was at the last bind.
         */
        override fun onLinksChanged() {
            val list = ArrayList<NavMenuItemData>()
            val entries = NavMenuItems.allEntries(this@NavMenuItemsAdapter.activity, false)
            for (key in m_helper.menuKeys()) {
                if (entries.containsKey(key)) {
                    list.add(entries[key]!!)
                }
            }
            if (m_helper.getLinkCount() > 0) {
                val count = m_helper.getLinkCount()
                for (i in 0 until count) {
                    val entry = NavMenuItemData(m_helper.getLink(i)?.title(), null,
                        NavMenuItems.iconFor(m_helper.getLink(i)?.iconName()), linkIndex = i)
                    list.add(entry)
                }
            }
            gridAdapter.setEntries(list)
        }
    }

    /**
     * The inflated layout must itself be a RecyclerView, or the cast throws. It shows the
     * sub-entries in a three-column grid.
     */
    open inner class ExpandedGridViewHolder(parent: ViewGroup) :
        ViewHolderBase.Holder<NavMenuItem>(layoutInflater.inflate(2131625001, parent, false), this@NavMenuItemsAdapter) {
        val recyclerView: RecyclerView = itemView as RecyclerView
        val gridAdapter = GridAdapter()

        init {
            recyclerView.layoutManager = GridLayoutManager(activity, 3)
            recyclerView.adapter = gridAdapter
        }

        /**
         * The grid keeps a reference to the item's sub-entry list and redraws all of it.
         */
        override fun bind(item: NavMenuItem?) {
            gridAdapter.setEntries((item as ExpandableMenuItem).subEntries())
        }

        /**
         * Non-link entries are passed on to the listener; ExpandedLinksViewHolder overrides this
         * to open links itself.
         */
        open fun onEntryClick(item: NavMenuItemData) {
            listener?.onMenuItemClick(item)
        }

        inner class GridAdapter : RecyclerView.Adapter<GridAdapter.EntryViewHolder>() {
            private var entries: List<NavMenuItemData> = ArrayList()

            /**
             * An entry with an icon resource sets it directly; one without asks the entry to load
             * a drawable and deliver it through the holder's observer. A tap clears a clearable
             * badge before calling onEntryClick, so the badge is gone by the time the entry opens.
             * The badge dot shows for any badge text or under FORCE_BADGES.
             */
            override fun onBindViewHolder(holder: EntryViewHolder, position: Int) {
                val entry = entries[position]
                val iconRes = entry.iconRes()
                if (iconRes != null) {
                    holder.icon.setImageResource(iconRes)
                } else {
                    val context = holder.icon.context
                    entry.loadIcon(context, holder.iconObserver)
                }
                holder.title.text = entry.title()
                holder.root.setOnClickListener {
                    val badge = entry.badge()
                    if (badge is NavMenuItemData.ClearableBadge) {
                        badge.clear()
                    }
                    onEntryClick(entry)
                }
                val hasBadge = entry.badge()?.text() != null || Features.FORCE_BADGES.get()
                BaseUIUtil.setVisible(holder.badge, hasBadge)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryViewHolder {
                val view = layoutInflater.inflate(2131624990, parent, false)
                return EntryViewHolder(view)
            }

            /**
             * Replaces the list reference and redraws every cell, since no finer change
             * notification is computed.
             */
            fun setEntries(value: List<NavMenuItemData>) {
                entries = value
                notifyDataSetChanged()
            }

            override fun getItemCount(): Int {
                return entries.size
            }

            inner class EntryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
                val root: View = view
                val icon: ImageView = view.findViewById(2131427703)
                val title: TextView = view.findViewById(2131427725)
                val badge: View = view.findViewById(2131430402)
                /**
                 * Posting to the icon view's queue applies the drawable on the view's thread,
                 * wherever the observer is called from.
                 */
                val iconObserver: Observer<Drawable> = Observer { drawable ->
                    icon.post { icon.setImageDrawable(drawable) }
                }
            }
        }
    }

    /**
     * The button shows activity dialog 3 and then closes the drawer; bind has nothing to update.
     */
    inner class FooterViewHolder(parent: ViewGroup) :
        ViewHolderBase.Holder<NavMenuItem>(layoutInflater.inflate(2131624993, parent, false), this@NavMenuItemsAdapter) {
        val button: Button = itemView.findViewById(2131429995)

        init {
            button.setOnClickListener {
                activity.showDialog(3)
                navDrawer.closeDrawerIfOpen()
            }
        }

        override fun bind(item: NavMenuItem?) {}
    }

    /**
     * The header passes 0 as its inactive account icon, so that icon is hidden whenever the
     * account page is unavailable.
     */
    inner class HeaderViewHolder(parent: ViewGroup) : AccountHeaderViewHolderBase(
        layoutInflater.inflate(2131624994, parent, false), this@NavMenuItemsAdapter,
        2131427672, 2131427673, 2131427662, 2131429576, 2131232292, 0
    ) {
        val rightIcon: View = itemView.findViewById(2131429991)
        val userName: TextView = itemView.findViewById(2131429571)
        val lorvaViaStatus: TextView = itemView.findViewById(2131431308)
        val logo: ImageView = itemView.findViewById(2131429567)
        val accountLayout: LinearLayout = itemView.findViewById(2131427656)
        val switchRow: View = itemView.findViewById(2131430350)
        val modeSwitch: SwitchCompat = switchRow.findViewById(2131429738)

        init {
            // The right icon joins the shared hot key counter.
            rightIcon.setOnClickListener(headerClickListener)
            // Opens the account screen in root unless the current activity is already the account
            // activity. The drawer closes in both cases.
            accountLayout.setOnClickListener {
                if (!CollapseController.isActivityOf(activity, AccountActivity::class.java)) {
                    val intent = Intent(activity, AccountActivity::class.java)
                    intent.putExtra("open_in_root", true)
                    navDrawer.openScreen(AccountFragment::class.java, intent)
                }
                navDrawer.closeDrawerIfOpen()
            }
            val supportFragmentManager = activity.supportFragmentManager
            LorvaViaServicesFragment.setup(lorvaViaStatus, supportFragmentManager)
            // Without a brand logo, the default logo is shown, the user name is hidden and the
            // logo's width parameter is changed. With a brand logo, the user name shows the
            // private label name or the logged-in user name, and the brand bitmap replaces the
            // logo only for private label builds.
            if (AppState.instance().brandLogo() == null) {
                logo.setImageResource(2131231314)
                BaseUIUtil.setVisible(userName, false)
                val params = logo.layoutParams as RelativeLayout.LayoutParams
                params.width = -2
                logo.layoutParams = params
            } else {
                BaseUIUtil.setVisible(userName, true)
                userName.text = if (ControlRegistry.isPrivateLabel()) ControlRegistry.privateLabelName() else LoginInfo.userName()
                if (ControlRegistry.isPrivateLabel() && AppState.instance().brandLogo() != null) {
                    logo.setImageBitmap(AppState.instance().brandLogo())
                }
            }
            // Toggling the mode switch recreates the whole activity, with the restart animation
            // turned off first.
            switchRow.setOnClickListener {
                modeSwitch.toggle()
                ActivityUtils.setRestartAnimation(false)
                activity.recreate()
            }
        }

        /**
         * Enrolls in expandableItems on every bind, before the base bind runs, and updates the
         * status text afterwards.
         */
        override fun bind(item: NavMenuItem?) {
            expandableItems.add(this)
            super.bind(item)
            LorvaViaServicesFragment.update(lorvaViaStatus)
        }
    }

    inner class ImpactCashAccountSummaryViewHolder(inflater: LayoutInflater, parent: ViewGroup, adapter: HolderAdapter) :
        ImpactAccountSummaryViewHolderBase(inflater, parent, adapter) {

        /**
         * Enrolls once at construction, and the secondary label gets a fixed string for this
         * variant.
         */
        init {
            expandableItems.add(this)
            secondaryLabel.setText(2132084465)
        }

        /**
         * Transfers are available only when all three feature manager checks pass.
         */
        override fun isTransferAvailable(): Boolean {
            val features = HsbcFeatureManager
            return features.hasFinancialAccess() && features.isDepositEnabled() && features.canSubmitOutbound()
        }

        /**
         * This variant never shows the invested-versus-cash chart.
         */
        override fun bindChart(investedAndCashChartGroup: Group, investedAndCashChartPB: ProgressBar,
                               data: ImpactNavigationAccountSummaryItem) {
            investedAndCashChartGroup.visibility = View.GONE
        }

        /**
         * Reuses the buying power label and value views to show the cash value, hiding both when
         * cash is null.
         */
        override fun bindBuyingPower(data: ImpactNavigationAccountSummaryItem) {
            val hasValue = StringUtils.isNotNull(data.cash())
            if (hasValue) {
                buyingPowerValue.text = data.cash()
            }
            buyingPowerValue.visibility = if (hasValue) View.VISIBLE else View.GONE
            buyingPowerLabel.visibility = if (hasValue) View.VISIBLE else View.GONE
        }

        /**
         * The dedicated cash pair is hidden, since cash already appears in the buying power views.
         */
        override fun bindCash(cashLabelTV: TextView, cashValueTV: TextView, defaultColor: Int, negativeColor: Int,
                              data: ImpactNavigationAccountSummaryItem) {
            cashLabelTV.visibility = View.GONE
            cashValueTV.visibility = View.GONE
        }

        /**
         * The net liquidation secondary label is always hidden in this variant.
         */
        override fun bindNetLiqLabel(netLiqLabelSecTV: View, data: ImpactNavigationAccountSummaryItem) {
            netLiqLabelSecTV.visibility = View.GONE
        }
    }

    inner class ImpactNetLiqAccountSummaryViewHolder(inflater: LayoutInflater, parent: ViewGroup, adapter: HolderAdapter) :
        ImpactAccountSummaryViewHolderBase(inflater, parent, adapter) {

        init {
            expandableItems.add(this)
        }

        /**
         * The chart shows only when both amounts are real numbers at or above zero. The bar's
         * progress is the invested share of the total as a rounded percentage. For example,
         * invested 300 and cash 100 give 75, invested 1 and cash 2 give 33, and both zero give 0
         * rather than dividing by zero.
         */
        override fun bindChart(investedAndCashChartGroup: Group, investedAndCashChartPB: ProgressBar,
                               data: ImpactNavigationAccountSummaryItem) {
            if (!data.investedAmount().isNaN() && data.investedAmount() >= 0.0 &&
                !data.cashAmount().isNaN() && data.cashAmount() >= 0.0) {
                investedAndCashChartGroup.visibility = View.VISIBLE
                val total = data.investedAmount() + data.cashAmount()
                investedAndCashChartPB.progress = if (total != 0.0) (data.investedAmount() / total * 100).roundToInt() else 0
            } else {
                investedAndCashChartGroup.visibility = View.GONE
            }
        }

        /**
         * Negative cash picks the alternative label and the theme's negative color. NaN, zero or
         * positive cash uses the default label and the primary text color. The text itself is
         * replaced only when the cash string is not null.
         */
        override fun bindCash(cashLabelTV: TextView, cashValueTV: TextView, defaultColor: Int, negativeColor: Int,
                              data: ImpactNavigationAccountSummaryItem) {
            var textColor = defaultColor
            val labelRes: Int
            if (!data.cashAmount().isNaN() && data.cashAmount() < 0.0) {
                labelRes = 2132084462
                textColor = negativeColor
            } else {
                labelRes = 2132085395
            }
            cashLabelTV.setText(labelRes)
            cashValueTV.setTextColor(textColor)
            if (StringUtils.isNotNull(data.cash())) {
                cashValueTV.text = data.cash()
            }
        }

        /**
         * The secondary net liquidation label appears only for a negative amount; NaN hides it.
         */
        override fun bindNetLiqLabel(netLiqLabelSecTV: View, data: ImpactNavigationAccountSummaryItem) {
            netLiqLabelSecTV.visibility = if (!data.netLiquidationAmount().isNaN() && data.netLiquidationAmount() < 0.0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * The title depends on the global trader app-type check. A tap sends the item's entry to the
     * listener when the entry is not null.
     */
    inner class ImpactFriendReferralViewHolder(parent: ViewGroup) :
        ViewHolderBase.Holder<NavMenuItem>(layoutInflater.inflate(2131625003, parent, false), this@NavMenuItemsAdapter) {
        val title: TextView = itemView.findViewById(2131429326)

        private fun clickListener(menuItem: ExpandableMenuItem): View.OnClickListener {
            return View.OnClickListener {
                val entry = menuItem.entry()
                if (entry != null) {
                    listener?.onMenuItemClick(entry)
                }
            }
        }

        override fun bind(item: NavMenuItem?) {
            // A new click listener capturing the current item is set on every bind, and the item
            // must be an ExpandableMenuItem.
            itemView.setOnClickListener(clickListener(item as ExpandableMenuItem))
            title.setText(if (AppType.globalTrader()) 2132083883 else 2132084533)
        }
    }

    /**
     * titleViewId and iconViewId are overridden because BasicTwsViewHolder calls them while its
     * own fields are initialised, before this class's fields exist. The overrides therefore return
     * constants only.
     */
    inner class PendingTasksImpactViewHolder(parent: ViewGroup) : PendingTasksViewHolder(parent, 2131625011) {
        val description: TextView = itemView.findViewById(2131428790)

        override fun titleViewId(): Int {
            return 2131428280
        }

        override fun iconViewId(): Int {
            return 2131429583
        }

        /**
         * The base bind writes the entry title into titleView. This bind then moves the title to
         * the description and replaces titleView's text with the display name.
         */
        override fun bind(item: NavMenuItem?) {
            super.bind(item)
            if (item != null) {
                val menuItem = item as ExpandableMenuItem
                description.text = menuItem.entry()?.title()
                titleView.text = menuItem.entry()?.displayName()
            }
        }
    }

    /**
     * Taps reach the base Holder's onItemClick only through the log out button, because the empty
     * override below makes other calls to onItemClick on this holder do nothing. The hot key view
     * joins the shared counter, and the holder enrolls in expandableItems at construction.
     */
    inner class LogOutViewHolder(inflater: LayoutInflater, parent: ViewGroup, adapter: HolderAdapter) :
        ViewHolderBase.Holder<NavMenuItem>(inflater.inflate(2131625004, parent, false), adapter), Rebindable {
        val optionCheckBox: CheckBox = itemView.findViewById(2131430861)
        val logOutButton: Button = itemView.findViewById(2131429994)
        val hotKeyView: View = itemView.findViewById(2131430867)

        init {
            logOutButton.setOnClickListener { super.onItemClick() }
            hotKeyView.setOnClickListener(headerClickListener)
            // The activity handles toggling the option, and the checkbox's checked state is reread
            // from the activity on the next update.
            optionCheckBox.setOnClickListener { activity.toggleLogoutOption() }
            expandableItems.add(this)
        }

        override fun rebind() {
            update()
        }

        override fun onItemClick() {}

        override fun bind(item: NavMenuItem?) {
            update()
        }

        /**
         * Visibility comes from stored preferences and the checked state from the activity, so
         * both bind and rebind pick up changes made elsewhere.
         */
        fun update() {
            val checkBoxVisible = UserPersistentStorage.instance.isLogoutCheckboxEnabled()
            BaseUIUtil.setVisible(optionCheckBox, checkBoxVisible)
            optionCheckBox.isChecked = activity.isLogoutOptionChecked()
        }
    }

    inner class DeprecationBannerViewHolder(parent: ViewGroup) :
        ViewHolderBase.Holder<NavMenuItem>(layoutInflater.inflate(2131624992, parent, false), this@NavMenuItemsAdapter) {
        val message: TextView = itemView.findViewById(2131431894)
        val closeButton: ImageButton = itemView.findViewById(2131429753)
        val switchButton: Button = itemView.findViewById(2131428098)
        val detailsButton: Button = itemView.findViewById(2131428133)

        init {
            // Once per holder, the message is set from a string resource run through
            // replacePlaceholder with the literal placeholder text. The switch button's text
            // depends on the new-navigation flag.
            message.text = Resources2.replacePlaceholder(ResourceStrings.getString(2132085033), "\${mobileTws}")
            switchButton.text = ResourceStrings.getString(if (Features.isNewNavigation()) 2132084754 else 2132083902)
        }

        /**
         * Does nothing when the storage instance is null. Otherwise the dismissal is stored first,
         * then the row fades to transparent over 500 ms. Only when the fade ends is the drawer
         * told which item closed and whether details should open.
         */
        fun hideBanner(item: NavMenuItem, openDetails: Boolean = false, switchToNew: Boolean = false) {
            val storage = UserPersistentStorage.instance
            if (storage != null) {
                storage.setDeprecationBannerDismissed(true)
                itemView.animate().alpha(0.0f).setDuration(500L).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        navDrawer.onDeprecationBannerClosed(item, openDetails)
                    }
                })
            }
        }

        /**
         * Listeners are set on each bind so they capture the currently bound item. The switch
         * button passes the new-navigation flag, and the details button asks for details.
         */
        override fun bind(item: NavMenuItem?) {
            if (item != null) {
                switchButton.setOnClickListener { hideBanner(item, switchToNew = Features.isNewNavigation()) }
                closeButton.setOnClickListener { hideBanner(item) }
                detailsButton.setOnClickListener { hideBanner(item, openDetails = true) }
            }
        }
    }

    /**
     * The view ids come from open methods that run during construction, so subclasses can point
     * the same fields at other views. Such overrides run before subclass fields are initialised.
     * The badge view is optional and may be null.
     */
    open inner class BasicTwsViewHolder(layoutRes: Int, parent: ViewGroup) :
        ViewHolderBase.Holder<NavMenuItem>(layoutInflater.inflate(layoutRes, parent, false), this@NavMenuItemsAdapter) {
        val icon: ImageView = itemView.findViewById(iconViewId())
        val titleView: TextView = itemView.findViewById(titleViewId())
        val badgeView: TextView? = itemView.findViewById(badgeViewId())

        /**
         * Only the badge's visibility changes, never its text, and nothing happens without a badge
         * view or an item.
         */
        open fun updateBadge(menuItem: ExpandableMenuItem?) {
            val badge = badgeView
            if (badge != null && menuItem != null) {
                val badgeText = menuItem.entry()?.badge()?.text()
                val hasBadge = badgeText != null || Features.FORCE_BADGES.get()
                BaseUIUtil.setVisible(badge, hasBadge)
            }
        }

        open fun badgeViewId(): Int {
            return 2131430351
        }

        open fun titleViewId(): Int {
            return 2131430311
        }

        /**
         * A clearable badge is cleared before the entry goes to the listener. A null item or entry
         * makes the tap do nothing.
         */
        open fun clickListener(menuItem: ExpandableMenuItem?): View.OnClickListener {
            return View.OnClickListener {
                if (menuItem != null) {
                    val entry = menuItem.entry()
                    if (entry != null) {
                        val badge = entry.badge()
                        if (badge is NavMenuItemData.ClearableBadge) {
                            badge.clear()
                        }
                        listener?.onMenuItemClick(entry)
                    }
                }
            }
        }

        open fun iconViewId(): Int {
            return 2131430308
        }

        override fun bind(item: NavMenuItem?) {
            if (item != null) {
                val menuItem = item as ExpandableMenuItem
                titleView.text = menuItem.entry()?.title()
                // The !! makes a non-null entry a precondition for bind, since a null entry throws
                // here.
                val active: Boolean = menuItem.entry()?.isActive(activity)!!
                itemView.isActivated = active
                val entry = menuItem.entry()
                if (entry != null) {
                    val iconRes = entry.iconRes()
                    if (iconRes != null) {
                        icon.setImageResource(iconRes)
                    }
                    // The plain icon is set first, and the active icon replaces it when the entry
                    // is active and has one. The row's activated state mirrors the same check.
                    if (active) {
                        val activeIconRes = entry.activeIconRes()
                        if (activeIconRes != null) {
                            icon.setImageResource(activeIconRes)
                        }
                    }
                }
                itemView.setOnClickListener(clickListener(menuItem))
                updateBadge(menuItem)
            }
        }
    }

    inner class FriendReferralViewHolder(layoutRes: Int, parent: ViewGroup) : BasicTwsViewHolder(layoutRes, parent)

    /**
     * Implemented by AccountSelectorViewHolder and called through refreshAllAccountSelectors.
     */
    interface Refreshable {
        fun refresh()
    }

    /**
     * Implemented by the account header holders and LogOutViewHolder. rebindItems calls it for a
     * light refresh that skips bind.
     */
    interface Rebindable {
        fun rebind()
    }

    interface NavMenuCallbacks {
        fun openUrl(url: String)

        fun onTwoFactorAction(action: MenuItemTwoFactorHolder.Action)

        /**
         * Every caller shown passes a NavMenuItemData.
         */
        fun onMenuItemClick(item: Any)

        fun onSummaryActionClick()
    }

    /**
     * Implemented by AccountSelectorViewHolder and AdsViewHolder. clearRecyclableItems calls it
     * for every enrolled holder.
     */
    interface Detachable {
        fun detach()
    }

    /**
     * Uses the pending tasks layout unless a subclass passes its own, and changes how the badge is
     * drawn and what a tap sends.
     */
    open inner class PendingTasksViewHolder(parent: ViewGroup, layoutRes: Int? = null) :
        BasicTwsViewHolder(layoutRes ?: 2131624998, parent) {

        /**
         * Unlike the base version, this also writes the badge text. It shows the entry's own text,
         * or "-1" under FORCE_BADGES; otherwise the text is null and the badge hidden.
         */
        override fun updateBadge(menuItem: ExpandableMenuItem?) {
            val badge = badgeView
            if (badge != null && menuItem != null) {
                val badgeText = menuItem.entry()?.badge()?.text()
                if (badgeText != null) {
                    badge.text = badgeText
                    badge.visibility = View.VISIBLE
                } else if (Features.FORCE_BADGES.get()) {
                    badge.text = "-1"
                    badge.visibility = View.VISIBLE
                } else {
                    badge.text = null
                    badge.visibility = View.GONE
                }
            }
        }

        /**
         * The clearable badge is cleared even when there is no entry. Before the entry goes to the
         * listener, the PENDING_PORTAL_TASKS extra is put on the entry's own intent, so the extra
         * stays on that intent for later taps.
         */
        override fun clickListener(menuItem: ExpandableMenuItem?): View.OnClickListener {
            return View.OnClickListener {
                val badge = menuItem?.entry()?.badge()
                if (badge is NavMenuItemData.ClearableBadge) {
                    badge.clear()
                }
                if (menuItem != null) {
                    val entry = menuItem.entry()
                    if (entry != null) {
                        entry.intent()?.putExtra("PENDING_PORTAL_TASKS", true)
                        listener?.onMenuItemClick(entry)
                    }
                }
            }
        }
    }

    inner class SessionPausedViewHolder(parent: ViewGroup) :
        ViewHolderBase.Holder<NavMenuItem>(layoutInflater.inflate(2131625213, parent, false), this@NavMenuItemsAdapter) {
        val resumeLayout: LinearLayout = itemView.findViewById(2131428180)

        init {
            // A tap asks the session helper to resume the session with an empty completion
            // callback; bind has nothing to update.
            resumeLayout.setOnClickListener {
                SessionHelper.resumeSession(activity) { }
            }
        }

        override fun bind(item: NavMenuItem?) {}
    }

    inner class SpacingViewHolder(parent: ViewGroup) :
        ViewHolderBase.Holder<NavMenuItem>(layoutInflater.inflate(2131625007, parent, false), this@NavMenuItemsAdapter) {

        override fun bind(item: NavMenuItem?) {}
    }

    inner class TopActionsViewHolder(parent: ViewGroup) :
        ViewHolderBase.Holder<NavMenuItem>(layoutInflater.inflate(2131625013, parent, false), this@NavMenuItemsAdapter) {
        /**
         * The four slots share the same child ids, so each lookup is scoped to its slot.
         */
        val slot1: View = itemView.findViewById(2131427689)
        val icon1: ImageView = slot1.findViewById(2131427703)
        val title1: TextView = slot1.findViewById(2131427725)
        val badge1: View = slot1.findViewById(2131430402)
        val notifications1: TwsNotificationButton = slot1.findViewById(2131432050)
        val slot2: View = itemView.findViewById(2131427690)
        val icon2: ImageView = slot2.findViewById(2131427703)
        val title2: TextView = slot2.findViewById(2131427725)
        val badge2: View = slot2.findViewById(2131430402)
        val notifications2: TwsNotificationButton = slot2.findViewById(2131432050)
        val slot3: View = itemView.findViewById(2131427691)
        val icon3: ImageView = slot3.findViewById(2131427703)
        val title3: TextView = slot3.findViewById(2131427725)
        val badge3: View = slot3.findViewById(2131430402)
        val notifications3: TwsNotificationButton = slot3.findViewById(2131432050)
        val slot4: View = itemView.findViewById(2131427692)
        val icon4: ImageView = slot4.findViewById(2131427703)
        val title4: TextView = slot4.findViewById(2131427725)
        val badge4: View = slot4.findViewById(2131430402)
        val notifications4: TwsNotificationButton = slot4.findViewById(2131432050)

        /**
         * Each notification button has its padding removed and is tinted with a theme color
         * resolved from the row's context.
         */
        init {
            val tint = BaseUIUtil.getThemeColorForView(itemView, 2130968992)
            for (button in listOf(notifications1, notifications2, notifications3, notifications4)) {
                button.setPadding(0, 0, 0, 0)
                button.setColorFilter(tint)
            }
        }

        fun openEntry(entry: NavMenuItemData) {
            listener?.onMenuItemClick(entry)
        }

        /**
         * True only when the badge text is non-null, not "0" and not empty, and the entry is not
         * the notifications entry, whose button draws its own badge. For example, text "3" on any
         * other entry gives true, and "0" gives false.
         */
        fun hasBadge(entry: NavMenuItemData): Boolean {
            if (entry.badge()?.text() != "0") {
                if (entry.badge()?.text() != "") {
                    if (entry.badge()?.text() != null && entry.id() != "Notifications") {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Overridden with an empty body so this row never reacts to expand or collapse.
         */
        override fun setExpanded(expanded: Boolean) {}

        /**
         * The item must be an ExpandableMenuItem, and its actions fill the slots in order. The
         * notifications entry shows its own button, which handles taps and the badge. Other
         * entries show their icon, whose resource must not be null. Slots three and four are
         * hidden when there are fewer actions, but slots one and two keep their visibility here
         * even with fewer actions.
         */
        override fun bind(item: NavMenuItem?) {
            if (item != null) {
                val menuItem = item as ExpandableMenuItem
                val size = menuItem.actions().size
                if (size > 0) {
                    val entry = menuItem.actions()[0]
                    notifications1.visibility = if (entry.id() == "Notifications") View.VISIBLE else View.GONE
                    icon1.visibility = if (entry.id() != "Notifications") View.VISIBLE else View.GONE
                    if (entry.id() == "Notifications") {
                        notifications1.updateBadge()
                        slot1.setOnClickListener { notifications1.performClick() }
                    } else {
                        icon1.setImageResource(entry.iconRes()!!)
                        slot1.setOnClickListener { openEntry(entry) }
                    }
                    title1.text = entry.title()
                    slot1.isActivated = entry.isActive(activity)
                    badge1.visibility = if (hasBadge(entry)) View.VISIBLE else View.GONE
                }
                if (menuItem.actions().size > 1) {
                    val entry = menuItem.actions()[1]
                    notifications2.visibility = if (entry.id() == "Notifications") View.VISIBLE else View.GONE
                    icon2.visibility = if (entry.id() != "Notifications") View.VISIBLE else View.GONE
                    if (entry.id() == "Notifications") {
                        notifications2.updateBadge()
                        slot2.setOnClickListener { notifications2.performClick() }
                    } else {
                        icon2.setImageResource(entry.iconRes()!!)
                        slot2.setOnClickListener { openEntry(entry) }
                    }
                    title2.text = entry.title()
                    slot2.isActivated = entry.isActive(activity)
                    badge2.visibility = if (hasBadge(entry)) View.VISIBLE else View.GONE
                }
                if (menuItem.actions().size > 2) {
                    val entry = menuItem.actions()[2]
                    slot3.visibility = View.VISIBLE
                    notifications3.visibility = if (entry.id() == "Notifications") View.VISIBLE else View.GONE
                    icon3.visibility = if (entry.id() != "Notifications") View.VISIBLE else View.GONE
                    if (entry.id() == "Notifications") {
                        notifications3.updateBadge()
                        slot3.setOnClickListener { notifications3.performClick() }
                    } else {
                        icon3.setImageResource(entry.iconRes()!!)
                        slot3.setOnClickListener { openEntry(entry) }
                    }
                    title3.text = entry.title()
                    slot3.isActivated = entry.isActive(activity)
                    badge3.visibility = if (hasBadge(entry)) View.VISIBLE else View.GONE
                } else {
                    slot3.visibility = View.GONE
                }
                if (menuItem.actions().size > 3) {
                    val entry = menuItem.actions()[3]
                    slot4.visibility = View.VISIBLE
                    notifications4.visibility = if (entry.id() == "Notifications") View.VISIBLE else View.GONE
                    icon4.visibility = if (entry.id() != "Notifications") View.VISIBLE else View.GONE
                    if (entry.id() == "Notifications") {
                        notifications4.updateBadge()
                        slot4.setOnClickListener { notifications4.performClick() }
                    } else {
                        icon4.setImageResource(entry.iconRes()!!)
                        slot4.setOnClickListener { openEntry(entry) }
                    }
                    title4.text = entry.title()
                    slot4.isActivated = entry.isActive(activity)
                    badge4.visibility = if (!hasBadge(entry)) View.GONE else View.VISIBLE
                } else {
                    slot4.visibility = View.GONE
                }
            }
        }
    }

    /**
     * At creation, constraints loaded from a second layout are applied over the inflated one, and
     * the row-wide click is removed so only the buttons and the description's link respond. The
     * adapter must be a NavMenuItemsAdapter, since the cast throws otherwise.
     */
    class TwoFactorTwsViewHolder(inflater: LayoutInflater, parent: ViewGroup, adapter: HolderAdapter) :
        ViewHolderBase.Holder<NavMenuItem>(inflater.inflate(2131625008, parent, false), adapter) {
        val icon: ImageView = itemView.findViewById(2131429583)
        val description: LinkTextView = itemView.findViewById(2131428557)
        val primaryButton: TextView = itemView.findViewById(2131430855)
        val secondaryButton: TextView = itemView.findViewById(2131431234)

        init {
            val set = ConstraintSet()
            set.load(itemView.context, 2131625009)
            set.applyTo(itemView as ConstraintLayout)
            itemView.setOnClickListener(null)
            val navMenuAdapter = this.adapter as NavMenuItemsAdapter
            description.setLinkAction({ navMenuAdapter.openTwoFactorUrl(adapterPosition) }, true)
            primaryButton.setOnClickListener {
                navMenuAdapter.triggerTwoFactorAction(adapterPosition, true)
            }
            secondaryButton.setOnClickListener {
                // With the primary button hidden, the secondary button is the only one and sends
                // the primary action. With both shown, it sends the secondary action.
                navMenuAdapter.triggerTwoFactorAction(adapterPosition, primaryButton.visibility == View.GONE)
            }
        }

        /**
         * A secondary text of 0 marks a single-button item: the secondary button then carries the
         * primary text and the primary button is hidden. For example, texts (A, B) show A on the
         * primary button and B on the secondary. Texts (A, 0) show only the secondary button,
         * labelled A.
         */
        override fun bind(item: NavMenuItem?) {
            val twoFactorItem = item as TwoFactorMenuItem
            icon.setImageResource(twoFactorItem.iconRes())
            icon.imageTintList = twoFactorItem.iconTint()
            description.text = twoFactorItem.text()
            description.prepareLinks()
            if (twoFactorItem.secondaryActionText() != 0) {
                secondaryButton.setText(twoFactorItem.secondaryActionText())
                primaryButton.visibility = View.VISIBLE
                primaryButton.setText(twoFactorItem.primaryActionText())
            } else {
                secondaryButton.setText(twoFactorItem.primaryActionText())
                primaryButton.visibility = View.GONE
            }
        }
    }

    /**
     * Owns at most one fragment at a time, placed into the row's container with the given tag.
     */
    inner class AdsViewHolder(parent: ViewGroup, private val m_tag: String, private val m_fragmentClass: Class<*>) :
        ViewHolderBase.Holder<NavMenuItem>(layoutInflater.inflate(2131625010, parent, false), this@NavMenuItemsAdapter),
        Detachable {
        var fragment: RestWebAppFragment<*>? = null

        /**
         * Removes the fragment at once, allowing state loss, and clears the reference so the next
         * attach creates a fresh instance.
         */
        override fun detach() {
            if (fragment != null) {
                val transaction = activity.supportFragmentManager.beginTransaction()
                transaction.remove(fragment!!).commitNowAllowingStateLoss()
                fragment = null
            }
        }

        override fun bind(item: NavMenuItem?) {}

        /**
         * Creates a fragment only when none exists and isDrawerVisible returns true for the value
         * passed. The class is instantiated by reflection, so it needs a no-argument constructor
         * and must be a RestWebAppFragment. The holder enrolls in recyclableItems each time it
         * attaches.
         */
        fun attachFragment() {
            if (fragment == null && navDrawer.drawerLayout.isDrawerVisible(8388611)) {
                fragment = m_fragmentClass.newInstance() as RestWebAppFragment<*>
                val transaction = activity.supportFragmentManager.beginTransaction()
                transaction.replace(2131432251, fragment!!, m_tag).commitNowAllowingStateLoss()
                recyclableItems.add(this)
            }
        }
    }
}

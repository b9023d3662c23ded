/*
 * Builds a BottomNavigationView from a list of item keys kept in persistent storage as a
 * comma-joined string, and shows a one-time help popup and a hint tooltip shown a limited number
 * of times. dismiss() is the central refresh: it reloads the saved keys, finds the key matching
 * the current screen, swaps TRADE and SEARCH, rebuilds the menu only when the key list changed,
 * then sets checked states and reattaches the selection and long-click listeners. A tap either
 * broadcasts a scroll-up action on reselect or navigates through the item map from
 * DefaultNavMenuProvider. The companion's hintShown and popupShown flags are shared by all
 * instances.
 */
package atws.activity.navmenu

import atws.app.R
import resources.ResourceStrings
import common.StringUtils
import atws.activity.base.FragmentHostActivity
import atws.activity.main.RunnableDispatcher
import atws.activity.brivinex.TwsBriviNexFragment
import atws.shared.app.BaseClient
import atws.shared.persistent.PersistentState
import atws.shared.persistent.UserPersistentStorage
import atws.shared.util.BaseUIUtil
import atws.shared.util.RequestCodes
import atws.shared.ui.tooltip.TooltipManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import utils.TwsLocalBroadcastObserver
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.transition.TransitionManager
import kotlin.math.min

/**
 * Runs everything related to the Bottom Navigation menu (which contains items like: Homepage, Portfolio, Trade etc)
 */
class BottomNavMenu(contentView: View, context: AppCompatActivity) : NavMenuHandler(context, true) {

    private val bottomNav: BottomNavigationView = contentView.findViewById(R.id.bottom_nav)
    /**
     * Nullable, so every use goes through a safe call and a missing view just skips the hint text.
     */
    private val hintView: TextView? = contentView.findViewById(R.id.bn_hint_msg)
    /**
     * First assigned by dismiss() from init; each menu item's id is its index in this list, which
     * is how the listener and selectedItemId map back to keys.
     */
    private lateinit var menuItems: ArrayList<String>
    /**
     * Together with lastMenuKey, records the list the menu was last built from, so dismiss() can
     * skip clearing and re-adding items when nothing changed.
     */
    private var menuHash = 0
    private var lastMenuKey: String? = null
    /**
     * Returns false so the view does not check the tapped item itself; checked state is set only
     * by dismiss(). Reselecting the current item sends a scroll-up broadcast, except for SEARCH,
     * which navigates again.
     */
    private val navListener = BottomNavigationView.OnNavigationItemSelectedListener { menuItem ->
        if (selectedIndex == menuItem.itemId && menuItems[menuItem.itemId] != "SEARCH") {
            TwsLocalBroadcastObserver.send("atws.SCROLL_UP_ACTION")
        } else {
            val itemKey = menuItems[menuItem.itemId]
            val itemMap = getItemMap(activity)
            val navItem = itemMap[itemKey]
            when {
                // A key with no entry in the item map is only logged; no navigation happens.
                navItem == null -> {
                    log.err(
                        "Click on invalid bottom nav menu item: $itemKey (menu items count=${itemMap.size})",
                    )
                }

                else -> {
                    navigateWhenReady(navItem)
                }
            }
        }
        false
    }

    /**
     * Picks the hint variant by whether TRANSACTION_HISTORY is in the current menu.
     */
    private val hintText: CharSequence
        get() = if (menuItems.contains("TRANSACTION_HISTORY")) ResourceStrings.getString(R.string.BOTTOM_MENU_HINT_WITH_EMAIL) else ResourceStrings.getString(R.string.BOTTOM_MENU_HINT_WITHOUT_EMAIL)
    /**
     * -1 means no menu item matches the current screen. Declared before init, so it is already -1
     * when dismiss() first runs.
     */
    private var selectedIndex: Int = -1

    /**
     * dismiss() must run here to assign menuItems before anything reads it.
     */
    init {
        dismiss()
        scheduleHintPopup()
    }

    override fun onNavMenuHidden() {
        super.onNavMenuHidden()
        val persistentState = UserPersistentStorage.getStorageApi()
        // Rebuilds only if the stored list differs from the one in use, for example after the
        // editor saved a new order.
        if (persistentState?.getBottomMenuItems() != joinMenuItems(menuItems)) {
            dismiss()
        }
    }

    /**
     * Stores the defaults and the email flag, so the next dismiss() reads them back as the saved
     * list.
     */
    private fun initDefaultMenuItems(items: ArrayList<String>, persistentState: PersistentState?) {
        menuItems = items
        val joinedItems = joinMenuItems(items)
        persistentState?.setBottomMenuItems(joinedItems)
        persistentState?.setEmailEnabled(items.contains("TRANSACTION_HISTORY"))
        log.log("BottomNavMenu initDefaultMenuItems(), items: $joinedItems", true)
    }

    /**
     * True for an empty list; otherwise false as soon as one key is absent from the map.
     */
    private fun isMenuValid(map: Map<String, NavMenuItemData>): Boolean {
        var isValid = true

        if (menuItems.isNotEmpty()) {
            for (item in menuItems) {
                if (!map.containsKey(item)) {
                    log.log("BottomNavigationMenu is invalid because of menu item: $item", true)
                    isValid = false
                    break
                }
            }
        }

        return isValid
    }

    fun openMenuEditor() {
        val startIntent = BaseUIUtil.createIntent(activity, BottomNavigationEditorActivity::class.java)
        // The editor's result comes back to the activity under RequestCodes.BOTTOM_NAV_EDITOR.
        activity.startActivityForResult(startIntent, RequestCodes.BOTTOM_NAV_EDITOR)
    }

    private fun attachLongClickListeners(viewGroup: ViewGroup) {
        // Every item view opens the editor on long press. In a RunnableDispatcher the call is
        // deferred until the activity is active; the elvis branch runs only when the cast gives
        // null.
        for (i in 0 until viewGroup.childCount) viewGroup.getChildAt(i)?.setOnLongClickListener {
            (activity as? RunnableDispatcher)?.runWhenActive {
                openMenuEditor()
            } ?: openMenuEditor()
            true
        }
    }

    override fun dismiss() {
        val persistentState = UserPersistentStorage.getStorageApi()
        val lastSavedMenuPrefStr = persistentState?.getBottomMenuItems()
        // The listener is detached while items and selectedItemId are changed, so programmatic
        // selection cannot trigger navigation; it is reattached near the end.
        bottomNav.setOnNavigationItemSelectedListener(null)
        val defaultMenuItems = getDefaultMenuItems(activity)
        if (lastSavedMenuPrefStr != null) {
            val savedItems = parseMenuItems(lastSavedMenuPrefStr)
            // A saved list without HOMEPAGE is replaced by the defaults when the defaults offer
            // HOMEPAGE.
            if (!savedItems.contains("HOMEPAGE") && defaultMenuItems.contains("HOMEPAGE")) {
                initDefaultMenuItems(defaultMenuItems, persistentState)
            } else {
                menuItems = savedItems
            }
        } else {
            initDefaultMenuItems(defaultMenuItems, persistentState)
        }
        for (item in menuItems) {
            // Without a direct class match, TRADE or SEARCH counts as matching when the main
            // fragment is TwsBriviNexFragment.
            var matches = getItemMap(activity)[item]?.matchesActivityClass(activity) ?: false

            // Trade launchpad is matched to search menu item
            if (!matches && (item == "TRADE" || item == "SEARCH")) {
                val activity = activity
                if (activity is FragmentHostActivity) {
                    val fragment = activity.mainFragment
                    matches = fragment?.javaClass?.name == TwsBriviNexFragment::class.java.name
                }
            }

            // indexOf returns the first occurrence. A non-matching item clears selectedIndex only
            // if it points at that item, so an earlier match is kept.
            val itemIndex = menuItems.indexOf(item)
            if (matches) {
                selectedIndex = itemIndex
            } else {
                if (selectedIndex == itemIndex) {
                    selectedIndex = -1
                }
            }
        }

        // Guards against an index left from a previous, longer list.
        if (selectedIndex >= menuItems.size) {
            selectedIndex = -1
        }

        // The selected slot becomes SEARCH if it is TRADE or SEARCH; otherwise any SEARCH reverts
        // to TRADE. Example: [HOMEPAGE, PORTFOLIO, TRADE, QUOTES, MARKETS] on the BriviNex
        // fragment gives selectedIndex 2, and slot 2 becomes SEARCH.
        if (selectedIndex != -1 && (StringUtils.equalsIgnoreCase(menuItems[selectedIndex], "TRADE") || StringUtils.equalsIgnoreCase(menuItems[selectedIndex], "SEARCH"))) {
            menuItems[selectedIndex] = "SEARCH"
        } else if (menuItems.contains("SEARCH")) {
            menuItems[menuItems.indexOf("SEARCH")] = "TRADE"
        }

        val itemMap = getItemMap(activity)
        // Rebuilds when the key string or the list hash changed, a key is no longer in the map, or
        // the menu is empty.
        if (lastMenuKey != joinMenuItems(menuItems) || !isMenuValid(itemMap) || bottomNav.menu.size() == 0 || menuHash != menuItems.hashCode()) {
            bottomNav.menu.clear()
            val allowedMenuItems = getAllowedMenuItems(activity)
            var j = 0
            val filteredItems = ArrayList<String>()
            // Number of menu slots to fill, taken before invalid items are removed
            val size = menuItems.size
            // An unknown key is removed without advancing j, so the next key takes its index and
            // ids stay equal to positions. Example: size 5, list [A, X, B, C, D] with X unknown
            // gives [A, B, C, D]; j reaches 4, which is below 5, so one allowed key is appended
            // and added on the next pass.
            while (bottomNav.menu.size() < size && j < menuItems.size) {
                val itemKey = menuItems[j]
                val item = itemMap[itemKey]
                if (item == null) {
                    menuItems.remove(itemKey)
                } else {
                    filteredItems.add(itemKey)
                    val menuItem = bottomNav.menu.add(Menu.NONE, menuItems.indexOf(itemKey), Menu.NONE, item.getDisplayTitle())
                    item.getIconResId()?.let { menuItem.setIcon(it) }
                    j++
                }
                // Refill the removed slots with allowed items that are not in the menu yet
                if (j == menuItems.size && j < size) {
                    var k = 0
                    var index = 0
                    // Refill keys come from getAllowedMenuItems in its fixed order, skipping keys
                    // already present and TRADE and SEARCH. If none qualify, j equals the list
                    // size and the outer loop ends with fewer items.
                    while (k < size - j && index < allowedMenuItems.size) {
                        val menuItemWithoutKey = allowedMenuItems[index]
                        if (!menuItems.contains(menuItemWithoutKey) && menuItemWithoutKey != "TRADE" && menuItemWithoutKey != "SEARCH") {
                            menuItems.add(menuItemWithoutKey)
                            k++
                        }
                        index++
                    }
                }
            }
            (menuItems.hashCode()).also { menuHash = it }
            joinMenuItems(filteredItems).also { lastMenuKey = it }
            log.log("Performed refreshMenuItems(), current items: $lastMenuKey", true)
        }

        if (selectedIndex == -1 || selectedIndex >= bottomNav.menu.size()) {
            // Group 0 is Menu.NONE, the group every item was added with; making it non-exclusive
            // lets all items be unchecked.
            bottomNav.menu.setGroupCheckable(0, true, false)
            for (i in 0 until bottomNav.menu.size()) {
                val menuItem = bottomNav.menu.getItem(i)
                val menuId = menuItems[i]
                menuItem.isChecked = false
                // Icons are set again for each item, because the rebuild above may have been
                // skipped.
                itemMap[menuId]?.getIconResId()?.let { menuItem.setIcon(it) }
            }
        } else {
            for (i in 0 until bottomNav.menu.size()) {
                val menuId = menuItems[i]
                val navigationItem = itemMap[menuId]
                val menuItem: MenuItem = bottomNav.menu.getItem(i)
                if (i == selectedIndex) {
                    // The selected item also takes its iconResId as icon.
                    navigationItem?.getIconResId()?.let { menuItem.setIcon(it) }
                } else {
                    menuItem.isChecked = false
                    navigationItem?.getIconResId()?.let { menuItem.setIcon(it) }
                }
            }
            // Works because each item's id equals its index in menuItems.
            bottomNav.selectedItemId = selectedIndex
        }
        bottomNav.setOnNavigationItemSelectedListener(navListener)
        val childView = bottomNav.getChildAt(0) as ViewGroup
        // Ends pending transitions on the item container; this cast throws if the first child is
        // not a ViewGroup.
        TransitionManager.endTransitions(childView)
        (bottomNav.getChildAt(0) as ViewGroup?)?.let { childGroup ->
            childGroup.post {
                attachLongClickListeners(childGroup)
            }
        }
        maybeShowHint()
    }

    fun refresh() {
        scheduleHintPopup()
        maybeShowHint()
    }

    fun showPopup(bottomNav: View) {
        // Skips showing on a detached view, a finishing activity or a frozen client.
        if (!bottomNav.isAttachedToWindow || activity.isFinishing || BaseClient.getInstance().isFrozen()) {
            return
        }
        val point = Point()
        bottomNav.display.getRealSize(point)
        val location = IntArray(2)
        bottomNav.getLocationOnScreen(location)
        // Create PopupWindow
        val popupWindow = PopupWindow(bottomNav.context, null, R.attr.paywall_popup)
        popupWindow.isFocusable = true

        // Inflate the layout of the popup window
        val popupView = LayoutInflater.from(bottomNav.context).inflate(R.layout.navigation_panel_hint_popup, null)
        val padding = ResourceStrings.getDimensionPixelSize(R.dimen.bottom_nav_popup_padding)
        // Set the width and height of the popup window
        popupWindow.width = bottomNav.width - padding * 2
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Attach the popup view to the popup window
        popupWindow.contentView = popupView
        // Set background drawable
        popupWindow.setBackgroundDrawable(
            AppCompatResources.getDrawable(bottomNav.context, R.drawable.background_bottom_nav_popup),
        )
        // With BOTTOM gravity, y is measured up from the screen bottom. Example: screen height
        // 2000, nav top at 1850, padding 16 gives y 166, so the popup's bottom edge is 16 px above
        // the nav, inset 16 px on each side.
        popupWindow.showAtLocation(
            bottomNav,
            Gravity.BOTTOM or Gravity.START,
            location[0] + padding,
            point.y - location[1] + padding,
        )
        val tvHint: TextView? = popupView?.findViewById(R.id.tv_hint)
        tvHint?.text = hintText
        // Sets both flags, so neither scheduleHintPopup nor maybeShowHint shows this again in the
        // process.
        UserPersistentStorage.getStorageApi()?.setFirstRun(true)
        hintShown = true
        popupShown = true
    }

    private fun scheduleHintPopup() {
        // Posted to run after layout, when showPopup's attachment and size checks can pass. Runs
        // only while storage says the help popup was not shown.
        bottomNav.getChildAt(0)?.post {
            val persistentState = UserPersistentStorage.getStorageApi()
            if (persistentState?.isBottomHelpPopupShown() == false && !popupShown) {
                showPopup(bottomNav)
            }
        }
    }

    private fun maybeShowHint() {
        if (BaseClient.getInstance().isFrozen()) {
            return
        }
        val persistentState = UserPersistentStorage.getStorageApi()

        // When storage exists and the help popup is still due, the tooltip is suppressed.
        if (persistentState != null && !persistentState.isBottomHelpPopupShown()) {
            // The popup is shown instead of the hint in this case
            hintShown = true
        } else if (!hintShown) {
            (bottomNav.getChildAt(0) as ViewGroup?)?.let { viewGroup ->
                viewGroup.post {
                    // Checked again because the popup or another call may set the flag before this
                    // posted block runs.
                    if (hintShown) {
                        return@post
                    }
                    val confirmed = persistentState?.isConfirmed() ?: false
                    val shownCount = persistentState?.getUpdateCount() ?: 0
                    val frozen = BaseClient.getInstance().isFrozen()
                    // The hint is skipped once shownCount reaches 5; each showing stores shownCount +
                    // 1, capped at 5.
                    if (confirmed || frozen || shownCount >= 5) {
                        return@post
                    }
                    hintView?.text = hintText
                    TooltipManager.show(viewGroup, hintView)
                    hintShown = true
                    // The new count is stored only when the tooltip is actually shown.
                    persistentState?.setUpdateCount(min(shownCount + 1, 5))
                }
            }
        }
    }

    override fun isNavItemSupported(item: String): Boolean {
        // Checks only the current key list, not the item map.
        return menuItems.contains(item)
    }

    companion object {
        /**
         * Process-wide: once set, no BottomNavMenu instance shows the tooltip or popup again until
         * the process restarts.
         */
        var hintShown = false
        private var popupShown = false

        private fun getItemMap(context: Context): Map<String, NavMenuItemData> {
            return DefaultNavMenuProvider.instance.getMenuItems(context)
        }

        private fun addIfPresent(map: Map<String, NavMenuItemData>, list: ArrayList<String>, code: String) {
            if (map.containsKey(code)) list.add(code)
        }

        /**
         * A null value gives an empty list; duplicates and order are kept as stored.
         */
        fun parseMenuItems(savedValue: String?): ArrayList<String> {
            return ArrayList<String>().apply {
                savedValue?.split(Regex(","))?.forEach { add(it) }
            }
        }

        /**
         * The stored list is read once and then cleared, so its TRANSACTION_HISTORY entry affects
         * only the first default list built after it is set. Without HOMEPAGE in the map, a fixed
         * five-item list is returned.
         */
        fun getDefaultMenuItems(context: Context): ArrayList<String> {
            val persistentState = UserPersistentStorage.getStorageApi()
            return when {
                getItemMap(context).containsKey("HOMEPAGE") -> {
                    val exchange = persistentState?.getList()
                    persistentState?.setList(null)
                    when {
                        StringUtils.isNull(exchange) -> {
                            arrayListOf("HOMEPAGE", "PORTFOLIO", "TRADE", "QUOTES", "MARKETS")
                        }

                        parseMenuItems(exchange).contains("TRANSACTION_HISTORY") -> {
                            arrayListOf("HOMEPAGE", "PORTFOLIO", "TRADE", "QUOTES", "TRANSACTION_HISTORY", "MARKETS")
                        }

                        else -> {
                            arrayListOf("HOMEPAGE", "PORTFOLIO", "TRADE", "QUOTES", "MARKETS")
                        }
                    }
                }

                else -> arrayListOf("PORTFOLIO", "TRANSACTION_HISTORY", "TRADE", "QUOTES", "MARKETS")
            }
        }

        /**
         * Inverse of parseMenuItems: [A, B] gives "A,B" and an empty list gives an empty string;
         * used both for storage and for change checks.
         */
        fun joinMenuItems(menuList: List<String>): String {
            val result = StringBuilder()
            for (i in menuList.indices) {
                if (i > 0) {
                    result.append(",")
                }
                result.append(menuList[i])
            }
            return result.toString()
        }

        /**
         * Fixed order, filtered by the item map; dismiss() uses it to refill slots emptied by
         * unknown keys.
         */
        fun getAllowedMenuItems(context: Activity): ArrayList<String> {
            val map = getItemMap(context)
            return ArrayList<String>().apply {
                addIfPresent(map, this, "HOMEPAGE")
                addIfPresent(map, this, "PORTFOLIO")
                addIfPresent(map, this, "TRADE")
                addIfPresent(map, this, "SEARCH")
                addIfPresent(map, this, "QUOTES")
                addIfPresent(map, this, "MARKETS")
                addIfPresent(map, this, "TRANSACTION_HISTORY")
            }
        }
    }

}

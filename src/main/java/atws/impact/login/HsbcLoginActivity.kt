/*
 * Runs the HSBC login screen: a carousel of onboarding pages, each with a title, a subtitle and a
 * picture whose corners are painted over, plus an optional region picker. A ViewPager2 shows the
 * pages, and a TabLayout tied to it by TabLayoutMediator acts as the page indicator. Two chevrons
 * step between tabs, and the tab selection listener is the one place that updates currentIndex and
 * the chevron colors. All page pictures are built together on the first bind and then kept in a
 * cache. Choosing a region stores it, updates the label and resets the login state.
 */
package atws.impact.login

import atws.app.R
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.attrs.AppContext
import app.attrs.TwsPlatform
import atws.activity.config.LoginOptionsActivity
import atws.shared.activity.login.SelectRegionBottomSheetDialogFragment
import atws.shared.auth.token.RegionToken
import atws.shared.persistent.PersistentSettings
import atws.shared.ui.component.ChevronView
import atws.shared.util.BaseUIUtil
import colors.Palette
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.onboarding.OnboardingPage
import resources.ResourceStrings
import utils.AppUtils
import utils.inflate

class HsbcLoginActivity : ImpactLoginActivity() {

    private lateinit var viewPager: ViewPager2
    private lateinit var adapter: PageAdapter
    private lateinit var indicator: TabLayout
    private lateinit var startChevron: ChevronView
    private lateinit var endChevron: ChevronView
    private lateinit var selectedRegion: TextView

    /**
     * Theme colors read in onCreateContent; updateChevrons must not run before they are set.
     */
    private var activeChevronColor = 0
    private var inactiveChevronColor = 0
    /**
     * Position of the selected tab. The tab listener keeps it in step, and it is saved across
     * recreation under "intent_key_current_index".
     */
    private var currentIndex = 0
    /**
     * Cache of the decorated page images, one per onboarding page in the same order; it stays
     * empty until getPageBitmap first needs it.
     */
    private var pageBitmaps = ArrayList<Bitmap>()

    override fun getLayoutResId() = R.layout.page_login_hsbc

    /**
     * Left empty, so the navigation setup that the parent's onCreateContent requests does nothing
     * on this screen.
     */
    override fun setupNavigation(placeholderId: Int) {
    }

    override fun skipsDecorSetup() = false

    /**
     * Replaces the parent's inset handling instead of extending it. The menu button is pushed down
     * by the top inset plus a fixed margin. The root gets side and bottom padding but no top
     * padding, so the layout itself reaches the top edge.
     */
    override fun applyWindowInsets(parentView: View, insets: Insets, imeInsets: Insets, isExpanded: Boolean) {
        val menuView = m_menuButtonView
        if (menuView != null) {
            menuView.setPadding(
                menuView.paddingLeft,
                insets.top + ResourceStrings.getDimensionPixelSize(R.dimen.hsbc_menu_button_top_margin),
                menuView.paddingRight,
                menuView.paddingBottom
            )
        }
        parentView.setPadding(insets.left, 0, insets.right, insets.bottom)
    }

    override fun createLoginHelper() = HsbcLoginLogic(this)

    override fun getThemeRes() = R.style.ThemeFull_Hsbc

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)

        activeChevronColor = BaseUIUtil.getThemeColor(this, R.attr.hsbc_chevron_color)
        inactiveChevronColor = BaseUIUtil.getThemeColor(this, R.attr.hsbc_chevron_disabled)

        viewPager = requireViewById(R.id.view_pager)
        indicator = requireViewById(R.id.onboarding_indicator)
        startChevron = requireViewById(R.id.onboarding_start_chevron)
        endChevron = requireViewById(R.id.onboarding_end_chevron)
        selectedRegion = requireViewById(R.id.selected_region)

        adapter = PageAdapter()
        viewPager.adapter = adapter

        // The mediator creates one tab per adapter item and keeps tab and pager selection in sync.
        // Each tab is made unclickable, so the dots only show position.
        TabLayoutMediator(indicator, viewPager) { tab, _ -> disableTabClick(tab) }.attach()

        // Restores the index saved by onSaveCustomState; a fresh start begins at page 0.
        currentIndex = savedInstanceState?.getInt("intent_key_current_index") ?: 0

        indicator.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                currentIndex = tab.position
                updateChevrons()
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        startChevron.setOnClickListener { onStartChevronClick(it) }
        endChevron.setOnClickListener { onEndChevronClick(it) }

        // Sets the first chevron colors directly. The listener is added after the mediator has
        // already selected the first tab, so it was never told about that selection.
        updateChevrons()

        updateRegionView()
    }

    /**
     * Shows the region row only when the persistent setting asks for it, and then fills in the
     * current region name.
     */
    private fun updateRegionView() {
        val showRegion = PersistentSettings.instance.isHsbcShowRegionSelector
        findViewById<View>(R.id.selected_container)?.visibility = if (showRegion) View.VISIBLE else View.GONE
        if (showRegion) {
            selectedRegion.text = RegionToken.current().getRegionName()
            findViewById<View>(R.id.selected_card)?.setOnClickListener { onRegionClick(it) }
            // A region sheet already showing under the tag used by openRegionSelector, for example
            // after the activity was recreated, gets this instance's listener so its choice still
            // reaches this screen.
            val f = supportFragmentManager.findFragmentByTag("SELECT.REGION.BOTTOM.SHEET.DIALOG.FRAGMENT") as SelectRegionBottomSheetDialogFragment?
            f?.setRegionListener(regionListener)
        }
    }

    override fun openRegionSelector() {
        val fragment = SelectRegionBottomSheetDialogFragment.newInstance()
        fragment.setRegionListener(regionListener)
        fragment.show(supportFragmentManager, "SELECT.REGION.BOTTOM.SHEET.DIALOG.FRAGMENT")
    }

    /**
     * A null region is ignored. Otherwise the new region id is saved, the label changes at once,
     * and the login subscription's state is reset.
     */
    private val regionListener = object : SelectRegionBottomSheetDialogFragment.RegionSelectedListener {
        override fun onRegionSelected(region: RegionToken?) {
            if (region != null) {
                PersistentSettings.instance.partnerRegion = region.getRegionId()
                selectedRegion.text = region.getRegionName()
                AppContext.instance().loginSubscription().resetLoginState()
                AppUtils.log("HSBC region changed to $region", true)
            }
        }
    }

    override fun onResumeLogic() {
        super.onResumeLogic()
        // Checked again on every resume, so a change to the region setting made while this screen
        // was hidden shows up on return.
        updateRegionView()
    }

    override fun onSaveCustomState(outState: Bundle?) {
        super.onSaveCustomState(outState)
        outState?.putInt("intent_key_current_index", currentIndex)
    }

    /**
     * Back closes the screen and exits the whole app instead of returning to an earlier screen.
     */
    override fun onBackPressed() {
        finish()
        TwsPlatform.requireInstance().exitApp(true)
    }

    /**
     * The first call builds every page bitmap under a lock on the list. An index outside 0 until
     * the cache size yields null, which leaves the ImageView empty.
     */
    private fun getPageBitmap(index: Int): Bitmap? {
        val result: Bitmap?
        synchronized(pageBitmaps) {
            if (pageBitmaps.isEmpty()) pageBitmaps = buildPageBitmaps()
            result = if (index < 0 || index >= pageBitmaps.size) null else pageBitmaps[index]
        }
        return result
    }

    /**
     * Each page picture is decoded at 780 by 1028 pixels. In right-to-left layouts it is mirrored
     * horizontally by a preScale(-1, 1) matrix. Otherwise it is copied into a mutable ARGB_8888
     * bitmap so the Canvas can draw on it. The flip path is then filled over it in the palette
     * background color.
     */
    private fun buildPageBitmaps(): ArrayList<Bitmap> {
        val result = ArrayList<Bitmap>()
        val isRtl = BaseUIUtil.isRtl()
        val flipPath = buildFlipPath(isRtl)
        val fillPaint = Paint().apply { style = Paint.Style.FILL; color = Palette.background }
        for (page in Companion.pages) {
            val source = BaseUIUtil.decodeSampledBitmap(
              resources, page.iconRes,
              780, 1028
            )
            val bitmap = if (isRtl) {
                val matrix = Matrix().apply { preScale(-1f, 1f) }
                Bitmap.createBitmap(source, 0, 0, 780, 1028, matrix, false)
            } else {
                source.copy(Bitmap.Config.ARGB_8888, true)
            }
            Canvas(bitmap).drawPath(flipPath, fillPaint)
            result.add(bitmap)
        }
        return result
    }

    // Shape painted over the page image; mirrored for right-to-left layouts
    private fun buildFlipPath(isRtl: Boolean): Path {
        // Same size as the decoded page images, so path coordinates map straight to bitmap pixels.
        val w = 780f
        val h = 1028f
        return Path().apply {
            if (isRtl) {
                // Right-to-left: starting at the top-right corner, 2 * 780 / 3 = 520 gives a
                // 260-pixel top edge, matching the other case. The shape covers the top-right
                // triangle and the area below the line from (780, 260) to (0, 1028).
                moveTo(w, 0f); lineTo(2 * w / 3, 0f); lineTo(w, 260f); lineTo(0f, h); lineTo(w, h)
            } else {
                // The first lineTo starts at the origin because no moveTo comes before it. The
                // shape covers the top-left triangle with 260-pixel legs and the area below the
                // line from (0, 260) to (780, 1028).
                lineTo(260f, 0f); lineTo(0f, 260f); lineTo(w, h); lineTo(0f, h)
            }
            close()
        }
    }

    /**
     * With three pages, index 0 greys the start chevron, index 2 greys the end one, and index 1
     * lights both.
     */
    private fun updateChevrons() {
        if (currentIndex > 0)
            startChevron.setColor(activeChevronColor)
        else
            startChevron.setColor(inactiveChevronColor)
        if (currentIndex + 1 < indicator.tabCount)
            endChevron.setColor(activeChevronColor)
        else
            endChevron.setColor(inactiveChevronColor)
    }

    private fun disableTabClick(tab: TabLayout.Tab) {
        // disable click for TabLayout.Tab
        tab.view.isClickable = false
    }

    /**
     * Selecting the neighbouring tab moves the pager through the mediator, and the tab listener
     * then updates currentIndex and the chevrons. On the first or last page the matching chevron
     * click does nothing.
     */
    private fun onStartChevronClick(v: View) {
        if (currentIndex > 0)
            indicator.getTabAt(currentIndex - 1)?.select()
    }

    private fun onEndChevronClick(v: View) {
        if (currentIndex + 1 < indicator.tabCount)
            indicator.getTabAt(currentIndex + 1)?.select()
    }

    private fun onRegionClick(v: View) {
        openRegionSelector()
    }

    private inner class PageAdapter : RecyclerView.Adapter<PageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            return PageViewHolder(
              parent.inflate(
                R.layout.page_login_hsbc_onboarding
              )
            )
        }

        override fun onBindViewHolder(holder: PageViewHolder, position: Int) = holder.bind(position)

        /**
         * Page count comes from the shared pages list, so the tabs, the holders and the bitmap
         * cache all agree on it.
         */
        override fun getItemCount() = Companion.pages.size
    }

    private inner class PageViewHolder(pageView: View) : RecyclerView.ViewHolder(pageView) {

        val title: TextView = pageView.findViewById(R.id.title)
        val subtitle: TextView = pageView.findViewById(R.id.subtitle)
        val image: ImageView = pageView.findViewById(R.id.image)

        init {
            LoginOptionsActivity.setupCopyright(pageView.findViewById(R.id.copyright))
        }

        fun bind(page: Int) {
            // Out-of-range positions are ignored and the holder keeps its previous content. The
            // first bind that gets past this check builds all page bitmaps.
            if (page < 0 || page >= Companion.pages.size) return
            title.text = ResourceStrings.getString(Companion.pages[page].titleRes)
            subtitle.text = ResourceStrings.getString(Companion.pages[page].descriptionRes)
            image.setImageBitmap(getPageBitmap(page))
        }
    }

    companion object {
        /**
         * Loaded once per process and shared by the adapter, the view holders and the bitmap
         * cache. Named as Companion.pages: the plain name is the login menu's inherited getPages().
         */
        private val pages = OnboardingPage.getPages()
    }
}

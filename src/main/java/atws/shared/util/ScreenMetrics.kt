package atws.shared.util

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import androidx.core.graphics.Insets
import app.navigation.ServiceLocator
import utils.TwsLocalBroadcastObserver
import kotlin.math.max
import kotlin.math.min

object ScreenMetrics {

    /**
     * Computed once, on first use of this object, from the default context's density.
     */
    val px120 = 120 * getAdjustedMetrics().density

    val px5 = 5 * getAdjustedMetrics().density

    @JvmStatic
    var systemInsets: Insets? = null
        private set
    private var navbarInsets: Insets? = null
    private var imeInsets: Insets? = null

    @JvmStatic
    val lightOverlayColor = Color.argb(230, 255, 255, 255)
    @JvmStatic
    val darkOverlayColor = Color.argb(128, 27, 27, 27)

    /**
     * SDK above 34 means 35 or later.
     */
    val isAndroid15OrLater = Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE
    @JvmField
    val isAndroid11OrLater = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q

    /** From Android 15 windows draw edge to edge: screens pad their content by the system insets themselves. */
    @JvmField
    val edgeToEdgeEnabled = isAndroid15OrLater

    /** Edge to edge, dialogs get the same padding. */
    @JvmField
    val dialogInsetsEnabled = isAndroid15OrLater

    @JvmStatic
    @JvmOverloads
    fun getWidthPixels(context: Context? = null, metricsForIme: Boolean = false, metricsForNavbar: Boolean = false): Int =
        getAdjustedMetrics(context, metricsForIme, metricsForNavbar).widthPixels

    @JvmStatic
    @JvmOverloads
    fun getHeightPixels(context: Context? = null, metricsForIme: Boolean = false, metricsForNavbar: Boolean = false): Int =
        getAdjustedMetrics(context, metricsForIme, metricsForNavbar).heightPixels

    @JvmStatic
    fun setInsets(insets: Insets, imeInsets: Insets, navbarInsets: Insets) {
        systemInsets = insets
        this.imeInsets = imeInsets
        this.navbarInsets = navbarInsets.takeIf {
            !isAndroid15OrLater
        }
        TwsLocalBroadcastObserver.send("atws.INSET_CHANGE")
    }

    @JvmStatic
    @JvmOverloads
    fun isPortraitMetrics(context: Context? = null) = getAdjustedMetrics(context).run {
        heightPixels > widthPixels
    }

    @JvmStatic
    fun setPaddingAndLayout(owner: View?, left: Int, top: Int, right: Int, bottom: Int) {
        if (owner != null) {
            owner.setPadding(left, top, right, bottom)
            owner.requestLayout()
        }
    }

    // Display metrics reduced by the system insets (minus the navigation bar) and, depending on the flags, by the IME insets
    @JvmStatic
    @JvmOverloads
    fun getAdjustedMetrics(context: Context? = null, metricsForIme: Boolean = false, metricsForNavbar: Boolean = false): DisplayMetrics = getDisplayMetrics(context).apply {
        // Example: system top 60, bottom 120, navbar bottom 120 gives top 60, bottom 0. A 2400 px
        // height becomes 2340, or 1540 with an 800 px IME added.
        val systemInsetsLimitAdjustment = Insets.subtract(systemInsets ?: Insets.NONE, navbarInsets ?: Insets.NONE)

        val ime = imeInsets
        // No flags: system minus navbar plus IME, when an IME inset is known. IME flag alone: only
        // the IME inset. IME with navbar flag: nothing. Navbar flag alone, or no IME inset: system
        // minus navbar.
        val adjustmentInsets = if (!metricsForIme && !metricsForNavbar && ime != null) {
            Insets.add(systemInsetsLimitAdjustment, ime)
        } else if (metricsForIme) {
            if (!metricsForNavbar && ime != null) ime else Insets.NONE
        } else {
            systemInsetsLimitAdjustment
        }

        heightPixels -= (adjustmentInsets.bottom + adjustmentInsets.top)

        widthPixels -= (adjustmentInsets.left + adjustmentInsets.right)
    }

    @JvmStatic
    @JvmOverloads
    fun getLongerSide(context: Context? = null, metricsForIme: Boolean = false, metricsForNavbar: Boolean = false): Int =
        getAdjustedMetrics(context, metricsForIme, metricsForNavbar).run {
            max(widthPixels, heightPixels)
        }

    /**
     * The longer side that content gets: the screen less the system insets; with keepOutIme the
     * keyboard's inset is not taken off (a list's row count stays while the keyboard shows).
     */
    @JvmStatic
    fun getLongerSideWithInset(context: Context?, keepOutIme: Boolean): Int = getLongerSide(context, false, keepOutIme)

    /** The whole screen's width in pixels. */
    @JvmStatic
    @JvmOverloads
    fun getScreenWidth(context: Context? = null): Int = getDisplayMetrics(context).widthPixels

    @JvmStatic
    fun getScreenWidthOf(context: Context?): Int = getScreenWidth(context)

    /** The whole screen's height in pixels. */
    @JvmStatic
    @JvmOverloads
    fun getScreenHeight(context: Context? = null): Int = getDisplayMetrics(context).heightPixels

    /** How far content stays above the screen's bottom edge: the system's bottom inset (navigation bar). */
    @JvmStatic
    fun bottomOffset(context: Context?): Int = (systemInsets ?: Insets.NONE).bottom

    /** The width that content gets: the screen less the system's side insets. */
    @JvmStatic
    fun getAvailableWidth(context: Context?): Int = getWidthPixels(context)

    @JvmStatic
    fun getTableWidth(context: Context?): Int = getAvailableWidth(context)

    @JvmStatic
    fun getScreenShorterSide(context: Context?): Int = with(getDisplayMetrics(context)) {
        min(widthPixels, heightPixels)
    }

    @Suppress("DEPRECATION")
    private fun getDisplayMetrics(context: Context?): DisplayMetrics = DisplayMetrics().also { metrics ->
        ((context ?: ServiceLocator.getPlatformServices().context).getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .defaultDisplay.getMetrics(metrics)
    }

    @JvmStatic
    fun getVisibleBounds(context: Context?): Rect {
        // The rect's size excludes the IME. It is offset by the full system insets' left and top.
        val contentSize = getAdjustedMetrics(context, metricsForIme = false, metricsForNavbar = true)
        val visibleWindowOffset = systemInsets ?: Insets.NONE

        return Rect(
            visibleWindowOffset.left,
            visibleWindowOffset.top,
            visibleWindowOffset.left + contentSize.widthPixels,
            visibleWindowOffset.top + contentSize.heightPixels
        )
    }

    @JvmStatic
    fun isPortrait(context: Context?): Boolean {
        val configuration = (context ?: ServiceLocator.getPlatformServices().context).resources.configuration
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }
}

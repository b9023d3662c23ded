/*
 * Chooses the app's theme and its style overlays from the app type and persisted settings.
 * getThemeResId passes a fixed list of candidates per app type to ThemeOption.selectBestTheme.
 * getExtraStyles decides the overlays, which applyExtraStyles puts on a theme, wrapWithExtraStyles
 * wraps around a context and getExtrasCode turns into a string. Dialogs get their own light or
 * dark style unless isAccentPrimaryBlue is set.
 */
package atws.shared.util

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.view.ContextThemeWrapper
import android.widget.ImageView
import app.ids.ThemeIds2
import atws.shared.persistent.PersistentSettings
import control.ControlRegistry
import utils.Logger

object ThemeUtil {
    @JvmStatic
    fun getThemeResId(context: Context): Int {
        return if (control.AppType.impact()) {
            if (control.AppType.globalTrader()) {
                // Both candidates here are LIGHT without accent, so only the increased-contrast
                // setting decides between them.
                if (control.AppType.hsbc()) {
                    ThemeOption.selectBestTheme(
                        context,
                        ThemeOption(ThemeIds2.Theme_Partner_Light_Hc, ThemeType.LIGHT, hasAccent = false, isNightVariant = true),
                        ThemeOption(ThemeIds2.Theme_Partner_Light, ThemeType.LIGHT, hasAccent = false, isNightVariant = false)
                    )
                } else {
                    ThemeOption.selectBestTheme(
                        context,
                        ThemeOption(ThemeIds2.Theme_GlobalTrader_Light_Hc, ThemeType.LIGHT, hasAccent = false, isNightVariant = true),
                        ThemeOption(ThemeIds2.Theme_GlobalTrader_Dark_Hc, ThemeType.DARK, hasAccent = false, isNightVariant = true),
                        ThemeOption(ThemeIds2.Theme_GlobalTrader_Light, ThemeType.LIGHT, hasAccent = false, isNightVariant = false),
                        ThemeOption(ThemeIds2.Theme_GlobalTrader_Dark, ThemeType.DARK, hasAccent = false, isNightVariant = false)
                    )
                }
            } else {
                ThemeOption.selectBestTheme(
                    context,
                    ThemeOption(ThemeIds2.Theme_Mobile_Impact_Light_Hc, ThemeType.LIGHT, hasAccent = false, isNightVariant = true),
                    ThemeOption(ThemeIds2.Theme_Mobile_Impact_Dark_Hc, ThemeType.DARK, hasAccent = false, isNightVariant = true),
                    ThemeOption(ThemeIds2.Theme_Mobile_Impact_Light, ThemeType.LIGHT, hasAccent = false, isNightVariant = false),
                    ThemeOption(ThemeIds2.Theme_Mobile_Impact_Dark, ThemeType.DARK, hasAccent = false, isNightVariant = false)
                )
            }
        } else {
            // None of these options sets isNightVariant, so with increased contrast on, no option
            // gets that point and the type and accent decide. E.g. dark mode with inverse ticks
            // off and contrast off gives Theme_Mobile 2 points and Theme_Mobile_Dark 3.
            ThemeOption.selectBestTheme(
                context,
                ThemeOption(ThemeIds2.Theme_Mobile, ThemeType.LIGHT, hasAccent = false),
                ThemeOption(ThemeIds2.Theme_Mobile_Dark, ThemeType.DARK, hasAccent = false),
                ThemeOption(ThemeIds2.Theme_Mobile_Light_For_Dark, ThemeType.LIGHT, hasAccent = true),
                ThemeOption(ThemeIds2.Theme_Mobile_Dark_For_Light, ThemeType.DARK, hasAccent = true))
        }
    }

    @JvmStatic
    fun isDarkTheme(ctx: Context): Boolean = getThemeType(ctx) == ThemeType.DARK

    @JvmStatic
    fun applyExtraStyles(theme: Resources.Theme) {
        getExtraStyles().forEach { s -> theme.applyStyle(s.styleId(), true) }
    }

    @JvmStatic
    fun wrapWithExtraStyles(ctx: Context): Context {
        var ret = ctx
        getExtraStyles().forEach {
            // Each overlay wraps the previous context, so later styles sit outermost and override
            // earlier ones on shared attributes.
            ret = ContextThemeWrapper(ret, it.styleId())
        }
        return ret
    }

    @JvmStatic
    fun applyDialogTheme(dialog: Dialog): Boolean {
        // Returns true only when a dialog style was applied; that style is forced over the dialog
        // context's current theme.
        if (!PersistentSettings.instance.isAccentPrimaryBlue) {
            val context = dialog.context
            context.theme.applyStyle(
                if (isDarkTheme(context)) ThemeIds2.Theme_Mobile_Dark_ForDialog else ThemeIds2.Theme_Mobile_Light_ForDialog,
                true
            )
            return true
        }
        return false
    }

    private fun getExtraStyles(): List<Base64Codec> {
        val ret = ArrayList<Base64Codec>()
        // Only impact apps get overlays, fonts first and then inverse ticks. This order also sets
        // the order of applied styles and of getExtrasCode's string.
        if (control.AppType.impact()) {
            if (!PersistentSettings.instance.isSystemFonts) {
                // hsbc gets the partner font overlay, other GlobalTrader apps the GlobalTrader
                // one, and remaining impact apps the impact one.
                ret.add(Base64Codec('P', if (control.AppType.globalTrader()) if (control.AppType.hsbc()) ThemeIds2.ThemeOverlay_Partner_Fonts else ThemeIds2.ThemeOverlay_GlobalTrader_Fonts else ThemeIds2.ThemeOverlay_Mobile_Impact_Fonts))
            }
            // This is the same condition ThemeOption uses for its accent point, so the overlay and
            // the chosen theme agree.
            if (ControlRegistry.getInstance().getSessionTracker().isInverseTicksAllowed() && PersistentSettings.instance.isInverseTicksColor) {
                ret.add(Base64Codec('I', ThemeIds2.ThemeOverlay_Mobile_Impact_InverseTick))
            }
        }
        return ret
    }

    /**
     * Concatenates each overlay's code() in list order.
     */
    @JvmStatic
    fun getExtrasCode(): String =
        getExtraStyles().fold("") { ss, ne -> ss + ne.code() }

    /** The overlays on top of the activity's theme (applyExtraStyles under the activities' name). */
    @JvmStatic
    fun applyTheme(theme: Resources.Theme) = applyExtraStyles(theme)

    @JvmStatic
    fun getThemeRes(context: Context): Int = getThemeResId(context)

    /** Names the chosen theme and its overlays: an activity built under another name is rebuilt. */
    @JvmStatic
    fun getThemeName(): String = PersistentSettings.instance.themeMode().name + getExtrasCode()

    /**
     * Same as isDarkTheme: true only when the resolved theme type is DARK.
     */
    @JvmStatic
    fun isNightMode(ctx: Context): Boolean = isDarkTheme(ctx)

    @JvmStatic
    fun setImageAttr(iv: ImageView, attrId: Int) = setImageFromAttr(iv, attrId)

    /**
     * Resolves through ThemeType.resolve with the persisted theme mode; ThemeOption and
     * isDarkTheme both build on this.
     */
    @JvmStatic
    fun getThemeType(ctx: Context): ThemeType =
        ThemeType.resolve(ctx, PersistentSettings.instance.themeMode())

    @JvmStatic
    fun setImageFromAttr(iv: ImageView, attrId: Int) {
        try {
            // Reads the single attribute as index 0 of the TypedArray. recycle runs in finally, so
            // the array is released even when getDrawable throws, and a missing resource is logged
            // rather than thrown.
            iv.context.obtainStyledAttributes(intArrayOf(attrId)).apply {
                try {
                    iv.setImageDrawable(getDrawable(0))
                } catch (e: UnsupportedOperationException) {
                    Logger.warn("Skip setting image from attributeId in NoResult panel.", e)
                } finally {
                    recycle()
                }
            }
        } catch (e: Resources.NotFoundException) {
            Logger.warn("Skip setting image from attributeId in NoResult panel.", e)
        }
    }
}

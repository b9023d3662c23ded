/*
 * Shows a bottom sheet of page configuration entries supplied by a ConfigMenuListener, and adds
 * its own upload, debug hot key and feedback entries depending on settings and build. The init
 * block inflates the layout once and builds the list; reload and updateProperties rebuild it
 * through the same refreshItems path. updateProperties stores visibility flags per title in
 * propertyValues, and populateItems reads them each time it redraws the item container. Cancelling
 * the sheet is reported back to the listener.
 */
package app.configmenu

import android.app.Activity
import android.content.DialogInterface
import android.util.Pair
import android.view.ViewGroup
import atws.activity.base.HotKeyManager
import atws.activity.base.ShowFlagsProvider
import atws.shared.activity.configmenu.ConfigMenuController
import atws.shared.activity.configmenu.ConfigMenuListener
import atws.shared.activity.configmenu.PageConfigContext
import atws.shared.log.Uploader
import atws.shared.persistent.PersistentSettings
import atws.shared.ui.BaseBottomSheetDialog
import atws.shared.util.BaseUIUtil
import atws.shared.util.ThemeUtil
import control.AppType
import resources.ResourceStrings
import common.StringUtils
import utils.AppSession
import utils.AppUtils

/**
 * The dark style is chosen only when the activity uses a dark theme and z is true; in every other
 * case the second style is used.
 */
class PageConfigDialog(
    private val activity: Activity,
    private val pageConfigurable: ConfigMenuListener,
    z: Boolean
) : BaseBottomSheetDialog(
    activity,
    if (ThemeUtil.isDarkTheme(activity) && z) {
        2132149379
    } else {
        2132149378
    }
),
    ConfigMenuController {
    // Visibility per item title, filled only by updateProperties and never cleared, so flags
    // persist across refreshes; a title with no entry counts as visible.
    private val propertyValues: MutableMap<String, Boolean>
    // Inflated once; every refresh clears and refills a container inside this same view.
    private var contentView: ViewGroup = layoutInflater.inflate(
        2131625185,
        null as ViewGroup?
    ) as ViewGroup
    init {
        propertyValues = HashMap()
        ownerActivity = activity
        setContentView(contentView)
        // Cancelling only notifies the listener; the item list is left as it is.
        setOnCancelListener { di: DialogInterface ->
            pageConfigurable.onConfigMenuCancelled()
        }

        // The list is built during construction, so the listener's configItemsList must already
        // work when the dialog is created.
        refreshItems()
    }

    // Runs on creation, on reload and on each property update, and appends to the list
    // configItemsList returns, so the upload, debug hot key and feedback entries check for an
    // existing copy first.
    private fun refreshItems() {
        val pageConfigContexts = pageConfigurable.configItemsList()
        // The upload diagnostics entry is offered only while extended logging is on.
        if (PersistentSettings.instance.isExtendedLog()) {
            addUploadAction(activity, pageConfigContexts)
        }
        // The debug hot key entry needs all four conditions: impact app type, debug allowed for
        // the session, extended logging, and no entry with the same title yet.
        if (AppType.impact() && AppSession.instance()
                .isDebugAllowed() && PersistentSettings.instance.isExtendedLog()
            && pageConfigContexts.none { AppUtils.areEqual(it.title, ResourceStrings.getString(2132084701)) }
        ) {
            pageConfigContexts.add(
                PageConfigContext(
                    ResourceStrings.getString(2132084701),
                    PageConfigContext.PageConfigType.ACTION,
                    Runnable { runDebugHotKey(this) },
                    null as String?,
                    "InvokeDebugHotKey"
                )
            )
        }
        // The feedback entry is added only outside impact and only when the activity reports a
        // debug build; populateItems checks the debug build again for every FEEDBACK item.
        if (!AppType.impact()) {
            if (activity is ShowFlagsProvider && activity
                    .isDebugBuild
            ) {
                addFeedbackItem(pageConfigContexts)
            }
        }
        populateItems(contentView, pageConfigContexts)
    }

    private fun addFeedbackItem(pageConfigContexts: MutableList<PageConfigContext>) {
        // don't duplicate
        for (pageConfigContext in pageConfigContexts) {
            // Matched by type rather than title, so a FEEDBACK item supplied by the listener also
            // blocks this one.
            if (pageConfigContext.type == PageConfigContext.PageConfigType.FEEDBACK) {
                return
            }
        }
        // The title is null, so propertyValues can never hide this entry; only the debug build
        // check in populateItems decides whether it shows.
        val newItem = PageConfigContext(
            null,
            PageConfigContext.PageConfigType.FEEDBACK,
            null,
            null,
            true,
            "Feedback",
            null
        )
        pageConfigContexts.add(newItem)
    }

    private fun populateItems(
        contentView: ViewGroup,
        items: List<PageConfigContext>
    ) {
        val container = contentView.findViewById<ViewGroup>(2131430613)
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        container.removeAllViews()

        if (!AppUtils.isEmpty(items)) {
            val separatorInset = ResourceStrings.getDimensionPixelSize(2131166732)
            val isDebug = (activity is ShowFlagsProvider && activity.isDebugBuild)

            for (item in items) {
                // Example: after updateProperties receives ("X", false), an item titled X is
                // skipped, while items with an empty title are always visible.
                val isVisible =
                    if (StringUtils.isNotEmpty(item.title)) propertyValues[item.title] ?: true else true
                // FEEDBACK items, including any the listener supplied, are dropped unless the
                // activity is a debug build.
                val needShow = isVisible && (isDebug || item.type != PageConfigContext.PageConfigType.FEEDBACK)

                if (!needShow) {
                    continue
                }

                // Each pass creates a new holder per item, so views from the previous pass are not
                // reused.
                val view = PageConfigItemHolder(
                    item,
                    layoutInflater,
                    container,
                    pageConfigurable,
                    activity,
                    true
                ).getView()

                if (PageConfigContext.PageConfigType.SEPARATOR == item.type) {
                    val marginLayoutParams = ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        BaseUIUtil.dpToPx(1)
                    )
                    marginLayoutParams.setMargins(
                        separatorInset,
                        if (item.hasTopMargin()) ResourceStrings.getDimensionPixelSize(2131166619) else 0,
                        separatorInset,
                        if (item.hasBottomMargin()) ResourceStrings.getDimensionPixelSize(2131166619) else 0
                    )
                    container.addView(view, marginLayoutParams)
                } else {
                    container.addView(view)
                }
            }
        }
    }

    // Rebuilds from a fresh configItemsList call, keeping the current propertyValues.
    override fun reload() {
        refreshItems()
    }

    override fun updateProperties(properties: List<Pair<*, *>>?) {
        // Each pair must hold a String first and a Boolean second, or the cast throws.
        for (item in properties!!) {
            val first = item.first as String
            val second = item.second as Boolean
            when {
                // A pair with an empty title is logged and skipped while the rest are still
                // applied; for duplicate titles the last value wins.
                !StringUtils.isNotEmpty(first) -> AppUtils.logError("PageConfigurationDialog: property 'title' is mandatory .")
                else -> propertyValues[first] = second
            }
        }

        // The list is redrawn once, after all pairs are applied.
        refreshItems()
    }

    companion object PageConfigDialogCompanion {
        fun uploadDiagnostics(activity: Activity?) {
            Uploader.uploadLogs(activity, true, Uploader.LogType.USER)
        }

        fun runDebugHotKey(pageConfigDialog: PageConfigDialog) {
            // Once an invocation throws, labelLoaded is set to true and every later call does
            // nothing.
            if (!BaseUIUtil.labelLoaded) {
                try {
                    HotKeyManager.invokeDebugHotKey(pageConfigDialog.activity)
                } catch (e: Exception) {
                    BaseUIUtil.labelLoaded = true
                    AppUtils.logException("PrivateHotKeyManager access error: $e", e)
                }
            }
        }

        private fun addUploadAction(
            activity: Activity,
            pageConfigContexts: MutableList<PageConfigContext>
        ) {
            // Duplicates are detected by title text, compared against the same resource string
            // used for the new entry.
            for (item: PageConfigContext in pageConfigContexts) {
                if (AppUtils.areEqual(
                        item.title,
                        ResourceStrings.getString(2132085589)
                    )
                ) {
                    return
                }
            }
            val context = PageConfigContext(
                ResourceStrings.getString(2132085589),
                PageConfigContext.PageConfigType.ACTION,
                Runnable { uploadDiagnostics(activity) },
                null as String?,
                "UploadDiagnostics"
            )
            pageConfigContexts.add(context)
        }
    }
}

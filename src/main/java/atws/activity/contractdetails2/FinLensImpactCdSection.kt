/*
 * Contract-details section that shows two optional alignment badges, FinLens and Impact, plus an
 * impact-flags counter, all driven by live record fields. createState requests the FinLens and
 * Impact columns only when the matching features are allowed. Each record update goes through
 * onRecordUpdated into updateFinLens and updateImpact, which redraw a badge only when its string
 * differs from the value cached in the lastXValue fields. The section root stays visible only
 * while at least one badge is shown, and tapping a badge opens the matching web tool for the
 * record's conid.
 */
package atws.activity.contractdetails2

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import atws.shared.app.BaseClient
import atws.shared.sydalio.AlignmentStyles
import atws.shared.persistent.SectionDescriptor
import atws.shared.ui.component.ImpactFlagsIcon
import atws.shared.util.BaseUIUtil
import atws.shared.util.MobileTool
import atws.shared.web.WebAppTags
import app.contract.Contract
import control.ControlRegistry
import control.Features
import control.Record
import resources.ResourceStrings
import columns.ActionBarConfig
import columns.ColumnIds
import common.StringUtils

class FinLensImpactCdSection(sectionsContainer: ViewGroup, cdSectionHelper: ContractDetailsHost, contractInfo: Contract) : BaseCdSectionWrapper(SectionDescriptor.FIN_LENS.key, sectionsContainer, cdSectionHelper, contractInfo, 2131624619, SectionDescriptor.FIN_LENS.titleResId) {
    /**
     * Last raw values seen, starting as null, so the first non-null value from a record triggers a
     * redraw. Comparing against these skips updates that change nothing.
     */
    @JvmField var lastFinLensValue: String? = null
    @JvmField var lastImpactValue: String? = null
    @JvmField var lastSymbolsValue: String? = null
    /**
     * Width passed to setStroke when applyAlignment draws each badge frame.
     */
    @JvmField val strokeWidth = ResourceStrings.getDimension(2131166908)
    @JvmField val finLensView = body.findViewById<View>(2131429192)
    @JvmField val finLensIcon = body.findViewById<ImageView>(2131429193)
    @JvmField val finLensText = body.findViewById<TextView>(2131429194)
    @JvmField val symbolsIcon = body.findViewById<ImpactFlagsIcon>(2131429191)
    @JvmField val impactView = body.findViewById<View>(2131429630)
    @JvmField val impactIcon = body.findViewById<ImageView>(2131429629)
    @JvmField val impactText = body.findViewById<TextView>(2131429631)

    // Adds the FinLens and Impact record fields when the features are allowed
    override fun createState(): ActionBarConfig {
        val settings: ActionBarConfig = super.createState()
        val capabilities: Features = ControlRegistry.getInstance().allowedFeatures()
        if (capabilities.finLensAllowed()) {
            settings.add(ColumnIds.FIN_LENS_PRIMARY)
            settings.add(ColumnIds.FIN_LENS_SECONDARY)
        }
        if (capabilities.impactLensAllowed()) {
            settings.add(ColumnIds.IMPACT_PRIMARY)
            settings.add(ColumnIds.IMPACT_SECONDARY)
        }
        return settings
    }

    /**
     * Left empty because all drawing happens in onRecordUpdated.
     */
    override fun bindData(record: Any?) { }

    override fun onRecordUpdated(record: Record) {
        updateFinLens(record)
        updateImpact(record)
        // Checked after both updates so the root hides when neither badge is shown. The
        // impact-flags counter on its own does not keep the section visible.
        val visible = finLensView.visibility == View.VISIBLE || impactView.visibility == View.VISIBLE
        rootVisible = visible
    }

    fun updateFinLens(record: Record) {
        val value = record.finLensAlignment()
        if (StringUtils.isNotEqual(value, lastFinLensValue)) {
            lastFinLensValue = value
            // A null or empty value, or the literal impact_no_settings, hides the badge. Any other
            // value outside the three listed below throws IllegalArgumentException.
            val visible = StringUtils.isNotEmpty(value) && StringUtils.isNotEqual("impact_no_settings", value)
            BaseUIUtil.setVisibleOrGone(finLensView, visible)
            if (visible) {
                val alignmentRes = when (value) {
                    "finlens_low" -> 2132084837
                    "finlens_medium" -> 2132084918
                    "finlens_high" -> 2132083939
                    else -> throw IllegalArgumentException("FinLens alignment ($value) is unknown.")
                }
                finLensIcon.setImageDrawable(AlignmentStyles.getIcon(finLensIcon.context, value))
                applyAlignment(2132083752, alignmentRes, AlignmentStyles.getColor(finLensView.context, value), finLensText, finLensView)
                finLensView.setOnClickListener { view -> onFinLensClicked(record, view) }
            }
        }

        // The impact flags have their own cache, so the counter refreshes even when the FinLens
        // alignment has not changed.
        val symbols = record.impactFlags()
        if (StringUtils.isNotEqual(symbols, lastSymbolsValue)) {
            lastSymbolsValue = symbols
            val symbolsVisible = StringUtils.isNotEmpty(symbols)
            BaseUIUtil.setVisibleOrGone(symbolsIcon, symbolsVisible)
            if (symbolsVisible) {
                // The counter shows the number of comma-separated parts, so "a,b,c" gives 3.
                // Because Kotlin split keeps empty parts, "," gives 2.
                val symbolsArray = symbols!!.split(",").toTypedArray()
                symbolsIcon.setCount(symbolsArray.size.toString())
            }
        }
    }

    fun updateImpact(record: Record) {
        val value = record.impactAlignment()
        if (StringUtils.isNotEqual(value, lastImpactValue)) {
            lastImpactValue = value
            // Uses the same hiding rule as FinLens. Values other than the three impact values
            // listed below throw.
            val visible = StringUtils.isNotEmpty(value) && StringUtils.isNotEqual("impact_no_settings", value)
            BaseUIUtil.setVisibleOrGone(impactView, visible)
            if (visible) {
                val alignmentRes = when (value) {
                    "impact_neutral" -> 2132084918
                    "impact_helping" -> 2132083939
                    "impact_hurting" -> 2132084837
                    else -> throw IllegalArgumentException("Impact value alignment ($value) is unknown.")
                }
                impactIcon.setImageDrawable(AlignmentStyles.getIcon(impactIcon.context, value))
                applyAlignment(2132084604, alignmentRes, AlignmentStyles.getColor(impactIcon.context, value), impactText, impactView)
                impactView.setOnClickListener { view -> onImpactClicked(record, view) }
            }
        }
    }

    // Colors the alignment word inside the title and the frame of the clickable view
    fun applyAlignment(titleRes: Int, alignmentRes: Int, color: Int, textView: TextView, rootView: View) {
        val alignment = ResourceStrings.getString(alignmentRes)
        // The span start is the position of {0} in the unformatted template. This holds only if no
        // placeholder before {0} changes length when formatted. For example, the template
        // "Alignment {0}" with alignment "High" colors characters 10 to 14.
        val placeholderIndex = ResourceStrings.getString(titleRes)!!.indexOf("{0}")
        val message = ResourceStrings.formatString(titleRes, alignment)
        val span = SpannableString(message)
        span.setSpan(ForegroundColorSpan(color), placeholderIndex, placeholderIndex + alignment.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = span

        val background = rootView.background
        // Expects the view background to be a RippleDrawable with a GradientDrawable layer under
        // this id. Otherwise one of the casts throws.
        val gradient = (background as RippleDrawable).findDrawableByLayerId(2131427942)
        (gradient as GradientDrawable).setStroke(strokeWidth, color)
    }

    companion object {
        @JvmStatic
        fun onFinLensClicked(record: Record, view: View?) {
            // FinLens opens the contract_details path for the conid through validateWithAccounts,
            // passing the web app tag. Impact instead uses confirmLoginName with the
            // contract_details_info path.
            val webTags = listOf(WebAppTags.instance.tag())
            BaseClient.getInstance().validateWithAccounts("${MobileTool.FIN_LENS.url()}/contract_details/${record.contractKey.conid()}", webTags)
        }

        @JvmStatic
        fun onImpactClicked(record: Record, view: View?) {
            BaseClient.getInstance().confirmLoginName("${MobileTool.IMPACT_LENS.url()}/contract_details_info/${record.contractKey.conid()}")
        }
    }
}

/*
 * Binds an order ticket's title panel: title, subtitle badge, price line, divider, toggle icon and
 * optional close button. The TitleContext chosen at construction fixes the toggle icon. For the
 * TIF and preview contexts it also replaces the record-based title. update recomputes toggle
 * visibility through OrderPreviewFacade. In the other contexts, when a record is present, it
 * builds a title from side and instrument plus a secondary line placed in the price view, falling
 * back to the record description as the subtitle.
 */
package atws.impact.orders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import atws.shared.activity.orders.OrderEntryBase
import atws.shared.control.AEventSide
import atws.shared.orders.preview.OrderPreviewFacade
import atws.shared.util.BaseUIUtil

import app.contract.SecurityType

import control.OrderSide
import control.Record

import orders.OrderSubtitleSource
import orders.TimeInForce

import resources.ResourceStrings

import common.StringUtils

class TitleViewModel(titlePanel: View, private val titleContext: TitleContext) {
    val titleView: TextView = titlePanel.findViewById(2131431732)
    val subtitleView: TextView = titlePanel.findViewById(2131431731)
    val divider: View = titlePanel.findViewById(2131430915)
    val priceView: TextView = titlePanel.findViewById(2131431237)
    private val toggleIcon: ImageView = titlePanel.findViewById(2131429234)
    private val rootView: View = titlePanel

    /**
     * Each context carries the drawable shown on the toggle icon; FOCUSED and FOCUSED_TIF share
     * one.
     */
    enum class TitleContext(val toggleIconId: Int) {
        COMPLEX(2131231691),
        FOCUSED(2131231692),
        FOCUSED_TIF(2131231692),
        FOCUSED_PREVIEW(2131231418)
    }

    init {
        this.toggleIcon.apply {
            setImageResource(titleContext.toggleIconId)
        }
    }

    val panelContext: Context get() = rootView.context

    /**
     * The first matching rule wins. Stocks in search or forced-summary mode show price info, and
     * options and physicals use the subtitle source or else the display name. Event contracts show
     * symbol, display name and exchange joined by a middle dot, and everything else gets the
     * record spannable.
     */
    private fun buildSubtitle(context: Context, record: Record, secType: SecurityType,
                              forceShowSummary: Boolean, searchMode: Boolean,
                              subtitleSource: OrderSubtitleSource?): CharSequence {
        val isPreviewOrForcedSummary = forceShowSummary || searchMode
        return when {
            isPreviewOrForcedSummary && SecurityType.isStockType(secType) -> record.priceInfo()
            SecurityType.isOptionOrPhysical(secType) ->
                subtitleSource?.getSubtitle() ?: record.displayName
            record.isEventContract -> "${record.symbol} ${record.displayName} \u00b7 ${record.contract.exchange}"
            else -> BaseUIUtil.getRecordSpannable(context, record, false)
        }
    }

    fun hideDivider() {
        divider.visibility = View.GONE
    }

    fun setToggleListener(listener: View.OnClickListener?) {
        toggleIcon.setOnClickListener(listener)
    }

    fun setCloseListener(listener: View.OnClickListener?) {
        // Does nothing when the panel has no close view.
        rootView.findViewById<View>(2131427933)?.setOnClickListener(listener)
    }

    fun update(
        record: Record?, mkt: Char, underlying: String,
        searchMode: Boolean, isPreview: Boolean,
        forceShowSummary: Boolean, timeInForce: TimeInForce? = null,
        keyValueOption: OrderEntryBase.KeyValueOption? = null,
        subtitleSource: OrderSubtitleSource? = null
    ) {
        // Hidden as INVISIBLE rather than GONE, so the icon keeps its space in the layout.
        toggleIcon.visibility = if (OrderPreviewFacade.isPreviewAllowed(
                record,
                isPreview,
                searchMode || forceShowSummary,
                timeInForce,
                keyValueOption
            )
        ) View.VISIBLE else View.INVISIBLE

        // With a null record in the COMPLEX or FOCUSED contexts no branch matches, and all texts
        // stay as they were.
        when {
            titleContext == TitleContext.FOCUSED_TIF -> {
                setTitle(ResourceStrings.getString(2132084586))
                setPrice(null)
            }

            titleContext == TitleContext.FOCUSED_PREVIEW -> {
                titleView.text = ""
                setPrice(null)
            }

            record != null -> {
                val secType = record.secTypeObj()
                val sideAction = OrderSide.get(mkt)
                val eventSide = AEventSide.fromCode(record.sideCode())

                /**
                 * Options and physicals show the side name and symbol, and event contracts show
                 * only a side string. Others show the side name and the normalized underlying,
                 * wrapped for bidirectional text.
                 */
                val title = when {
                    SecurityType.isOption(secType) || SecurityType.isPhysical(secType) ->
                        "${sideAction.name} ${record.symbol}"

                    record.isEventContract && eventSide != null -> {
                        val sideStr = ResourceStrings.getString(
                            if ((isPreview || searchMode) && record.isPendingEvent == false) {
                                eventSide.displayName
                            } else {
                                if (eventSide == AEventSide.YES) {
                                    2132083089
                                } else {
                                    2132083082
                                }
                            }
                        )
                        sideStr
                    }

                    else -> {
                        "${sideAction.name} ${BaseUIUtil.wrapBidi(StringUtils.normalize(underlying))}"
                    }

                }.let {
                    // Search mode without a forced summary prefixes the title with a label and ":
                    // ".
                    if (!forceShowSummary && searchMode) {
                        "${ResourceStrings.getString(2132084962)}: $it"
                    } else {
                        it
                    }
                }
                titleView.text = title

                val keyValueString = keyValueOption?.label
                /**
                 * A key-value option label takes precedence over the built subtitle.
                 */
                val subTitle = keyValueString ?: buildSubtitle(
                    panelContext,
                    record,
                    secType,
                    forceShowSummary,
                    searchMode,
                    subtitleSource
                )

                /**
                 * A non-blank subtitle that differs from this description goes into the price
                 * line, and the subtitle badge is left unchanged. Otherwise the description
                 * becomes the badge and the price line is hidden.
                 */
                val summary = record.description

                // do not show the subtitle if it is empty or equal to the summary
                if (!StringUtils.isBlank(subTitle) && !StringUtils.sameText(summary, subTitle.toString())) {
                    setPrice(subTitle)
                } else {
                    setSubtitle(summary)
                    setPrice(null)
                }
            }
        }
    }

    fun setSubtitle(subtitle: String?) {
        BaseUIUtil.setBadgeText(subtitleView, subtitle)
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setPrice(price: CharSequence?) {
        // Null or empty hides the view entirely, so it takes no space.
        priceView.visibility = if (price.isNullOrEmpty()) View.GONE else View.VISIBLE
        priceView.text = price
    }
}

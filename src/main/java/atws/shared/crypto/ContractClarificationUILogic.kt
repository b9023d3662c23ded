/*
 * Requests contract clarification texts from the ClarificationManager singleton and shows the
 * replies in a container view. Every request passes one shared listener, so each reply arrives in
 * onClarification. If the container has no label of its own, each new type with text becomes an
 * inflated child item, and shownTypes keeps a type from being added twice. Otherwise the reply
 * goes to dispatch, which shows it in the one label or, for PRIIPS_KID in Preview scope, on an
 * action button. requestWithContext stores the origin, side and contract context that flushPending
 * and the cancel on click later reuse, and pendingTypes builds up until flushPending or dismiss.
 */
package atws.shared.crypto

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import atws.shared.ui.component.MessageDialogs
import atws.shared.util.BaseUIUtil
import clarification.ClarificationInfo
import clarification.ClarificationManager
import com.google.common.base.Objects
import common.StringUtils
import app.contract.ConidExchange
import control.OrderSide
import crypto.ContractClarificationOrigin
import crypto.ContractClarificationPayload
import app.ids.LayoutIds2
import app.ids.ViewIds
import orders.OrderAvailability
import orders.TimeInForce
import utils.TaggedLogger
import utils.ViewInflater

class ContractClarificationUILogic @JvmOverloads constructor(contentView: View,
                                   containerId: Int,
                                   noPadding: Boolean = false,
                                   private var clickEnabled: Boolean = true,
                                   private val textCallback: ClarificationTextCallback? = null,
                                   private val animateAdded: Boolean = false,
                                   val scope: ClarificationScope = ClarificationScope.Default) {

    /**
     * Decides which payload text extractText prefers, and whether a PRIIPS_KID reply shows text,
     * an action button or nothing.
     */
    enum class ClarificationScope {
        Default, OrderType, TimeInForce, Preview
    }

    /**
     * Types requested but not yet flushed; the details click in init acts on the first of them.
     */
    private val pendingTypes = ArrayList<String>()
    private var side = OrderSide.NO_SIDE
    private var order: OrderAvailability? = null
    private var details: ConidExchange? = null
    private var extras: TimeInForce? = null
    private var origin: ContractClarificationOrigin? = null
    var callback: ClarificationCallback? = null
    /**
     * A containerId of -1 selects the default clarification container id.
     */
    private val container: ViewGroup? = if (containerId == -1) contentView.findViewById<ViewGroup?>(ViewIds.clarificationContainer)
        else contentView.findViewById<ViewGroup?>(containerId)
    private val label = container?.findViewById<TextView?>(ViewIds.clarificationLabel)
    private val actionButton = contentView.findViewById<Button?>(ViewIds.clarificationActionButton)
    private val logger = TaggedLogger("ContractClarificationUILogic@${hashCode()}")
    /**
     * Types already added as child items in the per-item mode; reset clears this so they can be
     * shown again.
     */
    private val shownTypes = ArrayList<String>()

    /**
     * Uses the scope's payload text for OrderType and TimeInForce. It falls back to info.text()
     * only when that is null, so an empty payload text is still used.
     */
    private fun extractText(info: ClarificationInfo?): String? {
        val fromPayload = when (scope) {
            ClarificationScope.OrderType -> info?.payload()?.orderTypeText()
            ClarificationScope.TimeInForce -> info?.payload()?.timeInForceText()
            else -> null
        }
        return fromPayload ?: info?.text()
    }

    init {
        // Starts hidden; it only becomes visible once a reply carries text.
        container?.setVisibility(View.GONE)
        if (noPadding) {
            container?.setPadding(0, 0, 0, 0)
        }
        val details = container?.findViewById<View?>(ViewIds.clarificationDetails)
        if (details != null) {
            if (clickEnabled) {
                // With clickEnabled, a click cancels the first pending type; it does nothing while
                // the list is empty.
                details.setOnClickListener { v -> pendingTypes.firstOrNull()?.also { onClickClarification(it, v) } }
            } else {
                details.setVisibility(View.GONE)
            }
        }
    }

    fun interface ClarificationTextCallback {
        fun onText(text: String?)
    }

    fun interface ClarificationCallback {
        fun onResult(hasText: Boolean)
    }

    private val listener = object : ClarificationManager.ClarificationListener {
        override fun onClarification(clarificationType: String, info: ClarificationInfo?, fromCache: Boolean) {
            // The checks below use the plain text(), while the text shown comes from extractText,
            // so the two can differ by scope.
            val text = info?.text()
            logger.log("ClarificationListener.onClarification type:$clarificationType"
                    + " text present:${StringUtils.isNotEmpty(text)}"
                    + " fromCache:$fromCache"
                    + " clarificationLabel present:${label != null}"
                    + " container present:${container != null}"
                    + " type is known:${shownTypes.contains(clarificationType)}")
            // No label inside the container means the per-item mode, in which each type gets its
            // own child view.
            if (label == null && container != null) {
                if (StringUtils.isNotEmpty(text) && !shownTypes.contains(clarificationType)) {
                    shownTypes.add(clarificationType)
                    container.setVisibility(View.VISIBLE)
                    val inflater = LayoutInflater.from(container.context)
                    val child = inflater.inflate(LayoutIds2.clarificationItem, container, false)
                    child.findViewById<TextView?>(ViewIds.clarificationLabel)?.also { label ->
                        label.setText(BaseUIUtil.fromHtml(extractText(info)), TextView.BufferType.SPANNABLE)
                    }
                    child.findViewById<View?>(ViewIds.clarificationDetails)?.also { details ->
                        details.setOnClickListener(clickListenerFor(clarificationType))
                        details.setVisibility(if (clickEnabled) View.VISIBLE else View.GONE)
                    }
                    container.addView(child)
                    if (animateAdded) {
                        ViewInflater.animateView(container, LayoutIds2.clarificationAnimation, true)
                    }
                }
            } else if (info != null) {
                // A null info skips display in the single-label mode but still reaches the
                // callbacks below.
                dispatch(scope, clarificationType, info)
            }
            // Called on every reply, cached or not; it receives null when info is null.
            textCallback?.onText(extractText(info))
            // Cached replies do not report to the callback; only fresh results do, with hasText
            // taken from text().
            if (!fromCache) {
                callback?.onResult(StringUtils.isNotEmpty(text))
            }
        }
    }

    fun clickListenerFor(clarificationType: String): View.OnClickListener {
        return View.OnClickListener { onClickClarification(clarificationType, it) }
    }

    /**
     * Does nothing until an origin has been stored. The clarification is cancelled with the stored
     * side and details, then the whole container is hidden and the callback is told there was
     * text.
     */
    private fun onClickClarification(clarificationType: String, ignored: View) {
        origin?.also { origin ->
            ClarificationManager.instance().cancel(clarificationType, origin, side, details)
            container?.visibility = View.GONE
            callback?.onResult(true)
        }
    }

    fun flushPending() {
        // Without an origin, pending types are kept rather than sent or dropped.
        origin?.also { origin ->
            for (clarificationType in pendingTypes) {
                ClarificationManager.instance().requestPending(clarificationType, origin, side, details, listener)
            }
            pendingTypes.clear()
        }
    }

    fun reset() {
        hideContainer()
        // Removes the inflated items so the container can be filled again from fresh replies.
        container?.removeAllViews()
        shownTypes.clear()
    }

    fun hideContainer() {
        container?.setVisibility(View.GONE)
    }

    fun requestClarification(clarificationType: String, origin: ContractClarificationOrigin) {
        requestWithContext(clarificationType, origin)
    }

    /**
     * Each call overwrites the shared origin, side, order, details and extras, so later flushes
     * and cancels use the values of the last call for every pending type. Requesting a type twice
     * lists it twice in pendingTypes.
     */
    fun requestWithContext(clarificationType: String,
                           origin: ContractClarificationOrigin,
                           side: OrderSide = OrderSide.NO_SIDE,
                           order: OrderAvailability? = null,
                           details: ConidExchange? = null,
                           extras: TimeInForce? = null) {
        pendingTypes.add(clarificationType)
        this.origin = origin
        this.side = side
        this.order = order
        this.details = details
        this.extras = extras
        ClarificationManager.instance().request(clarificationType, origin, this.side, this.order, this.details, this.extras, listener)
    }

    /** The clarifications of the contracts of a list (each asked for by its contract key). */
    fun bind(contracts: List<app.contract.Contract>, origin: ContractClarificationOrigin) {
        // Requests one clarification per contract key, all under the same origin.
        requestAll(contracts.map { it.getConidKey() }, origin)
    }

    /** Shows a clarification text that the screen already has. */
    fun show(text: String?, origin: ContractClarificationOrigin) {
        // The origin is stored so a later click can still cancel through ClarificationManager.
        this.origin = origin
        showText(text)
    }

    fun hide() {
        hideContainer()
    }

    /** Drops the requests that wait and the items shown. */
    fun dismiss() {
        pendingTypes.clear()
        reset()
    }

    /** The banners shown go (the trades list shows its contracts' clarifications again). */
    fun clearBanners() = reset()

    fun showClarifications(clarificationTypes: List<String?>, origin: ContractClarificationOrigin) = requestAll(clarificationTypes, origin)

    /**
     * Null entries are skipped; every other type is requested with the default side and no order
     * context.
     */
    fun requestAll(clarificationTypes: List<String?>, origin: ContractClarificationOrigin) {
        for (clarificationType in clarificationTypes) {
            if (clarificationType != null) {
                requestWithContext(clarificationType, origin)
            }
        }
    }

    private fun dispatch(scope: ClarificationScope, clarificationType: String?, info: ClarificationInfo?) {
        // Only PRIIPS_KID depends on scope: Default shows its text, Preview shows an action
        // button, and OrderType or TimeInForce shows nothing. Every other type shows its text in
        // any scope.
        if (Objects.equal(clarificationType, "PRIIPS_KID")) {
            when (scope) {
                ClarificationScope.Default -> showText(extractText(info))
                ClarificationScope.Preview -> showActionButton(info)
                else -> { }
            }
        } else {
            showText(extractText(info))
        }
    }

    private fun showActionButton(info: ClarificationInfo?) {
        // The button is shown only for an actionable payload; nothing here hides it again.
        info?.payload()?.also { payload ->
            (if (payload.isActionable()) payload else null)?.also {
                actionButton?.also { button ->
                    button.setVisibility(View.VISIBLE)
                    // The button label is the payload's HTML, parsed in legacy mode.
                    button.setText(Html.fromHtml(payload.html(), (Html.FROM_HTML_MODE_LEGACY)))
                    button.setOnClickListener { onActionClick(button, payload, it) }
                }
            }
        }
    }

    private fun onActionClick(button: Button, payload: ContractClarificationPayload, v: View) {
        // The click shows the payload's message in a dialog; the button and view arguments are
        // only used for the context.
        MessageDialogs.showMessage(button.context, payload.message())
    }

    private fun showText(text: String?) {
        // A null or empty text hides the whole container instead of showing an empty label.
        if (StringUtils.isNotEmpty(text)) {
            container?.setVisibility(View.VISIBLE)
            label?.setText(BaseUIUtil.fromHtml(text), TextView.BufferType.SPANNABLE)
        } else {
            container?.setVisibility(View.GONE)
        }
    }
}

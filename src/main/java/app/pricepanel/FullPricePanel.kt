/*
 * Renders an expandable price panel for one record. When OrderUtils.isEventContractEnabled accepts
 * the record, the panel hides its own views and passes the record to the shared price controller.
 * Otherwise it fills a summary row and a details section with bid, ask and last prices, sizes,
 * notes and snapshot time. The expanded or collapsed choice is read from user storage at
 * construction and on each bind, and the expand and collapse buttons write it back. bind stores
 * the record in currentRecord before drawing any details, so note popups and content descriptions
 * use the symbol of the last bound record.
 */
package app.pricepanel

import atws.app.R
import common.StringUtils
import dialogs.ConfigDialogFactory
import exchanges.ContentDescriptions
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.lorrevik.EventContractPricePanel2
import atws.shared.activity.orders.OrderUtils
import atws.shared.persistent.UserPersistentStorage
import atws.shared.util.BaseUIUtil
import control.OrderTypes
import control.Record
import utils.DateUtils2

/**
 * Views are looked up once in the constructor. The summary views use !!, so a layout that lacks
 * one of them fails here rather than later in bind.
 */
class FullPricePanel(pricePanelView: View) : PricePanel {
    private val rootView = pricePanelView
    private val summaryView = pricePanelView.findViewById<View>(R.id.contract_details_root)!!
    private val bidPriceView = summaryView.findViewById<TextView>(R.id.contract_details_price)!!
    private val bidIcon = summaryView.findViewById<ImageView>(R.id.contract_details_indicator)!!
    private val lastPriceView: TextView = summaryView.findViewById<TextView>(R.id.last_price)!!
    private val expandButton = summaryView.findViewById<View>(R.id.show_details_button)!!

    /**
     * Outside the event-contract path, detailsContainer and summaryView are always set opposite to
     * each other, following the stored expanded flag.
     */
    private val detailsContainer: View = pricePanelView.findViewById(R.id.details_container)

    private val quantityRow: View = detailsContainer.findViewById(R.id.quantity_row)
    private val quantityLabel: View = quantityRow.findViewById(R.id.quantity_label)
    private val quantityValueRow: View = quantityRow.findViewById(R.id.quantity_value_container)
    private val quantityValueView: TextView = quantityRow.findViewById(R.id.quantity_value)
    private val collapseButton: View = quantityRow.findViewById(R.id.hide_details_button)

    private val detailsPanel: View = pricePanelView.findViewById(R.id.details_panel)
    private val detailBidView: TextView = detailsPanel.findViewById(R.id.bid_price)
    private val detailAskView: TextView = detailsPanel.findViewById(R.id.ask_price)
    private val detailLastView: TextView = detailsPanel.findViewById(R.id.last_trade_price)
    private val detailHighView: TextView = detailsPanel.findViewById(R.id.high_price)
    private val detailLowView: TextView = detailsPanel.findViewById(R.id.low_price)
    private val detailVolumeView: TextView = detailsPanel.findViewById(R.id.volume_value)

    /**
     * The note names do not match the view ids: primary uses the bid_note ids, secondary the
     * ask_note ids and tertiary the last_note ids.
     */
    private val primaryNoteView: TextView = detailsPanel.findViewById(R.id.bid_note_text)
    private val secondaryNoteView: TextView = detailsPanel.findViewById(R.id.ask_note_text)
    private val tertiaryNoteView: TextView = detailsPanel.findViewById(R.id.last_note_text)

    private val primaryNoteRow: View = detailsPanel.findViewById(R.id.bid_note_view)
    private val secondaryNoteRow: View = detailsPanel.findViewById(R.id.ask_note_view)
    private val tertiaryNoteRow: View = detailsPanel.findViewById(R.id.last_note_view)

    /**
     * Holds the last non-null record passed to bind and stays null until then. The note popups
     * read it at click time, so a popup shows the current record rather than the one present at
     * setup.
     */
    private var currentRecord: Record? = null

    override val priceController = EventContractPricePanel2(pricePanelView, false)

    init {
        // Restores the stored expanded flag. If no storage API is available, the panel starts
        // collapsed with the summary showing.
        UserPersistentStorage.getStorageApi()?.run {
            val isModified = isPricePanelExpanded
            summaryView.visibility = if (isModified) View.GONE else View.VISIBLE
            detailsContainer.visibility = if (isModified) View.VISIBLE else View.GONE
        } ?: run {
            summaryView.visibility = View.VISIBLE
            detailsContainer.visibility = View.GONE
        }

        // Each popup lambda reads currentRecord when clicked, not when it is built. describeBid
        // uses the secondary note, describeAsk the tertiary note and describeLast the primary
        // note.
        val describeBid: (View) -> Unit = {
            BaseUIUtil.showPopupAtLocation(it, ContentDescriptions.describe(currentRecord?.symbol(), currentRecord?.secondaryNote()))
        }

        val describeAsk: (View) -> Unit = {
            BaseUIUtil.showPopupAtLocation(it, ContentDescriptions.describe(currentRecord?.symbol(), currentRecord?.tertiaryNote()))
        }

        val describeLast: (View) -> Unit = {
            BaseUIUtil.showPopupAtLocation(it, ContentDescriptions.describe(currentRecord?.symbol(), currentRecord?.primaryNote()))
        }

        // The expand and collapse buttons save the choice and swap the views only when the storage
        // API exists. Without it, a click changes nothing.
        expandButton.setOnClickListener {
            UserPersistentStorage.getStorageApi()?.apply {
                setPricePanelExpanded(true)
                summaryView.visibility = View.GONE
                detailsContainer.visibility = View.VISIBLE
            }
        }

        collapseButton.setOnClickListener {
            UserPersistentStorage.getStorageApi()?.apply {
                setPricePanelExpanded(false)
                summaryView.visibility = View.VISIBLE
                detailsContainer.visibility = View.GONE
            }
        }

        // A note's row and its text share one listener, so tapping either opens the same popup.
        primaryNoteRow.setOnClickListener(describeLast)
        primaryNoteView.setOnClickListener(describeLast)

        secondaryNoteRow.setOnClickListener(describeBid)
        secondaryNoteView.setOnClickListener(describeBid)

        tertiaryNoteRow.setOnClickListener(describeAsk)
        tertiaryNoteView.setOnClickListener(describeAsk)
    }

    /**
     * This panel shows no title, so the call is ignored.
     */
    override fun setTitle(title: String?) = Unit

    /**
     * Only freezes the shared controller. The summary and detail views keep their last text.
     */
    override fun clear() {
        priceController.freeze()
    }

    /**
     * One listener serves both the indicator icon and the quantity value row, so a tap on either
     * acts the same way.
     */
    override fun setClickListener(listener: View.OnClickListener) {
        bidIcon.setOnClickListener(listener)
        quantityValueRow.setOnClickListener(listener)
    }

    /**
     * Chooses the binder by snapshot state. A state that is neither active nor inactive leaves the
     * views unchanged. bindDetails also calls this, so the snapshot views refresh on each bind
     * that does not take the event-contract path.
     */
    override fun bindSnapshot(snapshotRecord: Record) {
        if (OrderTypes.isActive(snapshotRecord.snapshotState())) {
            bindActive(snapshotRecord)
        } else if (OrderTypes.isInactive(snapshotRecord.snapshotState())) {
            bindInactive(snapshotRecord)
        }
    }

    /**
     * Active state without a snapshot clears the time texts and hides the time, icon and quantity
     * value views. With a snapshot, a pending one hides the icon and quantity row but keeps the
     * time texts visible.
     */
    private fun bindActive(rec: Record) {
        if (rec.hasSnapshot()) {
            val hasVoiceOrderLabel = rec.snapshotPending()
            bidIcon.visibility = if (hasVoiceOrderLabel) View.GONE else View.VISIBLE
            quantityValueRow.visibility = if (hasVoiceOrderLabel) View.GONE else View.VISIBLE
            lastPriceView.visibility = View.VISIBLE
            quantityValueView.visibility = View.VISIBLE
            // The same formatted snapshot time goes to both the summary and the quantity row. A
            // null time shows "--" in both.
            rec.snapshotTime()?.run {
                val priceValue = ConfigDialogFactory.formatTime(this, DateUtils2.timeFormat(), true)
                lastPriceView.text = priceValue
                quantityValueView.text = priceValue
            } ?: run {
                lastPriceView.text = "--"
                quantityValueView.text = "--"
            }
        } else {
            lastPriceView.text = ""
            quantityValueView.text = ""
            lastPriceView.visibility = View.GONE
            quantityValueView.visibility = View.GONE
            bidIcon.visibility = View.GONE
            quantityValueRow.visibility = View.GONE
        }
    }

    /**
     * Inactive state changes enabled flags instead of visibility. A pending snapshot disables the
     * icon and quantity row and shows ConfigDialogFactory.NO_VALUE. Otherwise it shows the
     * formatted time, or "--" when there is none, as bindActive does.
     */
    private fun bindInactive(rec: Record) {
        val hasVoiceOrderLabel = rec.snapshotPending()
        bidIcon.isEnabled = !hasVoiceOrderLabel
        quantityValueRow.isEnabled = !hasVoiceOrderLabel
        if (!hasVoiceOrderLabel) {
            rec.snapshotTime()?.run {
                val priceValue = ConfigDialogFactory.formatTime(this, DateUtils2.timeFormat(), true)
                lastPriceView.text = priceValue
                quantityValueView.text = priceValue
            } ?: run {
                lastPriceView.text = "--"
                quantityValueView.text = "--"
            }
        } else {
            val emdash = ConfigDialogFactory.NO_VALUE
            lastPriceView.text = emdash
            quantityValueView.text =  emdash
        }
    }

    /**
     * Fills every summary and detail view from rec. bind calls this only after setting
     * currentRecord to rec, so the symbol used in the content descriptions comes from the same
     * record.
     */
    private fun bindDetails(rec: Record) {
        val isActive = OrderTypes.isActive(rec.snapshotState())
        val isInactive = OrderTypes.isInactive(rec.snapshotState())
        val isSnapshot = isActive || isInactive
        // The quantity label's visibility depends on whether the record is in any snapshot state.
        // The quantity value, time and icon views depend on whether it is inactive, and
        // bindSnapshot may adjust them afterwards.
        BaseUIUtil.setInvisibleAll(isSnapshot, quantityLabel)
        BaseUIUtil.setInvisibleAll(isInactive, quantityValueRow, quantityValueView, lastPriceView, bidIcon)

        if (isSnapshot) {
            bindSnapshot(rec)
        }
        // Uses the record's own price format, falling back to its default. The ask and last prices
        // share it.
        val priceText = with(rec) {
            priceFormat() ?: defaultPriceFormat()
        }
        // The bid price is formatted once, with its colour span, and shown in both the summary and
        // the detail row.
        val bidPrice = formatRecordPrice(rec)

        bidPriceView.text = bidPrice
        detailBidView.text = bidPrice

        detailAskView.text = formatPriceText(rec.askPrice(), priceText)
        detailLastView.text = formatPriceText(rec.lastPrice(), priceText)
        // The high, low and volume views get the bid, ask and last sizes, each passed through
        // formatQuantity.
        detailHighView.text = formatQuantity(rec.bidSize)
        detailLowView.text = formatQuantity(rec.askSize)
        detailVolumeView.text = formatQuantity(rec.lastSize)
        val primaryNote = rec.primaryNote()
        primaryNoteView.text = primaryNote
        primaryNoteRow.contentDescription = ContentDescriptions.describe(currentRecord?.symbol(), primaryNote)
        val secondaryNote = rec.secondaryNote()
        secondaryNoteView.text = secondaryNote
        secondaryNoteRow.contentDescription = ContentDescriptions.describe(currentRecord?.symbol(), secondaryNote)
        val tertiaryNote = rec.tertiaryNote()
        tertiaryNoteView.text = tertiaryNote
        tertiaryNoteRow.contentDescription = ContentDescriptions.describe(currentRecord?.symbol(), tertiaryNote)
        // The visibility of each note's row and text depends on whether that note is non-empty.
        BaseUIUtil.setVisibleOrGoneAll(!StringUtils.isEmpty(primaryNote), primaryNoteRow, primaryNoteView)
        BaseUIUtil.setVisibleOrGoneAll(!StringUtils.isEmpty(secondaryNote), secondaryNoteRow, secondaryNoteView)
        BaseUIUtil.setVisibleOrGoneAll(!StringUtils.isEmpty(tertiaryNote), tertiaryNoteRow, tertiaryNoteView)
    }

    /**
     * A null record is ignored, which leaves the previous views and currentRecord in place.
     */
    override fun bind(eventContract: Record?) {
        eventContract?.let {
            if (currentRecord != it) {
                currentRecord = it
            }

            // The price controller draws event-contract records entirely. This panel's summary,
            // details container and details panel are all passed false to setVisibleOrGoneAll.
            val isEnabled = OrderUtils.isEventContractEnabled(it)
            priceController.setContainerVisible(isEnabled)
            if (isEnabled) {
                BaseUIUtil.setVisibleOrGoneAll(false, summaryView, detailsContainer, detailsPanel)
                priceController.refresh(it)
            } else {
                // Re-reads the stored flag on every bind and defaults to collapsed when storage is
                // unavailable. A record that leaves the event-contract path therefore gets the
                // user's last choice back.
                val isExpanded = UserPersistentStorage.getStorageApi()?.isPricePanelExpanded ?: false
                summaryView.visibility = if (isExpanded) View.GONE else View.VISIBLE
                detailsContainer.visibility = if (isExpanded) View.VISIBLE else View.GONE
                detailsPanel.visibility = View.VISIBLE
                bindDetails(it)
            }
        }
    }
}

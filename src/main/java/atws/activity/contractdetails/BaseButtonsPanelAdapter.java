package atws.activity.contractdetails;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import atws.app.R;

import app.contract.SecurityType;

import control.Record;

import java.util.ArrayList;
import java.util.List;

import resources.ResourceStrings;
import utils.Logger;

/**
 * The legacy contract details screen's trade panel (R.id.button_panel_panel in the screen's
 * layout): the trade buttons a subclass finds and adds, and the message line that tells why the
 * contract can't be traded (a tap on it opens the explanation sheet). The buttons report their
 * clicks to the screen (SectionCallbacks.onButtonClick) with the screen's button ids.
 */
public abstract class BaseButtonsPanelAdapter implements ButtonsPanel {

    public final ContractDetailsSections.SectionCallbacks listener;
    public final View.OnClickListener clickListener = this::onClick;
    public ViewGroup panelLayout;
    public TextView messageView;

    public BaseButtonsPanelAdapter(ContractDetailsSections.SectionCallbacks listener) {
        this.listener = listener;
        findViews();
        if (panelLayout == null) {
            Logger.warning(getAdapterName() + ": the screen has no trade panel");
            return;
        }
        // The views are laid out anew in the panel's order: the optional view, the buttons,
        // then the message line.
        panelLayout.removeAllViews();
        addOptionalView();
        addButtonViews();
        addIcons();
        panelLayout.addView(messageView);
        bindListeners();
        setupPanelScrolling();
        adjustLayout();
        refreshState();
    }

    /** Adds the panel's icons after the buttons; none unless a subclass has some. */
    public void addIcons() {
    }

    /** Binds the clicks of the panel's views (a subclass binds its own). */
    public void bindListeners() {
    }

    /** Lets a panel wider than the screen scroll; a panel that fits does nothing. */
    public void setupPanelScrolling() {
    }

    /** Shows the icons the contract allows (a subclass shows its own). */
    public void updateIcons() {
    }

    /** Shows the buttons of an option contract, or the others. */
    public void applyOptionMode(boolean isOption) {
    }

    /** Adds the trade buttons to panelLayout, in the user's order. */
    public abstract void addButtonViews();

    /** Sizes the message line for what it has to say. */
    public abstract void adjustLayout();

    /** Shows or hides the trade buttons that need trading to be on. */
    public abstract void setSecondaryVisibility(boolean visible);

    /** Shows the buttons that the record allows. */
    public abstract void updateVisibility(Record rec);

    /** The sheet that explains why the contract can't be traded. */
    public abstract BaseTradingRestrictedBottomSheetDialog createDialog(CharSequence msg);

    public abstract String getAdapterName();

    public void findViews() {
        FragmentActivity activity = listener.getActivity();
        panelLayout = activity != null ? activity.findViewById(R.id.button_panel_panel) : null;
        if (panelLayout != null) {
            messageView = panelLayout.findViewById(R.id.info_message);
            messageView.setOnClickListener(this::onMessageClick);
        }
    }

    /** The panel's own views, besides the buttons (a subclass adds its own). */
    public List getViews() {
        List views = new ArrayList();
        views.add(messageView);
        return views;
    }

    public void addOptionalView() {
    }

    /** Brings the panel in line with the screen's state (whether trading is on at all). */
    public void refreshState() {
        if (!listener.isTradingEnabled()) {
            setSecondaryVisibility(false);
        }
    }

    /** The message line says why the record can't be traded, and hides when it can be. */
    public void updateStatusSubscription() {
        Record rec = listener.getRecord();
        boolean restricted = rec != null && !rec.canTrade();
        messageView.setText(restricted ? ResourceStrings.getString(R.string.INSUFFICIENT_PERMISSIONS) : "");
        messageView.setVisibility(restricted ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getView() {
        return panelLayout;
    }

    @Override
    public boolean isVisible() {
        return panelLayout != null && panelLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void update() {
        if (panelLayout == null) {
            return;
        }
        Record rec = listener.getRecord();
        if (rec != null) {
            updateVisibility(rec);
            applyOptionMode(SecurityType.isOption(rec.getSecurityType()));
        }
        updateIcons();
        refreshState();
        adjustLayout();
    }

    /** The trade buttons are the screen's buy (R.id.button1) and sell (R.id.button2) buttons. */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button1) {
            id = R.id.btn_trade_open_buy;
        } else if (id == R.id.button2) {
            id = R.id.btn_trade_open_sell;
        }
        if (listener.isSelectionEnabled()) {
            listener.onButtonClick(id);
        }
    }

    public void onMessageClick(View v) {
        FragmentActivity activity = listener.getActivity();
        CharSequence msg = messageView.getText();
        if (activity != null && msg != null && msg.length() > 0) {
            createDialog(msg).show(activity.getSupportFragmentManager(), "TradingRestricted");
        }
    }
}

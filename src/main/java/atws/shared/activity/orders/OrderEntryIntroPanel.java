/*
 * Shows an intro banner in order entry for conditional orders, OCA or both. Which one depends on
 * the enabled flags and on which OrderEntryIntro entries can still be shown. Each setter stores
 * its flag and calls refresh. refresh picks the title, text, tap action and close action, and
 * posts show or hide through runOnMainThread. show wires the dismiss view to hide the banner and
 * run the close action. A tap on the banner runs the tap action, first hiding and closing when
 * hideOnTap is set.
 */
package atws.shared.activity.orders;

import resources.ResourceStrings;

import app.ids.StringIds2;
import app.ids.ViewIds;

import android.view.View;
import android.widget.TextView;

import atws.shared.persistent.OrderEntryIntro;
import atws.shared.util.BaseUIUtil;

public class OrderEntryIntroPanel {
    public final View view;
    public final TextView titleView;
    public final TextView subtitleView;
    public final View dismissView;

    /**
     * Both flags start false, so refresh hides the banner until a setter enables one.
     */
    public boolean conditionalOrdersEnabled = false;
    public boolean ocaEnabled = false;
    public final Boolean hideOnTap;
    public final Runnable ocaAction;
    public final Runnable conditionalAction;

    public OrderEntryIntroPanel(View view, Runnable ocaAction, Runnable conditionalAction, Boolean hideOnTap) {
        this.view = view;
        titleView = view.findViewById(ViewIds.vn);
        subtitleView = view.findViewById(ViewIds.Am);
        dismissView = view.findViewById(ViewIds.Ac);
        this.ocaAction = ocaAction;
        this.conditionalAction = conditionalAction;
        this.hideOnTap = hideOnTap;
    }

    /**
     * The listeners are replaced on every call, so the latest refresh decides what the dismiss
     * view and a tap do.
     */
    public final void show(int titleRes, int textRes, final Runnable closeAction, final Runnable tapAction) {
        view.setVisibility(View.VISIBLE);
        titleView.setText(ResourceStrings.getString(titleRes));
        subtitleView.setText(BaseUIUtil.fromHtml(ResourceStrings.getString(textRes)));
        dismissView.setOnClickListener(v -> hideAndRun(closeAction, v));
        view.setOnClickListener(v -> onTap(closeAction, tapAction, v));
    }

    private void onTap(Runnable closeAction, Runnable tapAction, View v) {
        // With hideOnTap the banner is hidden and its intro closed before the tap action runs.
        // Otherwise the banner stays visible after the action.
        if (hideOnTap) {
            hide();
            closeAction.run();
        }
        tapAction.run();
    }

    private void hideAndRun(Runnable closeAction, View v) {
        hide();
        closeAction.run();
    }

    public final void hide() {
        view.setVisibility(View.GONE);
    }

    /**
     * Serves as the close action of the combined banner, so dismissing it closes both the
     * conditional-orders and the OCA intro.
     */
    public static void closeIntros() {
        OrderEntryIntro.CONDITIONAL_ORDERS.close();
        OrderEntryIntro.OCA.close();
    }

    public final void refresh() {
        boolean conditionalOrder = conditionalOrdersEnabled && OrderEntryIntro.CONDITIONAL_ORDERS.canBeShown();
        boolean oca = ocaEnabled && OrderEntryIntro.OCA.canBeShown();

        final int titleRes;
        final int textRes;
        final Runnable action;
        final Runnable closeAction;
        // When both intros apply, a combined title and text are shown. The tap runs the
        // conditional-orders action, and closing closes both intros.
        if (conditionalOrder && oca) {
            titleRes = StringIds2.xe;
            textRes = StringIds2.ye;
            action = conditionalAction;
            closeAction = () -> closeIntros();
        } else if (conditionalOrder) {
            titleRes = OrderEntryIntro.CONDITIONAL_ORDERS.titleRes();
            textRes = OrderEntryIntro.CONDITIONAL_ORDERS.textRes();
            action = conditionalAction;
            closeAction = OrderEntryIntro.CONDITIONAL_ORDERS::close;
        } else if (oca) {
            titleRes = OrderEntryIntro.OCA.titleRes();
            textRes = OrderEntryIntro.OCA.textRes();
            action = ocaAction;
            closeAction = OrderEntryIntro.OCA::close;
        } else {
            // With nothing to show, hiding is posted through runOnMainThread just like showing.
            BaseUIUtil.runOnMainThread(this::hide);
            return;
        }
        BaseUIUtil.runOnMainThread(() -> show(titleRes, textRes, closeAction, action));
    }

    public void setOcaEnabled(boolean ocaEnabled) {
        this.ocaEnabled = ocaEnabled;
        refresh();
    }

    public void setConditionalOrdersEnabled(boolean conditionalOrdersEnabled) {
        this.conditionalOrdersEnabled = conditionalOrdersEnabled;
        refresh();
    }
}

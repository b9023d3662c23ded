/*
 * Renders the rows of a trade-details table, which come in two kinds. A TradeDetailItem shows a
 * title and a colored value with its privacy mode, plus an optional info icon that opens a dialog.
 * A ContractClarificationItem hides both text views and hands its key and callback to a
 * ContractClarificationUILogic. One holder can bind either kind, so each branch of bind resets
 * what the other branch sets. A detail row flushes and hides the clarification logic. A
 * clarification row clears the click listener and the info icon.
 */
package atws.activity.trades;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import atws.shared.crypto.ContractClarificationUILogic;
import atws.shared.ui.component.FormattedTextView;
import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.RowHolder;
import atws.shared.util.BaseUIUtil;

import crypto.ContractClarificationOrigin;

import rows.TableRow;

public class ContractClarificationTable extends ColumnSpec {

    public ContractClarificationTable(String[] colTitles) {
        super(100, Gravity.START, 2131428473, colTitles);
    }

    @Override
    public RowHolder createViewHolder(View row) {
        return new ContractClarificationViewHolder(row);
    }

    public static class ContractClarificationViewHolder extends RowHolder {
        public final View container;
        public final TextView titleView;
        public final FormattedTextView valueView;
        public final ImageView infoIcon;
        public final int positiveColor;
        public final int negativeColor;
        public final ContractClarificationUILogic clarificationLogic;

        /**
         * Resolves the child views by resource id once per holder. Both text colors are read from
         * the row's theme here, so bind never looks them up again.
         */
        public ContractClarificationViewHolder(View row) {
            super(row);
            container = row;
            titleView = (TextView) row.findViewById(2131430299);
            valueView = (FormattedTextView) row.findViewById(2131432149);
            positiveColor = BaseUIUtil.getDefaultColorForView(row);
            negativeColor = BaseUIUtil.getViewThemeColor(row, 2130970025);
            clarificationLogic = new ContractClarificationUILogic(row, -1);
            infoIcon = (ImageView) row.findViewById(2131431777);
        }

        @Override
        public void bind(TableRow row) {
            // Rows of any other type fall through both branches and leave the views exactly as the
            // previous bind left them.
            if (row instanceof TradeDetailItem) {
                titleView.setVisibility(View.VISIBLE);
                valueView.setVisibility(View.VISIBLE);
                TradeDetailItem detailItem = (TradeDetailItem) row;
                titleView.setText(detailItem.getTitle());
                bindDialogId(detailItem.getDialogId());
                // The value view takes the row's privacy mode, NORMAL included.
                valueView.setPrivacyMode(detailItem.getPrivacyMode());
                // Highlighted rows get the view's default color and all other rows get the themed
                // color. ClarificationItemBase reports false unless a subclass overrides it.
                if (detailItem.isHighlighted()) {
                    valueView.setTextColor(positiveColor);
                } else {
                    valueView.setTextColor(negativeColor);
                }
                // Only linkified rows pass their message through BaseUIUtil.linkify; other rows
                // show the CharSequence unchanged.
                valueView.setText(detailItem.isLinkified() ? BaseUIUtil.linkify(detailItem.getMessage()) : detailItem.getMessage());
                // The same holder may have bound a clarification row earlier, so any pending
                // clarification work is flushed and its container hidden before the detail row is
                // shown.
                clarificationLogic.flushPending();
                clarificationLogic.hideContainer();
            } else if (row instanceof ContractClarificationItem) {
                titleView.setVisibility(View.GONE);
                valueView.setVisibility(View.GONE);
                ContractClarificationItem clarificationItem = (ContractClarificationItem) row;
                // Passing null removes the click listener and hides the info icon, so a
                // clarification row never opens a detail dialog.
                bindDialogId(null);
                // The callback may still be null if none was set on the item; it is passed through
                // as is.
                clarificationLogic.setCallback(clarificationItem.getCallback());
                clarificationLogic.requestClarification(clarificationItem.getClarificationKey(), ContractClarificationOrigin.POSITION_LIST);
            }
        }

        /**
         * A non-null id attaches a click listener on the whole row that opens that dialog and
         * shows the info icon. A null id clears the listener and sets the icon to gone.
         */
        public final void bindDialogId(Integer dialogId) {
            boolean hasDialog = dialogId != null;
            if (hasDialog) {
                container.setOnClickListener(v -> showClarificationDialog(dialogId, v));
            } else {
                container.setOnClickListener(null);
            }
            BaseUIUtil.setVisibleOrGone(infoIcon, hasDialog);
        }

        /**
         * The dialog opens only when the clicked view's context is an Activity; in any other
         * context the click does nothing. Activity.showDialog routes the id to that activity's
         * onCreateDialog.
         */
        public static void showClarificationDialog(Integer dialogId, View v) {
            Context context = v.getContext();
            if (context instanceof Activity) {
                ((Activity) context).showDialog(dialogId);
            }
        }
    }

    /**
     * Gives every row in this table a highlight flag that defaults to false; TradeDetailItem
     * overrides it with its builder value.
     */
    public static abstract class ClarificationItemBase extends TableRow {
        public boolean isHighlighted() {
            return false;
        }
    }

    /**
     * The key is fixed at construction, but the callback is set afterwards.
     * TradeDetailsActivity2.addClarificationItem sets one that removes this item from its table.
     */
    public static class ContractClarificationItem extends ClarificationItemBase {
        public final String clarificationKey;
        public ContractClarificationUILogic.ClarificationCallback callback;

        public ContractClarificationItem(String clarificationKey) {
            this.clarificationKey = clarificationKey;
        }

        public ContractClarificationUILogic.ClarificationCallback getCallback() {
            return callback;
        }

        public void setCallback(ContractClarificationUILogic.ClarificationCallback callback) {
            this.callback = callback;
        }

        public String getClarificationKey() {
            return clarificationKey;
        }
    }
}

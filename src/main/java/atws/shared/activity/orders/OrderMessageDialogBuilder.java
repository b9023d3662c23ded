/*
 * Turns order messages from the server into confirmation dialogs. The main constructors split each
 * symbol string into a label and secondary label, or fall back to the matching message, and record
 * a transmit flag per symbol. The question constructor instead keeps one text with its answer
 * options and an optional reply input. The two-argument buildDialog and collectInput serve
 * questions; createDialog and the four-argument buildDialog serve symbol messages, using a
 * multi-order dialog when there is more than one symbol. Every button press goes through
 * createButtonHandler to the subclass's action callback.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.content.res.Configuration;

import atws.shared.util.BaseUIUtil;

import common.StringUtils;

import app.contract.OrderRequestData;

import dialogs.DialogBuilderFactory;
import dialogs.MultiOrderDialog;
import dialogs.OrderDialog;
import orders.OrderDialogUtils;
import dialogs.OrderTextParser;

import app.ids.LayoutIds;
import app.ids.StringIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import orders.OrderRecord;

import resources.ResourceStrings;

import utils.CodecUtils;
import utils.Logger;

/**
 * Builds order message dialogs from the order messages and their symbols.
 */
public abstract class
OrderMessageDialogBuilder {
    /**
     * Forced to false when messages are shown without symbols.
     */
    public boolean cancelable;
    public String title;
    public boolean modal;
    /**
     * Used by the symbol dialogs only; the first entry becomes the link text of a single-order
     * dialog.
     */
    public List links;
    public final Long timeoutMs;
    public final String confirmText;
    public final String cancelText;
    public final String helpUrl;
    /**
     * Symbol strings for display; their count chooses between the single and multi dialog.
     */
    public final List symbols = new ArrayList();
    /**
     * Null when no alternative symbols are given.
     */
    public final ArrayList altSymbols;
    /**
     * One entry per symbol in symbol mode, the messages themselves in message-only mode, and
     * exactly one text for a question.
     */
    public final List labels = new ArrayList();
    public final List secondaryLabels = new ArrayList();
    /**
     * One Boolean per symbol, marking whether it carries the transmit flag; computeDisplayMode
     * reads these.
     */
    public final List flags = new ArrayList();
    /**
     * The raw symbol strings as received, passed to every dialog's setup.
     */
    public final List rawSymbols = new ArrayList();
    public final List options = new ArrayList();
    public String messageType;
    public String defaultChoice;
    public int severity;
    public boolean inputRequired;
    public String inputPrompt;
    public String inputValue;

    public
    OrderMessageDialogBuilder(OrderRequestData orderData) {
        // Alternative symbols and secondary labels are not taken from the order data.
        this(orderData.getRawSymbols(), null, orderData.getSymbolList(), orderData.getMessages(), null,
            orderData.getTitle(), orderData.isCancelable(), orderData.isModal(), orderData.getLinks());
    }

    public
    OrderMessageDialogBuilder(String[] symbolsArr, String[] altSymbolsArr, List symbolsList, List messages, List secondaryLabels, String title, boolean dialogCancelable, boolean modal, List links) {
        // Symbol dialogs built this way have a timeout of 0, no P&L labels, and no custom button
        // texts or help link.
        this(
                symbolsArr,
                altSymbolsArr,
                symbolsList,
                messages,
                secondaryLabels,
                title,
                dialogCancelable,
                modal,
                links,
                0L,
                false,
                null,
                null,
                null);
    }

    public
    OrderMessageDialogBuilder(String[] symbolsArr, String[] altSymbolsArr, List symbolsList, List messages, List secondaryLabels, String title, boolean dialogCancelable, boolean modal, List links, Long timeoutMs, boolean hasPnl, String confirmText, String cancelText, String helpUrl) {
        Collections.addAll(rawSymbols, symbolsArr);
        if (altSymbolsArr != null) {
            altSymbols = new ArrayList<>();
            Collections.addAll(altSymbols, altSymbolsArr);
        } else {
            altSymbols = null;
        }

        flags.clear();
        symbols.addAll(symbolsList);
        // Per-symbol mode runs when there are symbols or when there are no messages; only symbols
        // empty with messages present falls to the message-only branch.
        if (!Logger.isNullOrEmpty(symbols) || Logger.isNullOrEmpty(messages)) {
            for (int i = 0; i < symbols.size(); i++) {
                String s = (String) symbols.get(i);
                OrderTextParser.ParsedOrderText parsedText = OrderTextParser.parse(s);
                // A parsed symbol supplies both labels; if it cannot be parsed, the message at the
                // same index is used, or null past the end.
                if (parsedText != null) {
                    labels.add(parsedText.getLabel());
                    this.secondaryLabels.add(parsedText.getSecondaryLabel());
                } else {
                    labels.add(messages != null && i < messages.size() ? (String) messages.get(i) : null);
                    var secondaryLabel =
                            (hasPnl && i < secondaryLabels.size()) ? (String) secondaryLabels.get(i) : null;
                    this.secondaryLabels.add(secondaryLabel);
                }
                flags.add(OrderDialogUtils.hasTransmitFlag(s));
            }
            cancelable = dialogCancelable;
        } else {
            // A dialog made only of messages cannot be cancelled, whatever the caller passed.
            cancelable = false;
            labels.addAll(messages);
            if (!Logger.isNullOrEmpty(secondaryLabels)) {
                this.secondaryLabels.addAll(secondaryLabels);
            }
        }
        this.title = title;
        this.modal = modal;
        this.links = links;
        this.timeoutMs = timeoutMs;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.helpUrl = helpUrl;
    }

    /**
     * An order question: its text, the answers to choose from (one button each), the dialog's own
     * confirm and cancel labels and help link, and a reply input when the server asks for one. The
     * confirm button answers with the default choice when there is one.
     */
    public
    OrderMessageDialogBuilder(String[] options, String[] altSymbolsArr, String messageType, String text, String title, String defaultChoice, int severity, String confirmText, String cancelText, String helpUrl, boolean dialogCancelable, boolean inputRequired, String inputPrompt, String inputValue) {
        if (options != null) {
            Collections.addAll(this.options, options);
        }
        // A copy of the alternative answers, or null when there are none.
        altSymbols = altSymbolsArr != null ? new ArrayList<>(Arrays.asList(altSymbolsArr)) : null;
        labels.add(text);
        this.messageType = messageType;
        this.title = title;
        this.defaultChoice = defaultChoice;
        this.severity = severity;
        this.cancelable = dialogCancelable;
        // Questions get a zero timeout and keep the link, symbol and flag lists empty.
        this.timeoutMs = 0L;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.helpUrl = helpUrl;
        this.inputRequired = inputRequired;
        this.inputPrompt = inputPrompt;
        this.inputValue = inputValue;
    }

    public String
    messageType() {
        return messageType;
    }

    /** The reply typed into the dialog, or null when it has no reply input. */
    public String
    collectInput(OrderDialog dialog) {
        return dialog.replyText();
    }

    /** The question's dialog under its id; reopened: shown again (its answers work at once). */
    public OrderDialog
    buildDialog(Activity activity, int dialogId, boolean reopened) {
        // The answer options come from the builder, not from rawSymbols.
        OrderDialog dialog = new OrderDialog(activity, DialogBuilderFactory.create()
                .withDialogId(dialogId)
                .withReopened(reopened)
                .withCancelable(cancelable)
                .withOptions(options)
                .withConfirmText(confirmText)
                .withCancelText(cancelText)
                .withHelpUrl(helpUrl));
        // An empty title falls back to the standard order-message title.
        dialog.setTitle(StringUtils.isEmpty(title) ? ResourceStrings.getString(StringIds.ORDER_MESSAGE_TITLE) : title);
        dialog.setLabel(BaseUIUtil.fromHtml((String) labels.get(0)));
        if (inputRequired) {
            // With a reply input the dialog shows the preset value and prompt; otherwise it is set
            // up from the raw and alternative symbols.
            dialog.setupReplyInput(inputValue, null, inputPrompt, createButtonHandler(dialog));
        } else {
            dialog.setup(rawSymbols, altSymbols, null, createButtonHandler(dialog));
        }
        return dialog;
    }

    public List
    getFlags() {
        return flags;
    }

    public int
    computeDisplayMode(OrderDialogUtils transmitUtils) {
        // The display is forced only when there is at least one flag and every flag is true. For
        // example, flags [true, true] give true, [true, false] give false, and an empty list
        // leaves it false.
        boolean forceDisplay = false;
        if (!Logger.isNullOrEmpty(getFlags())) {
            forceDisplay = true;
            for (Object o : getFlags()) {
                boolean flag = (boolean) o;
                if (!forceDisplay || !flag) {
                    forceDisplay = false;
                    break;
                }
            }
        }
        // A forced transmit forces display even when the flags do not.
        forceDisplay = transmitUtils.isTransmitForced() || forceDisplay;
        return OrderRecord.combineFlags(transmitUtils.isShowing(), forceDisplay);
    }

    public OrderDialog
    createDialog(Activity activity, int orderRecordFlags, boolean displayView) {
        // Uses the layout that depends on orientation and modality.
        return buildDialog(activity, orderRecordFlags, displayView, false);
    }

    public OrderDialog
    buildDialog(Activity activity, int orderRecordFlags, boolean displayView, boolean useDefaultLabelLayout) {
        boolean useTitleForDialog = true;
        // The portrait label style is used only when the default layout is not requested, the
        // dialog is not modal and the screen is not landscape; every other case uses the landscape
        // style.
        int labelLayoutId = !useDefaultLabelLayout && !modal &&
                activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ?
                LayoutIds.ATWS_DIALOG_LABEL_PORTRAIT_STYLE : LayoutIds.ATWS_DIALOG_LABEL_LANDSCAPE_STYLE;

        OrderDialog dialog;
        if (symbols.size() > 1) {
            MultiOrderDialog dlg = new MultiOrderDialog(
                    activity,
                    orderRecordFlags,
                    symbols,
                    cancelable,
                    displayView,
                    labelLayoutId,
                    labels,
                    links,
                    secondaryLabels,
                    rawSymbols,
                    timeoutMs,
                    confirmText,
                    cancelText,
                    helpUrl
            );
            // The generic title is dropped once any secondary label is non-empty.
            for (Object label : secondaryLabels) {
                if (!StringUtils.isEmpty((String) label)) {
                    useTitleForDialog = false;
                    break;
                }
            }
            dialog = dlg;
        } else {
            dialog = new OrderDialog(activity,
                    DialogBuilderFactory.create().withFlags(orderRecordFlags)
                            .withSymbol(symbols.isEmpty() ? "" : (String) symbols.get(0))
                            .withCancelable(cancelable)
                            .withDisplayView(displayView)
                            .withLabelLayout(labelLayoutId)
                            .withRawSymbols(rawSymbols)
                            .withTimeout(timeoutMs)
                            .withExpanded(false)
                            .withConfirmText(confirmText)
                            .withCancelText(cancelText)
                            .withHelpUrl(helpUrl)
                            .withLinks(links)
            );
            dialog.setLabel(BaseUIUtil.fromHtml((String) labels.get(0)));
            // A link line is added only when links exist and at least one raw symbol is not blank;
            // the first link is wrapped into the link text.
            if (!Logger.isNullOrEmpty(links) && !CodecUtils.allBlank(rawSymbols)) {
                dialog.setLinkText(BaseUIUtil.fromHtml(ResourceStrings.format(StringIds.ORDER_LINK, "<a href=\"" + ((String) links.get(0)) + "\">", "</a>")), true);
            }
            // Only the first secondary label is used, and a non-empty one replaces the generic
            // title.
            String secondaryLabelText = null;
            if (!Logger.isNullOrEmpty(secondaryLabels) && !StringUtils.isEmpty((CharSequence) secondaryLabels.get(0))) {
                secondaryLabelText = (String) secondaryLabels.get(0);
            }

            if (!StringUtils.isEmpty(secondaryLabelText)) {
                dialog.setSecondaryLabel(secondaryLabelText);
                useTitleForDialog = false;
            }
        }
        if (useTitleForDialog) {
            dialog.setTitle(ResourceStrings.getString(StringIds.ORDER_MESSAGE_TITLE));
        }
        dialog.setup(rawSymbols, altSymbols, null, createButtonHandler(dialog));
        return dialog;
    }

    /** The answers go to the action callback: the chosen or typed one (the default choice for confirm), or cancel. */
    public OrderDialog.OrderDialogHandler
    createButtonHandler(OrderDialog dialog) {
        OrderDialog.ActionCallback callback = actionCallback(dialog);
        return new OrderDialog.OrderDialogHandler() {
            @Override
            public void onSubmit(String text) {
                // A plain OK is turned into the default choice when one is set. For example, with
                // default choice "Y" the confirm button sends "Y", while any other text is passed
                // on unchanged.
                callback.onAction(OrderDialog.ACTION_OK.equals(text) && defaultChoice != null ? defaultChoice : text);
            }

            @Override
            public void onCancel() {
                callback.onAction(OrderDialog.ACTION_CANCEL);
            }
        };
    }

    public abstract OrderDialog.ActionCallback
    actionCallback(OrderDialog dialog);

    public String
    getTitle() {
        return title;
    }
}

package dialogs;

import java.util.Collections;
import java.util.List;

/**
 * The settings of an OrderDialog, set one by one (create().withKey(..).withCancelable(..)...)
 * and handed to its constructor. Unset values: no flags, no symbol, not cancelable, no timeout,
 * no delay, default buttons.
 */
public class DialogBuilderFactory {
    int m_flags;
    String m_symbol;
    boolean m_cancelable;
    boolean m_displayView = true;
    int m_labelLayout;
    List m_rawSymbols = Collections.emptyList();
    Long m_timeoutMs;
    boolean m_expanded;
    String m_confirmText;
    String m_cancelText;
    String m_helpUrl;
    List m_links = Collections.emptyList();
    int m_dialogId;
    String m_key;
    boolean m_reopened;
    int m_layout;
    List m_options = Collections.emptyList();
    long m_delayMs;
    boolean m_waitForParams;

    public static DialogBuilderFactory create() {
        return new DialogBuilderFactory();
    }

    /** OrderRecord.combineFlags(showing, forceDisplay): bit 1 means the user must answer. */
    public DialogBuilderFactory withFlags(int flags) {
        m_flags = flags;
        return this;
    }

    /** The line shown above the message (the order's symbol). */
    public DialogBuilderFactory withSymbol(String symbol) {
        m_symbol = symbol;
        return this;
    }

    public DialogBuilderFactory withCancelable(boolean cancelable) {
        m_cancelable = cancelable;
        return this;
    }

    /** False hides the symbol line and the secondary label. */
    public DialogBuilderFactory withDisplayView(boolean displayView) {
        m_displayView = displayView;
        return this;
    }

    /** The text appearance (a style id) of the message label. */
    public DialogBuilderFactory withLabelLayout(int labelStyle) {
        m_labelLayout = labelStyle;
        return this;
    }

    /** The message lines as the server sent them. */
    public DialogBuilderFactory withRawSymbols(List rawSymbols) {
        m_rawSymbols = rawSymbols != null ? rawSymbols : Collections.emptyList();
        return this;
    }

    /** After this time (when above 0) the dialog goes away as cancelled. */
    public DialogBuilderFactory withTimeout(Long timeoutMs) {
        m_timeoutMs = timeoutMs;
        return this;
    }

    /** True shows the secondary label at once; false behind a tap on the message. */
    public DialogBuilderFactory withExpanded(boolean expanded) {
        m_expanded = expanded;
        return this;
    }

    public DialogBuilderFactory withConfirmText(String confirmText) {
        m_confirmText = confirmText;
        return this;
    }

    public DialogBuilderFactory withCancelText(String cancelText) {
        m_cancelText = cancelText;
        return this;
    }

    /** A page that a Help button opens. */
    public DialogBuilderFactory withHelpUrl(String helpUrl) {
        m_helpUrl = helpUrl;
        return this;
    }

    public DialogBuilderFactory withLinks(List links) {
        m_links = links != null ? links : Collections.emptyList();
        return this;
    }

    /** The screen's dialog id (marked shown in OrderDialogUtils when the dialog shows). */
    public DialogBuilderFactory withDialogId(int dialogId) {
        m_dialogId = dialogId;
        return this;
    }

    /** What the dialog answers (a warning's key). */
    public DialogBuilderFactory withKey(String key) {
        m_key = key;
        return this;
    }

    /** A dialog shown again (after the screen was recreated) has no delay. */
    public DialogBuilderFactory withReopened(boolean reopened) {
        m_reopened = reopened;
        return this;
    }

    /** The content layout the dialog's views go into (0: none). */
    public DialogBuilderFactory withLayout(int layout) {
        m_layout = layout;
        return this;
    }

    /** Extra answers, one button each; the button's action is its text. */
    public DialogBuilderFactory withOptions(List options) {
        m_options = options != null ? options : Collections.emptyList();
        return this;
    }

    /** The buttons work only this long after the dialog shows. */
    public DialogBuilderFactory withDelay(long delayMs) {
        m_delayMs = delayMs;
        return this;
    }

    /** The buttons wait for the message's parameters (onParamsLoaded / onParamsFailed). */
    public DialogBuilderFactory withWaitForParams(boolean waitForParams) {
        m_waitForParams = waitForParams;
        return this;
    }
}

package dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import atws.app.R;
import orders.OrderDialogUtils;
import service.ServiceResponse;

/**
 * A dialog about an order: the order's line (symbol), the message label, a secondary label, a
 * warning, a link line, an optional reply input, and its buttons. The buttons answer through an
 * OrderDialogHandler (setup, setupReplyInput) or per button (addButton). The settings come from a
 * DialogBuilderFactory.
 */
public class OrderDialog extends AlertDialog {
    public static final int BUTTON_OK = 0;
    public static final int BUTTON_CANCEL = 1;
    public static final String ACTION_OK = "OK";
    public static final String ACTION_CANCEL = "CANCEL";

    /** What the user answered: submitted (with the reply or the chosen answer), cancelled, or an error. */
    public interface OrderDialogHandler {
        default void onSubmit(String text) {
        }

        default void onCancel() {
        }

        default void onError(String errorMessage) {
        }
    }

    /** One button's answer: the action it stands for. */
    public interface ActionCallback {
        void onAction(String action);
    }

    private final Activity m_activity;
    private final DialogBuilderFactory m_settings;
    private final LinearLayout m_column;
    private final TextView m_symbol;
    private final TextView m_label;
    private final TextView m_secondaryLabel;
    private final TextView m_warning;
    private final TextView m_body;
    private final TextView m_link;
    private final TextView m_params;
    private final LinearLayout m_buttons;
    private final List<Button> m_buttonList = new ArrayList<>();
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private EditText m_replyInput;
    private OrderDialogHandler m_dialogHandler;
    private boolean m_answered;
    private boolean m_paramsPending;
    private boolean m_delayPassed;

    public OrderDialog(Activity activity, DialogBuilderFactory settings) {
        super(activity);
        m_activity = activity;
        m_settings = settings;
        setOwnerActivity(activity);
        // Bit 1 of the flags (OrderRecord.combineFlags' second) means the user must answer.
        boolean mustAnswer = (settings.m_flags & 1) != 0;
        setCancelable(settings.m_cancelable && !mustAnswer);
        setCanceledOnTouchOutside(false);

        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        m_column = new LinearLayout(activity);
        m_column.setOrientation(LinearLayout.VERTICAL);
        m_column.setPadding(pad, pad, pad, 0);
        m_symbol = addText(OrderTextParser.stripTransmitMark(settings.m_symbol));
        m_symbol.setVisibility(settings.m_displayView && !TextUtils.isEmpty(settings.m_symbol) ? View.VISIBLE : View.GONE);
        m_label = addText(null);
        if (settings.m_labelLayout != 0) {
            m_label.setTextAppearance(settings.m_labelLayout);
        }
        m_secondaryLabel = addText(null);
        m_warning = addText(null);
        m_body = addText(null);
        m_link = addText(null);
        m_link.setMovementMethod(LinkMovementMethod.getInstance());
        m_params = addText(null);
        m_buttons = new LinearLayout(activity);
        m_buttons.setOrientation(LinearLayout.HORIZONTAL);
        m_column.addView(m_buttons);

        View content = m_column;
        if (settings.m_layout != 0) {
            View root = getLayoutInflater().inflate(settings.m_layout, null);
            if (root instanceof ViewGroup) {
                ((ViewGroup) root).addView(m_column);
                content = root;
            }
        }
        setView(content);

        if (!settings.m_expanded && settings.m_displayView) {
            // A collapsed secondary label shows after a tap on the message.
            m_label.setOnClickListener(v -> showIfSet(m_secondaryLabel));
        }
        if (!TextUtils.isEmpty(settings.m_helpUrl)) {
            addButtonView(activity.getString(R.string.order_dialog_help), v ->
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(settings.m_helpUrl))), false);
        }
        for (Object option : settings.m_options) {
            String text = String.valueOf(option);
            addButtonView(text, v -> answer(text), true);
        }
        m_paramsPending = settings.m_waitForParams;
        if (m_paramsPending) {
            showParamsLoading();
        }
        m_delayPassed = settings.m_reopened || settings.m_delayMs <= 0;
        updateButtons();
    }

    /**
     * A message with a header line and its details (a forwarded order's request); the protocol
     * version flag does not change what it shows.
     */
    public OrderDialog(Activity activity, int dialogId, String header, String details, boolean isVersion97) {
        this(activity, DialogBuilderFactory.create().withDialogId(dialogId).withSymbol(header).withCancelable(true).withExpanded(true));
        setLabel(details);
    }

    private TextView addText(CharSequence text) {
        TextView view = new TextView(m_activity);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setPadding(0, 0, 0, (int) (8 * m_activity.getResources().getDisplayMetrics().density));
        m_column.addView(view);
        return view;
    }

    private static void setOrHide(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static void showIfSet(TextView view) {
        view.setVisibility(TextUtils.isEmpty(view.getText()) ? View.GONE : View.VISIBLE);
    }

    public String key() {
        return m_settings.m_key;
    }

    /** The message lines as the server sent them. */
    public List rawSymbols() {
        return m_settings.m_rawSymbols;
    }

    public void setLabel(CharSequence label) {
        setOrHide(m_label, label);
    }

    public void setSecondaryLabel(CharSequence secondaryLabel) {
        m_secondaryLabel.setText(secondaryLabel);
        m_secondaryLabel.setVisibility(m_settings.m_displayView && m_settings.m_expanded && !TextUtils.isEmpty(secondaryLabel) ? View.VISIBLE : View.GONE);
    }

    public void setWarningText(CharSequence warning) {
        setOrHide(m_warning, warning);
    }

    public void setBody(CharSequence body) {
        setOrHide(m_body, body);
    }

    /** The link line (HTML with its links); visible false keeps it hidden. */
    public void setLinkText(CharSequence linkText, boolean visible) {
        m_link.setText(linkText);
        m_link.setVisibility(visible && !TextUtils.isEmpty(linkText) ? View.VISIBLE : View.GONE);
    }

    /**
     * The answer buttons: confirm (submits), and cancel when the dialog is cancelable. When
     * alternative lines are given they stand for the order's lines in the symbol line; a note goes
     * under the message.
     */
    public void setup(List rawSymbols, List altSymbols, CharSequence note, OrderDialogHandler handler) {
        m_dialogHandler = handler;
        List shown = altSymbols != null && !altSymbols.isEmpty() ? altSymbols : rawSymbols;
        if (m_settings.m_displayView && TextUtils.isEmpty(m_symbol.getText()) && shown != null && !shown.isEmpty()) {
            setOrHide(m_symbol, TextUtils.join("\n", shown));
        }
        if (note != null) {
            setBody(note);
        }
        addButton(BUTTON_OK, m_settings.m_confirmText, null, action -> submit());
        if (m_settings.m_cancelable) {
            addButton(BUTTON_CANCEL, m_settings.m_cancelText, null, action -> {
                if (m_dialogHandler != null) {
                    m_dialogHandler.onCancel();
                }
            });
        }
        setOnCancelListener(d -> {
            if (!m_answered && m_dialogHandler != null) {
                m_dialogHandler.onCancel();
            }
        });
    }

    /** A reply text field (with its text, hint and prompt) whose text the confirm button submits. */
    public void setupReplyInput(String defaultText, String hint, String prompt, OrderDialogHandler handler) {
        if (prompt != null) {
            setBody(prompt);
        }
        m_replyInput = new EditText(m_activity);
        m_replyInput.setText(defaultText);
        m_replyInput.setHint(hint);
        m_column.addView(m_replyInput, m_column.indexOfChild(m_buttons));
        setup(null, null, null, handler);
    }

    /** The reply typed in, or null without a reply field. */
    public String replyText() {
        return m_replyInput != null ? m_replyInput.getText().toString() : null;
    }

    /** A button: its text (null: OK or Cancel by type) answers with the action (null: the type's). */
    public void addButton(int type, String text, String action, ActionCallback callback) {
        String label = text != null ? text : m_activity.getString(type == BUTTON_CANCEL ? R.string.CANCEL : R.string.OK);
        String answer = action != null ? action : (type == BUTTON_CANCEL ? ACTION_CANCEL : ACTION_OK);
        addButtonView(label, v -> {
            m_answered = true;
            dismiss();
            callback.onAction(answer);
        }, true);
    }

    private void addButtonView(String text, View.OnClickListener listener, boolean answers) {
        Button button = new Button(m_activity);
        button.setText(text);
        button.setOnClickListener(listener);
        m_buttons.addView(button);
        if (answers) {
            m_buttonList.add(button);
            updateButtons();
        }
    }

    private void submit() {
        if (m_dialogHandler != null) {
            m_dialogHandler.onSubmit(m_replyInput != null ? replyText() : ACTION_OK);
        }
    }

    private void answer(String option) {
        m_answered = true;
        dismiss();
        if (m_dialogHandler != null) {
            m_dialogHandler.onSubmit(option);
        }
    }

    private void updateButtons() {
        boolean enabled = m_delayPassed && !m_paramsPending;
        for (Button button : m_buttonList) {
            button.setEnabled(enabled);
        }
    }

    /** The line under the warning says that the message's details are loading. */
    public void showParamsLoading() {
        setOrHide(m_params, m_activity.getString(R.string.LOADING));
    }

    /** The message's parameters arrived: their text shows under the warning and the buttons work. */
    public void onParamsLoaded(ServiceResponse response) {
        m_paramsPending = false;
        setOrHide(m_params, response != null ? response.message() : null);
        updateButtons();
    }

    /** The parameters could not be had: the dialog says so and the buttons work. */
    public void onParamsFailed() {
        m_paramsPending = false;
        setOrHide(m_params, m_activity.getString(R.string.order_dialog_params_failed));
        updateButtons();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (m_settings.m_dialogId != 0) {
            OrderDialogUtils.markShown(m_settings.m_dialogId);
        }
        if (!m_delayPassed) {
            m_handler.postDelayed(() -> {
                m_delayPassed = true;
                updateButtons();
            }, m_settings.m_delayMs);
        }
        Long timeout = m_settings.m_timeoutMs;
        if (timeout != null && timeout > 0) {
            m_handler.postDelayed(() -> {
                if (isShowing() && !m_answered) {
                    cancel();
                }
            }, timeout);
        }
    }

    @Override
    protected void onStop() {
        m_handler.removeCallbacksAndMessages(null);
        super.onStop();
    }
}

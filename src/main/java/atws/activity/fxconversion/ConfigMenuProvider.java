package atws.activity.fxconversion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import atws.activity.base.ActivityCallbacks;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;

import commands.BaseCommand;

import control.ControlRegistry;

import currency.BaseCurrencyProvider;

import custom.CustomMessage;

import fix.message.ServerResponse;

import dialogs.OrderDialog;

import flows.CriteriaFlow;

/**
 * The close-currency sheet's subscription. It learns the account's base currency and then has the
 * sheet show its warning; on the user's go it asks the server for the preview of the orders that
 * close the sheet's currency balances into the base currency (message "FXC", action "preview"), and
 * on the confirmation it places them (action "place"). The sheet hears the preview, and after the
 * placing an error text or none (the orders went in).
 */
public class ConfigMenuProvider extends ActionHelper {
    public static final String MESSAGE_TYPE = "FXC";

    private List m_symbols;
    private String m_orderOrigin;
    private long m_orderTime;
    private long m_cancelTime;
    private BaseCloseCurrencyBottomSheetFragment.ScreenDisplayMode m_screenMode = BaseCloseCurrencyBottomSheetFragment.ScreenDisplayMode.NULL;
    private CurrencyConversionPreview m_preview;
    private int m_request;
    private ChooserHolder m_error;
    private OrderDialog m_orderDialog;

    /** The error the sheet was told last (the error dialog shows it). */
    public static class ChooserHolder {
        public final String message;

        public ChooserHolder(String message) {
            this.message = message;
        }
    }

    /** The dialog of an error: its text and an OK button. */
    public class ErrorDialog {
        final ConfigMenuProvider m_owner = ConfigMenuProvider.this;
        private final ChooserHolder m_holder;

        public ErrorDialog(ChooserHolder holder) {
            m_holder = holder;
        }

        public Dialog build(Activity activity, int dialogId, boolean cancelable) {
            return new AlertDialog.Builder(activity).setMessage(m_holder.message).setPositiveButton(android.R.string.ok, null).setCancelable(cancelable).create();
        }
    }

    static ChooserHolder getChooserHolder(ConfigMenuProvider owner) {
        return owner.m_error;
    }

    static List getSymbols(ConfigMenuProvider owner) {
        return owner.m_symbols;
    }

    static String getOrderOrigin(ConfigMenuProvider owner) {
        return owner.m_orderOrigin;
    }

    static long getOrderTime(ConfigMenuProvider owner) {
        return owner.m_orderTime;
    }

    static long getCancelTime(ConfigMenuProvider owner) {
        return owner.m_cancelTime;
    }

    /** The order dialog the sheet has open (its errors close it: ErrorCallback); null: none. */
    static OrderDialog getOrderDialog(ConfigMenuProvider owner) {
        return owner.m_orderDialog;
    }

    static void setOrderDialog(ConfigMenuProvider owner, OrderDialog dialog) {
        owner.m_orderDialog = dialog;
    }

    public void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** An error came after the order dialog closed: it is kept for the error dialog and the sheet shows it. */
    void dispatchError(String message) {
        m_error = new ChooserHolder(message);
        BaseCloseCurrencyBottomSheetFragment sheet = sheet();
        if (sheet != null) {
            sheet.showError(message);
        }
    }

    /** Places the closing orders with the flow's currencies, origin and times. */
    public void submitOrder(CriteriaFlow flow) {
        setOrderParameters(flow.getSymbols(), flow.getOrderOrigin(), flow.getOrderTime(), flow.getCancelTime());
        placeOrder();
    }

    public ConfigMenuProvider(BaseSubscription.SubscriptionKey key, List symbols, String orderOrigin, long orderTime, long cancelTime) {
        super(key);
        setOrderParameters(symbols, orderOrigin, orderTime, cancelTime);
    }

    public synchronized void setOrderParameters(List symbols, String orderOrigin, long orderTime, long cancelTime) {
        m_symbols = symbols != null ? new ArrayList(symbols) : new ArrayList();
        m_orderOrigin = orderOrigin;
        m_orderTime = orderTime;
        m_cancelTime = cancelTime;
    }

    public BaseCloseCurrencyBottomSheetFragment.ScreenDisplayMode getScreenMode() {
        return m_screenMode;
    }

    public void setScreenMode(BaseCloseCurrencyBottomSheetFragment.ScreenDisplayMode mode) {
        m_screenMode = mode;
    }

    public CurrencyConversionPreview getPreview() {
        return m_preview;
    }

    /** A new sheet first learns the base currency (the warning names it), then shows the warning. */
    @Override
    public void onSubscribe() {
        super.onSubscribe();
        if (!BaseCloseCurrencyBottomSheetFragment.ScreenDisplayMode.isNull(m_screenMode)) {
            BaseCloseCurrencyBottomSheetFragment sheet = sheet();
            if (sheet != null && m_screenMode == BaseCloseCurrencyBottomSheetFragment.ScreenDisplayMode.SHOW_PREVIEW) {
                sheet.updatePreview(m_preview, false);
            }
            return;
        }
        m_screenMode = BaseCloseCurrencyBottomSheetFragment.ScreenDisplayMode.LOAD_BASE_CURRENCY;
        BaseCurrencyProvider.instance.requestBaseCurrencies(new BaseCurrencyProvider.Callback() {
            @Override
            public void onSuccess(Object baseCurrencies) {
                showWarning();
            }

            @Override
            public void onFailure(String reason) {
                logger().warning("close currency: no base currency: " + reason);
                showWarning();
            }
        });
    }

    private void showWarning() {
        BaseCloseCurrencyBottomSheetFragment sheet = sheet();
        if (sheet != null) {
            sheet.showWarning();
        }
    }

    public void requestPreview() {
        send("preview", new Answer() {
            @Override
            void onAnswer(BaseCloseCurrencyBottomSheetFragment sheet, ServerResponse response) {
                m_preview = new CurrencyConversionPreview(response);
                sheet.updatePreview(m_preview, true);
            }
        });
    }

    /** Asks for the preview again (the balances or prices may have moved). */
    public void reload() {
        requestPreview();
    }

    /** Places the orders of the preview; the sheet hears no error when they went in. */
    public void placeOrder() {
        send("place", new Answer() {
            @Override
            void onAnswer(BaseCloseCurrencyBottomSheetFragment sheet, ServerResponse response) {
                sheet.showError(null);
            }
        });
    }

    /** The sheet was cancelled: answers still on their way are dropped. */
    public synchronized void cancel() {
        m_request++;
    }

    private BaseCloseCurrencyBottomSheetFragment sheet() {
        ActivityCallbacks fragment = getFragment();
        return fragment instanceof BaseCloseCurrencyBottomSheetFragment ? (BaseCloseCurrencyBottomSheetFragment) fragment : null;
    }

    private abstract class Answer extends BaseCommand {
        int request;

        abstract void onAnswer(BaseCloseCurrencyBottomSheetFragment sheet, ServerResponse response);

        @Override
        public void onResponse(ServerResponse response) {
            BaseCloseCurrencyBottomSheetFragment sheet = current();
            if (sheet == null) {
                return;
            }
            if (response.isError()) {
                m_error = new ChooserHolder(response.getErrorText());
                sheet.showError(response.getErrorText());
            } else {
                onAnswer(sheet, response);
            }
        }

        @Override
        public void onMessage(String message) {
            BaseCloseCurrencyBottomSheetFragment sheet = current();
            m_error = new ChooserHolder(message);
            if (sheet != null) {
                sheet.showError(message);
            }
        }

        private BaseCloseCurrencyBottomSheetFragment current() {
            synchronized (ConfigMenuProvider.this) {
                if (request != m_request) {
                    return null;
                }
            }
            return sheet();
        }
    }

    private void send(String action, Answer answer) {
        Account account = ControlRegistry.getInstance().getCurrentAccount();
        JSONObject params = new JSONObject();
        synchronized (this) {
            answer.request = ++m_request;
            try {
                params.put("action", action);
                params.put("account", account != null ? account.getAccountId() : null);
                params.put("currencies", new JSONArray(m_symbols));
                params.put("origin", m_orderOrigin);
                if (m_orderTime != 0) {
                    params.put("orderTime", m_orderTime);
                }
                if (m_cancelTime != 0) {
                    params.put("cancelTime", m_cancelTime);
                }
            } catch (JSONException e) {
                answer.onMessage(e.getMessage());
                return;
            }
        }
        if (ControlRegistry.getInstance().sendMessage(new CustomMessage(MESSAGE_TYPE, params.toString()), answer) == null) {
            answer.onMessage("not connected");
        }
    }
}

/*
 * Parses a server preview response for a currency conversion into an account, a from/to symbol
 * pair, conversion rows, commission, total, order type and routing. The currencies come from a
 * "from;to" field, and the rest from a JSON document. A parse error is logged and leaves later
 * fields unset, and isValid tells whether every part arrived.
 */
package atws.activity.fxconversion;

import common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;
import utils.ValuePair;

import images.IconLoader;

import fix.message.ServerMessage;
import fix.message.ServerResponse;

import fields.FieldDefs;

public class CurrencyConversionPreview {

    public final List m_contracts = new ArrayList();
    public ValuePair m_commission;
    public ValuePair m_total;
    public String m_orderType;
    public String m_routing;
    public final String m_account;
    public String m_fromSymbol;
    public String m_toSymbol;

    public CurrencyConversionPreview(ServerResponse resp) {
        ServerMessage fim = resp.getMessage();
        m_account = FieldDefs.ACCOUNT.get(fim);
        // A null field becomes "", a single part; for example "USD;EUR" sets from USD and to EUR,
        // and any count other than two leaves both null.
        String currency = StringUtils.nullToEmpty(FieldDefs.CURRENCIES.get(fim));
        String[] currencies = currency.split(";");
        if (currencies.length == 2) {
            m_fromSymbol = currencies[0];
            m_toSymbol = currencies[1];
        }
        String jsonString = FieldDefs.PREVIEW_JSON.get(fim);
        if (jsonString != null) {
            try {
                JSONObject obj = new JSONObject(jsonString);
                // Only the first account entry is read, and likewise only the first commission and
                // total entries below.
                JSONArray contracts = ((JSONObject) obj.getJSONArray("account_contracts").get(0)).getJSONArray("contracts");
                for (int i = 0; i < contracts.length(); i++) {
                    JSONObject jsonObject = (JSONObject) contracts.get(i);
                    ConversionContract contract = new ConversionContract(jsonObject);
                    m_contracts.add(contract);
                }

                JSONObject commissions = (JSONObject) obj.getJSONArray("commissions").get(0);

                // Currency goes first and value second; updatePreview displays them in that order
                // as currency and value.
                m_commission = new ValuePair(commissions.getString("currency"), commissions
                        .getString("value"));
                JSONObject total = (JSONObject) obj.getJSONArray("total").get(0);
                m_total = new ValuePair(total.getString("currency"), total.getString("value"));

                m_orderType = obj.getString("order_type");
                m_routing = obj.getString("routing");

            } catch (JSONException e) {
                Logger.error(e.getMessage() ,e);
            }
        }

    }

    public String getFromSymbol() {
        return m_fromSymbol;
    }

    public String getToSymbol() {
        return m_toSymbol;
    }

    public boolean isValid() {
        // All five parts are required; an empty contract list alone makes the preview invalid.
        return !m_contracts.isEmpty()
                && ValuePair.isComplete(m_commission)
                && ValuePair.isComplete(m_total)
                && StringUtils.isNotEmpty(m_orderType)
                && StringUtils.isNotEmpty(m_routing);
    }

    public String getAccount() {
        return m_account;
    }

    public ValuePair getCommission() {
        return m_commission;
    }

    public ValuePair getTotal() {
        return m_total;
    }

    public String getOrderType() {
        return m_orderType;
    }

    public String getRouting() {
        return m_routing;
    }

    public List getContracts() {
        return m_contracts;
    }

    public static class ConversionContract {

        public final String m_amountFrom;
        public final String m_amountTo;
        public final String m_currencyFrom;
        public final String m_currencyTo;
        public final String m_iconFrom;
        public final String m_iconTo;

        /**
         * All four keys are required; a missing one throws, which the outer constructor catches.
         * Icon URLs are derived from the currency codes.
         */
        public ConversionContract(JSONObject jsonContract) throws JSONException {
            m_amountFrom = jsonContract.getString("amount_from");
            m_amountTo = jsonContract.getString("amount_to");
            m_currencyFrom = jsonContract.getString("currency_from");
            m_currencyTo = jsonContract.getString("currency_to");
            m_iconFrom = IconLoader.currencyIconUrl(m_currencyFrom);
            m_iconTo = IconLoader.currencyIconUrl(m_currencyTo);
        }

        public String getAmountFrom() {
            return m_amountFrom;
        }

        public String getAmountTo() {
            return m_amountTo;
        }

        public String getCurrencyFrom() {
            return m_currencyFrom;
        }

        public String getCurrencyTo() {
            return m_currencyTo;
        }

        public String getIconFrom() {
            return m_iconFrom;
        }

        public String getIconTo() {
            return m_iconTo;
        }
    }
}

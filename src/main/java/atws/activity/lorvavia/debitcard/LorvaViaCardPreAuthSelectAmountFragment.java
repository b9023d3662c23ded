/*
 * Collects a merchant, a currency and a whole-number amount for a card pre-authorization and hands
 * them to a PreAuthAmountListener on submit. Merchants arrive through setMerchants, which may run
 * before or after the view exists. Until the list is present, updateViews hides the merchant block
 * and disables submit; after that it fills the merchant spinner. The merchant list and selected
 * position are saved in onSaveState and restored in onCreateGuarded2, so a rebuilt view reselects
 * the same merchant. MerchantAdapter renders the merchants and marks where aliased and non-aliased
 * ones meet in the drop-down.
 */
package atws.activity.lorvavia.debitcard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.lorvavia.merchant.MerchantInfo;

import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.lorvavia.LorvaViaPinStatus;
import atws.shared.ui.SimpleTextWatcher;
import atws.shared.util.BaseUIUtil;

import com.google.android.material.textfield.TextInputLayout;

import contract.Currency;

import java.util.ArrayList;

import resources.ResourceStrings;

import utils.Logger;

import validation.PinValidationResult;

public class LorvaViaCardPreAuthSelectAmountFragment extends LorvaViaBaseFragment {

    public ViewSwitcher merchantSwitcher;
    public Spinner merchantSpinner;
    public Spinner currencySpinner;
    public TextView statusText;

    /**
     * Null until setMerchants supplies a list or saved state restores one; updateViews treats null
     * as still loading.
     */
    public ArrayList merchants;
    /**
     * Last selected merchant index, kept for saving. It is -1 on a fresh start, meaning there is
     * no selection to restore.
     */
    public int merchantPosition;
    public PreAuthAmountListener listener;
    public TextInputLayout amountLayout;
    public View merchantContainer;
    public View submitButton;

    /**
     * Fixed choices for the currency spinner, shown in this order; the spinner starts on the first
     * entry.
     */
    public static final Currency[] currencies = new Currency[]{
            Currency.USD,
            Currency.EUR,
            Currency.AUD,
            Currency.CAD,
            Currency.CHF,
            Currency.CNH,
            Currency.CZK,
            Currency.DKK,
            Currency.GBP,
            Currency.ILS,
            Currency.INR,
            Currency.JPY,
            Currency.HKD,
            Currency.HUF,
            Currency.MXN,
            Currency.NOK,
            Currency.NZD,
            Currency.RUB,
            Currency.SEK,
            Currency.SGD,
    };

    @Override
    public int getTitleRes() {
        return 2132084032;
    }

    public static LorvaViaCardPreAuthSelectAmountFragment newInstance(String title) {
        LorvaViaCardPreAuthSelectAmountFragment fragment = new LorvaViaCardPreAuthSelectAmountFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreateGuarded2(Bundle state) {
        super.onCreateGuarded2(state);
        // A fresh start has no selection, while a restore brings back both the merchant list and
        // the chosen index.
        if (state == null) {
            merchantPosition = -1;
        } else {
            merchants = state.getParcelableArrayList("merchants");
            merchantPosition = state.getInt("merchantPositionSelected");

        }
    }

    @Override
    public final View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131624487, container, false);

        TextView title = view.findViewById(2131431736);
        // The title comes from the bundle written by newInstance, so arguments must be present.
        title.setText(getArguments().getString("title"));

        merchantContainer = view.findViewById(2131428767);
        statusText = merchantContainer.findViewById(2131428769);

        merchantSwitcher = view.findViewById(2131430111);
        merchantSpinner = merchantSwitcher.findViewById(2131430112);

        amountLayout = view.findViewById(2131427812);
        // Any edit clears the error shown by showAmountError, so a stale message disappears as
        // soon as the user types.
        amountLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                showInputError(amountLayout, LorvaViaPinStatus.NO_ERROR);
            }
        });

        currencySpinner = view.findViewById(2131428651);
        ArrayAdapter<Currency> adapter = new ArrayAdapter<>(getContext(), 2131625461, currencies);
        currencySpinner.setAdapter(adapter);

        // hide keyboard on spinner click
        View.OnTouchListener l = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the spinner still opens after
                // the keyboard is hidden on ACTION_DOWN.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    BaseUIUtil.hideSoftKeyboardForView(v);
                }
                return false;
            }
        };
        merchantSpinner.setOnTouchListener(l);
        currencySpinner.setOnTouchListener(l);

        submitButton = view.findViewById(2131427684);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        // The freshly built views reflect any merchants set or restored before the view existed.
        updateViews();
        return view;
    }

    public final void updateViews() {
        // The null check skips work when setMerchants runs before createViewGuarded; the later
        // createViewGuarded call then applies the list.
        if (merchantSwitcher != null) {
            if (merchants == null) {
                merchantContainer.setVisibility(View.GONE);
                merchantSwitcher.setDisplayedChild(0);
                // Submit stays disabled while no merchants are loaded, so the button cannot submit
                // before the list arrives.
                submitButton.setEnabled(false);
            } else {
                merchantContainer.setVisibility(View.VISIBLE);
                merchantSwitcher.setDisplayedChild(1);

                setupMerchantSpinner();
                submitButton.setEnabled(true);
            }
        }
    }

    public final void setupMerchantSpinner() {
        merchantSpinner.setAdapter(new MerchantAdapter(getContext(), merchants));
        // The restored index is applied only when it is in range. For example, a saved position 3
        // with a two-item list is ignored and the spinner keeps its default.
        if (merchantPosition >= 0 && merchantPosition < merchants.size()) {
            merchantSpinner.setSelection(merchantPosition);
        }

        merchantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long res) {
                // Remembered so that onSaveState can store the current choice.
                merchantPosition = position;
                MerchantInfo merchant = (MerchantInfo) adapterView.getSelectedItem();
                // Aliased merchants get a status line with only the expiration; other merchants
                // get the display name and the expiration.
                if (merchant.isAliased()) {
                    statusText.setText(ResourceStrings.formatString(2132084035, merchant.getExpiration()));
                } else {
                    statusText.setText(ResourceStrings.formatString(2132084034, merchant.getDisplayName(), merchant.getExpiration()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    public final void submit() {
        // Nothing is sent when no listener has been set.
        if (listener != null) {
            // The amount stays 0 when the field is empty or not a valid int. For example, "12.5",
            // "abc" or "3000000000" (beyond int range) throw NumberFormatException, a warning is
            // logged, and the listener still receives 0.
            int amount = 0;
            // With an empty merchant list the spinner has no selection, and the merchant passed on
            // is null.
            Object merchant = merchantSpinner.getSelectedItem();
            // The currency is passed on as the Currency value's string form.
            String currency = currencySpinner.getSelectedItem().toString();
            String amountText = amountLayout.getEditText().getText().toString();

            if (!amountText.isEmpty()) {
                try {
                    amount = Integer.parseInt(amountText);
                } catch (NumberFormatException e) {
                    Logger.warning("Unexpected input text arrived for amount at IB Key/Debit Card/Pre-Auth/Select Amount screen. text=" + amountText);
                }
            }

            listener.submit((MerchantInfo) merchant, amount, currency);
        }
    }

    @Override
    public void onSaveState(Bundle bundle) {
        // A null list is saved as null, so the restored fragment returns to the loading state.
        bundle.putParcelableArrayList("merchants", merchants);
        bundle.putInt("merchantPositionSelected", merchantPosition);

        super.onSaveState(bundle);
    }

    /**
     * Keeps the caller's list itself and refreshes the views if they are already built.
     */
    public void setMerchants(ArrayList<MerchantInfo> merchants) {
        this.merchants = merchants;
        updateViews();
    }


    public void setListener(PreAuthAmountListener listener) {
        this.listener = listener;
    }


    @Override
    public int getSoftInputMode() {
        return 4;
    }

    /**
     * Shows the validation result on the amount field; the next edit clears it through the text
     * watcher.
     */
    public void showAmountError(PinValidationResult result) {
        showInputError(amountLayout, result);
    }

    public interface PreAuthAmountListener {
        void submit(MerchantInfo merchant, int amount, String currency);
    }

    /**
     * Adapter for the merchant spinner. The closed spinner shows only the name; drop-down rows
     * show the name, the expiration and an optional separator.
     */
    public static class MerchantAdapter extends BaseAdapter {
        public final LayoutInflater inflater;
        public final ArrayList merchants;
        /**
         * Index of the last merchant before the first change of isAliased, or -1 when no change
         * occurs.
         */
        public int separatorPosition;

        public MerchantAdapter(Context context, ArrayList<MerchantInfo> merchants) {
            this.inflater = LayoutInflater.from(context);
            this.merchants = merchants;
            this.separatorPosition = -1;

            // mark the last item before the aliased state changes
            if (merchants.size() >= 2) {
                // Only the first boundary is marked. For example, aliased flags [false, false,
                // true, false] give separatorPosition 1, and the later change at index 3 gets no
                // separator.
                for (int i = 1; i < this.merchants.size(); i++) {
                    MerchantInfo m1 = (MerchantInfo) this.merchants.get(i - 1);
                    MerchantInfo m2 = (MerchantInfo) this.merchants.get(i);
                    if (m1.isAliased() != m2.isAliased()) {
                        separatorPosition = i - 1;
                        break;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return merchants.size();
        }

        @Override
        public Object getItem(int position) {
            return merchants.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The list position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MerchantInfo merchant = (MerchantInfo) getItem(position);
            ViewHolder holder;

            // A new row is inflated only when there is no recycled view; reused rows carry their
            // holder in the view tag.
            if (convertView == null) {
                convertView = inflater.inflate(2131625427, parent, false);

                holder = new ViewHolder();
                holder.title = convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(merchant.getDisplayName());
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            MerchantInfo merchant = (MerchantInfo) getItem(position);
            DropDownViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(2131624875, parent, false);

                holder = new DropDownViewHolder();
                holder.separator = convertView.findViewById(2131431296);
                holder.title = convertView.findViewById(2131430302);
                holder.subtitle = convertView.findViewById(2131430679);
                convertView.setTag(holder);
            } else {
                holder = (DropDownViewHolder) convertView.getTag();
            }

            // Visibility is set on every bind because a recycled row may previously have shown the
            // separator.
            holder.separator.setVisibility(position == separatorPosition ? View.VISIBLE : View.GONE);
            holder.title.setText(merchant.getDisplayName());
            holder.subtitle.setText(merchant.getExpiration());
            return convertView;
        }

        public static class ViewHolder {
            public TextView title;
        }

        public static class DropDownViewHolder extends ViewHolder {
            public View separator;
            public TextView subtitle;
        }
    }
}

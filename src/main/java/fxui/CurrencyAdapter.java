package fxui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import currency.Currency;

/**
 * The currencies of one side of the converter, for its spinner. Position 0 is "no currency chosen"
 * (its item is null); the currencies follow in the order given, each shown by its code.
 */
public class CurrencyAdapter extends BaseAdapter {
    private static final String NONE = "—";

    private Context m_context;
    private final List<Currency> m_currencies = new ArrayList<>();

    public CurrencyAdapter(Context context) {
        m_context = context;
    }

    public void setCurrencies(Collection<Currency> currencies) {
        m_currencies.clear();
        if (currencies != null) {
            m_currencies.addAll(currencies);
        }
        notifyDataSetChanged();
    }

    /** The position of the currency with the same code, or 0 (none) when it isn't listed. */
    public int indexOf(Currency currency) {
        Currency listed = Currency.fromCode(currency != null ? currency.getCode() : null, m_currencies);
        return listed == null ? 0 : m_currencies.indexOf(listed) + 1;
    }

    /** The screen is gone: the adapter lets go of its context and currencies. */
    public void release() {
        m_currencies.clear();
        m_context = null;
    }

    @Override
    public int getCount() {
        return m_currencies.size() + 1;
    }

    @Override
    public Currency getItem(int position) {
        return position <= 0 || position > m_currencies.size() ? null : m_currencies.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(m_context != null ? m_context : parent.getContext()).inflate(layout, parent, false);
        Currency currency = getItem(position);
        view.setText(currency != null ? currency.getCode() : NONE);
        return view;
    }
}

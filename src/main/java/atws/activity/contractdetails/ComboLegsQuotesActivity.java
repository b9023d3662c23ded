package atws.activity.contractdetails;

import atws.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import atws.activity.base.BaseActivity;

import common.StringUtils;

import contractdetails.ContractDetailsData;

import control.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * The quotes of a combo's legs: one row a leg, its symbol with the last price and the bid and ask,
 * read again each time the screen comes to the front.
 */
public class ComboLegsQuotesActivity extends BaseActivity {
    private ContractDetailsModel m_model;
    private ArrayAdapter<String> m_adapter;

    /** The screen for the combo of the contract details model. */
    public static Intent createIntent(Context context, ContractDetailsModel model) {
        return new Intent(context, ComboLegsQuotesActivity.class).putExtra(ContractDetailsData.EXTRA, model.details());
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        m_model = new ContractDetailsModel(getIntent());
        setTitle(getString(R.string.COMBO_LEGS_QUOTES));
        ListView list = new ListView(this);
        m_adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(m_adapter);
        setContentView(list);
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        if (m_adapter != null) {
            m_adapter.clear();
            m_adapter.addAll(rows(m_model.record()));
        }
    }

    /** "SYMBOL  last  bid x ask" for each leg of the combo record. */
    public static List<String> rows(Record combo) {
        List<String> out = new ArrayList<>();
        for (Record leg : combo.getLegs()) {
            out.add(leg.getSymbol() + "  " + text(leg.getLastPrice()) + "  " + text(leg.getBidPrice()) + " x " + text(leg.getAskPrice()));
        }
        return out;
    }

    private static String text(String value) {
        return StringUtils.isEmpty(value) ? "-" : value;
    }
}

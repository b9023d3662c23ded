package atws.activity.trades.unlimited;

import android.content.Context;
import android.content.Intent;

import atws.activity.base.FragmentHostActivity;

/**
 * The unlimited trades of one order on a screen of their own (the post-trade screen's trades
 * button): the fragment reads the contract, account, symbol and order id from its arguments.
 */
public class UnlimitedTradesActivity extends FragmentHostActivity {

    public static Intent createIntent(Context context, String conidExchange, String account, String symbol, long orderId) {
        Intent intent = new Intent(context, UnlimitedTradesActivity.class);
        intent.putExtra("atws.activity.conidExchange", conidExchange);
        intent.putExtra("atws.act.order.account", account);
        intent.putExtra("atws.activity.symbol", symbol);
        intent.putExtra("atws.act.order.orderId", orderId);
        return intent;
    }

    @Override
    public UnlimitedTradesFragment createMainFragment() {
        UnlimitedTradesFragment fragment = new UnlimitedTradesFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}

package spreadsub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.contract.SecurityType;
import atws.shared.selectcontract.RedirectTarget;
import atws.shared.util.IntentUtils;

/**
 * The future spread screen's extras: the exchanges it offers travel as a String[] (see
 * FutureSpreadActivity.createIntent), and its search button opens the contract search for futures.
 */
public final class FutureSpreadUtils {
    private FutureSpreadUtils() {
    }

    /** The exchanges of the extras; empty when the bundle or the list is missing. */
    public static List<String> getExchangeList(Bundle bundle) {
        String[] exchanges = bundle != null ? bundle.getStringArray("atws.activity.exchangelist") : null;
        return exchanges != null ? new ArrayList<>(Arrays.asList(exchanges)) : new ArrayList<>();
    }

    /** The contract search for futures; a chosen future opens its spreads again through the search's handler. */
    public static Intent createSelectorIntent(Context context) {
        return IntentUtils.selectContractIntent(context, new String[]{SecurityType.FUTURE.toString()}, null, null, RedirectTarget.DEFAULT, null);
    }
}

package atws.activity.debug;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import atws.activity.base.BaseFragment;
import atws.shared.activity.base.BaseSubscription;

import core.CoreHolder;

import utils.SimulationFlag;

/**
 * Debug page of the CQE mocks: CoreHolder's simulation flags (failed answers, simulated pending
 * tasks, a second tracker), each cycled by its button (no simulation, on, off), and the link that
 * replaces the one in every answer.
 */
public class CqeMocksFragment extends BaseFragment {

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rows = new LinearLayout(inflater.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        for (SimulationFlag flag : new SimulationFlag[]{CoreHolder.cqeTrackerFlag, CoreHolder.pendingTasksFlag, CoreHolder.secondCqeTrackerFlag}) {
            Button button = new Button(inflater.getContext());
            button.setAllCaps(false);
            button.setText(flagText(flag));
            button.setOnClickListener(v -> {
                flag.cycleState();
                button.setText(flagText(flag));
            });
            rows.addView(button);
        }
        EditText linkOverride = new EditText(inflater.getContext());
        linkOverride.setHint("Link override URL");
        linkOverride.setText(CoreHolder.linkOverrideUrl);
        linkOverride.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field means no override.
                CoreHolder.linkOverrideUrl = s.length() > 0 ? s.toString() : null;
            }
        });
        rows.addView(linkOverride);
        ScrollView root = new ScrollView(inflater.getContext());
        root.addView(rows);
        return root;
    }

    private static String flagText(SimulationFlag flag) {
        return flag.name + ": " + flag.describeState();
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        return BaseSubscription.NO_SUBSCRIPTION;
    }

    @Override
    public String toString() {
        return "CQE Mocks";
    }
}

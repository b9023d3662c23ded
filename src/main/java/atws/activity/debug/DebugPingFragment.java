/*
 * Debug tab that starts and stops a ping loop on its DebugPingSubscription. The subscription is
 * created during onCreateGuarded2 through createSubscription. The Start button reads an interval
 * in seconds from the text field and passes it on in milliseconds. showStats and showStatus write
 * into views that createViewGuarded binds, so they only work once the view exists.
 */
package atws.activity.debug;

import atws.app.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import atws.activity.base.BaseFragment;
import atws.activity.main.DebugPingSubscription;
import atws.shared.activity.base.BaseSubscription;

public class DebugPingFragment extends BaseFragment<DebugPingSubscription> {

    public EditText intervalField;
    public TextView statusView;
    public TextView statsView;

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
        getOrCreateSubscription2();
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.debug_ping_fragment, container, false);

        Button startPinging = v.findViewById(R.id.buttonPing);
        startPinging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Falls back to 2000 ms when the text does not parse. For example, "abc" or an
                // empty field gives 2000, and "2.5" gives 2500.
                long freqMs = 2000L;
                try {
                    freqMs = (long) (Double.parseDouble(intervalField.getText().toString()) * 1000.0);
                } catch (NumberFormatException ex) { /* ignore */ }

                // Do not allow to ping more often than every 1 sec
                freqMs = Math.max(freqMs, 1000L);

                getSubscription4().startPinging(freqMs);
            }
        });

        Button stopPinging = v.findViewById(R.id.buttonStop);
        stopPinging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSubscription4().stopPinging();
            }
        });

        // These views are bound after the listeners are set. That works because the click handler
        // reads intervalField only when a click happens.
        this.statusView = v.findViewById(R.id.tvStatus);
        this.statsView = v.findViewById(R.id.tvStats);
        this.intervalField = v.findViewById(R.id.etInterval);

        return v;
    }

    @Override
    public DebugPingSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
        return new DebugPingSubscription();
    }

    public String toString() {
        return "Ping";
    }

    /**
     * Builds a multi-line text block with the count followed by the average, fastest, slowest and
     * last times in milliseconds.
     */
    public final String formatStats(DebugPingSubscription.PingStats stats) {
        return "Msg processed: " + stats.getCount() + "\n" + "\n"
                + "Average time: " + stats.getAvgMs() + " ms\n"
                + "Fastest time: " + stats.getMinMs() + " ms\n"
                + "Slowest time: " + stats.getMaxMs() + " ms \n"
                + "Last time: " + stats.getLastMs() + " ms" + " \n";
    }

    public void showStats(DebugPingSubscription.PingStats stats) {
        this.statsView.setText(formatStats(stats));
    }

    public void showStatus(final String status) {
        this.statusView.setText(status);
    }
}

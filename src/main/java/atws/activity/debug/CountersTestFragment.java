/*
 * Debug screen that lists the counters stored in user persistent storage and lets each one be
 * reset, incremented or marked processed. The adapter parses the stored counters JSON into one
 * CounterItem per top-level key and shows each item's JSON text. Row buttons reach the adapter's
 * CounterActions through a weak reference. Each action maps the row to a CounterMgr.CounterType by
 * name, calls CounterMgr, then rereads all counters from storage and redraws the whole list.
 */
package atws.activity.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.CounterMgr;
import atws.shared.persistent.UserPersistentStorage;

import common.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CountersTestFragment extends BaseFragment {

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(layoutResId(), container, false);
        RecyclerView counters = root.findViewById(R.id.counters);
        counters.setLayoutManager(new LinearLayoutManager(getContext()));
        counters.setAdapter(new CounterAdapter());
        return root;
    }

    public int layoutResId() {
        return R.layout.counters_test_fragment;
    }

    @Override
    public String toString() {
        return "App Counters";
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        // No subscriptions; the list is read straight from storage.
        return BaseSubscription.NO_SUBSCRIPTION;
    }

    /**
     * One stored counter: its key in the stored JSON object and the JSON object under that key.
     */
    public static class CounterItem {
        public final String name;
        public final JSONObject json;

        public CounterItem(String name, JSONObject json) {
            this.name = name;
            this.json = json;
        }

        public JSONObject getJson() {
            return json;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Row callbacks, each keyed by adapter position.
     */
    public interface CounterActions {
        void onReset(int position);

        void onRemove(int position);

        void onSetEnabled(int position, boolean enabled);
    }

    public static class CounterAdapter extends RecyclerView.Adapter<CounterAdapter.CounterViewHolder> {

        /**
         * Filled when the adapter is built and replaced after every action; nothing else in this
         * class refreshes it.
         */
        public List<CounterItem> counters = readCounters();

        /**
         * Held by the adapter so it stays reachable while the view holders keep only a weak
         * reference to it.
         */
        public final CounterActions actionListener = new CounterActions() {
            @Override
            public void onReset(int position) {
                // A row whose name matches no CounterType is ignored and nothing changes.
                CounterMgr.CounterType type = typeAt(position);
                if (type != null) {
                    CounterMgr.resetCounter(type);
                    counters = readCounters();
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onRemove(int position) {
                CounterMgr.CounterType type = typeAt(position);
                if (type != null) {
                    // The row's increment button lands here; it increments the counter and then
                    // redraws the list.
                    CounterMgr.increment(type);
                    counters = readCounters();
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onSetEnabled(int position, boolean enabled) {
                CounterMgr.CounterType type = typeAt(position);
                if (type != null) {
                    // The checkbox state is read at click time and passed as the processed flag;
                    // the checkbox itself has no listener.
                    CounterMgr.markProcessed(type, enabled);
                    counters = readCounters();
                    notifyDataSetChanged();
                }
            }

            // Scans all CounterType values comparing getCounterName() with the item's key and
            // returns the first match. It returns null when storage holds a name that no
            // CounterType uses.
            public CounterMgr.CounterType typeAt(int position) {
                CounterItem item = counters.get(position);
                for (CounterMgr.CounterType type : CounterMgr.CounterType.values()) {
                    if (StringUtils.isEqual(type.getCounterName(), item.getName())) {
                        return type;
                    }
                }
                return null;
            }
        };

        @Override
        public CounterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.counter_item, parent, false);
            return new CounterViewHolder(view, actionListener);
        }

        /**
         * Rebuilds the list from the stored JSON string on each call, one item per key in the
         * object's iteration order.
         */
        public final List<CounterItem> readCounters() {
            List<CounterItem> counters = new ArrayList<>();
            try {
                // If parsing fails here, the list stays empty. If a later value is not an object,
                // getJSONObject throws and the items added so far are kept.
                JSONObject owner = new JSONObject(UserPersistentStorage.getStorageApi().getCounters());
                Iterator<String> countersNames = owner.keys();
                while (countersNames.hasNext()) {
                    String counterName = countersNames.next();
                    counters.add(new CounterItem(counterName, owner.getJSONObject(counterName)));

                }
            } catch (JSONException e) {
                // Errors are only printed, so the screen shows a partial or empty list instead of
                // failing.
                e.printStackTrace();
            }
            return counters;
        }

        @Override
        public int getItemCount() {
            return counters.size();
        }

        @Override
        public void onBindViewHolder(CounterViewHolder holder, int position) {
            holder.bind(counters.get(position));
        }

        public class CounterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * Raw WeakReference type, so onClick has to cast what get() returns.
             */
            public WeakReference listenerRef;
            public TextView titleView;
            public Button resetButton;
            public Button toggleButton;
            public Button incrementButton;
            public CheckBox enabledCheckBox;

            public CounterViewHolder(View itemView, CounterActions listener) {
                super(itemView);
                listenerRef = new WeakReference<>(listener);
                titleView = itemView.findViewById(R.id.title);
                enabledCheckBox = itemView.findViewById(R.id.counter_enabled);
                resetButton = itemView.findViewById(R.id.reset);
                incrementButton = itemView.findViewById(R.id.increment);
                toggleButton = itemView.findViewById(R.id.toggle);
                incrementButton.setOnClickListener(this);
                resetButton.setOnClickListener(this);
                toggleButton.setOnClickListener(this);
            }

            public void bind(CounterItem item) {
                // The row text is the counter's raw JSON.
                this.titleView.setText(item.getJson().toString());
            }

            @Override
            public void onClick(View view) {
                // Null only once the listener has been collected, and then the click is ignored.
                CounterActions counterActions = (CounterActions) listenerRef.get();
                if (counterActions == null) {
                    return;
                }
                // Buttons are told apart by view id. getAdapterPosition() is read at click time,
                // so the action targets the row this holder currently shows.
                if (view.getId() == resetButton.getId()) {
                    counterActions.onReset(getAdapterPosition());
                } else if (view.getId() == incrementButton.getId()) {
                    counterActions.onRemove(getAdapterPosition());
                } else if (view.getId() == toggleButton.getId()) {
                    counterActions.onSetEnabled(getAdapterPosition(), enabledCheckBox.isChecked());
                }

            }
        }
    }
}

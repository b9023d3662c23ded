/*
 * Shows a list of phone numbers, lets the user pick one, and reports the pick or a cancel to a
 * PhoneSelectionListener. setPhoneNumbers can run before or after the view exists: it always
 * builds a new adapter, but attaches it to the list only when the list view is already there, and
 * otherwise createViewGuarded attaches it later. selectedIndex is shared by the row click handler,
 * the Next button and the saved state under "selected_item", so the chosen row survives
 * recreation. The adapter draws rows through ViewHolder, which highlights only the row at the
 * selected position.
 */
package atws.activity.lorvavia.enableuser;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.app.R;
import atws.shared.util.BaseUIUtil;

import com.ib.lorvavia.model.enableuser.PhoneNumber;

import java.util.List;
import java.util.Locale;

public class LorvaViaEnableUserPhoneFragment extends LorvaViaBaseFragment {

    public ListView phoneListView;
    /**
     * Starts at 0, so the first number is preselected when nothing was saved or clicked.
     */
    public int selectedIndex = 0;
    public PhoneNumberAdapter adapter;
    public Button nextButton;
    public Button cancelButton;
    public PhoneSelectionListener listener;

    /**
     * Each call replaces the adapter but keeps selectedIndex. The Next handler checks that index
     * against the new count before using it.
     */
    public void setPhoneNumbers(final List<PhoneNumber> numbers) {
        adapter = new PhoneNumberAdapter();
        adapter.setItems(numbers);
        if (phoneListView != null) {
            adapter.setSelectedPosition(selectedIndex);
            phoneListView.setAdapter(adapter);
            // With an empty list nothing can be chosen, so Next stays disabled.
            nextButton.setEnabled(!adapter.isEmpty());
        }
    }

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {

    }

    public void setListener(final PhoneSelectionListener listener) {
        this.listener = listener;
    }

    public View rootView;

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lorvavia_enable_user_phone_fragment, container, false);
        phoneListView = rootView.findViewById(R.id.phoneList);
        View emptyView = rootView.findViewById(R.id.empty);
        phoneListView.setEmptyView(emptyView);
        nextButton = rootView.findViewById(R.id.nextFooterButton);
        cancelButton = rootView.findViewById(R.id.cancelFooterButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An index past the end does nothing. For example, index 2 with a one-number list
                // sends no callback.
                if (selectedIndex < adapter.getCount()) {
                    listener.onNumberSelected((PhoneNumber) adapter.getItem(selectedIndex));
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
            }
        });

        phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Uses the adapter attached to the list rather than the field, so the click
                // updates whichever adapter is currently shown.
                PhoneNumberAdapter adapter = (PhoneNumberAdapter) adapterView.getAdapter();
                selectedIndex = position;
                adapter.setSelectedPosition(position);
                // Forces every visible row to rebind. This clears the old row's highlight and
                // draws the new one; changing the position alone would not redraw anything.
                adapter.notifyDataSetChanged();
            }
        });
        // Restoring the index before the adapter is wired below makes the restored row, not row 0,
        // the highlighted one.
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("selected_item");
        }
        if (adapter != null) {
            adapter.setSelectedPosition(selectedIndex);
            phoneListView.setAdapter(adapter);
            nextButton.setEnabled(!adapter.isEmpty());
        }
        return rootView;
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // The key must match the one read in createViewGuarded, or the selection resets to 0 after
        // recreation.
        outState.putInt("selected_item", selectedIndex);
    }

    public interface PhoneSelectionListener {
        void onNumberSelected(final PhoneNumber number);

        void onCancel();
    }

    /**
     * Keeps its own copy of the selected position. Callers set it in step with the fragment's
     * selectedIndex, as the click handler and both wiring paths do.
     */
    public class PhoneNumberAdapter extends BaseAdapter {

        public List<PhoneNumber> items;

        public int selectedPosition;

        public void setItems(final List<PhoneNumber> items) {
            this.items = items;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(int position, View container, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and stores its holder in the view tag only when no recycled view is
            // offered. A recycled view reuses the holder from its tag, skipping the view lookups.
            if (container == null) {
                container = getLayoutInflater().inflate(R.layout.lorvavia_enable_user_choose_phone_item, null);
                holder = new ViewHolder(container);
                container.setTag(holder);
            } else {
                holder = (ViewHolder) container.getTag();
            }
            // Rebinding on every call is needed because a recycled view may still show another
            // number and another selection state.
            holder.bind(items.get(position), selectedPosition == position);
            return container;
        }
    }

    /**
     * Caches a row's views so the lookups happen once per inflated row, not once per bind.
     */
    public class ViewHolder {

        public final View rootView;

        public final TextView titleView;
        public final TextView subtitleView;
        public final ImageView iconView;

        public ViewHolder(final View container) {
            rootView = container;
            titleView = container.findViewById(R.id.title);
            subtitleView = container.findViewById(R.id.subtitle);
            iconView = container.findViewById(R.id.phoneNumberSelectedMarker);
        }

        public void bind(final PhoneNumber number, final boolean isSelected) {
            CharSequence wrapped = BaseUIUtil.wrapBidi(number.getNumber());
            titleView.setText(wrapped);
            // A Locale with an empty language and the number's country code yields a localized
            // country name. For example, "US" gives "United States" in an English locale, so the
            // subtitle reads "United States - " followed by the kind.
            Locale locale = new Locale("", number.getCountry());
            subtitleView.setText(locale.getDisplayCountry() + " - " + number.getKind());
            BaseUIUtil.setVisibleOrInvisible(iconView, isSelected);
            // Unselected rows are set to transparent explicitly, so a recycled row that was
            // selected earlier loses its old background.
            rootView.setBackgroundColor(isSelected ? BaseUIUtil.getViewThemeColor(rootView, R.attr.background_dialog) : Color.TRANSPARENT);
        }
    }
}

package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * What an order ticket field is built from: its activity and view (the container it lives in),
 * the listener of its changes, its owner, the layouts and view ids of its parts (input, label,
 * title, hint, error), and a few options. The setters return this, so a field's description can be
 * chained (setX, withX and x name the same setting).
 */
public class OrderEntryViewBuilder {
    public Activity activity;
    public View view;
    public OrderEntryFieldBase2.ValueChangeListener listener;
    public OrderParamHost owner;
    public List entries = new ArrayList();
    public int layoutId = View.NO_ID;
    public int hintLayoutId = View.NO_ID;
    public int inputId = View.NO_ID;
    public int labelId = View.NO_ID;
    public int titleId = View.NO_ID;
    public int hintId = View.NO_ID;
    public int errorId = View.NO_ID;
    public int entryId = View.NO_ID;
    public int textViewId = View.NO_ID;
    public boolean expandable = true;
    public boolean privacyExempt;
    public boolean oePadding = true;

    public OrderEntryViewBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public OrderEntryViewBuilder withActivity(Activity activity) {
        return setActivity(activity);
    }

    public OrderEntryViewBuilder activity(Activity activity) {
        return setActivity(activity);
    }

    public OrderEntryViewBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public OrderEntryViewBuilder withView(View view) {
        return setView(view);
    }

    public OrderEntryViewBuilder rootView(View view) {
        return setView(view);
    }

    public OrderEntryViewBuilder container(View view) {
        return setView(view);
    }

    public OrderEntryViewBuilder setListener(OrderEntryFieldBase2.ValueChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public OrderEntryViewBuilder withListener(OrderEntryFieldBase2.ValueChangeListener listener) {
        return setListener(listener);
    }

    public OrderEntryViewBuilder listener(OrderEntryFieldBase2.ValueChangeListener listener) {
        return setListener(listener);
    }

    public OrderEntryViewBuilder setOwner(OrderParamHost owner) {
        this.owner = owner;
        return this;
    }

    public OrderEntryViewBuilder host(OrderParamHost owner) {
        return setOwner(owner);
    }

    public OrderEntryViewBuilder parentView(View view) {
        return setView(view);
    }

    public OrderEntryViewBuilder items(List entries) {
        return setList(entries);
    }

    public OrderEntryViewBuilder fields(List entries) {
        return setList(entries);
    }

    /** The id of the view that shows the field's value (its input). */
    public OrderEntryViewBuilder valueId(int id) {
        return withInput(id);
    }

    public OrderEntryViewBuilder fieldViewResId(int id) {
        return withInput(id);
    }

    public OrderEntryViewBuilder titleResId(int id) {
        return withTitle(id);
    }

    /** The views the field's parts are looked up among (its path in the ticket). */
    public OrderEntryViewBuilder setList(List entries) {
        this.entries = entries != null ? entries : new ArrayList();
        return this;
    }

    public OrderEntryViewBuilder setLayoutId(int id) {
        layoutId = id;
        return this;
    }

    public OrderEntryViewBuilder withLayout(int id) {
        return setLayoutId(id);
    }

    public OrderEntryViewBuilder setHintLayoutId(int id) {
        hintLayoutId = id;
        return this;
    }

    public OrderEntryViewBuilder withInput(int id) {
        inputId = id;
        return this;
    }

    public OrderEntryViewBuilder withLabel(int id) {
        labelId = id;
        return this;
    }

    public OrderEntryViewBuilder withTitle(int id) {
        titleId = id;
        return this;
    }

    public OrderEntryViewBuilder titleId(int id) {
        return withTitle(id);
    }

    public OrderEntryViewBuilder withHint(int id) {
        hintId = id;
        return this;
    }

    public OrderEntryViewBuilder withError(int id) {
        errorId = id;
        return this;
    }

    public OrderEntryViewBuilder entryId(int id) {
        entryId = id;
        return this;
    }

    public OrderEntryViewBuilder expandable(boolean expandable) {
        this.expandable = expandable;
        return this;
    }

    public OrderEntryViewBuilder useOePadding(boolean oePadding) {
        this.oePadding = oePadding;
        return this;
    }

    public Activity getActivity() {
        return activity;
    }

    public View getView() {
        return view;
    }

    public OrderEntryFieldBase2.ValueChangeListener getListener() {
        return listener;
    }

    public OrderParamHost getOwner() {
        return owner;
    }

    public List getEntries() {
        return entries;
    }

    public int getTextViewId() {
        return textViewId != View.NO_ID ? textViewId : inputId;
    }

    public boolean isPrivacyExempt() {
        return privacyExempt;
    }
}

/*
 * Bottom sheet that lists the rows of a PnL computation for one field, contract and optional
 * account in a RecyclerView. newInstance stores those values as arguments, and getSubscription4
 * builds a PnlComputationSubscription from them on first call unless setController supplied one.
 * Results and errors come back through updateItems and showErrorMessage, which post to the host
 * activity's UI thread and drop the call when there is no activity. Lifecycle calls are forwarded
 * to a BaseFragmentLogic created in onCreate, and rootView lives from createContentView to
 * onDestroyView.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseFragmentLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.TwsBottomSheetDialogFragment;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.UserSettings;

import java.util.List;

import utils.Logger;
import utils.PrivacyModeSnackbar;

public class PnLComputationBottomSheetFragment extends TwsBottomSheetDialogFragment implements ActivityCallbacks {
    public ContractDetails2Adapter adapter;
    /**
     * Key named after this class; it is handed to the subscription created in getSubscription4.
     */
    public final BaseSubscription.SubscriptionKey logger = new BaseSubscription.SubscriptionKey(PnLComputationBottomSheetFragment.class.getName());
    public BaseFragmentLogic lifecycleHelper;
    public PnlComputationSubscription controller;
    /**
     * The loading and result views are looked up in onViewCreated.
     */
    public View loadingView;
    public View resultView;
    public View rootView;

    public static PnLComputationBottomSheetFragment newInstance(String fieldId, String conIdExchange, String account) {
        PnLComputationBottomSheetFragment fragment = new PnLComputationBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString("BUNDLE_FIELD_ID", fieldId);
        args.putString("BUNDLE_CONID_EXCH", conIdExchange);
        // No entry is stored for a null account; Bundle.getString then returns null in
        // getSubscription4, so a null account stays null.
        if (account != null) {
            args.putString("BUNDLE_ACCOUNT", account);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public final void showItems(List result) {
        // Needs onViewCreated to have run, since resultView and adapter are set there.
        resultView.setVisibility(View.VISIBLE);
        adapter.setItems(result);
    }

    /**
     * An error always ends the sheet: a long toast is shown and the dialog is dismissed.
     */
    public final void showToastAndDismiss(Activity activity, String errorMessage) {
        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        dismiss();
    }

    public void setLoading(boolean show) {
        BaseUIUtil.setVisibleOrGone(loadingView, show);
    }


    public void showErrorMessage(String errorMessage) {
        Activity activity = getHostActivity();
        if (activity != null) {
            // Posting keeps the toast and the dismiss on the UI thread; without a host activity
            // the error is dropped.
            activity.runOnUiThread(() -> showToastAndDismiss(activity, errorMessage));
        }
    }

    public void setController(PnlComputationSubscription controller) {
        this.controller = controller;
    }

    @Override
    public Activity getHostActivity() {
        return lifecycleHelper.getActivity();
    }

    public BaseSubscription.SubscriptionKey getLogger() {
        return logger;
    }

    @Override
    public View findViewById(int id) {
        // Before createContentView or after onDestroyView the lookup logs with a stack trace and
        // returns null.
        if (rootView == null) {
            Logger.err("Can not find view by id, m_rootView==null on " + this, new Exception("TRACE"));
            return null;
        } else {
            return rootView.findViewById(id);
        }
    }

    @Override
    public BaseFragmentLogic getPageState() {
        return lifecycleHelper;
    }

    @Override
    public Fragment getHostFragment() {
        return this;
    }

    /** The sheet shows no child pages. */
    @Override
    public void setChildrenVisible(boolean flag) {
    }

    @Override
    public Fragment fragment() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because getHostActivity(), getPageState() and every lifecycle forwarder
        // dereference lifecycleHelper, so none of them may run before onCreate.
        this.lifecycleHelper = new BaseFragmentLogic(this, null);
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base teardown, so findViewById returns null from this point on.
        rootView = null;
        super.onDestroyView();
        lifecycleHelper.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        lifecycleHelper.onSaveInstanceState();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleHelper.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = view.findViewById(R.id.loadingIndicator);
        resultView = view.findViewById(R.id.result_layout);
        RecyclerView contentView = (RecyclerView) view.findViewById(R.id.content);

        // adapter is assigned only here, so showItems works only after the view exists.
        contentView.setAdapter(adapter = new ContractDetails2Adapter(view.getContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        contentView.addItemDecoration(dividerItemDecoration);

        UserSettings.setup(view.findViewById(R.id.button_davanced), "mobile_pnl", R.string.ADVANCED_BUTTON);
        // Uses the root view stored by createContentView.
        new PrivacyModeSnackbar().showInFragment(this, rootView);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the returned view is kept as rootView for findViewById.
        rootView = inflater.inflate(R.layout.contract_details_pnl, container, false);
        return rootView;
    }

    public void updateItems(List result) {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> showItems(result));
        }
    }

    @Override
    public boolean onDialogResult(int requestCode, Dialog dialog, Bundle result) {
        // The sheet handles no dialog results.
        return false;
    }

    @Override
    public PnlComputationSubscription getSubscription4() {
        // Built lazily from the arguments stored by newInstance; a controller already given
        // through setController is kept instead.
        if (this.controller == null) {
            Bundle args = getArguments();
            String fieldId = args.getString("BUNDLE_FIELD_ID");
            String conIdExch = args.getString("BUNDLE_CONID_EXCH");
            String account = args.getString("BUNDLE_ACCOUNT");
            this.controller = new PnlComputationSubscription(logger, fieldId, conIdExch, account);
        }
        return controller;
    }
}

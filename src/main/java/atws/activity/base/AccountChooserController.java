/*
 * Shows an account chooser inside a fragment's view and forwards the account picked there to an
 * AccountPanel. bindView must run first: it finds the container, builds the selection listener,
 * shows the chooser, creates the panel and, when contract links are enabled, subscribes to account
 * changes. Each account change posts a refresh that runs showChooser again. showChooser does
 * nothing while the allocation holder reports the primary chooser disabled. release undoes
 * bindView, and onResume and onPause reach the chooser only once it exists.
 */
package atws.activity.base;

import panels.AccountPanel;

import app.ids.AttrIds;
import app.ids.ViewIds;

import account.Account;
import account.AccountListener;
import account.AllocationDataHolder;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import atws.shared.account.ExpandableAllocationDisplayMode;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.ui.component.AccountChoicerHelper;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.util.BaseUIUtil;

import control.ControlRegistry;

import java.util.Collections;
import java.util.List;

public class AccountChooserController {
    public final SharedBaseFragment<?> fragment;
    /**
     * Reapplied to the chooser view on every showChooser call.
     */
    public final boolean selectable;

    /**
     * Set by bindView; the chooser attaches to it on its first creation, so bindView must run
     * before showChooser.
     */
    public LinearLayout chooserContainer;
    public AccountPanel panel;
    /**
     * Null until the first showChooser that passes the enabled check; onResume and onPause skip it
     * while null.
     */
    public AccountChoicerHelper chooser;
    /**
     * Null when contract links are disabled; release checks for this.
     */
    public AccountListener accountLogic;
    public AdapterView.OnItemSelectedListener itemSelectedListener;

    public AccountChooserController(SharedBaseFragment<?> _fragment, boolean _selectable) {
        fragment = _fragment;
        selectable = _selectable;
    }

    public void showChooser() {
        // The same empty list goes to the enabled check and to the view's filter.
        final List filterAccounts = Collections.emptyList();
        if (ControlRegistry.getInstance().getAllocationHolder().isChooserEnabled(ExpandableAllocationDisplayMode.PRIMARY_CHOOSER, filterAccounts)) {
            // init only on demand
            if (chooser == null) {
                FragmentActivity activity = fragment.getActivity();
                chooser = AccountChoicerHelper.create(activity, fragment.getLayoutId(), false, true, BaseUIUtil.getColorFromAttr(activity, AttrIds.account_chooser_color), true);
                chooser.attachTo(chooserContainer);
            }
            // The settings below run on every call, so a refresh after an account change applies
            // them again to the existing view.
            final AccountChoicerView u = chooser.getChooserView();
            u.setFlags(130L);
            u.setShowAllocations(true);
            u.setSelectable(selectable);
            // An account is pushed into the view only when more than one account matches the same
            // flags the view was given.
            if (AllocationDataHolder.getAccounts(130L).size() > 1) {
                // select the current account, or the default one if the current is missing or not selectable
                Account currentAcc = ControlRegistry.getInstance().getCurrentAccount();
                if (currentAcc == null || !currentAcc.isSelectable()) {
                    currentAcc = Account.DEFAULT;
                }
                u.setAccount(currentAcc);
            }
            u.setDisplayMode(ExpandableAllocationDisplayMode.PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT);
            u.setFilterAccounts(filterAccounts);
            u.setOnItemSelectedListener(itemSelectedListener);
            // Needs chooser to be non-null, which the block above guarantees.
            syncSelection();
        }
    }

    public void bindView(View _view) {
        chooserContainer = _view.findViewById(ViewIds.account_chooser_container);
        itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> _o, View _view, int _i, long _l) {
                // The item may be an Account or another object, in which case its string form is
                // looked up; a null lookup result selects nothing.
                Object selected = chooser.getChooserView().getItemAtPosition(_i);
                Account account = selected instanceof Account ? (Account) selected : AllocationDataHolder.findAccount(selected.toString());
                if (account != null) {
                    panel.selectAccount(account);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> _o) {
            }
        };

        showChooser(); // after init itemSelectedListener

        panel = new AccountPanel(_view, null);

        // Without contract links no subscription is made, so the chooser is shown only once, by
        // the call above.
        if (ControlRegistry.getInstance().getContractLinks().isEnabled()) {
            accountLogic = new AccountListener("AccountChooserLogic") {
                @Override
                public void onAccountsChanged() {
                    // The refresh is posted through the platform rather than run inside the
                    // callback.
                    BaseTwsPlatform.post(() -> refresh());
                }

                @Override
                public final void refresh() {
                    showChooser();
                }
            };
            accountLogic.subscribe();
        } else {
            accountLogic = null;
        }
    }

    /**
     * Each step is skipped when bindView did not create that part.
     */
    public void release() {
        if (panel != null) {
            panel.destroy();
        }
        if (accountLogic != null) {
            accountLogic.unsubscribe();
        }
    }

    public void onResume() {
        if (chooser != null) {
            chooser.onResume();
        }
    }

    public void onPause() {
        if (chooser != null) {
            chooser.onPause();
        }
    }

    /**
     * Inside one begin/end update, the selection is reset to position 0 with the listener
     * detached, so the reset does not reach the panel. Then the first item equal to the current
     * account is selected with the listener attached. For items [A, B, C] with current B, the
     * reset goes to 0 silently and the loop selects 1. With no match the view stays at 0. With no
     * current account only the update bracket runs.
     */
    public final void syncSelection() {
        AccountChoicerView u = chooser.getChooserView();
        Account curAcc = ControlRegistry.getInstance().getCurrentAccount();
        u.beginUpdate();
        if (curAcc != null) {
            u.setOnItemSelectedListener(null);
            u.setSelected(false);
            u.setSelection(0, false);
            u.setOnItemSelectedListener(itemSelectedListener);
            final int c = u.getCount();
            for (int i = 0; i < c; i++) {
                if (u.getItemAtPosition(i).equals(curAcc)) {
                    u.setSelection(i);
                    break;
                }
            }
        }
        u.endUpdate();
    }

    /**
     * Returns null before the first successful showChooser.
     */
    static public AccountChoicerHelper getChooser(AccountChooserController c) {
        return c.chooser;
    }

    /**
     * Returns null before bindView.
     */
    static public AccountPanel getPanel(AccountChooserController c) {
        return c.panel;
    }
}

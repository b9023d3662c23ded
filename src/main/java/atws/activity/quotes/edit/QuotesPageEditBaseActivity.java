/*
 * Base for watchlist edit screens: it restores row keys, check flags and the first row order from
 * saved state or the launch intent, and asks the subclass to build its adapter. It then attaches
 * the RecyclerView, drag support and toolbar. Back presses from the key or the toolbar arrow go
 * through handleBack, which checks isChanged and then finishes with RESULT_OK, finishes through
 * finishWithIntent, or shows dialog 4 carrying both paths. Subclasses supply the adapter, layout
 * and touch callback and can override refreshState, setIconTint and isChanged.
 */
package atws.activity.quotes.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.BaseUIUtil;

import resources.ResourceStrings;
import rows.EditableRow;
import common.StringUtils;

import java.util.ArrayList;

public abstract class QuotesPageEditBaseActivity extends BaseActivity implements WatchlistEditAdapter.EditListener {

    public String listIdOrName;
    /**
     * Finishes with RESULT_OK and no data, so no row keys go back.
     */
    public Runnable finishWithResult = new Runnable() {

        @Override
        public void run() {
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    /**
     * Finishes through finishWithIntent, which in this class sets RESULT_OK with the keys of the
     * unchecked rows.
     */
    public Runnable finishDiscard = new Runnable() {

        @Override
        public void run() {
            finishWithIntent(null);
        }
    };
    /**
     * Keys of the rows as first opened; it is kept across restarts under its own key, so change
     * checks compare against the first order rather than the latest saved content.
     */
    public String[] originalOrder;
    public RecyclerView recyclerView;
    public ItemTouchHelper itemTouchHelper;
    public int activeBackgroundColor;
    public int inactiveBackgroundColor;
    public int activeTintColor;
    public int inactiveTintColor;
    public int activeTitleColor;
    public int inactiveTitleColor;

    public abstract WatchlistEditAdapter getEditAdapter();

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        Bundle bundle = null;
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            String watchlistContent[] = null;
            watchlistContent = bundle.getStringArray("atws.form.quotes.quotesPageContent");
            originalOrder = bundle.getStringArray("ITEMS_ORIGINAL_ORDER");
            // A fresh launch has no saved order, so the content keys become the reference.
            originalOrder = originalOrder != null ? originalOrder : watchlistContent;
        }
        listIdOrName = bundle != null ? bundle.getString("atws.form.quotes.id_or_name") : null;
        // The adapter is built here, before the layout and touch helper, because setupItemTouch
        // and setAdapter both read getEditAdapter.
        restoreItems(savedInstanceState, bundle);
        activeBackgroundColor = BaseUIUtil.getThemeColor(this, 2130969009);
        inactiveBackgroundColor = BaseUIUtil.getThemeColor(this, 2130970506);
        activeTintColor = BaseUIUtil.getThemeColor(this, 2130968975);
        inactiveTintColor = BaseUIUtil.getThemeColor(this, 2130970409);
        activeTitleColor = activeTintColor;
        inactiveTitleColor = BaseUIUtil.getThemeColor(this, 2130970025);
        setContentView(getLayoutResId());
        recyclerView = (RecyclerView) findViewById(R.id.rv_orderlist);
        // Must run after recyclerView is found, since the helper attaches to it.
        setupItemTouch();
        recyclerView.setAdapter(getEditAdapter());
        TwsToolbar toolbarContainer = getPrimaryToolbar();
        toolbarContainer.setTitleText(ResourceStrings.getString(getTitleResId()));
        toolbarContainer.getNavigationView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
    }

    public abstract int getLayoutResId();

    @Override
    public void onResumeLogic() {
        super.onResumeLogic();
        refreshState();
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public void onSaveCustomState(Bundle state) {
        super.onSaveCustomState(state);
        // Keys and check flags are saved as parallel arrays by row position, and restoreItems
        // hands them to createAdapter together.
        String order[] = collectRowKeys();
        boolean delFlags[] = collectDeletedFlags();
        state.putStringArray("atws.form.quotes.quotesPageContent", order);
        state.putBooleanArray("ITEMS_TO_DELETE", delFlags);
        state.putStringArray("ITEMS_ORIGINAL_ORDER", originalOrder);
        if (StringUtils.isNotEmpty(listIdOrName)) {
            state.putString("atws.form.quotes.id_or_name", listIdOrName);
        }
    }

    public void restoreItems(Bundle savedInstanceState, Bundle bundle) {
        String content[] = null;
        boolean delFlags[] = null;
        if (bundle != null) {
            content = bundle.getStringArray("atws.form.quotes.quotesPageContent");
            delFlags = bundle.getBooleanArray("ITEMS_TO_DELETE");
        }
        createAdapter(savedInstanceState, listIdOrName, content, delFlags);
    }

    public abstract void createAdapter(Bundle state, String page, String content[], boolean delFlags[]);

    public boolean[] collectDeletedFlags() {
        int size = getEditAdapter().countItems();
        boolean value[] = new boolean[size];
        for (int i = 0; i < value.length; i++) {
            EditableRow row = getRowAt(i);
            value[i] = row.isChecked();
        }

        return value;
    }

    public String[] collectRowKeys() {
        int size = getEditAdapter().countItems();
        String keys[] = new String[size];
        for (int i = 0; i < size; i++) {
            EditableRow row = getRowAt(i);
            keys[i] = row.getKey();
        }

        return keys;
    }

    public int getTitleResId() {
        return R.string.PAGE;
    }

    public EditableRow getRowAt(int pos) {
        return (EditableRow) getEditAdapter().getItem(pos);
    }

    /**
     * true switches the toolbar to the active colours and modal mode, and false restores the
     * inactive ones; setIconTint lets subclasses tint their own icons.
     */
    public void applyToolbarState(boolean selectedId) {
        TwsToolbar toolbarContainer = getPrimaryToolbar();
        toolbarContainer.setBackgroundColor(selectedId ? activeBackgroundColor : inactiveBackgroundColor);
        toolbarContainer.setTitleColor(selectedId ? activeTitleColor : inactiveTitleColor);
        int tint = selectedId ? activeTintColor : inactiveTintColor;
        toolbarContainer.setNotificationTintColor(tint);
        toolbarContainer.setNavigationTintColor(tint);
        toolbarContainer.setFeedbackTintColor(tint);
        toolbarContainer.setOptionMenuTintColor(tint);
        toolbarContainer.setModalMode(selectedId);
        setIconTint(tint);
    }

    /**
     * Walks the first originalOrder.length positions: a checked row, a missing row or a different
     * key marks a change. With [A,B,C] against [A,C], position 1 differs. Rows added past the
     * original length are not compared, so [A] against [A,B] counts as unchanged.
     */
    public boolean isChanged() {
        boolean changed = false;
        if (originalOrder != null) {
            for (int i = 0; i < originalOrder.length; i++) {
                EditableRow row = null;
                int size = getEditAdapter().countItems();
                row = i < size ? getRowAt(i) : null;
                if (row != null && row.isChecked()) {
                    changed = true;
                    break;
                }
                String key = originalOrder[i];
                if (key != null && (row == null || !key.equals(row.getKey()))) {
                    changed = true;
                    break;
                }
            }
        }
        return changed;
    }

    /**
     * The same walk without the check state: a missing row counts as changed even where the
     * original key is null, while a null key at an existing row is ignored.
     */
    public boolean isOrderChanged() {
        boolean changed = false;
        if (originalOrder != null) {
            for (int i = 0; i < originalOrder.length; i++) {
                EditableRow row = null;
                int size = getEditAdapter().countItems();
                row = i < size ? getRowAt(i) : null;
                if (row == null) {
                    changed = true;
                    break;
                }
                String key = originalOrder[i];
                if (key != null && !key.equals(row.getKey())) {
                    changed = true;
                    break;
                }
            }
        }
        return changed;
    }

    @Override
    public void onItemsChanged() {
        refreshState();
    }

    public abstract ItemTouchCallback createItemTouchCallback();

    public boolean shouldConfirmDiscard() {
        return true;
    }

    public void refreshState() {
    }

    public void handleBack() {
        // An IllegalStateException from these steps is logged, and the screen stays open.
        try {
            if (isChanged()) {
                if (shouldConfirmDiscard()) {
                    showDialog(4);
                } else {
                    finishDiscard.run();
                }
            } else {
                finishWithResult.run();
            }
        } catch (IllegalStateException e) {
            getLogger().warning(".isChanged " + e.getMessage());
        }
    }

    @Override
    public Dialog onCreateDialog(int dialogId) {
        if (dialogId == 4) {
            return BaseUIUtil.createDialogSimple(this, ResourceStrings.getString(R.string.UNSAVED_CHANGES_TITLE), R.string.UNSAVED_CHANGES_MESSAGE,
                    2132083510, finishDiscard, finishWithResult);
        } else {
            return super.onCreateDialog(dialogId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that the change check replaces the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void setIconTint(int tint) {
    }

    public void finishWithIntent(Intent relIntent) {
        putModifiedKeys(relIntent);
        finish();
    }

    public void setOriginalOrder(String originalOrder[]) {
        this.originalOrder = originalOrder;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setupItemTouch() {
        ItemTouchCallback callback = createItemTouchCallback();
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Only the keys of unchecked rows go back under the modified-content key; the given intent is
     * reused when present.
     */
    public void putModifiedKeys(Intent relIntent) {
        int size = getEditAdapter().countItems();
        ArrayList value = new ArrayList();
        for (int i = 0; i < size; i++) {
            if (!getRowAt(i).isChecked()) {
                value.add(getRowAt(i).getKey());
            }
        }

        Intent intent = relIntent != null ? relIntent : new Intent();
        intent.putExtra("atws.form.quotes.quotesPageContentModified", (String[]) value.toArray(new String[0]));
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        // Starts a drag on request, since ItemTouchCallback turns off long-press dragging.
        itemTouchHelper.startDrag(holder);
    }

}

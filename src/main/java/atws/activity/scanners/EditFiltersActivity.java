/*
 * Hosts the scanner filter editor and hands its behavior to a ScannerSupport presenter bound to
 * the window's view tree. Toolbar navigation, hardware keys, dialogs, saved state, the dialog
 * buttons and the Save-and-Exit menu entry all go to the presenter. The base activity handles keys
 * and dialogs only when the presenter declines them.
 */
package atws.activity.scanners;

import atws.app.R;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import atws.activity.base.BaseActivity;
import atws.activity.base.DialogButtons;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.activity.configmenu.ConfigMenuListener;

import resources.ResourceStrings;

import java.util.ArrayList;
import java.util.List;

import scanner.FilterEditorHost;
import scanner.ScannerSupport;

public class EditFiltersActivity extends BaseActivity implements FilterEditorHost , ConfigMenuListener {

    public ScannerSupport m_presenter;

    @Override
    public boolean supportsNavigationDrawer() {
        return false;
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(3);
        setContentView(R.layout.scanner_details_layout);
        // The presenter must exist before onRestoreState and onSaveCustomState run, because both
        // call it without a null check.
        m_presenter = new ScannerSupport();
        m_presenter.bind(this, getWindow().getDecorView());
        getPrimaryToolbar().getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter gets the first chance at the toolbar arrow, called with a null
                // event, so handleKeyDown must accept a null event. The activity goes back only
                // when the presenter returns false.
                if (!m_presenter.handleKeyDown(4, null)) {
                    onBackPressed();
                }
            }
        });
        // The two runnables connect the button row to the presenter's save-and-exit and cancel
        // actions.
        new DialogButtons(getContentView(), null, new Runnable() {
            @Override
            public void run() {
                m_presenter.saveAndExit();
            }
        }, null, new Runnable() {
            @Override
            public void run() {
                m_presenter.cancel();
            }
        });
    }

    @Override
    public boolean hasBackAction() {
        return true;
    }

    @Override
    public void onRestoreState(Bundle b) {
        super.onRestoreState(b);
        m_presenter.restoreState(b);
    }

    @Override
    public void onSaveCustomState(Bundle bundle) {
        super.onSaveCustomState(bundle);
        m_presenter.saveState(bundle);
    }

    @Override
    public List getPageConfigs() {
        List<PageConfigContext> res = new ArrayList<>();
        // The menu entry calls the same saveAndExit as the save button, so both paths end the
        // editor the same way.
        res.add(new PageConfigContext(ResourceStrings.getString(R.string.SAVE_AND_EXIT), PageConfigContext.PageConfigType.ACTION, m_presenter::saveAndExit, null, "SaveAndExit"));
        return res;
    }

    @Override
    public void setTitleResource(int resId) {
        getPrimaryToolbar().setTitleText(getResources().getString(resId));
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.empty_layout;
    }

    @Override
    public boolean isAdjustResize() {
        return true;
    }

    @Override
    public Dialog onCreateDialog(int dialogId) {
        // A null from the presenter means the dialog id is not one it owns, so the base activity
        // builds it.
        Dialog response = m_presenter.createDialog(dialogId);
        return response != null ? response : super.onCreateDialog(dialogId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean response = m_presenter.handleKeyDown(keyCode, event);
        // Returns true when the presenter consumed the key. Otherwise the base activity's result
        // is returned.
        return !response ? super.onKeyDown(keyCode, event) : response;
    }
}

/*
 * Option analysis activity: launch packs a contract id into a web app context, and the main
 * fragment is built from the intent extras. A presenter bound to a view in the activity layout
 * receives record changes. The presenter exists only between content creation and controller
 * teardown, so record updates outside that window are dropped.
 */
package atws.activity.melneno.restapiwebapp.optanalysis;

import atws.app.R;
import oca.OcaView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity;
import atws.shared.util.BaseUIUtil;
import atws.shared.web.WebAppContext;

import control.Record;

import optanalysis.OptAnalysisPresenter;

public class OptAnalysisActivity extends RestWebAppToolbarActivity implements OcaView {
    public OptAnalysisPresenter presenter;

    public static void launch(Context ctx, int conid) {
        Intent i = new Intent(ctx, OptAnalysisActivity.class);
        WebAppContext webAppCtx = new WebAppContext();
        webAppCtx.setConid(conid);
        i.putExtra("atws.activity.webapp.url.data", webAppCtx);
        ctx.startActivity(i);
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // Created after the base content setup so the view can be looked up in the content it
        // built.
        presenter = new OptAnalysisPresenter(BaseUIUtil.requireActivityView(this, R.id.oca_browser_layout));
    }

    @Override
    public void onBeforeControllerDestroy() {
        // Cleared before the base teardown so later onRecordChanged calls do nothing.
        presenter = null;
        super.onBeforeControllerDestroy();
    }

    @Override
    public OptAnalysisFragment createMainFragment() {
        return OptAnalysisFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131625680;
    }

    public void onRecordChanged(Record record) {
        // Record changes that arrive while no presenter exists are ignored.
        if (presenter != null) {
            presenter.onRecordChanged(record);
        }
    }
}

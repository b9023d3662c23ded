/*
 * Hosts CloseCurrenciesFragment in a coordinator layout and is started for a result under the
 * CONVERTER request code. The order origin travels from the intent extras into the fragment's
 * arguments.
 */
package atws.activity.converter;

import android.content.Intent;
import android.os.Bundle;

import atws.activity.base.BaseActivity;
import atws.activity.base.CollapseController;
import atws.shared.activity.base.ActivityResultHandler;
import atws.shared.util.RequestCodes;

import converterui.BaseCloseCurrenciesActivity;

public class CloseCurrenciesActivity extends BaseCloseCurrenciesActivity {

    public static void start(BaseActivity activity, String orderOrigin) {
        // Nothing is started when CollapseController reports that the given activity already is a
        // CloseCurrenciesActivity.
        if (!CollapseController.isActivityOf(activity, CloseCurrenciesActivity.class)) {
            Intent intent = new Intent(activity, CloseCurrenciesActivity.class);
            intent.putExtra("atws.act.contractdetails.orderOrigin", orderOrigin);
            ActivityResultHandler.startActivityForResult(activity, intent, RequestCodes.CONVERTER);
        }

    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        // Set before super, so the base class builds its content with this container type.
        this.setContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        super.onCreateContent(savedInstanceState);
    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131625637;
    }

    @Override
    public CloseCurrenciesFragment createMainFragment() {
        CloseCurrenciesFragment fragment = new CloseCurrenciesFragment();
        // The fragment reads the order origin from these arguments when it opens the bottom sheet.
        fragment.setArguments(this.getIntent().getExtras());
        return fragment;
    }

    @Override
    public boolean isTransparent() {
        return false;
    }
}

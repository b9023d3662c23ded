/*
 * Starts and hosts a read-only view of one portfolio partition. The static starters build an
 * intent from the current activity that carries the partition id. When a model id is given, the
 * intent also carries that id and the logo data found in ImageRegistry. The Impact app type opens
 * ImpactReadOnlyPartitionActivity instead. The hosted fragment gets those extras as its arguments,
 * under a back toolbar with no bottom navigation.
 */
package atws.activity.partitions;

import atws.app.R;
import common.StringUtils;

import app.navigation.ActivityDialogs;

import resources.ResourceStrings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import atws.activity.base.FragmentHostActivity;
import atws.impact.portfolio.ia.ImpactReadOnlyPartitionActivity;
import atws.shared.ui.TwsToolbar;

import control.AppType;

import logos.ImageRegistry;

public class ReadOnlyPartitionActivity extends FragmentHostActivity {
    public static void start(String partitionId, String modelId) {
        startWithModel(partitionId, modelId);
    }

    public static void startWithModel(String partitionId, String modelId) {
        Activity currentActivity = ActivityDialogs.getCurrentActivity();
        // Does nothing when the partition id is empty or there is no current activity to start
        // from.
        if (StringUtils.isNotEmpty(partitionId) && currentActivity != null) {
            Intent intent = new Intent(currentActivity, AppType.impact() ? ImpactReadOnlyPartitionActivity.class : ReadOnlyPartitionActivity.class);
            intent.putExtra("atws.pportfolio.partition.id", partitionId);
            if (StringUtils.isNotEmpty(modelId)) {
                intent.putExtra("impact.partition.ia.model.id", modelId);
                // Logo data is added only when the registry has an entry for the model id.
                ImageRegistry.ImageInfo info = ImageRegistry.instance.find(modelId);
                if (info != null) {
                    intent.putExtra("impact.partition.ia.data", info.getData().toString());
                }
            }
            currentActivity.startActivity(intent);
        }
    }

    public static void startForPartition(String partitionId) {
        startWithModel(partitionId, null);
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.header_title_with_logo_toolbar;
    }

    @Override
    public boolean usesCustomHeader() {
        return true;
    }

    @Override
    public boolean isNavigationRoot() {
        return false;
    }

    @Override
    public void onNavMenuClick(View view) {
        // The navigation button finishes this activity directly.
        finish();
    }

    @Override
    public void onCreateContent(Bundle bundle) {
        super.onCreateContent(bundle);
        getPrimaryToolbar().setTitleText(getPartitionTitle());
        setNavigationIcon(TwsToolbar.NavDefaultDrawable.BACK);
        // 8 is View.GONE, so the logo is hidden and takes no space.
        setLogoVisibility(8);
    }

    /**
     * Public and non-final, so subclasses can replace this what-if title.
     */
    public String getPartitionTitle() {
        return ResourceStrings.getString(R.string.WHAT_IF);
    }

    @Override
    public ReadOnlyPartitionFragment createMainFragment() {
        ReadOnlyPartitionFragment readOnlyPartitionFragment = new ReadOnlyPartitionFragment();
        readOnlyPartitionFragment.setArguments(getIntent().getExtras());
        return readOnlyPartitionFragment;
    }

    @Override
    public boolean showsBottomNavigation() {
        return false;
    }
}

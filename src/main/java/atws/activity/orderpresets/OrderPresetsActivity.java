/*
 * Activity that reports its option as disabled and whose onCreateContent leaves the screen without
 * content.
 */
package atws.activity.orderpresets;

import android.os.Bundle;

import atws.activity.base.BaseActivity;

public class OrderPresetsActivity extends BaseActivity {

    public boolean isOptionEnabled() {
        return false;
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
    }
}

/*
 * Opens the PIN change flow from a fragment and hands the screen's content to a new host fragment.
 */
package atws.activity.lorvavia.changepin;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import lorvavia.BaseLorvaViaActivity;

/**
 * Activity for changing the IB Key PIN.
 */
public class LorvaViaChangePinActivity extends BaseLorvaViaActivity {

  /**
   * Uses the fragment's required context, so calling it on a detached fragment throws.
   */
  public static void start(Fragment f) {
    Intent i = new Intent(f.requireContext(), LorvaViaChangePinActivity.class);
    f.startActivity(i);
  }

  @Override
  public LorvaViaChangePinHostFragment createHostFragment() {
    return new LorvaViaChangePinHostFragment();
  }

}

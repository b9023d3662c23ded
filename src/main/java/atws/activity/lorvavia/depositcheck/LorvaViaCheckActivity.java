/*
 * Launches the check deposit flow. createIntent asks the host fragment's createArguments to pack
 * the autoStart flag into a bundle and stores that bundle under one extra key. When the base
 * activity asks for a host fragment, createHostFragment hands the same bundle back to the new
 * fragment as its arguments.
 */
package atws.activity.lorvavia.depositcheck;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import lorvavia.BaseLorvaViaActivity;

public class LorvaViaCheckActivity extends BaseLorvaViaActivity {
  @Override
  public LorvaViaCheckHostFragment createHostFragment() {
    LorvaViaCheckHostFragment fragment = new LorvaViaCheckHostFragment();
    // The key must match the one written in createIntent; otherwise getBundleExtra returns null
    // and the host fragment gets no arguments.
    fragment.setArguments(getIntent().getBundleExtra("atws.activity.lorvavia.depositcheck.Arguments"));
    return fragment;
  }

  public static void start(Context context, boolean autoStart) {
    context.startActivity(createIntent(context, autoStart));
  }

  public static void start(Fragment fragment, boolean autoStart) {
    // requireContext throws if the fragment is not attached, so call this only while the fragment
    // is attached.
    fragment.startActivity(createIntent(fragment.requireContext(), autoStart));
  }

  public static Intent createIntent(Context context, boolean autoStart) {
    Intent intent = new Intent(context, LorvaViaCheckActivity.class);
    // The flag reaches the host fragment only through LorvaViaCheckHostFragment.createArguments.
    intent.putExtra("atws.activity.lorvavia.depositcheck.Arguments", LorvaViaCheckHostFragment.createArguments(autoStart));
    return intent;
  }
}

/*
 * Shows the confirmation screen after a check deposit is accepted. It inflates its own layout in
 * place of the parent's image-and-details layout. It shows the app icon, tinted with the alert
 * background colour when one is defined. Tapping OK closes the screen through the activity's back
 * action.
 */
package atws.activity.lorvavia.depositcheck;

import atws.app.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import atws.activity.lorvavia.LorvaViaAlertFragment;
import atws.shared.util.BaseUIUtil;

public class LorvaViaCheckAcceptedFragment extends LorvaViaCheckDetailsFragment {
  @Override
  public View createViewGuarded(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View rootView = layoutInflater.inflate(R.layout.lorvavia_check_accepted, viewGroup, false);
    ImageView buddyImage = rootView.findViewById(R.id.buddyImage);
    buddyImage.setImageResource(LorvaViaAlertFragment.getAppIconRes());
    int backgroundRes = LorvaViaAlertFragment.getBackgroundRes();
    // A zero resource id means no background colour is defined, so the icon keeps its own colours.
    if (backgroundRes != 0) {
      buddyImage.setImageTintList(BaseUIUtil.getThemeColorStateList(buddyImage.getContext(), backgroundRes));
    }
    rootView.findViewById(R.id.btnOK)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // OK behaves like the back key, so the activity's back handling decides which screen
            // comes next.
            getActivity().onBackPressed();
          }
        });

    return rootView;
  }

  @Override
  public int getTitleRes() {
    return R.string.LORVAVIA_DEPOSIT_CHECK_TITLE;
  }

  public static LorvaViaCheckAcceptedFragment newInstance2() {
    return new LorvaViaCheckAcceptedFragment();
  }
}

/*
 * PIN entry screen whose title, action button text and button tint are resource ids carried in its
 * arguments. createArguments writes each id only when it is nonzero, and setupPinViews reads them
 * back, where a missing key reads as 0. newInstance simply attaches those arguments to a new
 * fragment.
 */
package atws.activity.lorvavia.debitcard;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import atws.activity.lorvavia.LorvaViaBaseFragment;

import resources.ResourceStrings;

public class LorvaViaSimplePinFragment extends LorvaViaBasePinFragment<LorvaViaBasePinFragment.PinSubmitListener> {

    public static Bundle createArguments(int baseTitleRes, int title, int actionText, int actionTint) {
        Bundle args = LorvaViaBaseFragment.createBundleWithTitle(baseTitleRes);
        if (title != 0) {
            args.putInt("LorvaViaSimplePinFragment.title", title);
        }
        if (actionText != 0) {
            args.putInt("LorvaViaSimplePinFragment.actionText", actionText);
        }
        if (actionTint != 0) {
            args.putInt("LorvaViaSimplePinFragment.actionTint", actionTint);
        }
        return args;
    }

    public static LorvaViaSimplePinFragment newInstance(int baseTitleRes, int title, int actionText, int actionTint) {
        LorvaViaSimplePinFragment fragment = new LorvaViaSimplePinFragment();
        Bundle args = createArguments(baseTitleRes, title, actionText, actionTint);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getSubmitButtonId() {
        return 2131428818;
    }

    @Override
    public int getLayoutId4() {
        return 2131624478;
    }

    @Override
    public void setupPinViews(View v) {
        TextView title = v.findViewById(2131431727);
        // The title string has its "${keyApp}" placeholder filled by getStringWithPlaceholder
        // before it is shown.
        title.setText(ResourceStrings.getStringWithPlaceholder(getArguments().getInt("LorvaViaSimplePinFragment.title"), "${keyApp}"));
        submitButton.setText(getArguments().getInt("LorvaViaSimplePinFragment.actionText"));

        int tint = getArguments().getInt("LorvaViaSimplePinFragment.actionTint");
        // A tint of 0, meaning none was passed, keeps the button's background tint from the
        // layout.
        if (tint != 0) {
            ColorStateList stateList = v.getResources().getColorStateList(tint, null);
            submitButton.setBackgroundTintList(stateList);
        }
    }
}

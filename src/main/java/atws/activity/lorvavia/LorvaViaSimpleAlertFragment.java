/*
 * An alert fragment that uses the simple alert layout and gives the base alert class the ids of
 * the views to fill. Its factory packs every display setting into the fragment arguments through
 * the base class's createArguments.
 */
package atws.activity.lorvavia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.app.R;

public class LorvaViaSimpleAlertFragment extends LorvaViaAlertFragment {

    /**
     * Returns a new instance whose arguments carry every parameter in the same order; Android
     * restores the arguments when it recreates the fragment, so the alert rebuilds with the same
     * content.
     */
    public static LorvaViaSimpleAlertFragment newInstance(int id, int name,
            String titleText, boolean titleText_hideImage, String titleText_contentDescription,
            String actionButtonText, int image, int imageTintAttr,
            int imageContentDescriptionWarning, int imageContentDescriptionInfo) {

        LorvaViaSimpleAlertFragment fragment = new LorvaViaSimpleAlertFragment();
        fragment.setArguments(LorvaViaAlertFragment.createArguments(id, name,
                titleText, titleText_hideImage, titleText_contentDescription,
                actionButtonText, image, imageTintAttr,
                imageContentDescriptionWarning, imageContentDescriptionInfo));
        return fragment;
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lorvavia_simple_alert_fragment, container, false);
    }

    /**
     * Each get...Id hook returns an id that must exist in lorvavia_simple_alert_fragment, because
     * the base class finds its views in the inflated layout through these ids.
     */
    @Override
    public int getImageViewId() {
        return R.id.imageIcon;
    }

    @Override
    public int getContentViewId() {
        return R.id.contentText;
    }

    @Override
    public int getNegativeButtonId() {
        return R.id.negativeButton;
    }

    @Override
    public int getNoteViewId() {
        // The note view the base class asks for is the view with id noteButton.
        return R.id.noteButton;
    }

    @Override
    public int getPositiveButtonId() {
        return R.id.positiveButton;
    }

    @Override
    public int getTitleViewId() {
        return R.id.titleText;
    }

}

/*
 * Inflates the startup layout and fills it with the application name, the logo resource from
 * AtwsIconUtil, and a fixed text joined with BaseUIUtil.getEmptyString() in the company field.
 */
package atws.activity.image;

import atws.app.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import atws.shared.util.AtwsIconUtil;
import atws.shared.util.BaseUIUtil;

import appinfo.AppInfo;

/**
 * {@link Fragment} displaying a startup screen.
 */
public class StartupFragment extends Fragment {

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three views are looked up without null checks, so the layout must contain
        // product_name, image_comp and company.
        View retOut = inflater.inflate(R.layout.startup_fragment, container, false);
        ((TextView) retOut.findViewById(R.id.product_name)).setText(AppInfo.getAppName());
        ((ImageView) retOut.findViewById(R.id.image_comp)).setImageResource(AtwsIconUtil.getLogoResId());
        ((TextView) retOut.findViewById(R.id.company)).
                setText("8.4.905" + BaseUIUtil.getEmptyString());
        return retOut;
    }
}

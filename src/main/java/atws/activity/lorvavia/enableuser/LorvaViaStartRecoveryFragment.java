/*
 * Shows a recovery error message with a Try again button and an optional dismiss button, and
 * forwards the presses to a RecoveryActionListener. newInstance stores the message resource id and
 * the dismiss button label id in the arguments, and createViewGuarded reads both back. The file
 * also exposes a fixed list of application ids as a public constant.
 */
package atws.activity.lorvavia.enableuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.app.R;

public class LorvaViaStartRecoveryFragment extends LorvaViaBaseFragment {

    public RecoveryActionListener listener;

    /**
     * A fixed array of application ids, available to other classes through this public constant.
     */
    public static final String[] SUPPORTED_APP_IDS = new String[]{
        "handytrader.app",
        "atws.app",
        "activotrade.app",
        "agoramobile.app",
        "albilad.app",
        "alistithmar.app",
        "arta.app",
        "atws.amazon.app",
        "blackbull.app",
        "dbm.app",
        "lynxtrading.app",
        "mexem.app",
        "mexem.gt.app",
        "captrader.app",
        "derayah.app",
        "derayah.gt.app",
        "cainvest.app",
        "com.hsbc.hsbcuaeworldtrader",
        "com.ibkr.gt.app",
        "com.ibkr.handyinvest.app",
        "fxflat.app",
        "iur.app",
        "easybroker.app",
        "easybroker.gt.app",
        "com.clientam.agm.app",
        "com.clientam.handydsa",
        "com.ibkr.impact.app",
        "europacific.app",
        "myriad.app",
        "riyadglobal.app",
        "snb.app",
        "zacks.app",
        "interactive_il.gt.app",
        "sab.app",
        "sab.gt",
        "blackbull_gt.app",
        "fcm.app",
        "captrader.gt.app",
    };

    public interface RecoveryActionListener {

        void onRetry();

        void onDismiss();

    }

    /**
     * errorMessage is a string resource id, not text. newInstance always sets the dismiss label to
     * QUIT_BTN, so fragments built here always show the dismiss button.
     */
    public static LorvaViaStartRecoveryFragment newInstance(int errorMessage) {
        final LorvaViaStartRecoveryFragment res = new LorvaViaStartRecoveryFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt("message", errorMessage);
        arguments.putInt("dismissedButton", R.string.QUIT_BTN);
        res.setArguments(arguments);
        return res;
    }

    public void setListener(final RecoveryActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lorvavia_streamline_start_recovery_fragment, container, false);

        Button tryAgainBtn = rootView.findViewById(R.id.tryAgainFooterButton);
        tryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press before a listener is set is ignored.
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });

        Button cancelBtn = rootView.findViewById(2131428833);
        // The default of 0 covers arguments without the key, and in that case the button is
        // removed from the layout with GONE.
        int dismissedButton = getArguments().getInt("dismissedButton", 0);
        if (dismissedButton == 0) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            // The value is a string resource id, so setText(int) shows the resource text, not the
            // number.
            cancelBtn.setText(dismissedButton);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            });
        }

        TextView message = rootView.findViewById(R.id.streamlineProgressMessage);
        // The message is also read as a string resource id, the one passed to newInstance.
        message.setText(getArguments().getInt("message"));

        return rootView;
    }


}

/*
 * Shows the third-party layout in a bottom sheet. Tapping its close button passes this dialog to
 * the listener, and the dialog takes no action of its own. The listener is a plain field, so a
 * re-created instance has none until setListener is called again, and until then taps do nothing.
 */
package atws.activity.lorvavia.directdebit;

import atws.app.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.shared.ui.TwsBottomSheetDialogFragment;

public class LorvaViaDdThirdpartyFragment extends TwsBottomSheetDialogFragment {
    public ThirdpartyListener listener;

    @Override public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dd_third_party, container, false);

        View button = v.findViewById(R.id.btClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onThirdpartySelected(LorvaViaDdThirdpartyFragment.this);
                }
            }
        });

        return v;
    }

    public void setListener(ThirdpartyListener listener) {
        this.listener = listener;
    }

    public interface ThirdpartyListener {
        void onThirdpartySelected(LorvaViaDdThirdpartyFragment fragment);
    }
}

/*
 * Shows the check deposit disclaimer in a WebView with an Accept button that reports to a
 * DisclaimerListener. The content reaches the fragment through the arguments built by newInstance.
 * onCreateGuarded2 reads it before createViewGuarded loads it.
 */
package atws.activity.lorvavia.depositcheck;

import atws.app.R;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.shared.util.WebAppArgsReader;

public class LorvaViaCheckDisclaimerFragment extends LorvaViaBaseFragment {
  private String content;
  private DisclaimerListener listener;

  @Override
  public int getTitleRes() {
    return R.string.DEPOSIT_CHECK_DISCLAIMER_HEADER;
  }

  @Override
  public void onCreateGuarded2(Bundle savedInstanceState) {
    super.onCreateGuarded2(savedInstanceState);
    content = getArguments().getString("LorvaViaCheckDisclaimerFragment.content");
  }

  @Override
  public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Pair<Boolean, View> rootView = WebAppArgsReader.inflatePair(inflater, R.layout.lorvavia_direct_debit_disclaimer, container, false);
    View view = rootView.second;
    // When inflatePair reports false, neither the WebView content nor the Accept button is set up,
    // and the returned view is used as it is.
    if (rootView.first) {
      WebView textView = view.findViewById(R.id.msg);
      WebAppArgsReader.loadContent(textView, WebAppArgsReader.buildContent(container.getContext(), content));

      View btnAccept = view.findViewById(R.id.btnAccept);
      btnAccept.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // With no listener set, tapping Accept does nothing.
          if (listener != null) {
            listener.onAccept();
          }
        }
      });
    }
    return view;
  }

  public void setListener(DisclaimerListener listener) {
    this.listener = listener;
  }

  public static LorvaViaCheckDisclaimerFragment newInstance(String content) {
    LorvaViaCheckDisclaimerFragment fragment = new LorvaViaCheckDisclaimerFragment();
    Bundle args = LorvaViaBaseFragment.createBundleWithTitle(0);
    // The key must match the one read in onCreateGuarded2, or the disclaimer content is not
    // loaded.
    args.putString("LorvaViaCheckDisclaimerFragment.content", content);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Implemented by the host to continue the flow once the user accepts the disclaimer.
   */
  public interface DisclaimerListener {
    void onAccept();
  }
}

/*
 * Shows an introductory screen whose texts come from string resources with the "${keyApp}"
 * placeholder filled in, and reports the Continue press to a NextStepListener. After the
 * subscription is ready it makes the activity toolbar transparent, and it supplies an empty custom
 * title, so the screen shows no toolbar title text.
 */
package atws.activity.lorvavia.enableuser;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import atws.activity.base.BaseActivity;
import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.app.R;

import resources.ResourceStrings;

public class LorvaViaEnableUserStreamlineFragment extends LorvaViaBaseFragment {

    public NextStepListener listener;

    public void setListener(final NextStepListener listener) {
        this.listener = listener;
    }

    @Override
    public @NonNull View createViewGuarded(
        LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {

        View rootView =
            inflater.inflate(R.layout.lorvavia_enable_user_streamline_fragment, container, false);
        TextView text = rootView.findViewById(R.id.enableUserStreamlineText);
        // Each text is loaded with its "${keyApp}" placeholder substituted, so the app name
        // appears in the message.
        text.setText(ResourceStrings.getStringWithPlaceholder(
            R.string.RELOGIN_STREAMLINED_KEY_TEXT,
            "${keyApp}"));

        TextView forgotMessage = rootView.findViewById(R.id.enableUserStreamlineForgotPessage);
        forgotMessage.setText(ResourceStrings.getStringWithPlaceholder(
            R.string.RELOGIN_STREAMLINED_KEY_FORGOT_MESSAGE,
            "${keyApp}"));

        TextView bullet = rootView.findViewById(R.id.enableUserStreamlineBullets);
        // The bullet string carries HTML markup, and Html.fromHtml turns that markup into styled
        // text instead of showing the tags.
        bullet.setText(Html.fromHtml(ResourceStrings.getStringWithPlaceholder(
            R.string.RELOGIN_STREAMLINED_KEY_BULLET_POINTS,
            "${keyApp}")));

        Button nextButton = rootView.findViewById(R.id.enableUserStreamlineContinueButton);
        nextButton.setText(ResourceStrings.getStringWithPlaceholder(R.string.CONTINUE_BTN, "${keyApp}"));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press before a listener is set is ignored.
                if (listener != null) {
                    listener.onContinue();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onSubscriptionReady() {
        super.onSubscriptionReady();
        // The cast assumes the hosting activity is a BaseActivity. This runs after
        // super.onSubscriptionReady, so the base class handling happens first.
        BaseActivity activity = (BaseActivity) getActivity();
        activity.getPrimaryToolbar().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public CharSequence getCustomTitle() {
        // An empty string rather than null, so no title text is shown.
        return "";
    }

    public interface NextStepListener {

        void onContinue();
    }
}

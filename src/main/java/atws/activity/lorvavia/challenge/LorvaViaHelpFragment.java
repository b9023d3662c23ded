/*
 * Shows a help page whose HTML text is picked by app type, with links in the text made clickable.
 */
package atws.activity.lorvavia.challenge;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.app.R;

import control.AppType;

import resources.ResourceStrings;

import resources.Resources2;

public class LorvaViaHelpFragment extends LorvaViaBaseFragment {

    /**
     * The override is empty and calls no super method, so the base class's onCreateGuarded2 does
     * not run for this fragment.
     */
    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lorvavia_challenge_activity_fragment_help, container, false);
        TextView textView = rootView.findViewById(R.id.contentText);
        // The impact app type gets its own help text; the string is converted from HTML before it
        // is set on the view.
        setHtmlText(textView, Resources2.fromHtml(ResourceStrings.getString(AppType.impact() ? R.string.LORVAVIA_HELP_TEXT_IMPACT : R.string.LORVAVIA_HELP_TEXT)));
        // LinkMovementMethod lets taps on links in the HTML text open them.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return rootView;
    }

}

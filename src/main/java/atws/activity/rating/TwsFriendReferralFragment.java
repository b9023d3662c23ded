/*
 * Supplies the TWS layouts, image, title and bulleted description to the shared referral screen.
 * It binds three share buttons to type bits 1, 2 and 8 of the share mask and builds the form and
 * FAQ link text. Once a status message arrives, it reveals a section and a share button with a
 * tinted icon after the text, and that button reports action 4. The section and button views are
 * looked up in onViewCreatedGuarded, so setStatusMessage does nothing to them until then.
 */
package atws.activity.rating;

import atws.app.R;
import login.MaintenanceManager;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import atws.shared.util.BaseUIUtil;
import atws.shared.util.MobileTool;

import resources.ResourceStrings;

import org.json.JSONException;

/**
 * UI of a top "Refer a Friend" screen TWS.
 */
public class TwsFriendReferralFragment extends FriendReferralFragment {
    /**
     * Both stay null until onViewCreatedGuarded runs, which is why setStatusMessage checks them.
     */
    public View m_sectionView;
    public Button m_shareButton;

    public static TwsFriendReferralFragment newInstance(int shareActions, Resources res) {
        TwsFriendReferralFragment f = new TwsFriendReferralFragment();
        // Bold titles are off, so the base class leaves the title and header typefaces unchanged.
        Bundle args = createArguments(shareActions,
                R.layout.refer_friend_tws_description,
                R.layout.refer_friend_tws_actions,
                R.drawable.rating_friend_invite,
                R.string.REFER_FRIEND_CONTENT_TITLE,
                buildBulletText(res),
                false);

        f.setArguments(args);

        return f;
    }

    public static CharSequence buildBulletText(Resources res) {
        // The gap is the dimension minus 4 pixels; for example, a 20 px dimension gives 16 px
        // between bullet and text.
        int gapWidth = res.getDimensionPixelSize(R.dimen.rating_friend_invite_bullet_gap) - 4;

        String[] texts = new String[]{
                ResourceStrings.getString(R.string.REFER_FRIEND_BULLET_1),
                ResourceStrings.getString(R.string.REFER_FRIEND_BULLET_2),
                ResourceStrings.getString(R.string.REFER_FRIEND_BULLET_3)
        };

        SpannableStringBuilder bulletedString = new SpannableStringBuilder();
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i];
            // A newline goes only between entries, so three strings A, B, C become "A\nB\nC" with
            // no leading or trailing break.
            if (bulletedString.length() != 0) {
                bulletedString.append("\n");
            }
            int start = bulletedString.length();
            int end = start + text.length();
            bulletedString.append(text);
            // Each span covers exactly its own text, excluding the newline, so each entry gets one
            // bullet.
            bulletedString.setSpan(new BulletSpan(gapWidth), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return bulletedString;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        m_sectionView = view.findViewById(R.id.section);
        m_shareButton = view.findViewById(R.id.actionBtnTws);
    }

    @Override
    public void setupActions(View root, int shareActions, boolean paperWorkEnabled) {
        // Example: a mask of 9 sets bits 1 and 8, so action1 and action3 show and action2 is
        // hidden. Bit 4 is not tested here; it is the submit action.
        bindActionPair(root, R.id.action1, R.id.action1Paper, 1, shareActions, paperWorkEnabled);
        bindActionPair(root, R.id.action2, R.id.action2Paper, 2, shareActions, paperWorkEnabled);
        bindActionPair(root, R.id.action3, R.id.action3Paper, 8, shareActions, paperWorkEnabled);

    }

    @Override
    public void setupFormLink(TextView link) {
        Uri.Builder b = Uri.parse("https://registration.example/Universal/servlet/Registration_v2.formSampleView").buildUpon();
        b.appendQueryParameter("formdb", "4051");
        b.appendQueryParameter("preferredFormat", "pdf");
        b.appendQueryParameter("lang", MaintenanceManager.getLanguage());
        String link1 = b.build().toString();
        String link2 = MobileTool.FAQ.url() + "/refer_a_friend";
        // Both built links are inserted into the resource text, which is then parsed as HTML so
        // they render as links.
        link.setText(Html.fromHtml(ResourceStrings.format(R.string.REFER_FRIEND_FORM_LINK, link1, link2)));
    }

    @Override
    public void setStatusMessage(String message) {
        if (m_sectionView != null) {
            m_sectionView.setVisibility(View.VISIBLE);
        }

        if (m_shareButton != null) {
            m_shareButton.setVisibility(View.VISIBLE);

            ImageSpan iconSpan = createIconSpan(m_shareButton, R.drawable.ic_share, R.attr.submitBtnTint);
            // Two spaces are appended and the last one is replaced by the icon. For "Send" the
            // string has length 6, the span covers index 5 to 6, and one space separates the text
            // from the icon.
            SpannableString iconString = new SpannableString(message + "  ");
            iconString.setSpan(iconSpan, iconString.length() - 1, iconString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            m_shareButton.setText(iconString);

            // Each call replaces the previous click listener, so repeated messages do not stack
            // handlers.
            m_shareButton.setOnClickListener(v -> onSubmitClick(v));
        }
    }

    /**
     * Needs the fragment to be attached, since the drawable and tint colour come from
     * getActivity(). The icon is a square as wide as the text size, for example 42 px text gives a
     * 42 by 42 icon on the baseline.
     */
    public final ImageSpan createIconSpan(TextView text, int iconRes, int colorAttributeId) {
        final FragmentActivity activity = getActivity();
        final Drawable drawable = AppCompatResources.getDrawable(activity, iconRes);
        DrawableCompat.setTint(drawable, BaseUIUtil.getThemeColor(activity, colorAttributeId));
        int textSize = (int) text.getTextSize();
        drawable.setBounds(0, 0, textSize, textSize);
        return new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
    }

    private void onSubmitClick(View v) {
        // Reports action 4 through the shared notifyAction, so a missing listener drops it.
        notifyAction(4);
    }
}

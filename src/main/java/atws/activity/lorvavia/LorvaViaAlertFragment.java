/*
 * Base for alert screens whose subclasses supply the view ids, with everything shown driven by the
 * argument bundle built in createArguments. On view creation it finds the views and copies title,
 * content, note, icon, tint and nav flag from the arguments into fields. It then binds texts and
 * icon from those fields and shows each button only for a non-zero text resource. Clicks go to an
 * optional listener with the alert id. Restoring hides the toolbar's nav view when the no_nav_icon
 * flag was set. Static helpers pick icon and background resources by theme and app type.
 */
package atws.activity.lorvavia;

import atws.app.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import push.PushUtils;

import atws.activity.base.BaseActivity;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ThemeUtil;

import control.AppType;

/**
 * Base alert fragment showing a title, content, note, icon and up to two buttons.
 */
public abstract class LorvaViaAlertFragment extends LorvaViaBaseFragment {

    /**
     * Keys written by createArguments and read back in onViewCreatedGuarded; both sides must use
     * the same constant.
     */
    public static final String POSITIVE_BUTTON = "positiveButton";
    public static final String NEGATIVE_BUTTON = "negativeButton";
    public static final String IMG_RES_ID = "imgRes";
    public static final String IMG_RES_TINT_ATTR_ID = "imgTintAttr";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String NOTE = "note";
    public static final String NO_NAV_ICON = "no_nav_icon";

    public TextView titleView;
    public TextView contentView;
    public TextView noteView;
    public ImageView iconView;

    /**
     * Copied from the arguments in onViewCreatedGuarded. applyIconStyle and onRestoreHook read
     * these fields, so they hold defaults until that step has run.
     */
    public int imageResId;
    public int imageTintAttr;
    public boolean noNavIcon;

    /**
     * May stay null, and clicks are then ignored. It is read at click time, so it can be set after
     * the view exists.
     */
    public OnAlertActionListener listener;
    public CharSequence title;
    public String contentText;
    public String noteText;

    /**
     * Every id must exist in the subclass layout, because onViewCreatedGuarded uses each found
     * view without a null check.
     */
    public abstract int getTitleViewId();

    public abstract int getContentViewId();

    public abstract int getNoteViewId();

    public abstract int getImageViewId();

    public abstract int getPositiveButtonId();

    public abstract int getNegativeButtonId();

    public static int getWarningIconRes() {
        return 2131231317;
    }

    public static int getInfoIconRes() {
        return 2131231369;
    }

    public static int getErrorIconRes() {
        return 2131231318;
    }

    public static int getTintedIconRes(Context ctx) {
        // Chooses between two drawables by the dark or light theme of the given context, checked
        // on each call.
        return ThemeUtil.isDarkTheme(ctx) ? 2131231323 : 2131231324;
    }

    public static int getAppIconRes() {
        return AppType.impact() ? 2131231716 : 2131231379;
    }

    public static int getBackgroundRes() {
        // Zero for the impact app type; pendingButtonParams passes this value on unchanged.
        return AppType.impact() ? 0 : 2130969031;
    }

    /** The icon of a request that went through. */
    public static int successParams() {
        return R.drawable.ib_key_check_icon;
    }

    /** The icon of a request that waits for another step. */
    public static int pendingParams() {
        return getInfoIconRes();
    }

    /** The tint of the pending icon. */
    public static int pendingButtonParams() {
        return getBackgroundRes();
    }

    /** The icon of a request that was refused. */
    public static int deniedParams() {
        return getErrorIconRes();
    }

    /** The icon of a warning, for the current theme. */
    public static int warningParams(Context ctx) {
        return getTintedIconRes(ctx);
    }

    public static int getFooterIconRes() {
        return 2131231805;
    }

    @Override
    public boolean isToolbarBackEnabled() {
        // True makes the base fragment's onRestoreHook show the host's overlay.
        return true;
    }

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
        super.onCreateGuarded2(savedInstanceState);
        // Only alert id 4 checks the battery exemption (PushUtils), and dialog 140 is shown only when it reports a
        // warning.
        if (getAlertId() == 4) {
            boolean philServer = PushUtils.shouldRequestBatteryExemption(getActivity(), false);
            if (philServer) {
                getActivity().showDialog(140);
            }
        }
    }

    /**
     * The custom title, the content and non-zero button texts are stored only when present, so
     * later reads give null or 0. The note is always stored, possibly null, and title 0 leaves the
     * base title key out. Example: createArgumentsWithButtons(5, "Done", "ok", icon, okRes, 0)
     * stores id 5, title "Done", no_nav_icon false, a null note, tint 0 and only the positive
     * button.
     */
    public static Bundle createArguments(int id, int title, String customTitle, boolean noNavIcon, String content, String note, int imgRes, int imgResTintAttr, int positiveButton, int negativeButton) {
        Bundle args = LorvaViaBaseFragment.createBundleWithTitle(title);
        args.putInt("id", id);
        if (customTitle != null)
            args.putString(TITLE, customTitle);
        args.putBoolean(NO_NAV_ICON, noNavIcon);
        if (content != null)
            args.putString(CONTENT, content);
        args.putString(NOTE, note);
        args.putInt(IMG_RES_ID, imgRes);
        args.putInt(IMG_RES_TINT_ATTR_ID, imgResTintAttr);
        if (positiveButton != 0)
            args.putInt(POSITIVE_BUTTON, positiveButton);
        if (negativeButton != 0)
            args.putInt(NEGATIVE_BUTTON, negativeButton);
        return args;
    }

    public static Bundle createArgumentsWithButtons(int id, String title, String content, int imgRes, int positiveButton, int negativeButton) {
        return createArguments(id, 0, title, false, content, null, imgRes, 0, positiveButton, negativeButton);
    }

    public int getAlertId() {
        // Arguments must be set, or this throws on the null bundle; a bundle without "id" gives 0.
        return getArguments().getInt("id");
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {

        Bundle bundleArguments = getArguments();

        titleView = (TextView) view.findViewById(getTitleViewId());
        contentView = (TextView) view.findViewById(getContentViewId());
        noteView = (TextView) view.findViewById(getNoteViewId());
        iconView = (ImageView) view.findViewById(getImageViewId());

        // Makes links in the HTML-parsed content respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        // Fields are filled before bindTexts and applyIconStyle, because those read only the
        // fields and not the bundle.
        this.title = bundleArguments.getString(TITLE);
        this.contentText = bundleArguments.getString(CONTENT);
        this.noteText = bundleArguments.getString(NOTE);
        this.noNavIcon = bundleArguments.getBoolean(NO_NAV_ICON);
        this.imageResId = bundleArguments.getInt(IMG_RES_ID);
        this.imageTintAttr = bundleArguments.getInt(IMG_RES_TINT_ATTR_ID);

        bindTexts();
        applyIconStyle();

        Button positiveButton = (Button) view.findViewById(getPositiveButtonId());
        int resPositiveText = bundleArguments.getInt(POSITIVE_BUTTON, 0);
        // A missing or zero text id hides the button, matching createArguments, which never stores
        // 0.
        if (resPositiveText == 0) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(resPositiveText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPositiveClick(getAlertId());
                    }
                }
            });
        }

        Button negativeButton = (Button) view.findViewById(getNegativeButtonId());
        int resNegativeText = bundleArguments.getInt(NEGATIVE_BUTTON, 0);
        if (resNegativeText == 0) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(resNegativeText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNegativeClick(getAlertId());
                    }
                }
            });
        }
    }

    public final void applyIconStyle() {
        // Tint is set only for a non-zero theme attribute, resolved against the icon view's theme;
        // otherwise no tint is applied here.
        if (imageTintAttr != 0) {
            int iconColor = BaseUIUtil.getViewThemeColor(iconView, imageTintAttr);
            iconView.setImageTintList(ColorStateList.valueOf(iconColor));
        }
        iconView.setImageResource(imageResId);
    }

    public void setListener(OnAlertActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRestoreHook() {
        super.onRestoreHook();
        // Assumes the host is a BaseActivity, since the cast fails otherwise. The nav view is
        // hidden when no_nav_icon was true.
        BaseUIUtil.setVisibleOrGone(((BaseActivity) getActivity()).getPrimaryToolbar().getNavigationView(), !noNavIcon);
    }

    public final void setTextOrHide(TextView textView, String text) {
        // Null hides the view; any other string, even an empty one, shows it with the text parsed
        // as HTML.
        if (text != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(Html.fromHtml(text));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public final void bindTexts() {
        // The title is set as plain text, not parsed as HTML like the content and note.
        if (title != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        setTextOrHide(contentView, contentText);
        setTextOrHide(noteView, noteText);
    }

    //region listener
    public interface OnAlertActionListener {
        void onPositiveClick(int id);

        void onNegativeClick(int id);
    }
    //endregion

}

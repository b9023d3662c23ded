package atws.shared.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.widget.ImageViewCompat;

import atws.activity.base.BaseActivity;
import atws.activity.main.HeaderNotificationMgr;
import atws.app.R;
import atws.shared.fyi.TwsNotificationButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The screens' title bar: the navigation button (back, close, the menu ...), the title, the
 * screen's own views, and the icons for search, notifications, privacy mode, feedback and the
 * options menu. It builds its children itself, so a layout only needs the element.
 */
public class TwsToolbar extends LinearLayout {

    /**
     * What the navigation button shows and does.
     */
    public enum NavDefaultDrawable {
        NONE, BACK, CLOSE, HAMBURGER, HAMBURGER_ACC, ACCOUNT;

        public boolean isVisible() {
            return this != NONE;
        }

        /**
         * Back and close leave the screen; the others open the navigation menu.
         */
        public boolean isBack() {
            return this == BACK || this == CLOSE;
        }
    }

    /**
     * How search shows: not at all, as an icon (MINI), or as the title itself (FULL).
     */
    public enum SearchDefault {
        NONE, MINI, FULL
    }

    /**
     * Told when the navigation button changes.
     */
    public interface ToolbarListener {
        void onNavDrawableChanged(NavDefaultDrawable navDrawable);
    }

    private final List<ToolbarListener> m_listeners = new ArrayList<>();
    private final ImageView m_navigationView;
    private final FrameLayout m_titleContainer;
    private final LinearLayout m_customContainer;
    private final ImageView m_searchView;
    private final ImageView m_notificationView;
    private final CheckableImageView m_privacyModeToggleView;
    private final ImageView m_feedbackView;
    private final ImageView m_optionsMenuView;
    private View m_titleView;
    private NavDefaultDrawable m_navType = NavDefaultDrawable.NONE;
    private SearchDefault m_searchDefault = SearchDefault.MINI;
    private int m_minimumHeight;
    private boolean m_modal;

    public TwsToolbar(Context context) {
        this(context, null);
    }

    public TwsToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwsToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        m_minimumHeight = dp(56);
        setMinimumHeight(m_minimumHeight);

        m_navigationView = icon(null);
        addView(m_navigationView, iconParams());

        m_titleContainer = new FrameLayout(context);
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        tp.setMarginStart(dp(8));
        addView(m_titleContainer, tp);
        TextView title = new TextView(context);
        title.setId(R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setSingleLine(true);
        title.setEllipsize(android.text.TextUtils.TruncateAt.END);
        setTitleView(title);

        m_customContainer = new LinearLayout(context);
        m_customContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(m_customContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        m_searchView = icon(AppCompatResources.getDrawable(context, androidx.appcompat.R.drawable.abc_ic_search_api_material));
        // the description that the search icon's own view (AppCompat's search view) gives it
        m_searchView.setContentDescription(context.getString(androidx.appcompat.R.string.abc_searchview_description_search));
        m_notificationView = new TwsNotificationButton(context);
        m_notificationView.setImageDrawable(AppCompatResources.getDrawable(context, android.R.drawable.ic_popup_reminder));
        m_notificationView.setScaleType(ImageView.ScaleType.CENTER);
        m_notificationView.setId(R.id.notification_button);
        m_notificationView.setOnClickListener(v -> HeaderNotificationMgr.handleClick(activity(), HeaderNotificationMgr.ClickSource.Fyi));
        m_privacyModeToggleView = new CheckableImageView(context);
        m_privacyModeToggleView.setImageDrawable(AppCompatResources.getDrawable(context, android.R.drawable.ic_menu_view));
        m_privacyModeToggleView.setScaleType(ImageView.ScaleType.CENTER);
        m_feedbackView = icon(AppCompatResources.getDrawable(context, android.R.drawable.ic_menu_edit));
        m_optionsMenuView = icon(AppCompatResources.getDrawable(context, androidx.appcompat.R.drawable.abc_ic_menu_overflow_material));
        for (View v : new View[]{m_searchView, m_notificationView, m_privacyModeToggleView, m_feedbackView, m_optionsMenuView}) {
            v.setVisibility(GONE);
            addView(v, iconParams());
        }
        m_optionsMenuView.setTag("options_menu");
        m_optionsMenuView.setId(R.id.page_menu_button);
        m_optionsMenuView.setOnClickListener(v -> HeaderNotificationMgr.handleClick(activity(), HeaderNotificationMgr.ClickSource.PageMenu));
        m_feedbackView.setTag("feedback");
        // the host's click listener (BaseActivity.attachNavClickListeners) handles the button, shown where the screen offers the menu
        setNavigationType(activity() instanceof BaseActivity && ((BaseActivity) activity()).supportsNavMenuButton() ? getNavDrawableDefault() : NavDefaultDrawable.NONE);
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private ImageView icon(Drawable d) {
        ImageView v = new ImageView(getContext());
        v.setImageDrawable(d);
        v.setScaleType(ImageView.ScaleType.CENTER);
        return v;
    }

    private LinearLayout.LayoutParams iconParams() {
        return new LinearLayout.LayoutParams(getIconSize(), getIconSize());
    }

    // ---- navigation ----

    /**
     * The navigation of the screens at the top level: the menu.
     */
    public static NavDefaultDrawable defaultNavDrawable() {
        return NavDefaultDrawable.HAMBURGER;
    }

    public static NavDefaultDrawable getDefaultNavDrawable() {
        return defaultNavDrawable();
    }

    public static NavDefaultDrawable getDefaultNavigationType() {
        return defaultNavDrawable();
    }

    public static NavDefaultDrawable rootNavDrawable() {
        return defaultNavDrawable();
    }

    public static NavDefaultDrawable getMenuDrawable() {
        return NavDefaultDrawable.HAMBURGER;
    }

    public NavDefaultDrawable getNavDrawableDefault() {
        return defaultNavDrawable();
    }

    public NavDefaultDrawable getNavigationType() {
        return m_navType;
    }

    public void setNavigationType(NavDefaultDrawable type) {
        NavDefaultDrawable t = type != null ? type : NavDefaultDrawable.NONE;
        Drawable d = null;
        switch (t) {
            case BACK:
                DrawerArrowDrawable arrow = new DrawerArrowDrawable(getContext());
                arrow.setProgress(1f);
                d = arrow;
                break;
            case CLOSE:
                d = AppCompatResources.getDrawable(getContext(), androidx.appcompat.R.drawable.abc_ic_clear_material);
                break;
            case HAMBURGER:
            case HAMBURGER_ACC:
                d = new DrawerArrowDrawable(getContext());
                break;
            case ACCOUNT:
                d = AppCompatResources.getDrawable(getContext(), android.R.drawable.ic_menu_myplaces);
                break;
            default:
                break;
        }
        m_navigationView.setImageDrawable(d);
        m_navigationView.setContentDescription(getContext().getString(t.isBack() ? R.string.BACK : R.string.WELCOME_MENU));
        m_navigationView.setVisibility(t.isVisible() ? VISIBLE : GONE);
        boolean changed = m_navType != t;
        m_navType = t;
        if (changed) {
            for (ToolbarListener l : new ArrayList<>(m_listeners)) {
                l.onNavDrawableChanged(t);
            }
        }
    }

    private Activity activity() {
        Context c = getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public void setNavigationVisible(boolean visible) {
        m_navigationView.setVisibility(visible && m_navType.isVisible() ? VISIBLE : GONE);
    }

    public void setBackButtonVisible(boolean visible) {
        setNavigationType(visible ? NavDefaultDrawable.BACK : NavDefaultDrawable.NONE);
    }

    public void addListener(ToolbarListener listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeListener(ToolbarListener listener) {
        m_listeners.remove(listener);
    }

    // ---- views ----

    public ImageView getNavigationView() {
        return m_navigationView;
    }

    public Optional<View> getNavigationViewOptional() {
        return Optional.ofNullable(m_navigationView.getVisibility() == VISIBLE ? m_navigationView : null);
    }

    public View getTitleView() {
        return m_titleView;
    }

    public Optional<View> getTitleViewOptional() {
        return Optional.ofNullable(m_titleView);
    }

    /**
     * Replaces the title with view (a layout of the screen's own).
     */
    public void setTitleView(View view) {
        m_titleContainer.removeAllViews();
        m_titleView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            m_titleContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            view.setOnClickListener(v -> {
                if (m_searchDefault == SearchDefault.MINI && m_searchView.getVisibility() == VISIBLE) {
                    m_searchView.performClick();
                }
            });
            view.setClickable(true);
        }
    }

    public void setCustomView(View view) {
        setTitleView(view);
    }

    public void setTitleText(CharSequence text) {
        TextView t = titleTextView();
        if (t != null) {
            t.setText(text);
        }
    }

    public CharSequence getTitleText() {
        TextView t = titleTextView();
        return t != null ? t.getText() : null;
    }

    private TextView titleTextView() {
        if (m_titleView instanceof TextView) {
            return (TextView) m_titleView;
        }
        View t = m_titleView != null ? m_titleView.findViewById(R.id.title) : null;
        return t instanceof TextView ? (TextView) t : null;
    }

    public void setTitleColor(int color) {
        TextView t = titleTextView();
        if (t != null) {
            t.setTextColor(color);
        }
    }

    public ImageView getSearchView() {
        return m_searchView;
    }

    public SearchDefault getSearchDefault() {
        return m_searchDefault;
    }

    public void setSearchDefault(SearchDefault searchDefault) {
        m_searchDefault = searchDefault;
    }

    public ImageView getNotificationView() {
        return m_notificationView;
    }

    public CheckableImageView getPrivacyModeToggleView() {
        return m_privacyModeToggleView;
    }

    public ImageView getFeedbackView() {
        return m_feedbackView;
    }

    public ImageView getOptionsMenuView() {
        return m_optionsMenuView;
    }

    public int getIconSize() {
        return dp(48);
    }

    public int getIconPadding() {
        return dp(12);
    }

    public int getMinimumToolbarHeight() {
        return m_minimumHeight;
    }

    public void setMinimumToolbarHeight(int height) {
        m_minimumHeight = height;
        setMinimumHeight(height);
    }

    // ---- the screen's views ----

    private LinearLayout.LayoutParams params(int width, int height, int marginStart, int marginEnd, int gravity) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.setMarginStart(marginStart);
        lp.setMarginEnd(marginEnd);
        lp.gravity = gravity;
        return lp;
    }

    /**
     * Adds view after the screen's other views.
     */
    public void appendView(View view, int width, int height, int marginStart, int marginEnd, int gravity) {
        m_customContainer.addView(view, params(width, height, marginStart, marginEnd, gravity));
    }

    public void addCustomView(View view, int width, int height, int marginStart, int marginEnd, int gravity) {
        appendView(view, width, height, marginStart, marginEnd, gravity);
    }

    /**
     * Adds view before the screen's other views.
     */
    public void insertView(View view, int width, int height, int marginStart, int marginEnd, int gravity) {
        m_customContainer.addView(view, 0, params(width, height, marginStart, marginEnd, gravity));
    }

    public void addIconView(ImageView view, int width, int height, int gravity) {
        view.setPadding(getIconPadding(), getIconPadding(), getIconPadding(), getIconPadding());
        appendView(view, width, height, 0, 0, gravity);
    }

    public void removeCustomView(View view) {
        m_customContainer.removeView(view);
    }

    public void clearCustomViews() {
        m_customContainer.removeAllViews();
    }

    // ---- look ----

    private static void tint(ImageView v, int color) {
        ImageViewCompat.setImageTintList(v, ColorStateList.valueOf(color));
    }

    public void setIconTintColors(int color) {
        for (ImageView v : new ImageView[]{m_navigationView, m_searchView, m_notificationView, m_privacyModeToggleView, m_feedbackView, m_optionsMenuView}) {
            tint(v, color);
        }
    }

    public void setNavigationTintColor(int color) {
        tint(m_navigationView, color);
    }

    public void setNotificationTintColor(int color) {
        tint(m_notificationView, color);
    }

    public void setOptionMenuTintColor(int color) {
        tint(m_optionsMenuView, color);
    }

    public void setFeedbackTintColor(int color) {
        tint(m_feedbackView, color);
    }

    /**
     * In modal mode the toolbar's icons are hidden: navigation, title and the screen's own views stay.
     */
    public void setModalMode(boolean modal) {
        m_modal = modal;
        refresh();
    }

    public boolean isModalMode() {
        return m_modal;
    }

    /**
     * The web app look: the title centred, no search.
     */
    public void applyWebAppStyle() {
        m_searchDefault = SearchDefault.NONE;
        m_searchView.setVisibility(GONE);
        TextView t = titleTextView();
        if (t != null) {
            t.setGravity(Gravity.CENTER);
        }
    }

    public void refresh() {
        if (m_modal) {
            for (View v : new View[]{m_searchView, m_notificationView, m_privacyModeToggleView, m_feedbackView, m_optionsMenuView}) {
                v.setVisibility(GONE);
            }
        }
        requestLayout();
        invalidate();
    }
}

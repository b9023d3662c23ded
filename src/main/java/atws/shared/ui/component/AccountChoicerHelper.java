package atws.shared.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import account.Account;

import control.ControlRegistry;

/**
 * Puts an account chooser into a screen: the chooser (in the layout given, or alone), attached to
 * a container of the screen, following the screen's resume and pause.
 */
public class AccountChoicerHelper {

    private final ViewGroup m_container;
    private final AccountChoicerView m_view;
    private ViewGroup m_parent;
    private boolean m_expandable = true;

    public AccountChoicerHelper(ViewGroup container, AccountChoicerView view) {
        m_container = container;
        m_view = view;
    }

    public static AccountChoicerHelper create(Context context) {
        return create(context, 0, false, true, null, false);
    }

    public static AccountChoicerHelper create(Context context, boolean showAll, boolean showAllocations) {
        AccountChoicerHelper h = create(context, 0, false, showAllocations, null, false);
        h.m_view.setShowAll(showAll);
        return h;
    }

    /**
     * @param layoutRes a layout holding the chooser (0: the chooser alone)
     * @param readOnly the account can't be changed
     * @param showAllocations choosing an account with allocations asks for one
     * @param color the chooser's text colour, or null
     * @param compact no header
     */
    public static AccountChoicerHelper create(Context context, int layoutRes, boolean readOnly, boolean showAllocations, Integer color, boolean compact) {
        FrameLayout container = new FrameLayout(context);
        AccountChoicerView view = null;
        if (layoutRes != 0) {
            View content = LayoutInflater.from(context).inflate(layoutRes, container, false);
            container.addView(content);
            view = findChooser(content);
        }
        if (view == null) {
            view = new AccountChoicerView(context);
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        view.setAccountChangeAllowed(!readOnly);
        view.setShowAllocations(showAllocations);
        view.setCompact(compact);
        return new AccountChoicerHelper(container, view);
    }

    public static AccountChoicerHelper create(Context context, int layoutRes, boolean readOnly, boolean showAllocations, Integer color) {
        return create(context, layoutRes, readOnly, showAllocations, color, false);
    }

    public static AccountChoicerHelper createWithLayout(Context context, int layoutRes, boolean readOnly, boolean showAllocations, Integer color, boolean compact) {
        return create(context, layoutRes, readOnly, showAllocations, color, compact);
    }

    /**
     * A chooser of all the user's accounts, with "all accounts".
     */
    public static AccountChoicerHelper createGeneralAccountChooserAdapter(Context context) {
        return create(context, true, false);
    }

    private static AccountChoicerView findChooser(View v) {
        if (v instanceof AccountChoicerView) {
            return (AccountChoicerView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                AccountChoicerView found = findChooser(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void disable(AccountChoicerView view) {
        if (view != null) {
            view.setEnabled(false);
        }
    }

    /**
     * Puts the chooser into parent.
     */
    public void attachTo(ViewGroup parent) {
        if (parent == null) {
            return;
        }
        if (m_container.getParent() instanceof ViewGroup) {
            ((ViewGroup) m_container.getParent()).removeView(m_container);
        }
        parent.addView(m_container);
        m_parent = parent;
    }

    public void attach(ViewGroup parent) {
        attachTo(parent);
    }

    public AccountChoicerView getView() {
        return m_view;
    }

    public AccountChoicerView getChoicerView() {
        return m_view;
    }

    public AccountChoicerView getChooserView() {
        return m_view;
    }

    public AccountChoicerView accountChoicerView() {
        return m_view;
    }

    public ViewGroup getContainer() {
        return m_container;
    }

    public ViewGroup getContainerView() {
        return m_container;
    }

    public void init() {
        m_view.reload();
    }

    public void refresh() {
        m_view.refresh();
    }

    public void restore() {
        Account current = ControlRegistry.getInstance().getCurrentAccount();
        if (current != null) {
            m_view.setAccount(current);
        }
    }

    public void onResume() {
        m_view.reload();
    }

    public void resume() {
        onResume();
    }

    public void onPause() {
        m_view.beginUpdate();
        m_view.endUpdate();
    }

    public void pause() {
        onPause();
    }

    public void setEnabled(boolean enabled) {
        m_view.setEnabled(enabled);
    }

    public void enable() {
        setEnabled(true);
    }

    public boolean isEnabled() {
        return m_view.isEnabled();
    }

    public void setExpandable(boolean expandable) {
        m_expandable = expandable;
        m_view.setCollapsible(!expandable);
    }

    /**
     * Takes the chooser out of the screen.
     */
    public void release() {
        if (m_parent != null) {
            m_parent.removeView(m_container);
            m_parent = null;
        }
        m_view.setOnItemSelectedListener(null);
    }

    public void cleanup() {
        release();
    }
}

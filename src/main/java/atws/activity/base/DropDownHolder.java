package atws.activity.base;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

import app.configmenu.PageConfigItemHolder;

import atws.shared.activity.configmenu.ConfigMenuController;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.configmenu.PageConfigContext;

import control.AppType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The page menu as a drop-down dialog: the rows of the listener's items, in a layout and window
 * that the subclass gives, and the feedback row in a debug build. Rows can be hidden by title (setItems, updateProperties).
 */
public abstract class DropDownHolder extends AppCompatDialog implements ConfigMenuController {
    public final Activity activity;
    public final ConfigMenuListener listener;
    /** Visibility by item title; titles not in the map show. */
    private final Map<String, Boolean> m_visible = new HashMap<>();
    public final ViewGroup content;

    public DropDownHolder(Activity activity, ConfigMenuListener listener, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        this.listener = listener;
        setOwnerActivity(activity);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        View root = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(root);
        content = root.findViewById(getContentViewId());
        setupWindow();
        setOnCancelListener(dialog -> listener.onConfigMenuCancelled());
        reload();
    }

    public abstract int getLayoutId();

    /** The group in the layout that takes the rows. */
    public abstract int getContentViewId();

    /** Size and place of the window. */
    public abstract void setupWindow();

    /** Pairs of (title, visible). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setItems(List<Pair<String, Boolean>> items) {
        updateProperties((List) items);
    }

    @Override
    public void reload() {
        content.removeAllViews();
        List<PageConfigContext> items = new ArrayList<>(listener.configItemsList());
        // a debug build offers the feedback row, as PageConfigDialog does
        if (!AppType.impact() && activity instanceof ShowFlagsProvider && ((ShowFlagsProvider) activity).isDebugBuild()
                && items.stream().noneMatch(item -> item.getType() == PageConfigContext.PageConfigType.FEEDBACK)) {
            items.add(new PageConfigContext(null, PageConfigContext.PageConfigType.FEEDBACK, null, null, true, "Feedback", null));
        }
        for (PageConfigContext item : items) {
            Boolean visible = item.getTitle() != null ? m_visible.get(item.getTitle().toString()) : null;
            if (visible == null || visible) {
                content.addView(new PageConfigItemHolder(item, getLayoutInflater(), content, listener, activity).getView());
            }
        }
    }

    @Override
    public void updateProperties(List<Pair<?, ?>> properties) {
        for (Pair<?, ?> property : properties) {
            m_visible.put((String) property.first, (Boolean) property.second);
        }
        reload();
    }
}

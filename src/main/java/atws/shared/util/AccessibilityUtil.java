package atws.shared.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.Collection;

/**
 * What screen readers (TalkBack) get: roles of views, headings, groups of views read as one, and
 * whether a screen reader is on.
 */
public final class AccessibilityUtil {

    private AccessibilityUtil() {
    }

    private static AccessibilityManager manager(Context context) {
        return context != null ? (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE) : null;
    }

    /**
     * A screen reader (touch exploration) is on.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager m = manager(context);
        return m != null && m.isEnabled() && m.isTouchExplorationEnabled();
    }

    public static boolean isEnabled(Context context) {
        return isAccessibilityEnabled(context);
    }

    /**
     * "TalkBack on" or "off", for the login's diagnostic info.
     */
    public static String getAccessibilityInfo(Context context) {
        return "accessibility=" + (isAccessibilityEnabled(context) ? "on" : "off");
    }

    public static void addStateChangeListener(Context context, AccessibilityManager.AccessibilityStateChangeListener listener) {
        AccessibilityManager m = manager(context);
        if (m != null) {
            m.addAccessibilityStateChangeListener(listener);
        }
    }

    public static void removeStateChangeListener(Context context, AccessibilityManager.AccessibilityStateChangeListener listener) {
        AccessibilityManager m = manager(context);
        if (m != null) {
            m.removeAccessibilityStateChangeListener(listener);
        }
    }

    /**
     * The view is read as a button.
     */
    public static void setButtonRole(View view) {
        if (view == null) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
            }
        });
    }

    public static void setAsButton(View view) {
        setButtonRole(view);
    }

    /**
     * The view is read as a heading, so readers can jump between sections.
     */
    public static void markAsHeading(View view) {
        if (view != null) {
            ViewCompat.setAccessibilityHeading(view, true);
        }
    }

    public static void markAsHeader(View view) {
        markAsHeading(view);
    }

    /**
     * A table column header: a heading that reads the column's name.
     */
    public static void describeHeader(View header, Object column) {
        markAsHeading(header);
        if (header != null && column != null && header.getContentDescription() == null) {
            header.setContentDescription(column.toString());
        }
    }

    /**
     * The row is read as one item: its children don't take focus of their own.
     */
    public static void applyAccessibility(View row) {
        if (row == null) {
            return;
        }
        row.setFocusable(true);
        row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        if (row instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) row;
            for (int i = 0; i < g.getChildCount(); i++) {
                g.getChildAt(i).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }
    }

    /**
     * As applyAccessibility; the views with the given ids (images, logos) are left out.
     */
    public static void applyAccessibility(View row, Collection<Integer> skippedIds) {
        applyAccessibility(row);
        if (row != null && skippedIds != null) {
            for (Integer id : skippedIds) {
                View v = row.findViewById(id);
                if (v != null) {
                    v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
            }
        }
    }

    public static void setup(View row) {
        applyAccessibility(row);
    }

    /**
     * Rows of a list read as items of a collection.
     */
    public static void setupAccessibility(View list) {
        if (list != null) {
            list.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    public static void configure(View list) {
        setupAccessibility(list);
    }

    /**
     * The views with the given ids under group are read together, as the group's description.
     */
    public static void setFocusGroup(View group, Collection<Integer> memberIds) {
        if (group == null) {
            return;
        }
        ViewCompat.setScreenReaderFocusable(group, true);
        StringBuilder sb = new StringBuilder();
        if (memberIds != null) {
            for (Integer id : memberIds) {
                View v = group.findViewById(id);
                if (v == null) {
                    continue;
                }
                v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                CharSequence d = v.getContentDescription();
                if (d == null && v instanceof android.widget.TextView) {
                    d = ((android.widget.TextView) v).getText();
                }
                if (d != null && d.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(d);
                }
            }
        }
        if (sb.length() > 0) {
            group.setContentDescription(sb);
        }
    }
}

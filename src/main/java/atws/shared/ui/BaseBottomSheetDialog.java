/*
 * Bottom sheet dialog base that applies the dialog theme at construction and, while
 * wrapInContainer is true, puts any content, given as a view or as a layout id, inside a newly
 * inflated container layout before passing it to the superclass. setCancelable copies its argument
 * into wrapInContainer, so setCancelable(false) must be called before setContentView for the
 * content to be set unwrapped. On Android 11 or later, onCreate turns the light status bar
 * appearance off and turns the light navigation bar appearance on unless the theme is dark.
 */
package atws.shared.ui;

import app.ids.LayoutIds2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import atws.shared.util.ScreenMetrics;
import atws.shared.util.ThemeUtil;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Base dialog with common options set for all implementations.
 * See {@link BottomSheetDialog} for more details.
 */
public abstract class BaseBottomSheetDialog extends BottomSheetDialog {
    // wrap content views into the container layout unless the dialog is made non-cancelable
    public boolean wrapInContainer = true;

    public BaseBottomSheetDialog(@NonNull Context context) {
        super(context);
        ThemeUtil.applyDialogTheme(this);
    }

    public BaseBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
        ThemeUtil.applyDialogTheme(this);
    }

    @Override
    public void setContentView(@NonNull View view) {
        // Delegates to the two-argument overload with null params, so the wrapping decision for
        // views is made in one place.
        setContentView(view, null);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        if (wrapInContainer) {
            // A new container is inflated on every call; with no parent given, the container's own
            // root layout params from the XML are not applied.
            ViewGroup frameLayout = (ViewGroup) getLayoutInflater().inflate(LayoutIds2.bottom_sheet_container, null, false);

            // Inflating against the container with attachToRoot false gives the child layout
            // params built by the container's type while leaving it detached, so the addView below
            // attaches it exactly once.
            View dialogView = getLayoutInflater().inflate(layoutResId, frameLayout, false);
            frameLayout.addView(dialogView);

            super.setContentView(frameLayout);
        } else {
            super.setContentView(layoutResId);
        }
    }

    @Override
    public void setContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams params) {
        if (wrapInContainer) {
            ViewGroup frameLayout = (ViewGroup) getLayoutInflater().inflate(LayoutIds2.bottom_sheet_container, null, false);
            frameLayout.addView(view);

            // Caller params are applied to the container, not to the wrapped view, which keeps
            // whatever params it already had.
            super.setContentView(frameLayout, params);
        } else {
            super.setContentView(view, params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ScreenMetrics.isAndroid11OrLater) {
            Window window = getWindow();
            if (window != null) {
                WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(window, window.getDecorView());
                wic.setAppearanceLightStatusBars(false);
                // The navigation bar gets the light appearance only on a light theme, for example
                // light appearance on and off on a dark theme.
                wic.setAppearanceLightNavigationBars(!ThemeUtil.isDarkTheme(window.getContext()));
            }
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Only content set after this call is affected; content already set stays wrapped or
        // unwrapped as it was.
        this.wrapInContainer = cancelable;
    }
}

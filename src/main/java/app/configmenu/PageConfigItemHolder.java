/*
 * Builds and wires the view for one page configuration menu entry from a PageConfigContext,
 * picking the layout by entry type and by whether the entry sits in a bottom sheet. The
 * constructor inflates the view, binds title, subtitle, icon, toggles and help, and attaches click
 * handlers; custom entries instead get their own layout bound by the context's binder and skip all
 * other setup. Checkbox and switch rows send clicks through onCheckChanged to applyCheckState,
 * which updates the shown toggle, stores the new state in the context, runs the entry's action
 * only on a real change, and can dismiss the menu through the listener.
 */
package app.configmenu;

import common.StringUtils;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import atws.activity.base.BaseActivity;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.util.BaseUIUtil;

import utils.Logger;

public class PageConfigItemHolder {

  /**
   * Click handlers read this field when they fire, so replacing it changes what later clicks act
   * on.
   */
  public PageConfigContext pageConfig;
  public final View view;
  public final ConfigMenuListener callbacks;
  /**
   * These sub-views stay null for custom entries, because the constructor returns before looking
   * them up.
   */
  public View rowView;
  public TextView titleView;
  public TextView subtitleView;
  public CheckBox checkBox;
  public SwitchCompat switchView;
  public View newBadge;
  public View helpButton;
  public ImageView iconView;
  public TextView summaryView;

  public PageConfigItemHolder(final PageConfigContext pageConfig, final LayoutInflater inflater, final ViewGroup parent, ConfigMenuListener listener, Activity activity) {
    this(pageConfig, inflater, parent, listener, activity, false);
  }

  public PageConfigItemHolder(final PageConfigContext pageConfig, final LayoutInflater inflater, final ViewGroup parent, ConfigMenuListener listener, final Activity contextActivity, final boolean isSheet) {
    this.pageConfig = pageConfig;
    this.callbacks = listener;
    final boolean enabled = pageConfig.isEnabled();
    final PageConfigContext.PageConfigType type = pageConfig.getType();
    view = inflater.inflate(isSheet ? type.bottomSheetLayoutResId() : type.layoutResId(), parent, false);
    // set alpha for the whole container
    view.setAlpha(enabled ? 1.0F : 0.4F);

    if (type == PageConfigContext.PageConfigType.CUSTOM) {
      final ViewStub stubView = (ViewStub) view.findViewById(2131430612);
      final int layoutResId = pageConfig.getCustomLayoutResId();
      // The custom layout is first inflated into a throwaway FrameLayout only to read the layout
      // params its root gets from a parent; the stub takes those params so the real inflation
      // keeps the custom root's sizing.
      ViewGroup tempParent = new FrameLayout(stubView.getContext());
      inflater.inflate(layoutResId, tempParent);
      stubView.setLayoutParams(tempParent.getChildAt(0).getLayoutParams());
      stubView.setLayoutResource(layoutResId);
      View inflatedView = stubView.inflate();
      // Nothing else in this holder is set up for custom entries; the binder alone gets the
      // inflated view and the listener.
      pageConfig.getCustomViewBinder().bind(inflatedView, listener);
      return;
    }

    if (pageConfig.isHighlighted())
      view.setActivated(true); // highlighted item

    rowView = view.findViewById(2131429730);
    titleView = (TextView) view.findViewById(2131429739);
    subtitleView = (TextView) view.findViewById(2131429737);
    checkBox = (CheckBox) view.findViewById(2131429729);
    switchView = (SwitchCompat) view.findViewById(2131429738);
    newBadge = view.findViewById(2131430351);
    helpButton = view.findViewById(2131429733);
    iconView = (ImageView) view.findViewById(2131429731);

    // Separator and feedback entries skip title, toggle, help and icon binding; they still reach
    // the summary lookup below, and feedback entries get their own click handling.
    if (type != PageConfigContext.PageConfigType.SEPARATOR && type != PageConfigContext.PageConfigType.FEEDBACK) {

      BaseUIUtil.setVisible(checkBox, type.isCheckbox());
      BaseUIUtil.setVisible(switchView, type.isSwitch());
      BaseUIUtil.setVisible(newBadge, type.showNewBadge());

      BaseUIUtil.setAccessibilityId(titleView, pageConfig.getTitle(), pageConfig.getAccessibilityId());
      titleView.setText(this.pageConfig.getTitle());
      Integer titleColor = this.pageConfig.getTitleColor();
      if (titleColor != null) {
        titleView.setTextColor(BaseUIUtil.resolveColor(titleView, titleColor));
      } else {
        titleView.setTextColor(BaseUIUtil.resolveColor(titleView, this.pageConfig.isAccentTitle() ? 2130968934 : android.R.attr.textColorPrimary));
      }
      titleView.setGravity(this.pageConfig.getGravity());
      // An empty subtitle hides the view, but its text is still set.
      BaseUIUtil.setVisible(subtitleView, !StringUtils.isEmpty(this.pageConfig.getSubtitle()));
      subtitleView.setText(this.pageConfig.getSubtitle());
      subtitleView.setGravity(this.pageConfig.getGravity());

      // Action rows run the entry's action and then close the menu if the type asks for it;
      // disabled rows get no click listener at all.
      if (type.isAction()) {
        if (enabled) {
          rowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              PageConfigItemHolder.this.pageConfig.getAction().run();
              if (type.shouldDismiss()) {
                callbacks.dismiss();
              }
            }
          });
        }
      } else if (type.isCheckbox() || type.isSwitch()) {
        // The stored state is shown before clicks are wired, so the first click flips from the
        // value the user sees.
        updateCheckedState();

        if (enabled) {
          // The whole row, not only the toggle, flips the state.
          rowView.setOnClickListener(v -> onCheckChanged(type, v));
        }
      }

      if (this.pageConfig.hasHelp()) {
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            PageConfigItemHolder.this.pageConfig.getHelpAction().run();
          }
        });
      }

      // make it grayed out and ignore clicks
      view.setEnabled(enabled);
      rowView.setEnabled(enabled);
      titleView.setEnabled(enabled);
      checkBox.setEnabled(enabled);
      switchView.setEnabled(enabled);

      if (pageConfig.getIconResId() != null) {
        iconView.setVisibility(View.VISIBLE);
        // The drawable is copied and mutated so tinting this icon leaves other users of the same
        // resource unchanged.
        Drawable iconDrawable = AppCompatResources.getDrawable(parent.getContext(), pageConfig.getIconResId())
                .getConstantState().newDrawable().mutate();
        // Tint order: the accent color first, then the title's current text color, then an
        // explicit tint attribute; with none of these the icon keeps its own colors.
        if (pageConfig.isAccentIcon()) {
          DrawableCompat.setTint(iconDrawable, BaseUIUtil.resolveColor(titleView, 2130968934));
        } else if (pageConfig.isIconTintedAsTitle()) {
          DrawableCompat.setTint(iconDrawable, titleView.getCurrentTextColor());
        } else if (pageConfig.getIconTintAttr() != null) {
          DrawableCompat.setTint(iconDrawable, BaseUIUtil.resolveColor(titleView, pageConfig.getIconTintAttr()));
        }
        iconView.setImageDrawable(iconDrawable);
      } else {
        iconView.setVisibility(View.GONE);
      }
    }

    if (type == PageConfigContext.PageConfigType.FEEDBACK) {
      LayoutTransition layoutTransition = new LayoutTransition();
      // Feedback rows animate their own layout changes without animating parent containers.
      layoutTransition.setAnimateParentHierarchy(false);
      ((LinearLayout) view).setLayoutTransition(layoutTransition);

      view.setOnClickListener(v -> onFeedbackClick(contextActivity, v));
    }

    // Each non-custom entry fills the summary view with its accessibility id; a layout without
    // that view only logs a warning.
    summaryView = (TextView) view.findViewById(2131427922);
    if (summaryView != null) {
      summaryView.setText(pageConfig.getAccessibilityId());
    } else {
      Logger.warning("Trying to create PageConfigMenuDataHolder in " + pageConfig.getTitle() + " with no id!");
    }
  }

  public View getView() {
    return view;
  }

  /**
   * Both the checkbox and the switch get the stored value, whichever one is visible. A null state
   * on a toggle type is only logged and leaves both toggles as inflated.
   */
  public final void updateCheckedState() {
    if ((pageConfig.getType().isCheckbox() || pageConfig.getType().isSwitch()) && pageConfig.getState() != null) {
      final Boolean checked = (Boolean) pageConfig.getState();
      checkBox.setChecked(checked);
      switchView.setChecked(checked);
    } else if (pageConfig.getType().isCheckbox() || pageConfig.getType().isSwitch()) {
      // unexpected situation
      Logger.error("Page config CheckBox failed to be initialized by initial state");
    }
  }

  public final void onCheckChanged(PageConfigContext.PageConfigType type, View v) {
    CompoundButton toggle = type.isCheckbox() ? checkBox : switchView;
    // The new state is the opposite of what the active toggle shows, e.g. a checked switch gives
    // false.
    boolean newState = !toggle.isChecked();
    applyCheckState(newState, type.isCheckbox(), type.shouldDismiss());
  }

  public final void onFeedbackClick(Activity contextActivity, View v) {

    openFeedback(contextActivity);
  }

  public final void openFeedback(Activity contextActivity) {
    // The activity must be a BaseActivity, or the cast fails. The menu is dismissed before
    // feedback starts for the current screen name.
    BaseActivity act = (BaseActivity) contextActivity;
    callbacks.dismiss();
    act.getFeedbackHelper().startFeedback(act.getScreenName());
  }

  /**
   * Only the toggle of the given kind is updated. If the stored state is null or differs, newState
   * is stored and the action runs; repeating the same value, e.g. false over false, skips the
   * action. Dismissal happens either way when requested.
   */
  public final void applyCheckState(Boolean newState, boolean checkbox, boolean dismiss) {
    if (checkbox) {
      checkBox.setChecked(newState);
    } else {
      switchView.setChecked(newState);
    }

    PageConfigContext config = this.pageConfig;
    Boolean currentState = (Boolean) config.getState();
    if (currentState == null || currentState.booleanValue() != newState.booleanValue()) {
      config.setState(newState);
      Runnable onCheckChange = config.getAction();
      if (onCheckChange != null) onCheckChange.run();
    }

    if (dismiss) {
      this.callbacks.dismiss();
    }
  }

  @Override
  public String toString() {
    return "[" + this.pageConfig.getType().name() + ": title=" + this.pageConfig.getTitle() + "]";
  }
}

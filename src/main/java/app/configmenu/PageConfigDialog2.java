/*
 * Drop-down holder for the page configuration menu that sizes its window to its content and pins
 * it to the top corner, right in left-to-right layouts and left in right-to-left ones.
 */
package app.configmenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import atws.activity.base.DropDownHolder;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.util.BaseUIUtil;

public class PageConfigDialog2 extends DropDownHolder {
  public PageConfigDialog2(Activity activity, ConfigMenuListener listener, boolean isTablet, int titleId) {
    // Tablets keep the caller's title; on other devices titleId is ignored and the fixed title
    // resource is passed instead.
    super(activity, listener, isTablet ? titleId : 2132148246);
  }

  @Override
  public int getLayoutId() {
    return 2131625186;
  }

  @Override
  public int getContentViewId() {
    return 2131430614;
  }

  @Override
  public void setupWindow() {
    WindowManager.LayoutParams wl = getWindow().getAttributes();
    wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
    wl.width = LinearLayout.LayoutParams.WRAP_CONTENT;
    wl.gravity = Gravity.TOP | (BaseUIUtil.isRtl() ? Gravity.LEFT : Gravity.RIGHT);
    // Zero offsets put the window flush against the chosen top corner.
    wl.x = 0;
    wl.y = 0;
  }
}

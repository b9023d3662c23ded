/*
 * Host view contract: a readiness callback, an attachment check and the root view.
 */
package atws.activity.base;

import android.view.View;

public interface ViewHost {

    void onViewReady();
    boolean isViewAttached();

    View getHostView();

}

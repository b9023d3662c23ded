package closeall;

import closeallmodel.CloseAllStatus;

/**
 * The close-all-positions screen as its controller sees it: each status the controller receives
 * (whether the cost report can be shown) is handed on here.
 */
public interface CloseAllCallback {
    void onStatusUpdate(CloseAllStatus status);
}

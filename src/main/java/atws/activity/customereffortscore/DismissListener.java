package atws.activity.customereffortscore;

import atws.activity.base.BaseActivity;

/**
 * The host of a sheet's content that closes it on the content's request (the Impact post-trade
 * screen's done, modify and options rows): the screen the content opens others from.
 */
public interface DismissListener {
    void onDismiss();

    BaseActivity getBaseActivity();
}

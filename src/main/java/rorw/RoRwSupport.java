package rorw;

import atws.shared.activity.base.ActivityResultHandler;

/**
 * A screen that takes part in the read-only/read-write switch of the session: its handler asks
 * for read-write access (a re-login) and hands the result back.
 */
public interface RoRwSupport {

    ActivityResultHandler getSubscriptionRegistry();
}

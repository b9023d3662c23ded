package atws.util;

import utils.TaggedLogger;

/**
 * The logger of an activity or fragment class: its messages carry the class's simple name.
 */
public class ActivityLogger extends TaggedLogger {

    public ActivityLogger(Class<?> owner) {
        super(owner.getSimpleName());
    }
}

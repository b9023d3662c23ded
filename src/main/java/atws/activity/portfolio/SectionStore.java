package atws.activity.portfolio;

import atws.shared.activity.base.BaseSubscription;

/**
 * A portfolio screen that is a bottom sheet rather than a page (BaseBriviNexFragment): it names its
 * own log tag and its portfolio subscription, which it finds or makes by its key.
 */
public interface SectionStore extends PortfolioScreen {
    String getLogTag();

    PortfolioBaseSubscription getSubscription();

    @Override
    default BaseSubscription getSubscription4() {
        return getSubscription();
    }

    /** A sheet holds no child pages to show or hide. */
    @Override
    default void setChildrenVisible(boolean visible) {
    }
}

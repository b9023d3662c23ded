package bookview;

import orderpanel.PanelHost;

/** The book trader's order entry screen as its panel and subscription see it. */
public interface CellContext extends PanelHost {
    void refreshPricePanel();

    void setChangedByUser(boolean changedByUser);

    /** The side's colour of the screen's buttons. */
    int getAccentColor();

    /** Writes the panel's settings into the order state. */
    void refreshPresenter();

    @Override
    default void updateOrder(boolean changedByUser) {
        setChangedByUser(changedByUser);
        refreshPresenter();
    }
}

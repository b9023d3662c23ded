/*
 * Host contract that PortfolioAdapter needs: loading state, initial page mode, subscription key
 * and controller, position navigation, row updates and market data messages.
 */
package atws.activity.portfolio;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.table.TableHost;

import marketdata.MarketDataMessage;

import portfolio.Position;

import rows.TableRow;

public interface PortfolioView extends TableHost {
    void setLoading(boolean b);

    int getInitialMode();

    BaseSubscription.SubscriptionKey getSubscriptionKey();

    void showPositionDetails(Position position);

    void onPositionItemClick(int expandedRowsNum, TableRow detailIndicatorRowId, Position position);

    void openPosition(Position position);

    void notifyRowUpdate(int rowIndex);

    boolean isPortfolioPage();

    void onMessage(String templateId, MarketDataMessage message);

    /**
     * May return null, in which case PortfolioAdapter creates a controller itself.
     */
    PortfolioController getController();
}

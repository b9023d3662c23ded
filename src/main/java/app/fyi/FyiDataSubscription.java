package app.fyi;

import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.fyi.FyiDataHolder;
import atws.shared.fyi.FyiSettingsHost;
import atws.shared.fyi.FyiSettingsLogic;

/**
 * The notification (FYI) settings screen's subscription: while subscribed, its settings logic asks
 * for the configurations and keeps the data the screen shows; it outlives the screen's re-creation.
 */
public class FyiDataSubscription extends ActionHelper implements FyiDataHolder {
    private final FyiSettingsLogic m_logic = new FyiSettingsLogic(this);

    public FyiDataSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    public FyiSettingsLogic getLogic() {
        return m_logic;
    }

    @Override
    public void onSubscribe() {
        super.onSubscribe();
        m_logic.subscribe();
    }

    @Override
    public void onUnsubscribe() {
        m_logic.unsubscribe();
        super.onUnsubscribe();
    }

    @Override
    public FyiSettingsLogic.FyiConfigurationData getData() {
        return m_logic.getConfigData();
    }

    /** The settings screen shows the data again (when it shows and the data is there). */
    @Override
    public void refreshView() {
        FyiSettingsLogic.FyiConfigurationData data = getData();
        FyiSettingsHost sheet = m_logic.findFyiSheet();
        if (sheet != null && data != null) {
            sheet.showData(data);
        }
    }

    /** The screen was left: the user's changes are saved, the logic stops listening and its pending actions end. */
    @Override
    public void cleanup() {
        m_logic.saveFyiConfig();
        m_logic.unsubscribe();
    }
}

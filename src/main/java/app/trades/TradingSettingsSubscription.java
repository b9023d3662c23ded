/*
 * Web-driven subscription that loads settings.html and sends the preset id, the auto-refresh flag
 * and the version as its initial data. The setters must run before createInitData for their values
 * to be sent. Incoming messages are filtered by type: "BT" messages may switch the active decision
 * maker and pass their payload on, "HS" messages are dropped, and other types pass their payload
 * through as a JSON string.
 */
package app.trades;

import common.StringUtils;

import atws.activity.base.BaseActivity;
import atws.activity.melneno.WebDrivenSubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.AppAccountManager;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import orders.DecisionMakerRegistry;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

import melneno.WebDrivenCommand;
import melneno.WebDrivenData;

public class TradingSettingsSubscription extends WebDrivenSubscription {
  public boolean autoRefresh;
  public String presetId;

  public TradingSettingsSubscription(BaseSubscription.SubscriptionKey key) {
    super(key);
  }

  @Override
  public WebDrivenData createInitData() {
    return new TradesJsonCommand(getVersion(), presetId, autoRefresh);
  }

  @Override
  public void attachBaseActivity(BaseActivity baseActivity) {
    // Refreshes the account manager, when one exists, before the base attach runs.
    AppAccountManager.instance().ifPresent((Consumer<AppAccountManager>) AppAccountManager::refresh);
    super.attachBaseActivity(baseActivity);
  }

  @Override
  public WebDrivenCommand.Type getCommandType() {
    return WebDrivenCommand.Type.PRESETS;
  }

  @Override
  public String preProcessReceivedData(JSONObject data) {
    String result;
    try {
      // A missing "P" or "T" key throws JSONException, which is logged and turned into null.
      JSONObject payload = data.getJSONObject("P");
      String type = data.getString("T");
      if (Logger.isDebugEnabled()) {
        Logger.debug(String.format("TradingSettingsSubscription.preProcessReceivedData: %s)", new Object[]{data}));
      }
      if (Logger.isEqual(type, "BT")) {
        applyDecisionMaker(payload);
      } else if (StringUtils.equals(type, "HS")) {
        payload = null;
      }
      if (payload != null) {
        result = payload.toString();
      } else {
        result = null;
      }
      return result;
    } catch (JSONException e) {
      Logger.error(e.getMessage(), true);
      return null;
    }
  }

  @Override
  public String getHtmlFileName() {
    return "settings.html";
  }

  @Override
  public void prepareSubscribeRequest(JSONObject message, JSONObject params) throws JSONException {
    super.prepareSubscribeRequest(message, params);
    // Adds the version under "V" after the base request is built.
    message.put("V", getVersion());
  }

  @Override
  public List getCapabilities() {
    return Arrays.asList(new String[]{"NATIVE_BACK"});
  }

  public void setPresetId(String presetId) {
    this.presetId = presetId;
  }

  public void setAutoRefresh(boolean autoRefresh) {
    this.autoRefresh = autoRefresh;
  }

  /**
   * Acts only on a "response" action whose data object carries a non-empty new_decision_maker;
   * anything else is ignored.
   */
  public final void applyDecisionMaker(JSONObject message) {
    JSONObject data = message.optJSONObject("data");
    String action = message.optString("action");
    if (data != null && StringUtils.equals(action, "response")) {
      String decisionMaker = data.optString("new_decision_maker");
      if (StringUtils.isNotEmpty(decisionMaker)) {
        DecisionMakerRegistry.instance.selectDecisionMaker(decisionMaker);
      }
    }
  }
}

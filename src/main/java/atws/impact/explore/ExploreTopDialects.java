/*
 * Lists the explore top-list requests, each pairing a short message sub-type code, returned by
 * codeName, with the action name returned by actionName.
 */
package atws.impact.explore;

public enum ExploreTopDialects {

  TOP_MARKET_MOVERS("M", "get_top_market_movers"),
  IPOS("I", "get_ipos"),
  TOP_ESG("E", "get_top_esg"),
  SCANNER_FILTERS_STOCKS("SEM", "get_stock_scanner_meta"),
  MOST_ACTIVE_OPTIONS("O", "get_top_us_options"),
  TOP_TRADE_VOLUME("V", "get_top_trade_volume");

  private final String m_messageSubType;
  private final String m_actionName;

  ExploreTopDialects(String subType, String actionName) {
    m_messageSubType = subType;
    m_actionName = actionName;
  }

  public String actionName() {
    return m_actionName;
  }

  public String codeName() {
    return m_messageSubType;
  }

}

package portfoliowebapp;

import atws.activity.melneno.WebDrivenHost;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.web.WebAppContext;

/**
 * The URL logic of the portfolio web app: the SSO page of the app its context names ("portfolio").
 */
public class PortfolioUrlLogic extends RestWebAppUrlLogic {

    public PortfolioUrlLogic(WebDrivenHost host, WebAppContext initData) {
        super(initData, host);
    }

    @Override
    public String getLogicName() {
        return "PortfolioUrlLogic";
    }
}

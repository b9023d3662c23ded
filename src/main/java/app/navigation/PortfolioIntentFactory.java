/*
 * Works per portfolio page scope: it names the page class, builds a scope's arguments and its
 * intent, and tells whether a scope is supported.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import atws.activity.portfolio.PortfolioPageNames;

public interface PortfolioIntentFactory {
    Class getPortfolioPageClass();
    Bundle createPortfolioArgs(PortfolioPageNames scope);
    Intent createPortfolioIntent(Context ctx, PortfolioPageNames scope);
    boolean isPortfolioPageSupported(PortfolioPageNames scope);
}

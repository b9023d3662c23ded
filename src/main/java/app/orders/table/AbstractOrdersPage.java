/*
 * Keeps an active flag in step with the page's visibility and account changes, and forwards logo
 * requests to its LogoLoader only when the app is the global trader type, refreshing the page once
 * logos arrive. Hiding deselects the manager's account and reset clears the manager, and both drop
 * the active flag. setAccount selects an account and then runs onShown, so choosing an account
 * marks the page active again.
 */
package app.orders.table;

import app.contract.SecurityType;
import app.ids.StringIds2;

import atws.shared.logos.LogoLoader;

import account.Account;

import control.AppType;

import resources.ResourceStrings;

import managers.ManagerHolder;

import orderrows.BaseOrderRow;

import java.util.Arrays;
import java.util.List;

import rows.TableRow;

import orders.OrderInfo;
import orders.S_2;

import utils.BaseEntity;

/**
 * Base for order pages. It tracks whether the page is shown and passes logo events to its
 * LogoLoader.
 */
public abstract class AbstractOrdersPage extends BasePage implements LogoLoader.Listener {
    public boolean active = false;
    /**
     * Every instance shares this list, and getOrderTypes returns it as is. Arrays.asList gives a
     * fixed-size list, so add or remove on it throws UnsupportedOperationException.
     */
    public static final List orderTypes = Arrays.asList(S_2.a, S_2.c, S_2.b,
            S_2.j, S_2.g, S_2.i,
            S_2.e, S_2.k, S_2.l, S_2.d, S_2.w, S_2.y,
            S_2.t, S_2.E, S_2.F, S_2.J, S_2.x,
            S_2.I, S_2.G, S_2.W, S_2.V, S_2.Y);
    public final LogoLoader logos = new LogoLoader(this);
    /**
     * Read once when the class loads, so every page afterwards sees the same value.
     */
    public static final boolean isGlobal = AppType.currentApp() == AppType.GLOBAL_TRADER;

    @Override
    public void onLogosLoaded(List<String> loadedFiles) {
        // Runs after the LogoLoader reports loaded files, so rows drawn before the logos arrived
        // are redrawn.
        refresh();
    }

    @Override
    public String getTitle() {
        return ResourceStrings.getString(StringIds2.orders_title);
    }

    @Override
    public void onShown() {
        super.onShown();
        active = true;
    }

    @Override
    public void onHidden() {
        ((ManagerHolder) getManager()).selectAccount(null);
        super.onHidden();
        active = false;
    }

    @Override
    public BaseOrderRow createModel(BaseEntity entity, TableRow tableRow) {
        // Both casts expect an OrderInfo entity and a BaseOrderRow row; any other type throws
        // ClassCastException.
        return new OrderRow((OrderInfo) entity, (BaseOrderRow) tableRow);
    }

    public void reset() {
        ((ManagerHolder) getManager()).clear();
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public List getOrderTypes() {
        return orderTypes;
    }

    @Override
    public void onLogoRequested(final String logoName, int drawable, SecurityType st, String attributePrefix) {
        // Requests from other app types are dropped, so for them nothing is loaded and
        // onLogosLoaded never triggers a refresh.
        if (isGlobal) {
            logos.requestLogo(logoName, drawable, st, attributePrefix);
        }
    }

    public void onMessage(final String loadedLogoName) { // no op
    }

    public String getDefaultFilter() {
        return null;
    }

    public void setAccount(Account selectedAccount) {
        ((ManagerHolder) getManager()).selectAccount(selectedAccount);
        // Goes through onShown, which also sets active to true, even for a page that was hidden.
        onShown();
    }
}

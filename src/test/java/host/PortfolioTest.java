package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.contract.ConidExchange;
import app.contract.Contract;
import atws.activity.contractdetails.ActivityNavigator;
import atws.activity.ccpcloud.ScannersWebAppActivity;
import atws.activity.converter.CloseCurrenciesActivity;
import atws.activity.converter.ConverterActivity;
import atws.activity.converter.CurrencyAmountEditor;
import atws.activity.main.RootContainerActivity;
import atws.activity.mta.MtaActivity;
import atws.app.R;
import contractdetails.ContractDetailsData;
import resources.ResourceStrings;
import standin.OrderDesk;

/**
 * The portfolio against the stand-in: a bought position shows on the portfolio page with the
 * values the server computes from its fill (its average cost, its market value as the price moves); the page menu's
 * currency conversion is an order the server fills at its rate; the Trade tab's launchpad lists the
 * server's top instruments and opens its tools. A user with partitions gets the partitioned page: the
 * account's section and its position rows.
 */
public class PortfolioTest extends StandInTest {

    @Test
    public void aFilledBuyShowsOnThePortfolioPageWithItsLiveValues() {
        Host host = buyAndOpenPortfolio(logIn("alice", "alice-pass-1"));
        List<String> texts = new ArrayList<>();
        collectTexts(host.foreground().getWindow().getDecorView(), texts);
        OrderDesk.Position position = server.desk.positions("U1000001").values().iterator().next();
        assertTrue(texts.toString(), texts.contains("AAPL"));
        assertTrue(texts.toString(), texts.contains(String.format(Locale.US, "%.2f", position.avgCost)));
        String marketValue = texts.stream().filter(t -> t.matches("\\d{4}\\.\\d{2}")).findFirst().orElse(null);
        assertTrue(texts.toString(), marketValue != null);
        double last = Double.parseDouble(((TextView) host.find("x7f0b047a")).getText().toString());
        double unrealized = Double.parseDouble(((TextView) host.find("x7f0b0019")).getText().toString());
        assertEquals("the unrealized P&L at the last price", position.quantity * (last - position.avgCost), unrealized, 0.11);
        for (long end = System.currentTimeMillis() + 30000; host.find(marketValue) != null && System.currentTimeMillis() < end; ) {
            host.waitMillis(1000);
        }
        assertTrue("the market value follows the price", host.find(marketValue) == null);
    }

    @Test
    public void aPartitionedPortfolioShowsTheAccountsSectionWithThePositionsRow() {
        Host host = buyAndOpenPortfolio(logIn("dana", "dana-pass-4"));
        OrderDesk.Position position = server.desk.positions("U4000001").values().iterator().next();
        assertTrue(host.describe().toString(), host.find("progress_bar_check") != null);
        assertTrue(host.describe().toString(), host.find(String.format(Locale.US, "%.2f", position.avgCost)) != null);
    }

    /** Buys 10 AAPL through the order ticket (marketable: the server fills it), then opens the Portfolio tab. */
    private static Host buyAndOpenPortfolio(Host host) {
        Contract contract = new Contract(new ConidExchange(265598, "NASDAQ"), "AAPL", "STK", "USD");
        host.foreground().startActivity(ActivityNavigator.orderIntent(host.foreground(), new ContractDetailsData(contract), 'B', false, null));
        host.waitMillis(2000);
        host.type("quantity_edit", "10").type("price_field", "250").tap("Place order").waitFor("Filled");
        while (!(host.foreground() instanceof RootContainerActivity)) {
            host.back().waitMillis(1000);
        }
        return host.tap("Portfolio").waitMillis(4000);
    }

    @Test
    public void theOrdersTabCountsTheWorkingOrderWhileThePortfolioIsShown() {
        Host host = logIn("alice", "alice-pass-1");
        Contract contract = new Contract(new ConidExchange(265598, "NASDAQ"), "AAPL", "STK", "USD");
        host.foreground().startActivity(ActivityNavigator.orderIntent(host.foreground(), new ContractDetailsData(contract), 'B', false, null));
        host.waitMillis(2000);
        host.type("quantity_edit", "10").type("price_field", "150").tap("Place order").waitFor("Submitted");
        while (!(host.foreground() instanceof RootContainerActivity)) {
            host.back().waitMillis(1000);
        }
        host.tap("Portfolio").waitMillis(4000);
        // the Orders tab's count: the badge beside its title
        View tab = host.find(ResourceStrings.getString(R.string.ORDERS));
        TextView badge = (tab instanceof TextView ? (View) tab.getParent() : tab).findViewById(R.id.tab_title);
        assertEquals(host.describe().toString(), "1", badge.getText().toString());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theOrdersTabsPageMenuOffersManageTabs() {
        Host host = logIn("alice", "alice-pass-1");
        host.tap("Portfolio").waitMillis(3000);
        host.tap(ResourceStrings.getString(R.string.ORDERS)).waitMillis(2000);
        host.tap("page_menu_button").waitMillis(1000);
        assertTrue(host.describe().toString(), host.find(ResourceStrings.getString(2132084864)) != null);
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void aPortfolioWithThePositionsTabTurnedOffKeepsRunningWhenTheWindowFocusChanges() {
        Host host = logIn("alice", "alice-pass-1");
        host.tap("Portfolio").waitMillis(3000);
        host.tap("page_menu_button").waitMillis(1000);
        host.tap(ResourceStrings.getString(2132084864)).waitMillis(2000);
        host.tap(ResourceStrings.getString(R.string.POSITIONS)).tap("Save").waitMillis(3000);
        host.foreground().onWindowFocusChanged(false);
        host.foreground().onWindowFocusChanged(true);
        assertTrue(host.describe().toString(), host.find(ResourceStrings.getString(R.string.POSITIONS)) == null);
    }

    @Test
    public void theTradeTabOpensTheLaunchpadWithTheTopInstrumentsAndItsTools() {
        Host host = logIn("alice", "alice-pass-1");
        host.tap("Trade").waitMillis(3000);
        assertTrue(host.describe().toString(), host.find("lastTextView") != null);
        host.tap(ResourceStrings.getString(R.string.TOOL_TRADING_ASSISTANT)).waitMillis(2000);
        assertEquals(MtaActivity.class, host.foreground().getClass());
    }

    @Test
    public void theLaunchpadsAdvancedScannerOpensTheCloudScannersLibraryPage() {
        Host host = logIn("alice", "alice-pass-1");
        host.tap("Trade").waitFor(ResourceStrings.getString(R.string.TOOL_ADVANCED_SCANNER));
        host.tap(ResourceStrings.getString(R.string.TOOL_ADVANCED_SCANNER)).waitMillis(3000);
        assertEquals(ScannersWebAppActivity.class, host.foreground().getClass());
        String url = shadowOf((WebView) host.find("webViewContent")).getLastLoadedUrl();
        assertTrue(url, url != null && url.contains("/webapps/wl.html"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void thePageMenusConvertCurrencyConvertsAnAmountAtTheServersRate() {
        Host host = openConverter();
        enterAmount(host, "1000");
        String converted = ((CurrencyAmountEditor) host.find("to_amount_edtr")).editText.getText().toString();
        assertTrue("the EUR amount in its decimals: " + converted, converted.matches("[0-9]+\\.[0-9]{2}"));
        // a cleared amount clears the converted one; the amount is typed again
        enterAmount(host, "");
        assertEquals("", ((CurrencyAmountEditor) host.find("to_amount_edtr")).editText.getText().toString());
        enterAmount(host, "1000");
        host.tap("convert_button").tap(ResourceStrings.getString(R.string.OK)).waitMillis(2000);

        OrderDesk.Trade fill = server.desk.trades("U1000001").get(0);
        assertEquals("EUR.USD", fill.order.contract.symbol);
        assertEquals(1000, fill.quantity * fill.price, 0.005);
        assertTrue(host.describe().toString(), host.find(String.format(Locale.US, "1000.00 USD -> %.2f EUR", fill.quantity)) != null);
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void anAmountOfZeroIsRefusedWithTheConvertersErrorMessage() {
        Host host = convert("0");

        assertTrue(host.describe().toString(), host.find(ResourceStrings.getString(R.string.CONVERT_CURRENCY_ERROR_TITLE)) != null);
        assertTrue(server.desk.trades("U1000001").isEmpty());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void closeCashPositionsSellsTheConvertedBalanceBackIntoTheBaseCurrency() {
        Host host = convert("1000");
        double euros = server.desk.trades("U1000001").get(0).quantity;
        host.tap(ResourceStrings.getString(R.string.OK)).back().waitMillis(1000);

        host.tap("page_menu_button").waitMillis(500).tap(ResourceStrings.getString(R.string.CLOSE_CASH_POSITIONS)).waitMillis(3000);
        assertEquals(CloseCurrenciesActivity.class, host.foreground().getClass());
        host.tap("close_currency_item").tap(ResourceStrings.getString(R.string.CLOSE_CASH_POSITIONS)).waitMillis(3000);
        host.tap("ok").waitMillis(3000);
        assertEquals("2.00", ((TextView) host.find("commission_value")).getText().toString());
        // the preview's row sells the balance's currency
        assertEquals("EUR", ((TextView) host.find("currency_from")).getText().toString());
        host.tap("reloadButton").waitMillis(3000);

        OrderDesk.Trade close = server.desk.trades("U1000001").get(1);
        assertEquals("EUR.USD", close.order.contract.symbol);
        assertTrue(!close.order.isBuy() && Math.abs(close.quantity - euros) < 0.005);
    }

    /** Converts the amount of USD into EUR in the converter (confirmed). */
    private Host convert(String amount) {
        Host host = openConverter();
        enterAmount(host, amount);
        host.tap("convert_button").tap(ResourceStrings.getString(R.string.OK)).waitMillis(2000);
        return host;
    }

    /** Portfolio, its page menu's convert button, the sheet's convert option; USD into EUR chosen. */
    private Host openConverter() {
        Host host = logIn("alice", "alice-pass-1");
        host.tap("Portfolio").waitMillis(3000);
        host.tap("page_menu_button").waitMillis(1000);
        host.tap("convertCurrencyBtn").waitMillis(1000);
        host.tap(ResourceStrings.getString(R.string.CONVERT_CURRENCY_OPTION_TITLE)).waitMillis(3000);
        assertEquals(ConverterActivity.class, host.foreground().getClass());
        host.tap("from_spinner_touch").tap("USD").waitMillis(1000);
        host.tap("to_spinner_touch").tap("EUR").waitMillis(2000);
        return host;
    }

    /** Types the amount to convert and ends it with the keyboard's Done key. */
    private static void enterAmount(Host host, String amount) {
        EditText field = ((CurrencyAmountEditor) host.find("from_amount_edtr")).editText;
        field.setText(amount);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.waitMillis(500);
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}

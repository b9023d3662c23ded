package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import atws.activity.base.BaseActivity;
import atws.activity.melneno.restapiwebapp.am.Gen2WebViewActivity;
import atws.activity.navmenu.NavMenuHandler;
import atws.app.R;

import atws.activity.config.SettingsActivity;
import atws.activity.liveorders.TransactionHistoryActivity;
import atws.activity.transfers.TransfersPageActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.lorvavia.changepin.LorvaViaChangePinActivity;
import com.google.android.material.textfield.TextInputLayout;
import resources.ResourceStrings;

/**
 * The authenticator's tools from the program's start against the stand-in server: the transfer
 * history's direct debits list the server's requests of the account after the authenticator's PIN,
 * which the server checks; Back on an opened one is back on the list, and one authorized with
 * the PIN reads so on the list; a check deposited shows its photo when opened from the check history; a user who confirms
 * logins by SMS is offered the authenticator after login, whose activation opens the help's page; the settings'
 * Security screen opens the change of PIN, which refuses an empty old PIN with the code's message, and,
 * after a login with the second factor, a wrong old PIN; the drawer's debit card opens the card's
 * pre-authorization, which the server checks with the PIN, and the card page's switch stops spending on it.
 */
public class TwoFactorToolsTest extends StandInTest {

    /** Carol logs in with the second factor (her PIN 2468). */
    private static Host carolLogsIn() {
        Host host = new Host().startLauncher();
        host.tap("service_agreement_warning_continue_button").waitMillis(3000);
        host.tap("welcome_action_button_t").waitMillis(1000);
        host.type("username_edit", "carol").type("password_edit", "carol-pass-3").tap("loginButton").waitFor("submit_button");
        return host.tap("submit_button").waitFor("pin_input").type("PIN", "2468").tap("x7f0b05d2").waitUntil(() -> host.foreground() instanceof RootContainerActivity);
    }

    /** The drawer's transfers row, Transfer history, Direct debits. */
    private static Host openDirectDebits(Host host) {
        NavigationTest.openMenuEntry(host, ResourceStrings.getString(R.string.TRANSFER));
        String history = ResourceStrings.getString(R.string.TRANSFER_HISTORY);
        String directDebits = ResourceStrings.getString(R.string.HISTORY_DIRECT_DEBITS);
        return host.waitFor(history).tap(history).waitFor(directDebits).tap(directDebits);
    }

    @Test
    public void theTransferHistorysDirectDebitsListTheAccountsRequestsAfterThePinWhereAnOpenedOneGoesBackAndOneAuthorizedReadsSo() {
        Host host = openDirectDebits(carolLogsIn()).waitFor("x7f0b05d2");
        // Back on the list's PIN is back on the transfers page; Direct debits opened again asks the PIN
        assertEquals(TransfersPageActivity.class, host.back().waitMillis(1000).foreground().getClass());
        String directDebits = ResourceStrings.getString(R.string.HISTORY_DIRECT_DEBITS);
        host.tap(ResourceStrings.getString(R.string.TRANSFER_HISTORY)).waitFor(directDebits).tap(directDebits).waitFor("x7f0b05d2");
        host.type("PIN", "1111").tap("x7f0b05d2").waitFor("contentText");
        assertEquals("The PIN is not right.", ((TextView) host.find("contentText")).getText().toString());

        // the server's requests of carol's account (stubs/data/directdebits.txt), latest first
        host.tap("positiveButton").waitFor("x7f0b05d2").type("PIN", "2468").tap("x7f0b05d2").waitFor("Membership fee");
        assertEquals("Metro Gym", ((TextView) host.find("row_label#2")).getText().toString());
        assertEquals("Pending", ((TextView) host.find("row_detail#2")).getText().toString());

        // Back on an opened request's Reject PIN is back on the request, and Back there on the list (whose row is drawn
        // anew: a moment before it takes a tap), where it still reads Pending
        host.tap("Membership fee").waitFor("btnDecline").tap("btnDecline").waitFor("x7f0b05d2").back().waitFor("btnDecline").back().waitFor("Membership fee");
        assertEquals("Pending", ((TextView) host.find("row_detail#2")).getText().toString());
        assertEquals(TransactionHistoryActivity.class, host.foreground().getClass());
        host.waitMillis(1000);

        // a wrong PIN on a Reject gets the server's reason; its OK is back on the list, which asks the PIN to fetch the
        // request again, and then shows it still Pending; the Reject with the right PIN then declines it
        host.tap("Monthly electricity bill").waitFor("btnDecline").tap("btnDecline").waitFor("x7f0b05d2").type("PIN", "1357").tap("x7f0b05d2").waitFor("contentText");
        assertEquals("The PIN is not right.", ((TextView) host.find("contentText")).getText().toString());
        host.tap("positiveButton").waitFor("x7f0b05d2").type("PIN", "2468").tap("x7f0b05d2").waitFor("Monthly electricity bill");
        assertEquals("Pending", ((TextView) host.find("row_detail#1")).getText().toString());
        host.waitMillis(1000).tap("Monthly electricity bill").waitFor("btnDecline").tap("btnDecline").waitFor("x7f0b05d2").type("PIN", "2468").tap("x7f0b05d2").waitFor("positiveButton");
        host.tap("positiveButton").waitUntil(() -> "Declined".equals(((TextView) host.find("row_detail#1")).getText().toString()));
        assertEquals("Declined", ((TextView) host.find("row_detail#1")).getText().toString());
        host.waitMillis(1000);

        // the alert's OK after the authorization: the list on screen shows the state that the server kept
        host.tap("Membership fee").waitFor("btnAccept").tap("btnAccept").waitFor("x7f0b05d2").type("PIN", "2468").tap("x7f0b05d2").waitFor("positiveButton");
        host.tap("positiveButton").waitUntil(() -> "Authorized".equals(((TextView) host.find("row_detail#2")).getText().toString()));
        assertEquals("Authorized", ((TextView) host.find("row_detail#2")).getText().toString());
    }

    @Test
    public void aCheckDepositedOnTheTransfersPageShowsItsPhotoWhenOpenedFromTheCheckHistory() {
        Host host = carolLogsIn();
        NavigationTest.openMenuEntry(host, ResourceStrings.getString(R.string.TRANSFER));
        String deposit = ResourceStrings.getString(R.string.TRANSFERS_DEPOSIT_CHECK);
        for (String amount : new String[] {"63.40", "18.25"}) {
            host.waitFor(deposit).tap(deposit).waitFor("x7f0b05d2").type("PIN", "2468").tap("x7f0b05d2").waitFor("imageCheckFront");
            // the camera's two photos (a second capture within 700 ms is dropped as a double tap) and the amount
            host.tap("imageCheckFront").waitMillis(1000).tap("imageCheckBack").type("#1", amount).tap("buttonSubmit").waitFor("btnOK").tap("btnOK");
        }

        String history = ResourceStrings.getString(R.string.TRANSFER_HISTORY);
        String checks = ResourceStrings.getString(R.string.HISTORY_CHECK_HISTORY);
        host.waitFor(history).tap(history).waitFor(checks).tap(checks).waitFor("x7f0b05d2").type("PIN", "2468").tap("x7f0b05d2").waitFor("63.40 USD");
        // the check page beside its details shows the photo that the server kept with the check; the first check, opened
        // again after the second, which the list has loaded, shows its photo too
        for (String check : new String[] {"63.40 USD", "18.25 USD", "63.40 USD"}) {
            host.waitMillis(1000).tap(check).waitFor("checkNumber");
            ImageView photo = (ImageView) host.find("imageView");
            assertTrue(check, photo != null && photo.getDrawable() != null);
            host.back().waitFor(check);
        }
    }

    @Test
    public void anSmsUserIsOfferedTheAuthenticatorWhoseActivationOpensTheHelp() {
        Host host = logIn("gus", "gus-pass-7");
        host.waitFor("btn_enable");
        assertEquals(ResourceStrings.getString(R.string.SMS_TO_LORVAVIA_INFO), ((TextView) host.find("lorvavia_sms_to_lorvavia_info")).getText().toString());

        host.tap("btn_enable").waitFor("webViewContent");
        assertEquals(Gen2WebViewActivity.class, host.foreground().getClass());
        assertTrue(shadowOf((WebView) host.find("webViewContent")).getLastLoadedUrl().contains("help"));
    }

    /** Settings > Security > Change PIN: what the navigation menu's Settings entry does, then the rows. */
    private static void openChangePin(Host host) {
        NavMenuHandler.openNavIntent(host.foreground(), new Intent(host.foreground(), SettingsActivity.class));
        String security = ResourceStrings.getString(R.string.SECURITY);
        String changePin = ResourceStrings.getString(R.string.CHANGE_PIN);
        host.waitFor(security).tap(security).waitFor(changePin).tap(changePin).waitFor("submit_change_pin");
    }

    @Test
    public void theSecuritySettingsOpenTheChangeOfPinWhichRefusesAnEmptyOldPin() {
        Host host = logIn("alice", "alice-pass-1");
        openChangePin(host);
        assertEquals(LorvaViaChangePinActivity.class, host.foreground().getClass());

        host.type("Username", "alice").type("New PIN", "1357").type("PIN", "2468").type("Confirm PIN", "2468").tap("submit_change_pin");
        assertEquals(ResourceStrings.getString(R.string.IB_KEY_PIN_EMPTY), String.valueOf(((TextInputLayout) host.find("old_pin")).getError()));

        host.type("Old PIN", "1234").tap("submit_change_pin").waitFor("contentText");
        // a login without the second factor: the authenticator's engine knows no PIN
        assertEquals(ResourceStrings.getString(R.string.NOT_AVAILABLE), ((TextView) host.find("contentText")).getText().toString());
    }

    @Test
    public void aWrongOldPinIsRefusedAfterALoginWithTheSecondFactor() {
        Host host = carolLogsIn();
        openChangePin(host);

        // the engine knows the PIN that the login's challenge was answered with (2468)
        host.type("Username", "carol").type("Old PIN", "1111").type("New PIN", "1357").type("PIN", "8642").type("Confirm PIN", "8642")
                .tap("submit_change_pin").waitFor("titleText");
        assertEquals(ResourceStrings.getString(R.string.IB_KEY_CHANGE_PIN_FAILED), ((TextView) host.find("titleText")).getText().toString());
    }

    /** Carol logs in with the second factor; the toolbar's button, the drawer's cards section and her card open its page. */
    private static Host openDebitCard() {
        Host host = carolLogsIn();
        BaseActivity screen = (BaseActivity) host.foreground();
        screen.getPrimaryToolbar().getNavigationView().performClick();
        Bitmap frame = Bitmap.createBitmap(screen.getWindow().getDecorView().getWidth(), screen.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
        // the drawer slides as the screen draws its frames
        host.waitUntil(() -> {
            screen.getWindow().getDecorView().draw(new Canvas(frame));
            return screen.getNavMenuController().getDrawerLayout().isDrawerOpen(Gravity.START);
        });
        // the cards section is at the drawer's end; its header shows its entry's title (NavMenuCardsItem: the merchants' description)
        RecyclerView menu = (RecyclerView) host.find("menuRecyclerView");
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        String merchants = ResourceStrings.getString(R.string.THIRD_PARTY_MERCHANTS_DESCRIPTION);
        return host.waitFor(merchants).tap(merchants).waitFor("Carol debit card").tap("Carol debit card").waitFor("btn_continue");
    }

    @Test
    public void theDrawersDebitCardOpensItsPreAuthorizationWhichTheServerTakesWithThePin() {
        Host host = openDebitCard();
        assertEquals("2000 USD", ((TextView) host.find("prof_amount_text")).getText().toString());

        // the merchant and amount page: no amount gets the code's message
        host.tap("btn_continue").waitFor("x7f0b0164").tap("x7f0b0164");
        assertEquals(ResourceStrings.getString(R.string.INVALID_VALUE), String.valueOf(((TextInputLayout) host.find("x7f0b01e4")).getError()));
        ((TextInputLayout) host.find("x7f0b01e4")).getEditText().setText("50");
        // Back on the PIN is back on the page as it was: its Continue asks the PIN again
        host.tap("x7f0b0164").waitFor("pin_input").back().waitFor("x7f0b0164").tap("x7f0b0164").waitFor("pin_input").type("PIN", "2468").tap("x7f0b05d2").waitFor("contentText");
        assertEquals("50 USD pre-authorized for Corner Coffee; the card may spend 1950 more today.", ((TextView) host.find("contentText")).getText().toString());
    }

    @Test
    public void theCardPagesSwitchStopsSpendingAfterThePinWhichTheServerChecks() {
        Host host = openDebitCard();
        // Back on the PIN, and on a wrong PIN's alert, is back on the card page, which still allows spending
        host.tap("spend_switch").waitFor("pin_input").back().waitFor("spend_switch");
        assertFalse(((CompoundButton) host.find("spend_switch")).isChecked());
        host.tap("spend_switch").waitFor("pin_input").type("PIN", "1111").tap("x7f0b05d2").waitFor("contentText");
        assertEquals("The PIN is not right.", ((TextView) host.find("contentText")).getText().toString());
        host.back().waitFor("spend_switch");
        assertFalse(((CompoundButton) host.find("spend_switch")).isChecked());

        // with the right PIN the card page shows the server's new state
        host.tap("spend_switch").waitFor("pin_input").type("PIN", "2468").tap("x7f0b05d2").waitFor("prof_warning");
        assertTrue(((CompoundButton) host.find("spend_switch")).isChecked());
        assertFalse(host.find("btn_continue").isEnabled());
    }
}

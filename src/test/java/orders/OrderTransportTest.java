package orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import commands.BaseCommand;

import fix.message.FixMessage;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import preview.OrderPreviewResult;
import preview.PreviewCallback;
import preview.PreviewCallbackWrapper;

import standin.Market;
import standin.OrderDesk;
import standin.StandInServer;

import transport.StandInSession;

/**
 * Orders through the app's own order messages and commands against the stand-in server: a market
 * order fills at the price of the moment, a limit order away from the market rests until it is
 * cancelled, an order without size is refused with the server's reason, and a preview reports the
 * order's impact without placing it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTransportTest {
    private static final String AAPL = "265598";
    private StandInSession session;
    private StandInServer server;

    @Before
    public void logIn() throws Exception {
        session = StandInSession.logIn();
        server = session.server;
    }

    @After
    public void stop() throws Exception {
        session.close();
    }

    private void send(FixMessage message, BaseCommand command) {
        session.send(message, command);
    }

    /** Places an order as the ticket does; completes with the result or the refusal text. */
    private Object place(OrderRequest request) throws Exception {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        send(OrderMessage.forOrder(request), new OrderSubmitCommand(new MarketDataListener() {
            @Override
            public void onSnapshot(OrderRecord result) {
            }

            @Override
            public void onDone() {
                answer.complete("no answer");
            }

            @Override
            public void onUpdate(OrderSubmitResult result) {
                answer.complete(result);
            }

            @Override
            public void onEvent(String statusMsg, OrderSubmitError error) {
                answer.complete(statusMsg);
            }
        }));
        return answer.get(10, TimeUnit.SECONDS);
    }

    private static OrderRequest order(char side, double quantity, OrderTypeToken type, double limit) {
        return OrderRequest.create("U1000001", AAPL, quantity, null, null, null, type, side, limit, Double.MAX_VALUE,
                "local-1", null, "DAY", false, false, null, null, false);
    }

    @Test
    public void marketOrderFillsAtTheCurrentPrice() throws Exception {
        long before = System.currentTimeMillis();
        OrderSubmitResult result = (OrderSubmitResult) place(order('B', 10, OrderTypeToken.MARKET, Double.MAX_VALUE));
        long after = System.currentTimeMillis();
        assertEquals("local-1", result.getLocalId());
        OrderDesk.Order placed = server.desk.orders.get(result.getPermId());
        assertEquals(OrderDesk.FILLED, placed.status);
        Market.Contract aapl = server.market.contract(AAPL);
        assertTrue(placed.avgPrice == server.market.ask(aapl, before) || placed.avgPrice == server.market.ask(aapl, after));
        assertEquals(10.0, server.desk.positions("U1000001").get(AAPL).quantity, 0);
        assertEquals(1, server.desk.trades("U1000001").size());
    }

    @Test
    public void limitOrderAwayFromTheMarketRestsUntilCancelled() throws Exception {
        OrderSubmitResult result = (OrderSubmitResult) place(order('B', 5, OrderTypeToken.LIMIT, 100.00));
        OrderDesk.Order resting = server.desk.orders.get(result.getPermId());
        assertEquals(OrderDesk.SUBMITTED, resting.status);
        assertNull(server.desk.positions("U1000001").get(AAPL));

        CompletableFuture<String> cancelled = new CompletableFuture<>();
        send(OrdersRequest.createRequest("U1000001", result.getPermId(), null, null), new OrdersCommandBasic(new OrderListener() {
            @Override
            public void onResult(OrdersRequest req) {
                cancelled.complete(String.valueOf(req.getPendingRef()));
            }

            @Override
            public void onError(String error) {
                cancelled.complete(error);
            }
        }));
        assertEquals("null", cancelled.get(10, TimeUnit.SECONDS));
        assertEquals(OrderDesk.CANCELLED, resting.status);
    }

    @Test
    public void orderWithoutSizeIsRefusedWithTheServersReason() throws Exception {
        assertEquals("The order size must be greater than zero", place(order('S', 0, OrderTypeToken.MARKET, Double.MAX_VALUE)));
        assertEquals("A limit order needs a limit price above zero", place(order('B', 1, OrderTypeToken.LIMIT, Double.MAX_VALUE)));
        assertTrue(server.desk.orders.isEmpty());
    }

    @Test
    public void previewReportsTheImpactWithoutPlacing() throws Exception {
        CompletableFuture<OrderPreviewResult.ImpactResponse> impact = new CompletableFuture<>();
        OrderPreviewResult preview = new OrderPreviewResult();
        order('B', 100, OrderTypeToken.LIMIT, 150.00).fillPreview(preview);
        send(preview, new PreviewCallbackWrapper(new PreviewCallback() {
            @Override
            public void onResult(OrderPreviewResult.ImpactResponse response) {
                impact.complete(response);
            }

            @Override
            public void onError(String message, OrderSubmitError payload) {
                impact.completeExceptionally(new AssertionError(message));
            }
        }));
        OrderPreviewResult.ImpactResponse response = impact.get(10, TimeUnit.SECONDS);
        assertTrue(response.isValid());
        assertEquals("Amount 15000.00 USD", response.getUpperPrimaryItems().get(0).getHtmlText());
        assertEquals("1.00 USD", response.getUpperSecondaryItems().get(0).getHtmlText());
        assertNotNull(response.getLowerPrimaryItems().get(0).getHtmlText());
        assertTrue(server.desk.orders.isEmpty());
    }
}

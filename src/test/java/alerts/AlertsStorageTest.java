package alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import account.Account;

import commands.BaseCommand;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import orders.AlertNamesListener;

import transport.StandInSession;

/**
 * The account's alerts as the alerts list hears them from the stand-in server: the list, then an
 * alert saved meanwhile (the whole list again, since the list screen doesn't know it yet), then the
 * same alert deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsStorageTest {

    @Test
    public void savedAlertJoinsTheListAndDeletedOneLeavesIt() throws Exception {
        try (StandInSession session = StandInSession.logIn()) {
            LinkedBlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();
            AlertsStorage storage = new AlertsStorage();
            storage.subscribe(new Account("U1"), new AlertNamesListener() {
                @Override
                public void onAlerts(List<Long> alerts, boolean full) {
                    heard.add(new Object[] {alerts, full});
                }

                @Override
                public void onError(String message) {
                    heard.add(new Object[] {message});
                }
            });
            session.send(AlertsMessage.forAccount("U1"), storage);
            assertEquals(Boolean.TRUE, heard.poll(10, TimeUnit.SECONDS)[1]);

            session.send(AlertsMessage.forAlert(new Alert(null, "AAPL above 200", true, null)), new BaseCommand() { });
            Object[] saved = heard.poll(10, TimeUnit.SECONDS);
            assertEquals(Boolean.TRUE, saved[1]);
            Long id = ((List<Long>) saved[0]).get(0);
            assertEquals("AAPL above 200", storage.getAlert(id).getName());
            assertTrue(storage.getAlert(id).isActive());

            session.send(AlertsMessage.forRemoval(id), new BaseCommand() { });
            assertFalse((Boolean) heard.poll(10, TimeUnit.SECONDS)[1]);
            assertNull(storage.getAlert(id));
        }
    }
}

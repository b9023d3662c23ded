package transport;

import commands.BaseCommand;

import control.ControlRegistry;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerResponse;

import utils.Logger;

/**
 * Pings the server every sleepTime ms with a test request; the server's heartbeat reply stamps
 * ControlRegistry.lastServerPing. When no reply came for heartbeatTimeout ms, the connection is
 * closed as "ping missed" (ControlRegistry.checkPingTimeout).
 */
public class PingThread extends Thread {
    public final long sleepTime;
    public final long heartbeatTimeout;
    public final String tag;
    public volatile boolean destroyed;
    public int count;

    public PingThread(long sleepTime, long heartbeatTimeout, String tag) {
        super("PingThread " + tag);
        setDaemon(true);
        this.sleepTime = sleepTime;
        this.heartbeatTimeout = heartbeatTimeout;
        this.tag = tag;
    }

    @Override
    public void run() {
        ControlRegistry registry = ControlRegistry.getInstance();
        registry.setLastServerPing(System.currentTimeMillis());
        while (!destroyed) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                return;
            }
            if (destroyed) {
                return;
            }
            if (System.currentTimeMillis() - registry.getLastServerPing() > heartbeatTimeout) {
                Logger.warning("PingThread: no heartbeat for " + heartbeatTimeout + " ms");
                registry.checkPingTimeout();
                return;
            }
            sendPing();
        }
    }

    /** Sends one test request; its heartbeat reply stamps the server ping time. */
    public void sendPing() {
        FixMessage ping = new FixMessage(Dispatcher.TEST_REQUEST);
        ping.addNewId();
        ping.addField(FieldDefs.TEST_REQ_ID.create(tag + "-" + (++count)));
        ControlRegistry.getInstance().sendMessage(ping, new BaseCommand() {
            @Override
            public void onResponse(ServerResponse response) {
                ControlRegistry.getInstance().setLastServerPing(System.currentTimeMillis());
            }
        });
    }

    public void destroy() {
        destroyed = true;
        interrupt();
    }
}

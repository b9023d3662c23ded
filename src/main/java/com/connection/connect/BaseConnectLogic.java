package com.connection.connect;

import common.HostAddress;

import environment.Environment;

import java.util.Arrays;
import java.util.List;

/**
 * Where the client connects: the host setting of the login options ("[server@]host[:port]",
 * PersistentSettings FARM), else the redirect host the server gave for the current regime, else
 * the environment's default host. Also paces reconnects.
 */
public class BaseConnectLogic implements ConnectLogic {

    /** The settings keys under which a server redirect is remembered, one per regime. */
    public enum RedirectHost {
        FREE("REDIRECT_HOST_FOR_FREE"),
        DEMO("REDIRECT_HOST_FOR_DEMO"),
        PAID("REDIRECT_HOST_FOR_PAID");

        public final String key;

        RedirectHost(String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }
    }

    public static final List<RedirectHost> redirectHosts = Arrays.asList(RedirectHost.values());
    public static final long FIRST_RECONNECT_DELAY_MS = 1000L;
    public static final long MAX_RECONNECT_DELAY_MS = 60000L;
    public static final BaseConnectLogic INSTANCE = new BaseConnectLogic();

    public volatile String hostSetting;
    public volatile String redirectHost;
    public volatile boolean ssl;
    public volatile boolean active;
    public int reconnectAttempts;

    public static BaseConnectLogic instance() {
        return INSTANCE;
    }

    /**
     * Parses "[server@]host[:port]". A bare name without '@' names only the server, which is then
     * reached at the default host. Returns null for an empty string; throws
     * IllegalArgumentException for a bad port.
     */
    public static HostAddress parseHost(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String value = text.trim();
        int at = value.indexOf('@');
        if (at < 0) {
            return new HostAddress(value, Environment.defaultHost(), Environment.defaultPort());
        }
        String server = at > 0 ? value.substring(0, at) : null;
        String hostPort = value.substring(at + 1);
        int colon = hostPort.lastIndexOf(':');
        String host = colon >= 0 ? hostPort.substring(0, colon) : hostPort;
        int port = colon >= 0 ? Integer.parseInt(hostPort.substring(colon + 1)) : Environment.defaultPort();
        if (host.isEmpty() || port <= 0 || port > 65535) {
            throw new IllegalArgumentException("bad host: " + text);
        }
        return new HostAddress(server, host, port);
    }

    public void init() {
        active = true;
        resetReconnect();
    }

    public void destroy() {
        active = false;
    }

    /** The host setting of the login options and the remembered redirect host; either may be null. */
    public void setHosts(String hostSetting, String redirectHost, boolean ssl) {
        this.hostSetting = hostSetting;
        this.redirectHost = redirectHost;
        this.ssl = ssl;
    }

    @Override
    public ConnectParams connectParams(long connectTimeoutMs) {
        HostAddress address = parseHost(hostSetting);
        String redirect = null;
        if (address == null) {
            address = parseHost(redirectHost);
            redirect = address != null ? redirectHost : null;
        }
        if (address == null) {
            address = new HostAddress(null, Environment.defaultHost(), Environment.defaultPort());
        }
        return new ConnectParams(address, ssl, reconnectAttempts > 0, connectTimeoutMs, redirect);
    }

    @Override
    public synchronized long nextReconnectDelay() {
        long delay = FIRST_RECONNECT_DELAY_MS << Math.min(reconnectAttempts, 6);
        reconnectAttempts++;
        return Math.min(delay, MAX_RECONNECT_DELAY_MS);
    }

    @Override
    public synchronized void resetReconnect() {
        reconnectAttempts = 0;
    }
}

package com.connection.auth2;

import java.security.SecureRandom;

import org.json.JSONObject;

import utils.Logger;

public class SingleStepChallenge {

    public SingleStepChallenge(long timestamp, long rand) {
        this.timestamp = timestamp;
        this.rand = rand;
    }

    public static SingleStepChallenge create() {
        long timestamp = System.currentTimeMillis();
        long rand = new SecureRandom().nextLong();

        return new SingleStepChallenge(timestamp, rand);
    }

    public String toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("t", timestamp);
            json.put("rnd", Long.toHexString(rand));
        } catch (Exception ex) {
            Logger.errEx("failed to hash rejoin auth parameters", ex);
            json = null;
        }

        return json != null ? json.toString() : null;
    }

    public long getRand() {
        return rand;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "SingleStepStChallenge=[" +
                "timestamp=" + timestamp +
                ", rand=" + rand +
                ']';
    }

    public final long timestamp;
    public final long rand;
}

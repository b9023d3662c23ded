package com.connection.auth2;

import utils.BigNumber;
import utils.Logger;

public class KeyExchangeResult {

    public final BigNumber result;

    public KeyExchangeResult(BigNumber dPriv, long sesId, long logonId) {
        BigNumber result = null;
        try {
            result = computeKey(dPriv, sesId, logonId);
        } catch (Exception e) {
            Logger.exception(e);
        }

        this.result = result;
    }

    public static BigNumber computeKey(BigNumber dPriv, long sesId, long logonId) {
        // combine session id and logon id
        ByteWriter bw = ByteWriter.create();
        BigNumber seeId = BigNumber.valueOf(sesId);
        BigNumber logonIdHex = BigNumber.valueOf(logonId);

        bw.write(ByteUtils.stripLeadingZeros(seeId.toByteArray()));
        bw.write(ByteUtils.stripLeadingZeros(logonIdHex.toByteArray()));
        BigNumber c1k = new BigNumber(1, bw.toBytes());

        // combine the first result with the private value
        ByteWriter bw2 = ByteWriter.create();
        bw2.write(ByteUtils.stripLeadingZeros(c1k.toByteArray()));
        bw2.write(ByteUtils.stripLeadingZeros(dPriv.toByteArray()));
        return new BigNumber(1, bw2.toBytes());
    }

    public BigNumber getResult() {
        return result;
    }
}

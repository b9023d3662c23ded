package marketdata;

/**
 * Which market data is asked for: its kind ("TRADES", "MIDPOINT", "BID_ASK" ...) and whether
 * data outside the regular trading hours is included. On the wire it is one text, e.g. "TRADES,1".
 */
public class DataOptions {
    public final String dataType;
    public final boolean outsideRth;

    public DataOptions(String dataType, boolean outsideRth) {
        this.dataType = dataType;
        this.outsideRth = outsideRth;
    }

    @Override
    public String toString() {
        return dataType + "," + (outsideRth ? "1" : "0");
    }
}

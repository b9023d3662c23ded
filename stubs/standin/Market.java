/*
 * Stand-in for the broker's server (not the real one): the contracts it knows and their prices,
 * read from its data file (stubs/data/contracts.txt). A contract's price moves by a fixed rule:
 * it swings around its base price by up to 1% over a ten-minute cycle (each contract at its own
 * phase), on its tick. The bid is one tick below, the ask one tick above.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Market {
    public static final long CYCLE_MS = 10 * 60 * 1000L;
    public static final double SWING = 0.01;

    public static final class Contract {
        public final String conidEx;
        public final String symbol;
        public final String secType;
        public final String exchange;
        public final String currency;
        public final String description;
        public final double basePrice;
        public final double tick;
        public final double multiplier;
        public final String expiry;

        Contract(String[] cols) {
            conidEx = cols[0];
            symbol = cols[1];
            secType = cols[2];
            exchange = cols[3];
            currency = cols[4];
            description = cols[5];
            basePrice = Double.parseDouble(cols[6]);
            tick = Double.parseDouble(cols[7]);
            multiplier = Double.parseDouble(cols[8]);
            expiry = cols.length > 9 && !cols[9].isEmpty() ? cols[9] : null;
        }

        /** Decimals that show the tick, e.g. 2 for 0.01, 5 for 0.00005. */
        public int decimals() {
            int d = 0;
            double t = tick;
            while (Math.abs(t - Math.rint(t)) > 1e-9 && d < 8) {
                t *= 10;
                d++;
            }
            return d;
        }

        public double round(double price) {
            return Math.round(price / tick) * tick;
        }
    }

    public final Map<String, Contract> contracts = new LinkedHashMap<>();

    public static Path defaultDataFile() {
        return Paths.get("stubs", "data", "contracts.txt");
    }

    public static Market load(Path file) throws IOException {
        Market market = new Market();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cols = line.split("\\|", -1);
            if (cols.length < 9) {
                throw new IOException("bad contract line in " + file + ": " + line);
            }
            Contract c = new Contract(cols);
            market.contracts.put(c.conidEx, c);
        }
        return market;
    }

    /** The contract of a conidEx ("265598" or "265598@NASDAQ"); null for an unknown one. */
    public Contract contract(String conidEx) {
        if (conidEx == null) {
            return null;
        }
        int at = conidEx.indexOf('@');
        return contracts.get(at >= 0 ? conidEx.substring(0, at) : conidEx);
    }

    /** The price at a time: base * (1 + SWING * sin(phase + 2 pi t / CYCLE)), on the tick. */
    public double last(Contract c, long timeMillis) {
        double phase = (c.conidEx.hashCode() & 0xffff) / 65536.0 * 2 * Math.PI;
        double x = phase + 2 * Math.PI * (timeMillis % CYCLE_MS) / CYCLE_MS;
        return c.round(c.basePrice * (1 + SWING * Math.sin(x)));
    }

    public double bid(Contract c, long timeMillis) {
        return c.round(last(c, timeMillis) - c.tick);
    }

    public double ask(Contract c, long timeMillis) {
        return c.round(last(c, timeMillis) + c.tick);
    }
}

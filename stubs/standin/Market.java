/*
 * Stand-in for the broker's server (not the real one): the contracts it knows and their prices,
 * read from its data file (stubs/data/contracts.txt). A contract's price moves by a fixed rule:
 * it swings around its base price by up to 1% over a ten-minute cycle (each contract at its own
 * phase), on its tick. The bid is one tick below, the ask one tick above. An option (made by the
 * option chain handler) is priced from its underlying's price by the normal (Bachelier) model with
 * its volatility: call (S-K)N(d) + s n(d), put (K-S)N(-d) + s n(d), s = S vol sqrt(T), d = (S-K)/s,
 * T the years to its expiry.
 */
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Market {
    public static final long CYCLE_MS = 10 * 60 * 1000L;
    public static final double SWING = 0.01;

    public static class Contract {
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
            return BigDecimal.valueOf(Math.round(price / tick)).multiply(BigDecimal.valueOf(tick)).doubleValue();
        }
    }

    /** An option on a contract of the data file: its strike, right (C or P) and volatility. */
    public static final class Option extends Contract {
        public final Contract underlying;
        public final double strike;
        public final char right;
        public final double volatility;

        Option(String[] cols, Contract underlying, double strike, char right, double volatility) {
            super(cols);
            this.underlying = underlying;
            this.strike = strike;
            this.right = right;
            this.volatility = volatility;
        }

        /** Years to the expiry (at least a day) at a time. */
        public double years(long timeMillis) {
            LocalDate today = LocalDate.ofEpochDay(Math.floorDiv(timeMillis, 86_400_000L));
            LocalDate expiryDay = LocalDate.parse(expiry, DateTimeFormatter.BASIC_ISO_DATE);
            return Math.max(1, ChronoUnit.DAYS.between(today, expiryDay)) / 365.0;
        }
    }

    public final Map<String, Contract> contracts = Collections.synchronizedMap(new LinkedHashMap<>());

    /** The option of an underlying (made once, kept under its conid). */
    public Option option(String conid, Contract underlying, String secType, String exchange, String expiry, double strike,
                         char right, double volatility, double multiplier) {
        synchronized (contracts) {
            Contract known = contracts.get(conid);
            if (known instanceof Option) {
                return (Option) known;
            }
            String description = underlying.symbol + " " + expiry + " " + strike(strike) + " " + right;
            String[] cols = {conid, underlying.symbol, secType, exchange, underlying.currency, description, "0", "0.01",
                    String.valueOf(multiplier), expiry};
            Option option = new Option(cols, underlying, strike, right, volatility);
            contracts.put(conid, option);
            return option;
        }
    }

    public static String strike(double strike) {
        return strike == Math.rint(strike) ? String.valueOf((long) strike) : String.valueOf(strike);
    }

    /** The option's model values at a time: {price, delta, gamma, theta a day, vega a volatility point}. */
    public double[] model(Option o, long timeMillis) {
        double s0 = last(o.underlying, timeMillis);
        double years = o.years(timeMillis);
        double s = Math.max(s0 * o.volatility * Math.sqrt(years), 1e-9);
        double d = (s0 - o.strike) / s;
        double density = Math.exp(-d * d / 2) / Math.sqrt(2 * Math.PI);
        double cumulative = normal(d);
        double price = o.right == 'C' ? (s0 - o.strike) * cumulative + s * density
                : (o.strike - s0) * (1 - cumulative) + s * density;
        double delta = o.right == 'C' ? cumulative : cumulative - 1;
        double gamma = density / s;
        double theta = -s * density / (2 * years) / 365;
        double vega = s0 * Math.sqrt(years) * density * 0.01;
        return new double[]{Math.max(o.tick, o.round(price)), delta, gamma, theta, vega};
    }

    /** The standard normal distribution function (Abramowitz and Stegun 26.2.17). */
    public static double normal(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double poly = t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        double tail = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI) * poly;
        return x >= 0 ? 1 - tail : tail;
    }

    /** The price the day's change is counted from: the base price; an option's price at the day's start (UTC). */
    public double close(Contract c, long timeMillis) {
        return c instanceof Option ? model((Option) c, Math.floorDiv(timeMillis, 86_400_000L) * 86_400_000L)[0] : c.basePrice;
    }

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
        if (c instanceof Option) {
            return model((Option) c, timeMillis)[0];
        }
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

package atws.shared.options;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import app.contract.ConidExchange;

import app.contract.SecurityType;
import app.navigation.ServiceLocator;
import common.ILogger;
import control.Record;
import control.RecordWithLegs;
import utils.FeaturesHelper;

/** The options screens' shared helpers: how the option chain web app starts. */
public final class OptionsUtils {

    private OptionsUtils() {
    }

    /** What the Impact option chain opens on: its underlying's conidEx, symbol and security type. */
    public static final class StartupParam implements java.io.Serializable {
        public final String conidEx;
        public final String symbol;
        public final String secType;

        public StartupParam(String conidEx, String symbol, String secType) {
            this.conidEx = conidEx;
            this.symbol = symbol;
            this.secType = secType;
        }
    }

    /**
     * A protective collar (a put bought and a call sold against a stock held) is offered for a
     * stock when the server supports it.
     */
    public static boolean allowsProtectiveCollar(Record record) {
        return record != null && SecurityType.STK.code().equals(record.getSecType())
                && FeaturesHelper.getInstance().isProtectiveCollarSupported();
    }

    /** Options are listed for the types that have a chain (SecurityType.optionTypes). */
    public static boolean hasOptions(RecordWithLegs holder, Record record) {
        return holder != null && SecurityType.optionTypes.contains(SecurityType.fromCode(holder.getSecType()));
    }

    /** A position of the contract can be protected (after a fill): by a protective collar. */
    public static boolean canProtectPosition(Record record) {
        return allowsProtectiveCollar(record);
    }

    /** The record whose option chain a contract opens: an option's underlying, else the contract itself. */
    private static Record chainRecordOf(Record record, Record underlyingRecord) {
        return record != null && SecurityType.isOptionLike(record.getSecurityType()) ? underlyingRecord : record;
    }

    /** The option chain is offered when the contract (for an option: its underlying) has options. */
    public static boolean isOptionChainAvailable(Record record, Record underlyingRecord) {
        Record chain = chainRecordOf(record, underlyingRecord);
        return hasOptions(chain, chain);
    }

    /** Opens the option chain of the contract (for an option: of its underlying). */
    public static void openChain(Record record, Record underlyingRecord, Activity activity, ILogger logger) {
        Record chain = chainRecordOf(record, underlyingRecord);
        if (chain == null) {
            logger.log("openChain: no underlying for " + (record != null ? record.conidEx() : null));
            return;
        }
        activity.startActivity(ServiceLocator.getOptionsPageFactory()
                .createOptionsChainIntent(activity, OptionsParams.prepareParamsRegularMode(chain, false)));
    }

    /** The options wizard builds a strategy from the option chain: it is offered where the chain is. */
    public static boolean isOptionWizardAvailable(Record record, Record underlyingRecord) {
        return isOptionChainAvailable(record, underlyingRecord);
    }

    /** Opens the options wizard on the chain of the contract (for an option: of its underlying). */
    public static void openWizard(Record record, Record underlyingRecord, Activity activity, ILogger logger) {
        Record chain = chainRecordOf(record, underlyingRecord);
        if (chain == null) {
            logger.log("openWizard: no underlying for " + (record != null ? record.conidEx() : null));
            return;
        }
        activity.startActivity(atws.activity.optionwizard.TwsOptionWizardWebAppActivity.createIntent(activity,
                OptionsParams.prepareParamsRegularMode(chain, false)));
    }

    /** Opens the option chain of a quote's contract, whose security type (secType) tells the options' type. */
    public static void openOptionChain(Record record, String secType, Activity activity, ILogger logger) {
        if (record == null || record.conidEx() == null) {
            logger.log("openOptionChain: no contract");
            return;
        }
        OptionsParams params = new OptionsParams(record.conidEx().encode(),
                WebappStartParams.optionTypeFor(SecurityType.fromCode(secType)).code(), record.getSymbol(), false);
        activity.startActivity(ServiceLocator.getOptionsPageFactory().createOptionsChainIntent(activity, params));
    }

    /** Opens the option chain of the holder's contract; nothing opens before its record is known. */
    public static void openImpactOptions(Activity activity, RecordWithLegs holder, Record record, ILogger logger) {
        if (record == null) {
            logger.log("openImpactOptions: no record for " + holder.conidEx());
            return;
        }
        activity.startActivity(ServiceLocator.getOptionsPageFactory()
                .createOptionsChainIntent(activity, OptionsParams.prepareParamsRegularMode(record, false)));
    }

    /** Opens the options order page of a stock held, where the collar's put and call are picked. */
    public static void openProtectiveCollar(RecordWithLegs holder, Record record, Activity activity, ILogger logger) {
        if (!allowsProtectiveCollar(record)) {
            logger.log("openProtectiveCollar: no collar for " + holder.conidEx());
            return;
        }
        activity.startActivity(ServiceLocator.getOptionsPageFactory()
                .createOptionsOrderIntent(activity, WebappStartParams.prepareParamsRegularMode(record, false)));
    }

    /**
     * How the option chain web app starts: on its own (with its inline search), to pick one or
     * several legs for a caller, or to roll a position over.
     */
    public enum ComboWebAppStartupMode {
        REGULAR(true),
        SINGLE_SELECTION(false),
        MULTIPLE_SELECTION(false),
        ROLLOVER(false);

        public static final String EXTRA = "atws.options.combo_startup_mode";

        private final boolean m_inlineSearchVisible;

        ComboWebAppStartupMode(boolean inlineSearchVisible) {
            m_inlineSearchVisible = inlineSearchVisible;
        }

        public boolean inlineSearchVisible() {
            return m_inlineSearchVisible;
        }

        public void putIntoIntent(Intent intent) {
            intent.putExtra(EXTRA, name());
        }
    }

    /**
     * What the option chain web app starts with: its mode, the underlying (conid and exchange, symbol
     * and security type) and the option type of its chain; in rollover mode also the position to roll
     * (its contract and size). It travels in the web app's arguments.
     */
    public static final class WebappStartParams implements Parcelable {
        private final ComboWebAppStartupMode m_mode;
        private final ConidExchange m_underlying;
        private final String m_symbol;
        private final SecurityType m_underlyingType;
        private final SecurityType m_optionType;
        private final Pair<ConidExchange, Double> m_rolloverParams;
        private final boolean m_returnResult;

        private WebappStartParams(ComboWebAppStartupMode mode, ConidExchange underlying, String symbol, SecurityType underlyingType,
                                  SecurityType optionType, Pair<ConidExchange, Double> rolloverParams, boolean returnResult) {
            m_mode = mode;
            m_underlying = underlying;
            m_symbol = symbol;
            m_underlyingType = underlyingType;
            m_optionType = optionType;
            m_rolloverParams = rolloverParams;
            m_returnResult = returnResult;
        }

        public static WebappStartParams create(ComboWebAppStartupMode mode, ConidExchange underlying, String symbol, SecurityType underlyingType,
                                               SecurityType optionType, boolean returnResult) {
            return new WebappStartParams(mode, underlying, symbol, underlyingType, optionType, null, returnResult);
        }

        /** Rolls the position (its contract and size) over to another option of the underlying. */
        public static WebappStartParams create(ConidExchange underlying, String symbol, SecurityType underlyingType,
                                               Pair<ConidExchange, Double> rolloverPosition, boolean returnResult) {
            return new WebappStartParams(ComboWebAppStartupMode.ROLLOVER, underlying, symbol, underlyingType,
                    optionTypeFor(underlyingType), rolloverPosition, returnResult);
        }

        /** The chain of the record's contract, opened on its own (regular mode). */
        public static WebappStartParams prepareParamsRegularMode(Record record, boolean returnResult) {
            SecurityType type = record.getSecurityType();
            return new WebappStartParams(ComboWebAppStartupMode.REGULAR, record.conidEx(), record.getSymbol(), type,
                    optionTypeFor(type), null, returnResult);
        }

        /** Futures have futures options; anything else has options. */
        public static SecurityType optionTypeFor(SecurityType underlyingType) {
            return underlyingType == SecurityType.FUTURE ? SecurityType.FOP : SecurityType.OPT;
        }

        public ComboWebAppStartupMode mode() { return m_mode; }
        public ConidExchange underlying() { return m_underlying; }
        public String symbol() { return m_symbol; }
        public SecurityType underlyingType() { return m_underlyingType; }
        public SecurityType optionType() { return m_optionType; }
        public Pair<ConidExchange, Double> rolloverParams() { return m_rolloverParams; }
        public boolean returnResult() { return m_returnResult; }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(m_mode.name());
            dest.writeString(m_underlying.encode());
            dest.writeString(m_symbol);
            dest.writeString(m_underlyingType.code());
            dest.writeString(m_optionType.code());
            dest.writeString(m_rolloverParams != null ? m_rolloverParams.first.encode() : null);
            dest.writeValue(m_rolloverParams != null ? m_rolloverParams.second : null);
            dest.writeInt(m_returnResult ? 1 : 0);
        }

        public static final Creator<WebappStartParams> CREATOR = new Creator<WebappStartParams>() {
            @Override
            public WebappStartParams createFromParcel(Parcel in) {
                ComboWebAppStartupMode mode = ComboWebAppStartupMode.valueOf(in.readString());
                ConidExchange underlying = new ConidExchange(in.readString());
                String symbol = in.readString();
                SecurityType underlyingType = SecurityType.fromCode(in.readString());
                SecurityType optionType = SecurityType.fromCode(in.readString());
                String rolloverContract = in.readString();
                Double rolloverSize = (Double) in.readValue(Double.class.getClassLoader());
                Pair<ConidExchange, Double> rollover = rolloverContract != null ? Pair.create(new ConidExchange(rolloverContract), rolloverSize) : null;
                return new WebappStartParams(mode, underlying, symbol, underlyingType, optionType, rollover, in.readInt() == 1);
            }

            @Override
            public WebappStartParams[] newArray(int size) {
                return new WebappStartParams[size];
            }
        };
    }

    /**
     * What an options page (the chain, the wizard) starts with: the underlying's conid and exchange,
     * the security type of its legs (options or futures options) and its symbol, as the page's
     * intent extras carry them; and whether the page returns its choice to its caller.
     */
    public static final class OptionsParams {
        private final String m_conidExchange;
        private final String m_legSecType;
        private final String m_symbol;
        private final boolean m_returnResult;

        private OptionsParams(String conidExchange, String legSecType, String symbol, boolean returnResult) {
            m_conidExchange = conidExchange;
            m_legSecType = legSecType;
            m_symbol = symbol;
            m_returnResult = returnResult;
        }

        /** The options page of a searched underlying; it returns no result. */
        public OptionsParams(String conidExchange, String legSecType, String symbol) {
            this(conidExchange, legSecType, symbol, false);
        }

        /** The options of the record's contract (its futures options for a future). */
        public static OptionsParams prepareParamsRegularMode(Record record, boolean returnResult) {
            ConidExchange underlying = record.conidEx();
            return new OptionsParams(underlying != null ? underlying.encode() : null,
                    WebappStartParams.optionTypeFor(record.getSecurityType()).code(), record.getSymbol(), returnResult);
        }

        public String conidExchange() { return m_conidExchange; }
        public String legSecType() { return m_legSecType; }
        public String symbol() { return m_symbol; }
        public boolean returnResult() { return m_returnResult; }
    }
}

package fields;

import fix.message.AbstractIntToStringMap;
import fix.message.FixMessage;
import fix.message.ProtocolUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tags of the wire protocol. Each key knows its tag number and how its value reads: text,
 * long, int or flag ("1"/"0"). Standard FIX numbers are used where the meaning is the standard
 * one (1 account, 35 type, 55 symbol, 553 user name ...); the others are numbered from 6000.
 */
public final class FieldDefs {

    /** Reads the raw text of one key from a message and makes fields of it. */
    public interface FieldReader {
        int getTag();

        TagNode create(Object value);

        String getRaw(FixMessage message);

        String getRaw(AbstractIntToStringMap message);
    }

    /** Decodes the raw bytes of a message payload as text. */
    public static final class TextCharset {
        public String decode(byte[] data) {
            return data == null ? null : new String(data, StandardCharsets.UTF_8);
        }
    }

    public static final TextCharset charset = new TextCharset();
    public static final Map<Integer, ColumnKey> BY_TAG = new HashMap<>();

    /** A key whose value reads as text; the subclasses below read it as a number or a flag. */
    public static class ColumnKey implements FieldReader {
        public final int tag;
        public final String name;
        public boolean tracked = true;
        public boolean editable;

        public ColumnKey(int tag, String name) {
            this.tag = tag;
            this.name = name;
            synchronized (BY_TAG) {
                BY_TAG.putIfAbsent(tag, this);
            }
        }

        /** The value as it is written: true/false become "1"/"0", null stays null. */
        public static String format(Object value) {
            if (value instanceof Boolean) {
                return ((Boolean) value) ? "1" : "0";
            }
            return value == null ? null : value.toString();
        }

        public Object convert(String raw) {
            return raw;
        }

        @Override
        public int getTag() {
            return tag;
        }

        public int tag() {
            return tag;
        }

        public int id() {
            return tag;
        }

        public int getId() {
            return tag;
        }

        public boolean isTracked() {
            return tracked;
        }

        public boolean isEditable() {
            return editable;
        }

        @Override
        public TagNode create(Object value) {
            return new StringTagNode(this, format(value));
        }

        public TagNode createField(Object value) {
            return create(value);
        }

        public TagNode toField(Object value) {
            return create(value);
        }

        public Field parse(String raw) {
            return new StringTagNode(this, raw);
        }

        /** Appends this key with the value to a message being written; a null value writes nothing. */
        public void write(StringBuffer buffer, Object value) {
            TagNode.appendTagValue(buffer, tag, format(value));
        }

        @Override
        public String getRaw(FixMessage message) {
            return message == null ? null : message.getFieldValue(tag);
        }

        @Override
        public String getRaw(AbstractIntToStringMap message) {
            return message == null ? null : message.getString(tag);
        }

        public Object getValue(FixMessage message) {
            return getRaw(message);
        }

        public Object getValue(AbstractIntToStringMap message) {
            return getRaw(message);
        }

        public Object get(FixMessage message) {
            return convertOrNull(getRaw(message));
        }

        public Object get(AbstractIntToStringMap message) {
            return convertOrNull(getRaw(message));
        }

        public Object read(FixMessage message) {
            return get(message);
        }

        public Object read(AbstractIntToStringMap message) {
            return get(message);
        }

        public boolean has(AbstractIntToStringMap message) {
            return message != null && message.hasKey(tag);
        }

        public boolean readFlag(AbstractIntToStringMap message) {
            return AbstractIntToStringMap.isTrue(getRaw(message));
        }

        public int readInt(AbstractIntToStringMap message) {
            return message == null ? 0 : message.getInt(tag);
        }

        /** The value as a number in a message being read or written; 0 when it has none (or no number). */
        public int readInt(FixMessage message) {
            String raw = getRaw(message);
            try {
                return raw == null ? 0 : Integer.parseInt(raw.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public long getLong(AbstractIntToStringMap message) {
            return message == null ? 0L : message.getLong(tag);
        }

        /** The index-th value of a repeated key, or null. */
        public String getString(AbstractIntToStringMap message, int index) {
            List values = message == null ? null : message.getList(tag);
            return values != null && index < values.size() ? (String) values.get(index) : null;
        }

        /** The value of this key in a raw message body. */
        public String decode(byte[] data) {
            return getRaw(ProtocolUtils.parse(data));
        }

        public Object convertOrNull(String raw) {
            if (raw == null || raw.isEmpty()) {
                return null;
            }
            try {
                return convert(raw);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @Override
        public String toString() {
            return name + "(" + tag + ")";
        }
    }

    public static class StringField extends ColumnKey {
        public StringField(int tag, String name) {
            super(tag, name);
        }

        @Override
        public String convert(String raw) {
            return raw;
        }

        @Override
        public String get(FixMessage message) {
            return (String) super.get(message);
        }

        @Override
        public String get(AbstractIntToStringMap message) {
            return (String) super.get(message);
        }

        @Override
        public String read(FixMessage message) {
            return get(message);
        }

        @Override
        public String read(AbstractIntToStringMap message) {
            return get(message);
        }
    }

    public static class LongField extends ColumnKey {
        public LongField(int tag, String name) {
            super(tag, name);
        }

        @Override
        public Long convert(String raw) {
            return Long.valueOf(raw.trim());
        }

        @Override
        public Long get(FixMessage message) {
            return (Long) super.get(message);
        }

        @Override
        public Long get(AbstractIntToStringMap message) {
            return (Long) super.get(message);
        }

        @Override
        public Long read(FixMessage message) {
            return get(message);
        }

        @Override
        public Long read(AbstractIntToStringMap message) {
            return get(message);
        }
    }

    public static class IntField extends ColumnKey {
        public IntField(int tag, String name) {
            super(tag, name);
        }

        @Override
        public Integer convert(String raw) {
            return Integer.valueOf(raw.trim());
        }

        @Override
        public Integer get(FixMessage message) {
            return (Integer) super.get(message);
        }

        @Override
        public Integer get(AbstractIntToStringMap message) {
            return (Integer) super.get(message);
        }

        @Override
        public Integer read(FixMessage message) {
            return get(message);
        }

        @Override
        public Integer read(AbstractIntToStringMap message) {
            return get(message);
        }
    }

    public static class FlagField extends ColumnKey {
        public FlagField(int tag, String name) {
            super(tag, name);
        }

        @Override
        public Boolean convert(String raw) {
            return AbstractIntToStringMap.isTrue(raw);
        }

        @Override
        public Boolean get(FixMessage message) {
            return (Boolean) super.get(message);
        }

        @Override
        public Boolean get(AbstractIntToStringMap message) {
            return (Boolean) super.get(message);
        }

        @Override
        public Boolean read(FixMessage message) {
            return get(message);
        }

        @Override
        public Boolean read(AbstractIntToStringMap message) {
            return get(message);
        }
    }

    public static ColumnKey keyForTag(int tag) {
        synchronized (BY_TAG) {
            ColumnKey key = BY_TAG.get(tag);
            return key != null ? key : new ColumnKey(tag, String.valueOf(tag));
        }
    }

    public static final StringField ACCOUNT = new StringField(1, "ACCOUNT");
    public static final StringField ACCOUNT_ALIAS = new StringField(6000, "ACCOUNT_ALIAS");
    public static final StringField ACCOUNT_CATEGORY = new StringField(6001, "ACCOUNT_CATEGORY");
    public static final StringField ALGO_CONFIG = new StringField(6002, "ALGO_CONFIG");
    public static final StringField ALGO_NAME = new StringField(6003, "ALGO_NAME");
    public static final StringField ALLOWED_FEATURES = new StringField(6004, "ALLOWED_FEATURES");
    public static final FlagField ALLOW_PARTIAL = new FlagField(6005, "ALLOW_PARTIAL");
    public static final StringField ATTACHED_ORDER_TYPE = new StringField(6006, "ATTACHED_ORDER_TYPE");
    public static final StringField AUX_PRICE = new StringField(99, "AUX_PRICE");
    public static final FlagField BROKER_ONLY = new FlagField(6007, "BROKER_ONLY");
    public static final StringField BROKER_TAG = new StringField(6008, "BROKER_TAG");
    public static final LongField CANCEL_TIME = new LongField(6009, "CANCEL_TIME");
    public static final FlagField CHANGED = new FlagField(6010, "CHANGED");
    public static final StringField CLEARING_INTENT = new StringField(6011, "CLEARING_INTENT");
    public static final IntField CLEARING_INTENTIONS = new IntField(6012, "CLEARING_INTENTIONS");
    public static final StringField CLIENT_ORDER_REF = new StringField(11, "CLIENT_ORDER_REF");
    public static final StringField CLIENT_REF = new StringField(6013, "CLIENT_REF");
    public static final StringField CLIENT_TAG = new StringField(6014, "CLIENT_TAG");
    public static final StringField COLUMNS = new StringField(6015, "COLUMNS");
    public static final StringField COMMENT = new StringField(6016, "COMMENT");
    public static final StringField CONID_EX = new StringField(6017, "CONID_EX");
    public static final IntField COUNT = new IntField(6018, "COUNT");
    public static final StringField CRYPTO_EXCHANGE = new StringField(6019, "CRYPTO_EXCHANGE");
    public static final StringField CURRENCIES = new StringField(15, "CURRENCIES");
    public static final StringField CUSTOM_TAG = new StringField(6020, "CUSTOM_TAG");
    public static final StringField DESCRIPTION = new StringField(107, "DESCRIPTION");
    public static final StringField DISPLAY_SIZE = new StringField(111, "DISPLAY_SIZE");
    public static final StringField ENTITY_ID = new StringField(6021, "ENTITY_ID");
    public static final IntField ERROR_CODE = new IntField(6022, "ERROR_CODE");
    public static final IntField ERROR_STATUS = new IntField(6023, "ERROR_STATUS");
    public static final StringField ERROR_TEXT = new StringField(58, "ERROR_TEXT");
    public static final FlagField EU_COST_REPORT = new FlagField(6024, "EU_COST_REPORT");
    public static final StringField EXCHANGE = new StringField(207, "EXCHANGE");
    public static final StringField EXCHANGES = new StringField(6025, "EXCHANGES");
    public static final StringField EXCHANGE_NAME = new StringField(6026, "EXCHANGE_NAME");
    public static final StringField EXPIRY = new StringField(200, "EXPIRY");
    public static final StringField EXTRA_IDS = new StringField(6027, "EXTRA_IDS");
    public static final StringField FA_GROUP = new StringField(6028, "FA_GROUP");
    public static final IntField FILTER_FLAGS = new IntField(6029, "FILTER_FLAGS");
    public static final StringField FIRST_IDS = new StringField(6030, "FIRST_IDS");
    public static final FlagField FOR_PRO = new FlagField(6031, "FOR_PRO");
    public static final StringField GROUP = new StringField(6032, "GROUP");
    public static final StringField ID = new StringField(6033, "ID");
    public static final StringField ISSUER = new StringField(6034, "ISSUER");
    public static final StringField ISSUER_ID = new StringField(6035, "ISSUER_ID");
    public static final FlagField IS_FIRST = new FlagField(6036, "IS_FIRST");
    public static final StringField JSON_PAYLOAD = new StringField(6037, "JSON_PAYLOAD");
    public static final StringField LIMIT_PRICE = new StringField(44, "LIMIT_PRICE");
    public static final StringField LISTING_EXCHANGE = new StringField(6038, "LISTING_EXCHANGE");
    public static final StringField LONG_NAME = new StringField(6039, "LONG_NAME");
    public static final StringField LOOKUP_TYPE = new StringField(6040, "LOOKUP_TYPE");
    public static final StringField LOT_SIZE = new StringField(6041, "LOT_SIZE");
    public static final StringField MARKET_DATA_MAP = new StringField(6042, "MARKET_DATA_MAP");
    public static final IntField MAX_RESULTS = new IntField(6043, "MAX_RESULTS");
    public static final StringField MIN_QUANTITY = new StringField(110, "MIN_QUANTITY");
    public static final StringField NAME = new StringField(6044, "NAME");
    public static final IntField NUMERIC_CODE = new IntField(6045, "NUMERIC_CODE");
    public static final StringField OCA_GROUP = new StringField(6046, "OCA_GROUP");
    public static final StringField OFFSET_VALUE = new StringField(6047, "OFFSET_VALUE");
    public static final IntField ORDER_FLAGS = new IntField(6048, "ORDER_FLAGS");
    public static final LongField ORDER_ID = new LongField(37, "ORDER_ID");
    public static final StringField ORDER_REF = new StringField(6049, "ORDER_REF");
    public static final StringField ORDER_STATUS = new StringField(39, "ORDER_STATUS");
    public static final StringField ORDER_TYPES = new StringField(6050, "ORDER_TYPES");
    public static final StringField ORDER_TYPE_TEXT = new StringField(6051, "ORDER_TYPE_TEXT");
    // orders: the order ticket, its rules, preview and submit, order status and fills
    public static final StringField ORDER_TYPE = new StringField(40, "ORDER_TYPE");
    public static final StringField CUM_QTY = new StringField(14, "CUM_QTY");
    public static final StringField AVG_PRICE = new StringField(6, "AVG_PRICE");
    public static final StringField LAST_PRICE = new StringField(31, "LAST_PRICE");
    public static final StringField LAST_QTY = new StringField(32, "LAST_QTY");
    public static final StringField EXEC_ID = new StringField(17, "EXEC_ID");
    public static final LongField TRANSACT_TIME = new LongField(60, "TRANSACT_TIME");
    public static final StringField CASH_QTY = new StringField(152, "CASH_QTY");
    public static final FlagField OUTSIDE_RTH = new FlagField(6500, "OUTSIDE_RTH");
    public static final FlagField ALL_OR_NONE = new FlagField(6501, "ALL_OR_NONE");
    public static final StringField LOCAL_ORDER_ID = new StringField(6502, "LOCAL_ORDER_ID");
    public static final StringField PARENT_LOCAL_ID = new StringField(6503, "PARENT_LOCAL_ID");
    public static final FlagField AMENDMENT = new FlagField(6504, "AMENDMENT");
    public static final FlagField REPLACE_MODE = new FlagField(6505, "REPLACE_MODE");
    public static final FlagField INCLUDE_DETAILS = new FlagField(6506, "INCLUDE_DETAILS");
    public static final StringField ORDER_ORIGIN = new StringField(6507, "ORDER_ORIGIN");
    public static final StringField ORDER_ATTRIBUTES = new StringField(6508, "ORDER_ATTRIBUTES");
    public static final StringField CONDITIONS = new StringField(6509, "CONDITIONS");
    public static final StringField ORDER_JSON = new StringField(6510, "ORDER_JSON");
    public static final StringField PRICES = new StringField(6511, "PRICES");
    public static final LongField DEADLINE = new LongField(6512, "DEADLINE");
    public static final StringField REASON = new StringField(6513, "REASON");
    public static final StringField REPLY_TEXT = new StringField(6514, "REPLY_TEXT");
    public static final FlagField CLOSE = new FlagField(6515, "CLOSE");
    public static final LongField PARENT_ORDER_ID = new LongField(6052, "PARENT_ORDER_ID");
    public static final StringField PARENT_REF = new StringField(6053, "PARENT_REF");
    public static final StringField PENDING_REF = new StringField(6054, "PENDING_REF");
    public static final StringField PREVIEW_JSON = new StringField(6055, "PREVIEW_JSON");
    public static final IntField PRODUCT_LIST = new IntField(6056, "PRODUCT_LIST");
    public static final StringField QUANTITY = new StringField(38, "QUANTITY");
    public static final StringField RAW_STRING = new StringField(6057, "RAW_STRING");
    public static final StringField REJECT_REASON = new StringField(6058, "REJECT_REASON");
    public static final IntField REQUEST_TYPE = new IntField(6059, "REQUEST_TYPE");
    public static final FlagField RESULT_OK = new FlagField(6060, "RESULT_OK");
    public static final StringField RIGHT = new StringField(201, "RIGHT");
    public static final StringField ROUTE = new StringField(6061, "ROUTE");
    public static final StringField ROUTING_LABEL = new StringField(6062, "ROUTING_LABEL");
    public static final StringField SCAN_TYPE = new StringField(6063, "SCAN_TYPE");
    public static final StringField SEARCH_SCOPE = new StringField(6064, "SEARCH_SCOPE");
    public static final StringField SEARCH_TEXT = new StringField(6065, "SEARCH_TEXT");
    public static final StringField SECONDARY = new StringField(6066, "SECONDARY");
    public static final StringField SECOND_REF = new StringField(6067, "SECOND_REF");
    public static final StringField SEC_TYPE = new StringField(167, "SEC_TYPE");
    public static final StringField SEC_TYPES = new StringField(6068, "SEC_TYPES");
    public static final StringField SEC_TYPE_LABEL = new StringField(6069, "SEC_TYPE_LABEL");
    public static final StringField SEC_TYPE_LIST = new StringField(6070, "SEC_TYPE_LIST");
    public static final LongField SEQUENCE_NUMBER = new LongField(34, "SEQUENCE_NUMBER");
    public static final StringField SERVER_ID = new StringField(6071, "SERVER_ID");
    public static final IntField SESSION_FLAGS = new IntField(6072, "SESSION_FLAGS");
    public static final FlagField SETTLED = new FlagField(6073, "SETTLED");
    public static final StringField SHORT_DESCRIPTION = new StringField(6074, "SHORT_DESCRIPTION");
    public static final StringField SIDE = new StringField(54, "SIDE");
    public static final StringField SIZE = new StringField(6075, "SIZE");
    public static final FlagField SNAP_FILL = new FlagField(6076, "SNAP_FILL");
    public static final StringField SPECIAL_MARK = new StringField(6077, "SPECIAL_MARK");
    public static final StringField STATUS_FILTER = new StringField(6078, "STATUS_FILTER");
    public static final StringField STATUS_MESSAGE = new StringField(6079, "STATUS_MESSAGE");
    public static final StringField STRIKE = new StringField(202, "STRIKE");
    public static final StringField STUDIES = new StringField(6080, "STUDIES");
    public static final StringField SUB_TYPE = new StringField(6081, "SUB_TYPE");
    public static final StringField SYMBOL = new StringField(55, "SYMBOL");
    public static final StringField SYMBOL_SUFFIX = new StringField(6082, "SYMBOL_SUFFIX");
    public static final StringField TERTIARY = new StringField(6083, "TERTIARY");
    public static final StringField THIRD_IDS = new StringField(6084, "THIRD_IDS");
    public static final StringField TIME_IN_FORCE = new StringField(59, "TIME_IN_FORCE");
    public static final StringField TITLE = new StringField(6085, "TITLE");
    public static final FlagField TRADABLE = new FlagField(6086, "TRADABLE");
    public static final StringField TRADE_REF = new StringField(6087, "TRADE_REF");
    public static final StringField TRADING_CLASS = new StringField(6088, "TRADING_CLASS");
    public static final StringField TRAILING_AMOUNT = new StringField(6089, "TRAILING_AMOUNT");
    public static final StringField TRAILING_PERCENT = new StringField(6090, "TRAILING_PERCENT");
    public static final StringField TRAILING_UNIT = new StringField(6091, "TRAILING_UNIT");
    public static final FlagField TRANSMIT = new FlagField(6092, "TRANSMIT");
    public static final StringField UNDERLYING = new StringField(6093, "UNDERLYING");
    public static final StringField UNDERLYING_SYMBOL = new StringField(311, "UNDERLYING_SYMBOL");
    public static final StringField UNDERLYING_TYPE = new StringField(6094, "UNDERLYING_TYPE");
    public static final StringField USERNAME = new StringField(553, "USERNAME");
    public static final FlagField WIPE_MARKET_DATA = new FlagField(6095, "WIPE_MARKET_DATA");
    public static final StringField ZERO_AMOUNT_VALUE = new StringField(6096, "ZERO_AMOUNT_VALUE");
    public static final FlagField PAPER = new FlagField(6097, "PAPER");
    public static final StringField SERVER_NAME = new StringField(6098, "SERVER_NAME");
    public static final StringField CHALLENGE = new StringField(6099, "CHALLENGE");
    public static final StringField AUTH_RESPONSE = new StringField(6100, "AUTH_RESPONSE");
    public static final IntField RESPONSE_TYPE = new IntField(6101, "RESPONSE_TYPE");
    public static final LongField AUTH_MASK = new LongField(6102, "AUTH_MASK");
    public static final LongField TOKEN_MASK = new LongField(6103, "TOKEN_MASK");
    public static final LongField SECONDARY_MASK = new LongField(6104, "SECONDARY_MASK");
    public static final StringField AUTH_VERSION = new StringField(6105, "AUTH_VERSION");
    public static final StringField DEVICE_ID = new StringField(6106, "DEVICE_ID");
    public static final StringField DEVICE_TAG = new StringField(6107, "DEVICE_TAG");
    public static final FlagField FORCE_LOGIN = new FlagField(6108, "FORCE_LOGIN");
    public static final FlagField SECURE_RECONNECT = new FlagField(6109, "SECURE_RECONNECT");
    public static final FlagField SWITCH_TO_RW = new FlagField(6110, "SWITCH_TO_RW");
    public static final IntField UI_LEVEL = new IntField(6111, "UI_LEVEL");
    public static final FlagField REJECT = new FlagField(6112, "REJECT");
    public static final FlagField RESET = new FlagField(6113, "RESET");
    public static final StringField DATA_OPTIONS = new StringField(6114, "DATA_OPTIONS");
    public static final StringField SESSION_ID = new StringField(6115, "SESSION_ID");
    public static final StringField SERVER_BUILD = new StringField(6116, "SERVER_BUILD");
    public static final LongField SERVER_TIME = new LongField(52, "SERVER_TIME");
    public static final IntField HEARTBEAT_INTERVAL = new IntField(108, "HEARTBEAT_INTERVAL");
    public static final StringField TEST_REQ_ID = new StringField(112, "TEST_REQ_ID");
    public static final StringField ACCOUNTS = new StringField(6117, "ACCOUNTS");
    public static final FlagField READ_ONLY = new FlagField(6118, "READ_ONLY");
    /** A token offered at login, "type id:value hex" (repeated). */
    public static final StringField TOKEN = new StringField(6119, "TOKEN");
    /** A token the server issues with a login, same form as TOKEN. */
    public static final StringField ISSUED_TOKEN = new StringField(6120, "ISSUED_TOKEN");
    public static final StringField CONIDEX = CONID_EX;
    public static final StringField SECURITY_TYPE = SEC_TYPE;
    public static final StringField TIF = TIME_IN_FORCE;
    public static final StringField ORDER_CLIENT_REF = CLIENT_ORDER_REF;
    /** Of a price history: its period (e.g. "1d"), its bar size (e.g. "5min") and its end time in ms (0: now). */
    public static final StringField PERIOD = new StringField(6300, "PERIOD");
    public static final StringField BAR_SIZE = new StringField(6301, "BAR_SIZE");
    public static final LongField END_TIME = new LongField(6302, "END_TIME");
    /** Of a portfolio request: the encoded row-type flags of the totals asked (RowTypeFlags). */
    public static final StringField ROW_TYPES = new StringField(6303, "ROW_TYPES");
    /** Of a portfolio request: a filtered list's filter (tag=value pairs joined by FixUtils.SEPARATOR, e.g. OE=ALL). */
    public static final StringField PORTFOLIO_FILTER = new StringField(6304, "PORTFOLIO_FILTER");
}

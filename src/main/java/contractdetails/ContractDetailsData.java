package contractdetails;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.contract.ConidExchange;
import app.contract.Contract;
import app.contract.SecurityType;

import control.ControlRegistry;
import control.Record;

import portfolio.Position;

/**
 * What a screen needs to open a contract: the contract and the key of its market-data record (the
 * conidEx the record is kept under; it may name another exchange than the contract, e.g. the
 * overnight one). It travels between screens as the "atws.contractdetails.data" extra; the record
 * itself stays in the session and is found again by its key.
 */
public class ContractDetailsData implements Parcelable {
    public static final String EXTRA = "atws.contractdetails.data";

    private final Contract m_contract;
    private final ConidExchange m_recordKey;
    private final ConidExchange m_underlying;
    private final OrderParams m_orderParams;
    /** The record this data was made from (a position's), kept while the data stays in memory. */
    private transient Record m_sourceRecord;

    public ContractDetailsData(Contract contract) {
        this(contract, contract.getConidExchange());
    }

    public ContractDetailsData(Contract contract, ConidExchange recordKey) {
        this(contract, recordKey, null, new OrderParams(null));
    }

    /** A copy that can be changed (its order params) without changing the original. */
    public ContractDetailsData(ContractDetailsData other) {
        this(other.m_contract, other.m_recordKey, other.m_underlying, new OrderParams(other.m_orderParams.getOrderFlag()));
        m_sourceRecord = other.m_sourceRecord;
    }

    private ContractDetailsData(Contract contract, ConidExchange recordKey, ConidExchange underlying, OrderParams orderParams) {
        m_contract = contract;
        m_recordKey = ConidExchange.isEmpty(recordKey) ? contract.getConidExchange() : recordKey;
        m_underlying = underlying;
        m_orderParams = orderParams;
    }

    /** The data of a record's contract, with the fields the record knows. */
    public static ContractDetailsData fromRecord(Record record) {
        return fromRecord(record, null);
    }

    /** As fromRecord(record), with the exchange of the given conidEx in place of the record's when it names one. */
    public static ContractDetailsData fromRecord(Record record, ConidExchange exchange) {
        ConidExchange conidEx = record.conidExchange();
        String exchangeName = record.getExchange();
        if (exchange != null && exchange.getExchange() != null) {
            exchangeName = exchange.getExchange();
            conidEx = new ConidExchange(conidEx.getConid(), exchangeName);
        }
        Contract contract = new Contract.ContractDetailsLaunchBuilder(conidEx)
                .symbol(record.getSymbol())
                .secType(record.getSecType())
                .exchange(exchangeName)
                .currency(record.getCurrency())
                .description(record.getContractDescription())
                .companyName(record.getCompanyName())
                .localSymbol(record.getLocalSymbol())
                .tradingClass(record.getTradingClass())
                .underlyingSymbol(record.getUnderlyingSymbol())
                .derivativeInfo(record.getExpiry(), record.getStrike(), record.getRight(), record.getMultiplier())
                .setEventContract(record.isEventContract())
                .build();
        Record underlying = record.getUnderlyingRecord();
        ContractDetailsData data = new ContractDetailsData(contract, record.conidExchange(),
                underlying != null ? underlying.conidExchange() : null, new OrderParams(null));
        data.m_sourceRecord = record;
        return data;
    }

    /** The data of a portfolio position: its record's contract; the position's record stays the one shown. */
    public static ContractDetailsData fromPosition(Position position) {
        return fromRecord(position.getRecord());
    }

    public static ContractDetailsData of(Position position) {
        return fromPosition(position);
    }

    /** The data of a contract found by a search, with the security type the search asked for when the contract has none. */
    public static ContractDetailsData create(Contract contract, SecurityType type) {
        if (contract.getSecType() == null && type != null) {
            contract.setSecurityType(type);
        }
        return new ContractDetailsData(contract);
    }

    /** The "atws.contractdetails.data" extra of a bundle, or null. */
    public static ContractDetailsData fromBundle(Bundle bundle) {
        return bundle != null ? (ContractDetailsData) bundle.getParcelable(EXTRA) : null;
    }

    public static ContractDetailsData fromIntent(Intent intent) {
        return intent != null ? fromBundle(intent.getExtras()) : null;
    }

    /** As fromIntent, for screens that can't start without it. */
    public static ContractDetailsData requireFromIntent(Intent intent) {
        ContractDetailsData data = fromIntent(intent);
        if (data == null) {
            throw new IllegalArgumentException("intent without " + EXTRA);
        }
        return data;
    }

    public Contract getContract() {
        return m_contract;
    }

    public Contract contract() {
        return m_contract;
    }

    public Contract getContractInfo() {
        return m_contract;
    }

    public Contract contractInfo() {
        return m_contract;
    }

    public Contract getDescriptor() {
        return getContract();
    }

    public Contract getDetails() {
        return m_contract;
    }

    public ConidExchange getConidExchange() {
        return m_contract.getConidExchange();
    }

    public ConidExchange getConidExInfo() {
        return m_contract.getConidExchange();
    }

    public ConidExchange getExchange() {
        return m_contract.getConidExchange();
    }

    public String getConidEx() {
        ConidExchange conidEx = m_contract.getConidExchange();
        return conidEx != null ? conidEx.getConidExString() : null;
    }

    /** The key of the market-data record: the conidEx the record is kept under. */
    public ConidExchange getRecordKey() {
        return m_recordKey;
    }

    public ConidExchange getContractKey() {
        return m_recordKey;
    }

    public String getKey() {
        return m_recordKey != null ? m_recordKey.getConidExString() : null;
    }

    /** The conidEx text of the record key (the page's "atws.activity.conidExchange" extra). */
    public String conidExch() {
        return getKey();
    }

    /** The legs of a combo as its record key names them (conidEx and ratio of each); null for a single contract. */
    public String legsPosition() {
        String key = getKey();
        return key != null && key.contains(ConidExchange.LEG_SEPARATOR) ? key : null;
    }

    public ConidExchange getUnderlying() {
        return m_underlying;
    }

    public String getSecType() {
        return m_contract.getSecType();
    }

    /** Options trade on the contract (its type is one that options are written on). */
    public boolean hasOptions() {
        return SecurityType.optionTypes.contains(SecurityType.fromCode(getSecType()));
    }

    public String getSecTypeCode() {
        return m_contract.getSecType();
    }

    public String getDescription() {
        return m_contract.getDescription();
    }

    /** The contract the details describe (its key names it in lists and watchlists). */
    public Contract contractDescription() {
        return m_contract;
    }

    public OrderParams getOrderParams() {
        return m_orderParams;
    }

    /** The session's record of the contract (made when the session has none yet). */
    public Record getRecord() {
        Record record = m_sourceRecord;
        if (record != null) {
            return record;
        }
        return m_recordKey.equals(m_contract.getConidExchange()) ? ControlRegistry.getInstance().getRecord(m_contract) : ControlRegistry.getInstance().getRecord(m_recordKey);
    }

    /** The record that the data was made from, e.g. a portfolio position's; the session's record when none. */
    public Record getPortfolioRecord() {
        return getRecord();
    }

    /** The record of the contract itself, also when the data was made from a backed-out (other exchange) record. */
    public Record getNonBackoutRecord() {
        return ControlRegistry.getInstance().getRecord(m_contract);
    }

    /** Keeps a record with this data: getRecord gives it from then on. */
    public RecordStore getRecordStore() {
        return record -> m_sourceRecord = record;
    }

    @Override
    public String toString() {
        return "ContractDetailsData[" + m_contract + ", record " + getKey() + "]";
    }

    /** Order settings that go with the contract to the order screen. */
    public static class OrderParams {
        private String m_orderFlag;

        public OrderParams(String orderFlag) {
            m_orderFlag = orderFlag;
        }

        public String getOrderFlag() {
            return m_orderFlag;
        }

        public void setOrderFlag(String orderFlag) {
            m_orderFlag = orderFlag;
        }
    }

    /** Keeps the record a screen resolved for the data. */
    public interface RecordStore {
        void saveRecord(Record record);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Contract c = m_contract;
        dest.writeString(c.getConidKey());
        dest.writeString(c.getSymbol());
        dest.writeString(c.getSecType());
        dest.writeString(c.getExchange());
        dest.writeString(c.getCurrency());
        dest.writeString(c.getDescription());
        dest.writeString(c.getFullName());
        dest.writeString(c.getLocalSymbol());
        dest.writeString(c.getTradingClass());
        dest.writeString(c.getUnderlyingSymbol());
        dest.writeString(c.getExpiry());
        dest.writeString(c.getStrike());
        dest.writeString(c.getRight());
        dest.writeString(c.getMultiplier());
        dest.writeString(c.getOrderOrigin());
        dest.writeString(c.getSource());
        dest.writeInt(c.isEventContract() ? 1 : 0);
        dest.writeString(m_recordKey != null ? m_recordKey.getConidExString() : null);
        dest.writeString(m_underlying != null ? m_underlying.getConidExString() : null);
        dest.writeString(m_orderParams.getOrderFlag());
    }

    public static final Creator<ContractDetailsData> CREATOR = new Creator<ContractDetailsData>() {
        @Override
        public ContractDetailsData createFromParcel(Parcel in) {
            String conidEx = in.readString();
            Contract contract = new Contract.ContractDetailsLaunchBuilder(conidEx)
                    .symbol(in.readString())
                    .secType(in.readString())
                    .exchange(in.readString())
                    .currency(in.readString())
                    .description(in.readString())
                    .companyName(in.readString())
                    .localSymbol(in.readString())
                    .tradingClass(in.readString())
                    .underlyingSymbol(in.readString())
                    .derivativeInfo(in.readString(), in.readString(), in.readString(), in.readString())
                    .orderOrigin(in.readString())
                    .withSource(in.readString())
                    .setEventContract(in.readInt() == 1)
                    .build();
            String recordKey = in.readString();
            String underlying = in.readString();
            return new ContractDetailsData(contract, recordKey != null ? new ConidExchange(recordKey) : null,
                    underlying != null ? new ConidExchange(underlying) : null, new OrderParams(in.readString()));
        }

        @Override
        public ContractDetailsData[] newArray(int size) {
            return new ContractDetailsData[size];
        }
    };
}

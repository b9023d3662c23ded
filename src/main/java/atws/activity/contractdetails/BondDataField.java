package atws.activity.contractdetails;

import atws.app.R;

import columns.ActionBarConfig;
import columns.ColumnIds;

import common.StringUtils;

import control.Record;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import resources.ResourceStrings;

/**
 * A field of a bond's data: the server sends them together as one JSON object in the record's
 * BOND_DATA column ({"issuer": ..., "coupon": ..., "callable": "true" ...}). A value field has a
 * text; a feature is "true" or "false" and shows as a chip; a few (the bond's type) show their value
 * as their label.
 */
public enum BondDataField {
    ISSUER("issuer", R.string.BOND_ISSUER, Kind.VALUE),
    BOND_TYPE("type", R.string.BOND_TYPE, Kind.LABEL),
    COUPON("coupon", R.string.BOND_COUPON, Kind.VALUE),
    MATURITY("maturity", R.string.BOND_MATURITY, Kind.VALUE),
    ISSUE_DATE("issueDate", R.string.BOND_ISSUE_DATE, Kind.VALUE),
    CUSIP("cusip", R.string.BOND_CUSIP, Kind.VALUE),
    RATING_MOODYS("ratingMoodys", R.string.BOND_RATING_MOODYS, Kind.VALUE),
    RATING_SP("ratingSp", R.string.BOND_RATING_SP, Kind.VALUE),
    AMOUNT_OUTSTANDING("amountOutstanding", R.string.BOND_AMOUNT_OUTSTANDING, Kind.VALUE),
    NEXT_OPTION("nextOption", R.string.BOND_NEXT_OPTION, Kind.VALUE),
    CALLABLE("callable", R.string.BOND_CALLABLE, Kind.FEATURE),
    PUTABLE("putable", R.string.BOND_PUTABLE, Kind.FEATURE),
    CONVERTIBLE("convertible", R.string.BOND_CONVERTIBLE, Kind.FEATURE),
    SINKABLE("sinkable", R.string.BOND_SINKABLE, Kind.FEATURE);

    private enum Kind { VALUE, FEATURE, LABEL }

    /** The fields of the general section, in its order (shown in full and reduced alike). */
    public static final List<BondDataField> GENERAL_EXTENDED = new ArrayList<>(Arrays.asList(ISSUER, BOND_TYPE, COUPON, MATURITY, ISSUE_DATE,
            AMOUNT_OUTSTANDING));
    public static final List<BondDataField> GENERAL_REDUCED = new ArrayList<>(Arrays.asList(ISSUER, COUPON, MATURITY));
    /** The features (chips). */
    public static final List<BondDataField> FEATURES = Collections.unmodifiableList(Arrays.asList(CALLABLE, PUTABLE, CONVERTIBLE, SINKABLE));
    public static final List<BondDataField> CONTRACT_DETAILS_4_FEATURES = Collections.unmodifiableList(Arrays.asList(BOND_TYPE, CALLABLE,
            PUTABLE, CONVERTIBLE, SINKABLE));
    /** What the order screen says of the bond. */
    public static final List<BondDataField> ORDER_ENTRY_DESCRIPTION = Collections.unmodifiableList(Arrays.asList(ISSUER, COUPON, MATURITY,
            RATING_MOODYS, RATING_SP));
    /** Leaves the next option out of a description (it has its own section). */
    public static final Set<BondDataField> EXCLUDE_NEXT_OPTION = Collections.unmodifiableSet(EnumSet.of(NEXT_OPTION));

    private static final List<BondDataField> DESCRIPTION_REDUCED = Arrays.asList(CUSIP, RATING_MOODYS, RATING_SP);
    private static final List<BondDataField> DESCRIPTION_EXTENDED = Arrays.asList(CUSIP, RATING_MOODYS, RATING_SP, NEXT_OPTION);

    private final String m_key;
    private final int m_label;
    private final Kind m_kind;

    BondDataField(String key, int label, Kind kind) {
        m_key = key;
        m_label = label;
        m_kind = kind;
    }

    public String key() {
        return m_key;
    }

    public int labelResourceId() {
        return m_label;
    }

    /** The chip of a feature; none for a value. */
    public int imgResourceId() {
        return m_kind == Kind.FEATURE ? R.drawable.ic_small_filled_chip : 0;
    }

    public boolean useValueAsLabel() {
        return m_kind == Kind.LABEL;
    }

    public boolean isFeature() {
        return m_kind == Kind.FEATURE;
    }

    /** The field's value in the record's bond data, or null when the record has none of it. */
    public String value(Record record) {
        JSONObject data = bondData(record);
        if (data == null || !data.has(m_key) || data.isNull(m_key)) {
            return null;
        }
        return data.optString(m_key);
    }

    /** The value as shown: a feature as yes or no, a value as it is. */
    public CharSequence displayValue(Record record) {
        String value = value(record);
        if (value == null || m_kind != Kind.FEATURE) {
            return value;
        }
        return ResourceStrings.getString(Boolean.parseBoolean(value) ? R.string.YES : R.string.NO);
    }

    private static JSONObject bondData(Record record) {
        String json = record != null ? record.getBondData() : null;
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static List<BondDataField> descriptionSectionReducedList(Collection<BondDataField> exclude) {
        return without(DESCRIPTION_REDUCED, exclude);
    }

    public static List<BondDataField> descriptionSectionExtendedList(Collection<BondDataField> exclude) {
        return without(DESCRIPTION_EXTENDED, exclude);
    }

    private static List<BondDataField> without(List<BondDataField> fields, Collection<BondDataField> exclude) {
        List<BondDataField> out = new ArrayList<>(fields);
        if (exclude != null) {
            out.removeAll(exclude);
        }
        return out;
    }

    /** The market data a section of the fields asks for: the bond data column (all fields come in it). */
    public static ActionBarConfig createFlagsList(List<BondDataField> fields) {
        return fields == null || fields.isEmpty() ? new ActionBarConfig() : new ActionBarConfig(ColumnIds.BOND_DATA);
    }
}

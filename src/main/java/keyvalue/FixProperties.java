package keyvalue;

import com.connection.fix.FixUtils;

/**
 * Key-value properties base that exposes the FIX field and value separators as constants.
 */
public abstract class FixProperties extends KeyValueProperties {
    public static final String FIELD_SEPARATOR = FixUtils.FIELD_SEPARATOR;
    public static final String VALUE_SEPARATOR = FixUtils.VALUE_SEPARATOR;
}

/*
 * Lists the notification kinds with their code names and maps a code name back to its constant.
 */
package atws.shared.fyi;

import common.StringUtils;

import java.util.Arrays;

public enum NotificationMode {
    FYI("FYI"), BULLETIN("BULLETIN"), TWS_PUSH("TWS_PUSH");

    private final String m_codeName;

    NotificationMode(String codeName) {
        m_codeName = codeName;
    }

    /**
     * Scans the constants in declaration order. An unknown code gives null, not an exception, so
     * callers must check.
     */
    public static NotificationMode getByCodeName(String codeName) {
        return Arrays.stream(NotificationMode.values()).filter(e -> StringUtils.areEqual(codeName, e.m_codeName)).findFirst().orElse(null);
    }

    public String codeName() { 
    	return m_codeName;
    }
}

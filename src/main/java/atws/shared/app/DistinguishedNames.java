package atws.shared.app;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a distinguished name ("CN=host, O=Company, OU=Unit", as a certificate's subject and issuer
 * print) into its attributes by type. A comma or equals sign inside quotes or after a backslash
 * belongs to the value; the first value of a type wins.
 */
public final class DistinguishedNames {

    private DistinguishedNames() {
    }

    public static Map<String, String> parse(String dn) {
        Map<String, String> result = new LinkedHashMap<>();
        if (dn == null) {
            return result;
        }
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < dn.length(); i++) {
            char c = dn.charAt(i);
            if (c == '\\' && i + 1 < dn.length()) {
                part.append(dn.charAt(++i));
            } else if (c == '"') {
                quoted = !quoted;
            } else if ((c == ',' || c == ';' || c == '+') && !quoted) {
                put(result, part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        put(result, part.toString());
        return result;
    }

    private static void put(Map<String, String> result, String attribute) {
        int eq = attribute.indexOf('=');
        if (eq > 0) {
            String type = attribute.substring(0, eq).trim().toUpperCase(java.util.Locale.US);
            if (!result.containsKey(type)) {
                result.put(type, attribute.substring(eq + 1).trim());
            }
        }
    }
}

/*
 * An int-keyed string map that reads and writes a flat text form: key=value entries joined by a
 * separator. parse hands the text to getParser() with getSeparator(), so a subclass changes the
 * format by overriding those two methods. encode writes entries in key order with a separator
 * between them. decode clears the map first, so no old entry survives. putObject drops null
 * values.
 */
package keyvalue;

import common.StringUtils;
import utils.Tokenizer;

import java.util.Enumeration;

import fix.message.AbstractIntToStringMap;
import utils.Logger;

public class KeyValueProperties extends AbstractIntToStringMap implements Encoder, Decoder {

    /**
     * Strategy for splitting encoded text into entries and storing them in the given map.
     */
    public interface Parser2 {
        void apply(String stringEncodedProperties, AbstractIntToStringMap map, String separator);
    }

    public static String SEPARATOR = "\uFFFC";

    /**
     * Each token is split at its first '='. Tokens with no '=' or a leading '=' are skipped.
     * Example: "1=a", "=b", "2=x=y" yields 1 to "a" and 2 to "x=y". A non-numeric key makes
     * Integer.parseInt throw, which stops parsing of the remaining tokens.
     */
    public static Parser2 INT_KEY_PARSER = new Parser2() {
        public void apply(String stringEncodedProperties, AbstractIntToStringMap intToStringMap, String separator) {
            Tokenizer tokenizer = new Tokenizer(stringEncodedProperties, separator);
            while (tokenizer.hasMoreTokens()) {
                String t = tokenizer.nextToken();
                int idx = t.indexOf('=');
                if (idx > 0) {
                    int key = Integer.parseInt(t.substring(0, idx));
                    String value = t.substring(idx + 1);
                    intToStringMap.putObject(key, value);
                }
            }
        }
    };

    /**
     * Same splitting as INT_KEY_PARSER, but the key is stored as a string through put, so a
     * non-numeric key does not throw.
     */
    public static Parser2 PARSER = new Parser2() {
        public void apply(String stringEncodedProperties, AbstractIntToStringMap intToStringMap, String separator) {
            Tokenizer tokenizer = new Tokenizer(stringEncodedProperties, separator);
            while (tokenizer.hasMoreTokens()) {
                String t = tokenizer.nextToken();
                int idx = t.indexOf('=');
                if (idx > 0) {
                    String key = t.substring(0, idx);
                    String value = t.substring(idx + 1);
                    intToStringMap.put(key, value);
                }
            }
        }
    };

    public static Parser2 TRIMMING_PARSER = new Parser2() {
        @Override
        public void apply(String stringEncodedProperties, AbstractIntToStringMap intToStringMap, String separator) {
            Tokenizer tokenizer = new Tokenizer(stringEncodedProperties, separator);
            while (tokenizer.hasMoreTokens()) {
                // Trimming the whole token drops whitespace around the entry, but spaces next to
                // '=' stay part of the key or value.
                String t = tokenizer.nextToken().trim();
                int idx = t.indexOf('=');
                if (idx > 0) {
                    String key = t.substring(0, idx);
                    String value = t.substring(idx + 1);
                    intToStringMap.put(key, value);
                }
            }
        }
    };

    public KeyValueProperties() {
        this(null);
    }

    public KeyValueProperties(String stringEncodedProperties) {
        // A null or empty string leaves the map empty. Because parse runs from the constructor,
        // subclass overrides of getParser and getSeparator must not depend on the subclass's own
        // instance fields, which are not yet set at that point.
        if (StringUtils.isNotEmpty(stringEncodedProperties)) {
            parse(stringEncodedProperties);
        }
    }

    public String getSeparator() {
        return SEPARATOR;
    }

    /**
     * Integer keys are the default; subclasses override this to use PARSER or TRIMMING_PARSER.
     */
    public Parser2 getParser() {
        return INT_KEY_PARSER;
    }

    public void parse(String stringEncodedProperties) {
        getParser().apply(stringEncodedProperties, this, getSeparator());
    }

    public String encode() {
        StringBuffer result = new StringBuffer();
        Enumeration e = keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            Object value = get(key);
            result.append(key);
            result.append('=');
            if (value == null) {
                // A null value is logged with a stack trace, and encoding carries on.
                Logger.errorWithTrace("attempt to encode null value: " + this, new Exception("trace"));
            }
            result.append(value);
            // The separator goes only between entries, so a single entry encodes as just
            // key=value.
            if (e.hasMoreElements()) {
                result.append(getSeparator());
            }
        }
        return result.toString();
    }

    public void decode(String stringEncodedProperties) {
        clear();
        parse(stringEncodedProperties);
    }
    
    // null values are ignored instead of being stored
    @Override
    public Object putObject(int key, Object value) {
        // Synchronized on this instance. A null value returns null and leaves any existing entry
        // for the key in place.
        synchronized (this) {
            if (value == null) {
                return null;
            }
            return super.putObject(key, value);
        }
    }
}

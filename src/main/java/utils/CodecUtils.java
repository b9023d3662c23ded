package utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;

import common.StringUtils;

/**
 * Splitting and joining of texts, the URL encoding of values kept in settings, file names and
 * requests, and the scrambling of user names inside stored tokens.
 */
public final class CodecUtils {
    private static final byte[] PROCESS_KEY = keys.SessionKeys.create();


    /** The key of the user-name scrambling (applying it twice gives the input back). */
    private static final byte SCRAMBLE_KEY = 0x5A;

    private CodecUtils() {
    }

    /** The parts of the text between the separators, empty parts kept. */
    public static StringList split(String text, String separator) {
        StringList out = new StringList();
        if (text == null) {
            return out;
        }
        int start = 0;
        for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start)) {
            out.add(text.substring(start, i));
            start = i + separator.length();
        }
        out.add(text.substring(start));
        return out;
    }

    public static CapabilitySet toCapabilitySet(String text, String separator) {
        CapabilitySet out = new CapabilitySet();
        if (StringUtils.isNotEmpty(text)) {
            out.addAll(split(text, separator));
        }
        return out;
    }

    public static boolean isNotEmpty(String text) {
        return StringUtils.isNotEmpty(text);
    }

    /** True when no text is there that has more than white space. */
    public static boolean allBlank(Collection<? extends CharSequence> texts) {
        if (texts != null) {
            for (CharSequence s : texts) {
                if (StringUtils.isNotBlank(s)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String combine(String a, String b) {
        return a + b;
    }

    /** The parts one after the other (null as "null"). */
    public static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String concat(Object... parts) {
        return join(parts);
    }

    public static String format(String label, Object value) {
        return join(label, value);
    }

    /** A label as shown beside its value: trimmed, "" for null. */
    public static String formatLabel(String label) {
        return normalize(label);
    }

    /** The text trimmed, "" for null. */
    public static String normalize(String text) {
        return StringUtils.trimToEmpty(text);
    }

    /** A number as typed or shown, made fit for parsing: grouping commas and spaces dropped. */
    public static String normalizeNumber(String text) {
        return text == null ? null : text.replace(",", "").replace(" ", "").replace("\u00a0", "");
    }

    /**
     * A shown price made fit for parsing: the letter a quote puts before it (the last price's "C" when it is
     * the close) dropped, and its grouping taken out; "" for null.
     */
    public static String removePricePrefixIfNeeded(String price) {
        String text = normalize(price);
        int start = 0;
        while (start < text.length() && Character.isLetter(text.charAt(start))) {
            start++;
        }
        return normalizeNumber(text.substring(start));
    }

    /** Every occurrence of the part taken out of the buffer. */
    public static void removeAll(StringBuffer buffer, String part) {
        for (int i = buffer.indexOf(part); i >= 0; i = buffer.indexOf(part, i)) {
            buffer.delete(i, i + part.length());
        }
    }

    /** URL encoding (UTF-8); null stays null. */
    public static String encode(String text) {
        try {
            return text == null ? null : URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String text) {
        try {
            return text == null ? null : URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text with the URL-encoded form of value masked too (MaskUtils), as an address carries it. */
    public static String maskEncoded(String text, String value) {
        String encoded = encode(value);
        return encoded == null || encoded.isEmpty() ? text : text.replace(encoded, atws.shared.util.MaskUtils.mask(value));
    }

    /**
     * A secret handed between the app's own parts in sealed form: AES-GCM (common.Cipher2) under
     * this process's own key, so it can be read back (decryptWithMac) here and nowhere else.
     */
    public static String encryptWithMac(String text) {
        return text == null ? null : common.Cipher2.encrypt(text, PROCESS_KEY);
    }

    /** The text that encryptWithMac sealed; null when it isn't one of this process. */
    public static String decryptWithMac(String sealed) {
        return sealed == null ? null : common.Cipher2.bytesToString(common.Cipher2.decryptToBytes(sealed, PROCESS_KEY));
    }

    /** Each byte xor-ed with a fixed key: the same call scrambles and unscrambles. */
    public static byte[] scramble(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ SCRAMBLE_KEY);
        }
        return out;
    }

    /** An instrument's display name: its long name, else its security type; null when neither is there. */
    public static String buildDisplayName(String secType, String longName) {
        if (longName != null && !longName.isEmpty()) {
            return longName;
        }
        return secType != null && !secType.isEmpty() ? secType : null;
    }
}

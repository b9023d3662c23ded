package com.connection.fix;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base of every message that goes over the connection, and the framing of the wire protocol.
 * A frame is "8=FIX.4.1", the body length (tag 9), the body and a checksum (tag 10), each field
 * ended by FIELD_SEPARATOR. The body starts with the message type (tag 35) and holds tag=value
 * fields: "8=FIX.4.1^9=12^35=1^112=7^10=123^" with ^ for the separator.
 */
public abstract class FixUtils {
    /** Ends every tag=value field of a message (SOH). */
    public static final String FIELD_SEPARATOR = "\u0001";
    /** Between tag and value. */
    public static final String VALUE_SEPARATOR = "=";
    /** Between the entries of a stored list whose entries hold fields (STX). */
    public static final String ENTRY_SEPARATOR = "\u0002";
    /** Between the items of a list inside one value, "OE=EXP_DAYS;DAYS=7". */
    public static final String SEPARATOR = ";";
    /** Between plain values, "AAPL,IBM". */
    public static final String LIST_SEPARATOR = ",";
    /** Between records inside one value (RS). */
    public static final String RECORD_SEP = "\u001e";
    /** Between the groups of one record (GS). */
    public static final String GRP_SEP = "\u001d";
    /** The begin-string field that opens every frame. */
    public static final String MESSAGE_PREFIX = "8=FIX.4.1" + FIELD_SEPARATOR;
    public static final int TAG_BODY_LENGTH = 9;
    public static final int TAG_CHECKSUM = 10;
    public static final int TAG_MSG_TYPE = 35;

    public abstract boolean isAdminMessage();

    public abstract String getEncodedType();

    public abstract void writeFields(StringBuffer buffer);

    public abstract void writeTrailer(StringBuffer buffer);

    public abstract long getTimestamp();

    public abstract String formatValue(String value);

    public abstract String getMessageId();

    public abstract boolean tracksChanges();

    public abstract void setChanged(boolean changed);

    public abstract boolean isResponse();

    public abstract boolean isRequest();

    public abstract void notifyError();

    /** The type as written in tag 35; it must not hold a separator. */
    public String encodeType(String type) {
        if (type == null || type.isEmpty() || type.contains(FIELD_SEPARATOR) || type.contains(VALUE_SEPARATOR)) {
            throw new IllegalArgumentException("bad message type: " + type);
        }
        return type;
    }

    public String requestId() {
        return getMessageId();
    }

    /** The body: type, fields, trailer. */
    public String encodeBody() {
        StringBuffer body = new StringBuffer(64);
        body.append(TAG_MSG_TYPE).append(VALUE_SEPARATOR).append(getEncodedType()).append(FIELD_SEPARATOR);
        writeFields(body);
        writeTrailer(body);
        return body.toString();
    }

    /** The whole frame; a message that can't be encoded reports notifyError and gives null. */
    public byte[] toBytes() {
        try {
            return frame(encodeBody());
        } catch (RuntimeException e) {
            notifyError();
            return null;
        }
    }

    public static byte[] frame(String body) {
        byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
        String head = MESSAGE_PREFIX + TAG_BODY_LENGTH + VALUE_SEPARATOR + bodyBytes.length + FIELD_SEPARATOR;
        byte[] headBytes = head.getBytes(StandardCharsets.UTF_8);
        int sum = checksum(headBytes, 0) + checksum(bodyBytes, 0);
        byte[] tail = String.format("%d=%03d%s", TAG_CHECKSUM, sum % 256, FIELD_SEPARATOR).getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[headBytes.length + bodyBytes.length + tail.length];
        System.arraycopy(headBytes, 0, out, 0, headBytes.length);
        System.arraycopy(bodyBytes, 0, out, headBytes.length, bodyBytes.length);
        System.arraycopy(tail, 0, out, headBytes.length + bodyBytes.length, tail.length);
        return out;
    }

    public static int checksum(byte[] bytes, int sum) {
        for (byte b : bytes) {
            sum += b & 0xff;
        }
        return sum;
    }

    /**
     * Reads one frame and returns its body, or null at the end of the stream. A frame that does
     * not start with the begin string, or whose checksum does not match, throws IOException.
     */
    public static String readFrame(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        String lengthPrefix = MESSAGE_PREFIX + TAG_BODY_LENGTH + VALUE_SEPARATOR;
        int b;
        while ((b = in.read()) != FIELD_SEPARATOR.charAt(0) || head.size() < lengthPrefix.length()) {
            if (b < 0) {
                if (head.size() == 0) {
                    return null;
                }
                throw new EOFException("frame cut after " + head.size() + " bytes");
            }
            head.write(b);
            if (head.size() > lengthPrefix.length() + 10) {
                throw new IOException("bad frame header");
            }
        }
        head.write(b);
        String headText = head.toString(StandardCharsets.UTF_8.name());
        if (!headText.startsWith(lengthPrefix)) {
            throw new IOException("bad frame header: " + headText);
        }
        int length;
        try {
            length = Integer.parseInt(headText.substring(lengthPrefix.length(), headText.length() - 1));
        } catch (NumberFormatException e) {
            throw new IOException("bad body length: " + headText);
        }
        byte[] body = readFully(in, length);
        byte[] tail = readFully(in, 7);
        String tailText = new String(tail, StandardCharsets.UTF_8);
        int expected = (checksum(head.toByteArray(), 0) + checksum(body, 0)) % 256;
        if (!tailText.equals(String.format("%d=%03d%s", TAG_CHECKSUM, expected, FIELD_SEPARATOR))) {
            throw new IOException("checksum mismatch: " + tailText.trim() + " expected " + expected);
        }
        return new String(body, StandardCharsets.UTF_8);
    }

    public static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] out = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(out, read, length - read);
            if (n < 0) {
                throw new EOFException("frame cut at " + read + " of " + length + " bytes");
            }
            read += n;
        }
        return out;
    }
}

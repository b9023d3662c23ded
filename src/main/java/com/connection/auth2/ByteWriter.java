package com.connection.auth2;

import java.io.ByteArrayOutputStream;

/**
 * Joins byte blocks one after another (the parts of a key).
 */
public final class ByteWriter {
    private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();

    public static ByteWriter create() {
        return new ByteWriter();
    }

    public void write(byte[] bytes) {
        m_out.write(bytes, 0, bytes.length);
    }

    public byte[] toBytes() {
        return m_out.toByteArray();
    }
}

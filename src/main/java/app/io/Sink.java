/*
 * Closeable, flushable byte sink that accepts a Buffer with a byte count.
 */
package app.io;

import java.io.Closeable;
import java.io.Flushable;

public interface Sink extends Closeable, Flushable {
    @Override
    void close();
    @Override
    void flush();
    void write(Buffer buffer, long byteCount);
    B timeout();
}

/*
 * Closeable byte source that reads into a Buffer by byte count.
 */
package app.io;

import java.io.Closeable;
import java.io.IOException;

public interface Source extends Closeable {
    @Override
    void close() throws IOException;

    B timeout();

    long read(Buffer buffer, long byteCount);
}

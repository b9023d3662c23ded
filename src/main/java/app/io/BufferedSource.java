/*
 * Source that is also a ReadableByteChannel and exposes its Buffer, with typed reads of bytes,
 * shorts, ints, longs, byte arrays and strings, plus exhausted() to test for remaining input. The
 * read methods declare EOFException.
 */
package app.io;

import java.io.EOFException;
import java.nio.channels.ReadableByteChannel;

public interface BufferedSource extends Source, ReadableByteChannel {
    Buffer getBuffer();
    boolean exhausted();
    void H(long byteCount) throws EOFException;
    byte readByte() throws EOFException;
    void readFully(byte[] sink) throws EOFException;
    void i(Buffer sink, long byteCount) throws EOFException;
    int readInt() throws EOFException;
    long K() throws EOFException;
    long readLong() throws EOFException;
    short readShort() throws EOFException;
    g_2 c(long byteCount) throws EOFException;
    String p(long byteCount) throws EOFException;
    String z() throws EOFException;
    byte[] readByteArray(long byteCount) throws EOFException;
    void v(long byteCount);
}

/*
 * Sink that is also a WritableByteChannel and exposes its Buffer. Every write method returns a
 * BufferedSink, so calls such as write(bytes) and writeUtf8(text) can be chained.
 */
package app.io;

import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends Sink, WritableByteChannel {
    BufferedSink d();

    BufferedSink n();

    @Override
    void flush();

    Buffer getBuffer();

    BufferedSink write(byte[] bArr);

    BufferedSink write(byte[] bArr, int i, int i2);

    BufferedSink e(int i);

    BufferedSink s(g_2 byteString);

    BufferedSink u(long j);

    BufferedSink f(int i);

    BufferedSink k(int i);

    BufferedSink writeUtf8(String str);
}

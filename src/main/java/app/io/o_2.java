/*
 * Static entry points, each forwarding to q or p_2: they wrap a Sink into a BufferedSink and a
 * Source into a BufferedSource, turn a Socket into a Sink or Source and an InputStream into a
 * Source, and check an AssertionError. The class holds no state.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public abstract class o_2 {
    public static final BufferedSink a(Sink sink) {
        return q.a(sink);
    }

    public static final BufferedSource b(Source source) {
        return q.b(source);
    }

    public static final boolean c(AssertionError assertionError) {
        return p_2.b(assertionError);
    }

    public static final Sink d(Socket socket) throws IOException {
        return p_2.c(socket);
    }

    public static final Source e(InputStream inputStream) {
        return p_2.d(inputStream);
    }

    public static final Source f(Socket socket) throws IOException {
        return p_2.e(socket);
    }
}

package streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.IntConsumer;

/** Copies a stream into another in blocks, telling a listener how many bytes went so far. */
public class Profiler {
    private static final Profiler INSTANCE = new Profiler();

    public static Profiler getInstance() {
        return INSTANCE;
    }

    public long copy(InputStream in, OutputStream out, IntConsumer progress) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
            progress.accept((int) Math.min(total, Integer.MAX_VALUE));
        }
        out.flush();
        return total;
    }
}

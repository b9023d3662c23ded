package utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Formats exceptions (message and stack) as text for the log.
 */
public class ExceptionFormatter {

    public static String format(Throwable t) {
        if (t == null) {
            return "null";
        }
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}

package by.peltelin.crypto.conscrypt;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class TraceUtil {

    private TraceUtil() {
    }

    /** Stack trace of the calling thread, for debug output. */
    public static String getStackTraceString() {
        StringWriter sw = new StringWriter();
        new Throwable().printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}

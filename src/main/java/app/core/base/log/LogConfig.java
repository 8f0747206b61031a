package app.core.base.log;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.soldaren.ringtone.BuildConfig;

/**
 * Where Logger's lines go and which of them are kept.
 */
public final class LogConfig {
    /** Lines are written to logcat. */
    public static volatile boolean consoleOutput = true;

    /** While silent, only warnings and errors are kept (unless Logger.debugEnabled or Logger.logToFile). */
    public static volatile boolean silentMode = !BuildConfig.IS_DEBUG;

    private LogConfig() {
    }

    public static String stackTraceOf(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}

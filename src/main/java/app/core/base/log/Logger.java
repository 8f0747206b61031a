package app.core.base.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.soldaren.ringtone.BuildConfig;

/**
 * The app's log. Verbose and debug lines are kept when debugEnabled or logToFile is set, info lines
 * also when LogConfig.silentMode is off, warnings and errors always. Kept lines go to logcat
 * (LogConfig.consoleOutput) and, in debug or file mode, to /sdcard/soldaren/melnodex.log.
 */
public final class Logger {
    private static final String FILE_NAME = "soldaren/melnodex.log";

    /** Debug mode: every line is kept and written to the log file. */
    public static volatile boolean debugEnabled = BuildConfig.IS_DEBUG;

    /** File mode: every line is kept and written to the log file. */
    public static volatile boolean logToFile = false;

    private Logger() {
    }

    public static void v(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void log(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void e(Throwable t) {
        logException(t);
    }

    public static void error(Throwable t) {
        logException(t);
    }

    public static void exception(Throwable t) {
        logException(t);
    }

    public static void printException(Throwable t) {
        logException(t);
    }

    public static void logException(Throwable t) {
        if (t != null) {
            write(Log.ERROR, "Exception", LogConfig.stackTraceOf(t));
        }
    }

    private static boolean isKept(int level) {
        if (level >= Log.WARN || debugEnabled || logToFile) {
            return true;
        }
        return level == Log.INFO && !LogConfig.silentMode;
    }

    private static void write(int level, String tag, String msg) {
        if (!isKept(level)) {
            return;
        }
        if (LogConfig.consoleOutput) {
            Log.println(level, tag, String.valueOf(msg));
        }
        if (logToFile || debugEnabled) {
            appendToFile(level, tag, msg);
        }
    }

    private static synchronized void appendToFile(int level, String tag, String msg) {
        File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(time + " " + "VVDIWEA".charAt(Math.min(level, 7) - 1) + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignore) {
            // the log itself has nowhere to report this
        }
    }
}

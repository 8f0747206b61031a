/*
 * Part of the stand-in for the app's own HTTP server (see RingServer): the actions of ads,
 * analytics and sharing. The app's action log (UserActionLog: type=favorite with the
 * ring, the action code and where it came from) is kept in memory while the server runs and can be
 * read back.
 */
package ringserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdsActions {
    private static final List<Map<String, String>> ACTION_LOG = new ArrayList<>();

    private AdsActions() {
    }

    /** Keeps one action log entry (its parameters) and answers that it was taken. */
    static String actionLog(Map<String, String> p) {
        synchronized (ACTION_LOG) {
            ACTION_LOG.add(new LinkedHashMap<>(p));
        }
        return "ok";
    }

    /** The action log entries received so far, in order. */
    public static List<Map<String, String>> actionLogs() {
        synchronized (ACTION_LOG) {
            return new ArrayList<>(ACTION_LOG);
        }
    }
}

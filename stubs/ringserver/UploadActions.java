/*
 * Part of the stand-in for the app's own HTTP server (see RingServer): a ring the user made and
 * uploads. genrid hands out a new rid; the audio goes up with a PUT to the object storage's
 * path (/melnodex-ring-user-upload/DIR/RID.EXT, the address the config item bcs_domain_name
 * names) and is kept in memory; uploadsucc then records the ring under its user if its file is
 * there with the length told; getuserringlist lists a user's rings, newest first, and their
 * files are served back at /audio/RID.mp3.
 */
package ringserver;

import org.w3c.dom.Element;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class UploadActions {
    private static final Map<RingServer, UploadActions> INSTANCES = new WeakHashMap<>();
    static final String STORAGE_PATH = "/melnodex-ring-user-upload/";

    /** Path under STORAGE_PATH -> the bytes put there. */
    private final Map<String, byte[]> objects = new HashMap<>();
    /** rid -> the stored object's path, for the rings the server took. */
    private final Map<String, String> files = new HashMap<>();
    /** The rings users uploaded, newest first. */
    private final List<Element> rings = new ArrayList<>();
    private final RingServer server;
    private int nextRid = 900001;

    private UploadActions(RingServer server) {
        this.server = server;
    }

    static synchronized UploadActions of(RingServer server) {
        return INSTANCES.computeIfAbsent(server, UploadActions::new);
    }

    synchronized String answer(String action, Map<String, String> p) throws Exception {
        switch (action) {
            case "genrid":
                return String.valueOf(nextRid++);
            case "uploadsucc": {
                String rid = p.getOrDefault("rid", "");
                String url = decode(p.get("url"));
                int at = url.indexOf(STORAGE_PATH);
                byte[] file = at < 0 ? null : objects.get(url.substring(at));
                if (rid.isEmpty() || p.getOrDefault("uid", "").isEmpty() || file == null
                        || file.length != RingServer.intOf(p.get("length"), -1)) {
                    return "1";
                }
                Element ring = server.catalogue().getOwnerDocument().createElement("ring");
                ring.setAttribute("rid", rid);
                ring.setAttribute("name", decode(p.get("name")));
                ring.setAttribute("artist", decode(p.get("username")));
                ring.setAttribute("duration", String.valueOf(RingServer.intOf(p.get("duration"), 0) / 1000));
                ring.setAttribute("uid", p.get("uid"));
                ring.setAttribute("date", decode(p.get("date")));
                rings.add(0, ring);
                files.put(rid, url.substring(at));
                return "0";
            }
            case "getuserringlist":
                return server.ringList(p, rings, r -> r.getAttribute("uid").equals(p.get("tuid")));
            default:
                return null;
        }
    }

    /** A PUT to the object storage: keeps the bytes under the path. */
    synchronized void put(String path, byte[] data) {
        objects.put(path, data);
    }

    /** The uploaded file of the ring at /audio/RID.mp3, or null when the rid is no upload. */
    synchronized byte[] audio(String path) {
        String rid = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\..*", "");
        return files.containsKey(rid) ? objects.get(files.get(rid)) : null;
    }

    private static String decode(String value) throws Exception {
        return value == null ? "" : URLDecoder.decode(value, "UTF-8");
    }
}

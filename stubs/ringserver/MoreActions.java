// Part of the app server's stand-in (RingServer): the remaining screens. The fun
// lists' rings and the copywriting list are <more> rings on lists 110 and 117 (getlist finds them
// beside the <rings>), the rank lists are the <search> sheets named by <more><rank sheet=""/>,
// the log server's key-value log (the user feedback among it) is kept in memory, and the tab
// library's web tabs (<more><tab/>) show the HTML files under stubs/ringserver/web/.
package ringserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.w3c.dom.Element;

public final class MoreActions {
    private static final Map<RingServer, MoreActions> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final List<Map<String, String>> logs = new ArrayList<>();

    private MoreActions() {
    }

    public static MoreActions of(RingServer s) {
        return BY_SERVER.computeIfAbsent(s, k -> new MoreActions());
    }

    private static Element more(RingServer s) {
        return RingServer.first(s.catalogue(), "more");
    }

    /** The rings on the lists: the catalogue's <rings> and the <more> rings. */
    static List<Element> listedRings(RingServer s) {
        List<Element> all = new ArrayList<>(s.rings());
        all.addAll(RingServer.children(more(s), "ring"));
        return all;
    }

    /** getRankSheetList: a page ({"page","pageSize"} posted) of the rank sheets, in their order. */
    static String rankSheets(RingServer s, Map<String, String> p) throws Exception {
        String body = p.getOrDefault("_body", "");
        int page = RingServer.intOf(field(body, "page"), 0);
        int size = Math.max(1, RingServer.intOf(field(body, "pageSize"), 24));
        List<Element> found = new ArrayList<>();
        for (Element rank : RingServer.children(more(s), "rank")) {
            for (Element sheet : RingServer.children(RingServer.first(s.catalogue(), "search"), "sheet")) {
                if (sheet.getAttribute("id").equals(rank.getAttribute("sheet"))) {
                    found.add(sheet);
                }
            }
        }
        StringBuilder b = new StringBuilder("{\"resCode\":0,\"hasMore\":").append((page + 1) * size < found.size())
                .append(",\"list\":[");
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            Element sheet = found.get(i);
            b.append(i > page * size ? "," : "").append("{\"sheetId\":").append(sheet.getAttribute("id"))
                    .append(",\"title\":").append(q(sheet.getAttribute("title")))
                    .append(",\"ringCount\":").append(sheet.getAttribute("rings").split(",").length)
                    .append(",\"playCount\":").append(RingServer.intOf(sheet.getAttribute("plays"), 0))
                    .append(",\"uid\":").append(q(sheet.getAttribute("uid"))).append('}');
        }
        return b.append("]}").toString();
    }

    /** The log server's key-value log (log.php?type=keyvalue&key=...&param=...): kept in order. */
    String log(Map<String, String> p) {
        synchronized (logs) {
            logs.add(new java.util.LinkedHashMap<>(p));
        }
        return "ok";
    }

    /** The logged entries whose key ends with ":" + key (e.g. user_feedback), in order. */
    public List<Map<String, String>> logged(String key) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (logs) {
            for (Map<String, String> e : logs) {
                if (e.getOrDefault("key", "").endsWith(":" + key)) {
                    out.add(e);
                }
            }
        }
        return out;
    }

    /** The library's web tabs (<more><tab url="/web/..."/>), their pages at this server. */
    static void webTabs(RingServer s, Element list) {
        for (Element tab : RingServer.children(more(s), "tab")) {
            Element item = (Element) list.getOwnerDocument().importNode(tab, false);
            list.getOwnerDocument().renameNode(item, null, "item");
            item.setAttribute("url", "http://" + s.host() + tab.getAttribute("url"));
            list.appendChild(item);
        }
    }

    /** A page of the web tab (/web/NAME.html), from stubs/ringserver/web/; null if there is none. */
    static byte[] page(String path) throws Exception {
        String name = path.substring("/web/".length());
        File f = new File("stubs/ringserver/web", name);
        return name.contains("..") || !f.isFile() ? null : Files.readAllBytes(f.toPath());
    }

    private static String field(String json, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^,}\"]*)").matcher(json);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

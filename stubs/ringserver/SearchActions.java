/*
 * Part of the stand-in for the app's own HTTP server (see RingServer): the search actions.
 * Suggestions, related words, hot words and the user, video and sheet searches, all matched against
 * the catalogue (rings, users and its <search> element: hot words, top words, tags, sheets, videos).
 * Formats are the ones the app's parsers read: JSON arrays of words (suggest.php, getRelatedQuery),
 * {"hot","top","tag"} (gethotkeywordv2), <root><key/></root> (gethotkeyword), <list><user/></list>
 * and <list><video/></list> (search with searchtype user/video), {"resCode","hasMore","list"[,"rings"]}
 * (searchSheetList, searchSheetVideoList, asked with a JSON body).
 */
package ringserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class SearchActions {
    /** The protocol's key, which also locks signed POST bodies (HttpClient2.encryptParam). */
    private static final byte[] KEY = "sRdYd8kQ".getBytes(StandardCharsets.US_ASCII);

    private SearchActions() {
    }

    private static Element search(RingServer s) {
        return RingServer.first(s.catalogue(), "search");
    }

    /** The rings on the lists and those only search finds (<search><ring/>). */
    static List<Element> allRings(RingServer s) {
        List<Element> all = new ArrayList<>(s.rings());
        all.addAll(RingServer.children(search(s), "ring"));
        return all;
    }

    static boolean matches(String text, String word) {
        return !word.isEmpty() && text.toLowerCase().contains(word.toLowerCase());
    }

    private static boolean ringMatches(Element ring, String word) {
        return matches(ring.getAttribute("name"), word) || matches(ring.getAttribute("artist"), word);
    }

    /** suggest.php?word=W&count=N: names and artists of matching rings, then users, sheets, videos. */
    static String suggest(RingServer s, Map<String, String> p) {
        String word = p.getOrDefault("word", "").trim();
        Set<String> words = new LinkedHashSet<>();
        for (Element r : allRings(s)) {
            if (matches(r.getAttribute("artist"), word)) {
                words.add(r.getAttribute("artist"));
            }
            if (ringMatches(r, word)) {
                words.add(r.getAttribute("name"));
            }
        }
        addMatching(words, RingServer.children(RingServer.first(s.catalogue(), "users"), "user"), "name", word);
        addMatching(words, RingServer.children(search(s), "sheet"), "title", word);
        addMatching(words, RingServer.children(search(s), "video"), "name", word);
        return jsonWords(words, RingServer.intOf(p.get("count"), 10));
    }

    private static void addMatching(Set<String> words, List<Element> items, String attr, String word) {
        for (Element e : items) {
            if (matches(e.getAttribute(attr), word)) {
                words.add(e.getAttribute(attr));
            }
        }
    }

    /** getRelatedQuery &word=W&count=N: artists of the matching rings and sheets holding them. */
    static String related(RingServer s, Map<String, String> p) {
        String word = p.getOrDefault("word", "").trim();
        Set<String> rids = new LinkedHashSet<>();
        Set<String> words = new LinkedHashSet<>();
        for (Element r : allRings(s)) {
            if (ringMatches(r, word)) {
                rids.add(r.getAttribute("rid"));
                words.add(r.getAttribute("artist"));
            }
        }
        for (Element sheet : RingServer.children(search(s), "sheet")) {
            for (String rid : sheet.getAttribute("rings").split(",")) {
                if (rids.contains(rid.trim())) {
                    words.add(sheet.getAttribute("title"));
                    break;
                }
            }
        }
        words.remove(word);
        return jsonWords(words, RingServer.intOf(p.get("count"), 6));
    }

    private static List<Element> hotWords(RingServer s, Map<String, String> p) {
        String from = p.get("from") == null || p.get("from").isEmpty() ? "ring" : p.get("from");
        List<Element> hot = new ArrayList<>();
        for (Element h : RingServer.children(search(s), "hot")) {
            if (RingServer.has(h.getAttribute("for"), from)) {
                hot.add(h);
            }
        }
        return hot;
    }

    /** gethotkeywordv2 [&from=video|sheetSquare]: {"hot":[..],"top":[..],"tag":[..]}. */
    static String hotKeywords(RingServer s, Map<String, String> p) {
        StringBuilder b = new StringBuilder("{\"hot\":[");
        keywords(b, hotWords(s, p));
        b.append("],\"top\":[");
        keywords(b, RingServer.children(search(s), "top"));
        b.append("],\"tag\":[");
        String sep = "";
        for (Element t : RingServer.children(search(s), "tag")) {
            b.append(sep).append("{\"name\":").append(q(t.getAttribute("name"))).append(",\"id\":")
                    .append(t.getAttribute("id")).append(",\"cate\":").append(q(t.getAttribute("cate"))).append('}');
            sep = ",";
        }
        return b.append("]}").toString();
    }

    private static void keywords(StringBuilder b, List<Element> words) {
        String sep = "";
        for (Element h : words) {
            b.append(sep).append("{\"txt\":").append(q(h.getAttribute("txt"))).append(",\"trend\":")
                    .append(q(h.getAttribute("trend"))).append(",\"new\":")
                    .append(RingServer.intOf(h.getAttribute("new"), 0)).append('}');
            sep = ",";
        }
    }

    /** gethotkeyword [&from=video|sheetSquare]: <root num="N"><key txt new trend/>...</root>. */
    static String hotKeywordList(RingServer s, Map<String, String> p) throws Exception {
        Document doc = RingServer.newDoc();
        Element root = doc.createElement("root");
        List<Element> hot = hotWords(s, p);
        root.setAttribute("num", String.valueOf(hot.size()));
        for (Element h : hot) {
            Element key = doc.createElement("key");
            key.setAttribute("txt", h.getAttribute("txt"));
            key.setAttribute("new", String.valueOf(RingServer.intOf(h.getAttribute("new"), 0)));
            key.setAttribute("trend", String.valueOf(RingServer.intOf(h.getAttribute("trend"), 0)));
            root.appendChild(key);
        }
        return RingServer.xml(root);
    }

    /** search &searchtype=user|video &keyword &page &pagesize: a page of matching users or videos. */
    static String searchByType(RingServer s, Map<String, String> p) throws Exception {
        String word = p.getOrDefault("keyword", "").trim();
        boolean users = "user".equals(p.get("searchtype"));
        List<Element> found = new ArrayList<>();
        if (users) {
            for (Element u : RingServer.children(RingServer.first(s.catalogue(), "users"), "user")) {
                if (matches(u.getAttribute("name"), word)) {
                    found.add(u);
                }
            }
        } else {
            for (Element v : RingServer.children(search(s), "video")) {
                if (ringMatches(v, word)) {
                    found.add(v);
                }
            }
        }
        int page = RingServer.intOf(p.get("page"), 0);
        int size = Math.max(1, RingServer.intOf(p.get("pagesize"), 25));
        Document doc = RingServer.newDoc();
        Element list = doc.createElement("list");
        list.setAttribute("page", String.valueOf(page));
        list.setAttribute("hasmore", (page + 1) * size < found.size() ? "1" : "0");
        list.setAttribute("total", String.valueOf(found.size()));
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            Element e = found.get(i);
            Element item = doc.createElement(users ? "user" : "video");
            if (users) {
                item.setAttribute("uid", e.getAttribute("uid"));
                item.setAttribute("username", e.getAttribute("name"));
                item.setAttribute("headurl", e.getAttribute("head_url"));
            } else {
                for (String a : new String[] {"rid", "name", "artist", "duration", "uid"}) {
                    item.setAttribute(a, e.getAttribute(a));
                }
                item.setAttribute("video_url", "http://" + s.host() + "/video/" + e.getAttribute("rid") + ".mp4");
            }
            list.appendChild(item);
        }
        return RingServer.xml(list);
    }

    /**
     * searchSheetList / searchSheetVideoList, body {"keyword","src","page","pageSize"}: a page of the
     * sheets whose title or author matches; the second also gives the matching videos as "rings".
     */
    static String sheets(RingServer s, String action, Map<String, String> p) throws Exception {
        String body = body(p.getOrDefault("_body", ""));
        String word = field(body, "keyword").trim();
        int page = RingServer.intOf(field(body, "page"), 0);
        int size = Math.max(1, RingServer.intOf(field(body, "pageSize"), 16));
        List<Element> found = new ArrayList<>();
        for (Element sheet : RingServer.children(search(s), "sheet")) {
            if (matches(sheet.getAttribute("title"), word) || matches(userName(s, sheet.getAttribute("uid")), word)) {
                found.add(sheet);
            }
        }
        StringBuilder b = new StringBuilder("{\"resCode\":0,\"hasMore\":").append((page + 1) * size < found.size())
                .append(",\"list\":[");
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            Element sheet = found.get(i);
            String uid = sheet.getAttribute("uid");
            b.append(i > page * size ? "," : "").append("{\"sheetId\":").append(sheet.getAttribute("id"))
                    .append(",\"title\":").append(q(sheet.getAttribute("title")))
                    .append(",\"ringCount\":").append(sheet.getAttribute("rings").split(",").length)
                    .append(",\"playCount\":").append(RingServer.intOf(sheet.getAttribute("plays"), 0))
                    .append(",\"tags\":[").append(sheet.getAttribute("tags")).append(']')
                    .append(",\"uid\":").append(q(uid)).append(",\"username\":").append(q(userName(s, uid))).append('}');
        }
        b.append(']');
        if ("searchSheetVideoList".equals(action)) {
            b.append(",\"rings\":[");
            String sep = "";
            for (Element v : RingServer.children(search(s), "video")) {
                if (ringMatches(v, word)) {
                    b.append(sep).append("{\"rid\":").append(q(v.getAttribute("rid")))
                            .append(",\"name\":").append(q(v.getAttribute("name")))
                            .append(",\"artist\":").append(q(v.getAttribute("artist")))
                            .append(",\"duration\":").append(q(v.getAttribute("duration")))
                            .append(",\"uid\":").append(q(v.getAttribute("uid")))
                            .append(",\"video_url\":").append(q("http://" + s.host() + "/video/" + v.getAttribute("rid") + ".mp4"))
                            .append('}');
                    sep = ",";
                }
            }
            b.append(']');
        }
        return b.append('}').toString();
    }

    private static String userName(RingServer s, String uid) {
        for (Element u : RingServer.children(RingServer.first(s.catalogue(), "users"), "user")) {
            if (u.getAttribute("uid").equals(uid)) {
                return u.getAttribute("name");
            }
        }
        return "";
    }

    /** A signed body is the JSON locked like the query (URL-encoded Base64 of DES); a plain one is JSON. */
    private static String body(String raw) throws Exception {
        String t = raw.trim();
        if (t.isEmpty() || t.startsWith("{")) {
            return t;
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(URLDecoder.decode(t, "UTF-8"))), StandardCharsets.UTF_8);
    }

    /** The value of a top-level key of a flat JSON object, "" when missing. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(\"((?:\\\\.|[^\"\\\\])*)\"|[^,}]*)").matcher(json);
        if (!m.find()) {
            return "";
        }
        if (m.group(2) == null) {
            return m.group(1).trim();
        }
        StringBuilder out = new StringBuilder();
        String v = m.group(2);
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '\\' && i + 1 < v.length()) {
                char n = v.charAt(++i);
                if (n == 'u' && i + 4 < v.length()) {
                    out.append((char) Integer.parseInt(v.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    out.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String jsonWords(Set<String> words, int count) {
        StringBuilder b = new StringBuilder("[");
        int n = 0;
        for (String w : words) {
            if (n == count) {
                break;
            }
            b.append(n++ > 0 ? "," : "").append(q(w));
        }
        return b.append(']').toString();
    }

    private static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\');
            }
            b.append(c < 0x20 ? ' ' : c);
        }
        return b.append('"').toString();
    }
}

/*
 * Stand-in for the app's own HTTP server (ring_enc.php and friends), which can't be had here.
 * A small working replacement: it serves the actions HttpClient2 and ServerConfig send from the
 * catalogue that ships beside it (stubs/ringserver/catalogue.xml: config, home tabs, rings, users),
 * pages lists, matches searches and keeps posted data in memory while it runs.
 * Start it with RingServer.start(port) (tests, the README start command) or its main method, and
 * point the app at it with the setting -Dringdd.server.host=127.0.0.1:PORT.
 */
package ringserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class RingServer {
    /** The protocol's query key (NativeDES on the app side). */
    private static final byte[] QUERY_KEY = "sRdYd8kQ".getBytes(StandardCharsets.US_ASCII);

    private final HttpServer http;
    private final Element catalogue;
    private final List<Element> rings;
    private final List<String> requests = new ArrayList<>();
    private final List<String> audioServed = new ArrayList<>();

    private RingServer(int port, File data) throws Exception {
        catalogue = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getDocumentElement();
        rings = children(first(catalogue, "rings"), "ring");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on port (0: any free port) with the catalogue named by ringdd.server.data. */
    public static RingServer start(int port) throws Exception {
        String data = System.getProperty("ringdd.server.data", "stubs/ringserver/catalogue.xml");
        return new RingServer(port, new File(data));
    }

    public static void main(String[] args) throws Exception {
        RingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("ring server on " + server.host());
    }

    /** host:port, the value for the setting ringdd.server.host. */
    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Sets the config item called name (its attributes as name/value pairs), as the server's
     * keeper does; the next getconfig answer carries it.
     */
    public synchronized void putConfig(String name, String... attributes) {
        Element config = first(catalogue, "config");
        Element item = null;
        for (Element e : children(config, "item")) {
            if (e.getAttribute("name").equals(name)) {
                item = e;
            }
        }
        if (item == null) {
            item = config.getOwnerDocument().createElement("item");
            item.setAttribute("name", name);
            config.appendChild(item);
        }
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            item.setAttribute(attributes[i], attributes[i + 1]);
        }
    }

    /** The actions asked so far, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The ring files (/audio/...) served so far, in order. */
    public synchronized List<String> audioServed() {
        return new ArrayList<>(audioServed);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "text/xml; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("verify.dat")) {
                // DnsDetector's check that a host is this server
                body = "ok".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/res/permission")) {
                // permission config: the device table and permission lists
                body = PermissionFiles.read(path);
                type = "application/octet-stream";
            } else if (path.startsWith(UploadActions.STORAGE_PATH) && "PUT".equals(ex.getRequestMethod())) {
                // make ring, upload: the object storage the app puts a made ring's file in
                UploadActions.of(this).put(path, ex.getRequestBody().readAllBytes());
                body = new byte[0];
            } else if (path.startsWith(CarrierActions.CT_PATH)) {
                // carriers: China Telecom's ringback API through the vendor proxy
                ex.getRequestBody().readAllBytes(); // a post repeats its parameters in the body
                body = CarrierActions.ctcc(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (path.startsWith(UnicomActions.CU_PATH)) {
                // carriers: China Unicom's ringback open platform
                String sent = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                body = UnicomActions.cucc(path, ex.getRequestURI().getRawQuery(), sent).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (path.startsWith("/audio/")) {
                synchronized (this) {
                    audioServed.add(path);
                }
                body = UploadActions.of(this).audio(path);
                body = body != null ? body : tone(path);
                type = "audio/wav";
            } else if (path.startsWith("/web/")) {
                // remaining screens: the web tab's pages
                body = MoreActions.page(path);
                type = "text/html; charset=utf-8";
            } else if (path.startsWith("/video/")) {
                body = VideoActions.file(path);
                type = path.endsWith(".png") ? "image/png" : "video/mp4";
            } else if (ServedFiles.isUpdate(this, path)) {
                // in-app update: the package at the path the config's update item names
                body = ServedFiles.updatePackage(this);
                type = "application/vnd.android.package-archive";
            } else if (path.equals(ServedFiles.SEARCH_AD_PATH)) {
                // search banner: the apps it promotes
                body = ServedFiles.searchAds(this).getBytes(StandardCharsets.UTF_8);
            } else {
                Map<String, String> p = params(ex.getRequestURI().getRawQuery(), path.contains("_enc"));
                if ("POST".equals(ex.getRequestMethod())) {
                    String posted = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                    // a signed post sends its JSON encrypted like a query
                    p.put("_body", posted.isEmpty() || posted.startsWith("{") ? posted : decrypt(posted));
                }
                String action = p.containsKey("type") ? p.get("type")
                        : p.getOrDefault("cmd", path.substring(path.lastIndexOf('/') + 1));
                synchronized (this) {
                    requests.add(action);
                }
                String answer = answer(action, p);
                body = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = null;
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static Map<String, String> params(String rawQuery, boolean encrypted) throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        if (rawQuery == null) {
            return p;
        }
        String query = rawQuery;
        if (encrypted) {
            // cmd=ACTION&q=URL-encoded Base64 of the DES-encrypted parameters
            String q = "";
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith("q=")) {
                    q = pair.substring(2);
                } else if (pair.startsWith("cmd=")) {
                    p.put("cmd", pair.substring(4));
                }
            }
            query = decrypt(q);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                p.put(pair.substring(0, eq), encrypted ? value : URLDecoder.decode(value, "UTF-8"));
            }
        }
        return p;
    }

    /** The catalogue's top element (children config, tabs, rings, users, ...). */
    Element catalogue() {
        return catalogue;
    }

    List<Element> rings() {
        return rings;
    }

    /** URL-encoded Base64 of the DES-encrypted text, as NativeDES makes it, back to the text. */
    private static String decrypt(String encoded) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(QUERY_KEY)));
        byte[] data = Base64.getDecoder().decode(URLDecoder.decode(encoded, "UTF-8"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    private String answer(String action, Map<String, String> p) throws Exception {
        if (action == null) {
            return null;
        }
        switch (action) {
            case "getconfig":
                synchronized (this) {
                    return xml(first(catalogue, "config"));
                }
            // videos
            case "listVideos":
                return VideoActions.listVideos(this, p);
            case "listSameRingVideo":
            case "getrelatedvideo":
                return VideoActions.listRingVideos(this, p);
            case "uservideolist":
                return VideoActions.userVideos(this, p);
            // lists and playback
            case "gettabs":
                return tabs(true);
            // ringtones, downloads
            case "geturlv1":
                return RingtoneActions.antiStealUrl(this, p);
            case "listTabLib":
                return tabs(false);
            // search
            case "suggest.php":
                return SearchActions.suggest(this, p);
            case "getRelatedQuery":
                return SearchActions.related(this, p);
            case "gethotkeywordv2":
                return SearchActions.hotKeywords(this, p);
            case "gethotkeyword":
                return SearchActions.hotKeywordList(this, p);
            case "searchSheetList":
            case "searchSheetVideoList":
                return SearchActions.sheets(this, action, p);
            case "getlist":
                return ringList(p, MoreActions.listedRings(this), r -> has(r.getAttribute("lists"), p.get("listid"))
                        || r.getAttribute("artist").equals(p.get("artistid"))
                        || "25".equals(p.get("listid")) && r.getAttribute("area").equals(p.get("area")));
            case "hotartist":
                return ListActions.artists(this, p);
            case "getcollects":
                return ListActions.collects(this, p);
            // account, user lists, comments
            case "getuserinfo":
            case "query3rd":
            case "setuserinfo":
            case "destroyuser":
            case "follow":
            case "unfollow":
            case "myfollowing":
            case "myfollower":
            case "getuserfavorite":
            case "adduserfavorite":
            case "deluserfavorite":
            case "getcommentlist":
            case "getreplycommentlist":
            case "comment":
            case "delcomment":
            case "upvote":
            case "setmessage":
            case "getmessage":
            case "getsession":
            case "userAuditStatus":
            case "complain":
            case "getfeeds":
            case "getvideofavorite":
            case "addvideofavorite":
            case "delvideofavorite":
                return UserActions.of(this).answer(action, p);
            case "search": {
                if ("user".equals(p.get("searchtype")) || "video".equals(p.get("searchtype"))) {
                    return SearchActions.searchByType(this, p);
                }
                String word = p.getOrDefault("keyword", "").toLowerCase();
                return ringList(p, SearchActions.allRings(this), r -> !word.isEmpty() && (r.getAttribute("name").toLowerCase().contains(word)
                        || r.getAttribute("artist").toLowerCase().contains(word)));
            }
            // ads
            case "favorite":
                return AdsActions.actionLog(p);
            // make ring, upload
            case "genrid":
            case "uploadsucc":
            case "getuserringlist":
                return UploadActions.of(this).answer(action, p);
            // sheets
            case "getSheetTagList":
            case "getSquareSheetList":
            case "listRingByTag":
            case "getMideRexList":
            case "getMideRexDetail":
            case "createMideRex":
            case "editMideRexInfo":
            case "deleteRingSheets":
            case "favMideRex":
            case "mideRexAddRing":
            case "delRingFromSheet":
                return SheetActions.answer(this, action, p);
            // chat rooms, radio
            case "getChatRoomList":
                return ChatActions.roomList(this, p);
            case "genUserSig":
                return ChatActions.userSig(p);
            case "getRadioList":
                return ChatActions.radioList(this, p);
            case "changeRadioSong":
                return ChatActions.changeSong(this, p);
            case "getChatMessage":
                return ChatActions.messages(this, p);
            case "getTopMemberList":
                return ChatActions.topMembers(this, p);
            case "initiateVoteRing":
                return ChatActions.initiateVote(this, p);
            case "voteRing":
                return ChatActions.vote(p);
            // carriers
            case "cucailingurl":
                return UnicomActions.cailingUrl(this, p);
            // remaining screens
            case "getRankSheetList":
                return MoreActions.rankSheets(this, p);
            case "keyvalue":
                return MoreActions.of(this).log(p);
            default:
                return null;
        }
    }

    private String tabs(boolean shownOnly) throws Exception {
        Document doc = newDoc();
        Element list = doc.createElement("list");
        for (Element tab : children(first(catalogue, "tabs"), "item")) {
            if (!shownOnly || !"0".equals(tab.getAttribute("shown"))) {
                list.appendChild(doc.importNode(tab, false));
            }
        }
        if (!shownOnly) {
            // remaining screens: the web tabs of the tab library
            MoreActions.webTabs(this, list);
        }
        return xml(list);
    }

    interface Match {
        boolean test(Element ring);
    }

    /** A page of the matching rings: page counts from 0; sig lets page 0 answer "no change". */
    String ringList(Map<String, String> p, Match match) throws Exception {
        return ringList(p, rings, match);
    }

    /** The same over the rings given. */
    String ringList(Map<String, String> p, List<Element> from, Match match) throws Exception {
        List<Element> found = new ArrayList<>();
        for (Element r : from) {
            if (match.test(r)) {
                found.add(r);
            }
        }
        int page = intOf(p.get("page"), 0);
        int size = Math.max(1, intOf(p.get("pagesize"), 20));
        String sig = Integer.toHexString(ridsOf(found).hashCode());
        if (page == 0 && sig.equals(p.get("sig"))) {
            return "no change";
        }
        Document doc = newDoc();
        Element list = doc.createElement("list");
        list.setAttribute("baseurl", "http://" + host() + "/");
        list.setAttribute("page", String.valueOf(page));
        list.setAttribute("hasmore", (page + 1) * size < found.size() ? "1" : "0");
        list.setAttribute("sig", sig);
        list.setAttribute("total", String.valueOf(found.size()));
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            Element ring = (Element) doc.importNode(found.get(i), false);
            ring.removeAttribute("lists");
            ring.setAttribute("mp3url", "audio/" + ring.getAttribute("rid") + ".mp3");
            // the server has its own media for every ring it lists (a carrier id alone would send players to the carrier)
            ring.setAttribute("hasmedia", "1");
            ring.setAttribute("mp3br", String.valueOf(RingtoneActions.TONE_BITRATE));
            list.appendChild(ring);
        }
        return xml(list);
    }

    private static String ridsOf(List<Element> found) {
        StringBuilder b = new StringBuilder();
        for (Element r : found) {
            b.append(r.getAttribute("rid")).append(',');
        }
        return b.toString();
    }

    /**
     * A sine tone as 8 kHz 16-bit mono WAV, its pitch taken from the ring's path, as long as the
     * catalogue lists the ring (a second for a path that names no ring).
     */
    private byte[] tone(String path) {
        int seconds = 1;
        NodeList all = catalogue.getElementsByTagName("ring");
        for (int i = 0; i < all.getLength(); i++) {
            Element r = (Element) all.item(i);
            if (path.startsWith("/audio/" + r.getAttribute("rid") + ".")) {
                seconds = intOf(r.getAttribute("duration"), 1);
            }
        }
        int rate = 8000;
        int samples = rate * seconds;
        double hz = 300 + Math.abs(path.hashCode() % 500);
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return b.array();
    }

    static boolean has(String csv, String value) {
        if (value == null || csv.isEmpty()) {
            return false;
        }
        for (String s : csv.split(",")) {
            if (s.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    static Document newDoc() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    static Element first(Element parent, String name) {
        return children(parent, name).get(0);
    }

    static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && n.getNodeName().equals(name)) {
                out.add((Element) n);
            }
        }
        return out;
    }

    static String xml(Element e) throws Exception {
        StringWriter w = new StringWriter();
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        t.transform(new DOMSource(e), new StreamResult(w));
        return w.toString();
    }
}

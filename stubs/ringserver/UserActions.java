/*
 * Part of the stand-in for the app's own HTTP server (see RingServer): the account, user-list,
 * comment, message feed, video favourite and private-message actions. Users start
 * from the catalogue's <users>; a signed-in app user becomes a user on its first getuserinfo about
 * itself. Follows, favourite rings and videos, comments, reports and messages are kept in memory
 * while the server runs and read back from there.
 */
package ringserver;

import com.google.gson.Gson;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class UserActions {
    private static final Map<RingServer, UserActions> INSTANCES = new WeakHashMap<>();
    private static final int HOT_UPVOTES = 5;

    private final RingServer server;
    /** uid -> profile fields, under the names UserDataParser reads. */
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    /** uid -> the uids it follows, in follow order. */
    private final Map<String, LinkedHashSet<String>> follows = new HashMap<>();
    /** uid -> favourite rids, oldest first. */
    private final Map<String, List<String>> favorites = new HashMap<>();
    private final List<Map<String, Object>> comments = new ArrayList<>();
    private final List<Map<String, String>> messages = new ArrayList<>();
    /** uid -> favourite video rids, oldest first. */
    private final Map<String, List<String>> videoFavorites = new HashMap<>();
    /** cid -> the uids that reported the comment. */
    private final Map<String, Set<String>> complaints = new HashMap<>();
    private int nextCid = 1;
    private int nextDdid = 10001;
    private long lastTime;

    /** A JSON object, written with Gson. */
    private static final class Json extends LinkedHashMap<String, Object> {
        Json with(String key, Object value) {
            put(key, value);
            return this;
        }

        String optString(String key) {
            return optString(key, "");
        }

        String optString(String key, String def) {
            Object v = get(key);
            return v == null ? def : String.valueOf(v);
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    @SuppressWarnings("unchecked")
    private static Json body(Map<String, String> p) {
        Json json = new Json();
        Map<String, Object> body = new Gson().fromJson(p.get("_body"), Map.class);
        if (body != null) {
            json.putAll(body);
        }
        return json;
    }

    private UserActions(RingServer server) {
        this.server = server;
        for (Element u : RingServer.children(RingServer.first(server.catalogue(), "users"), "user")) {
            user(u.getAttribute("uid"), u.getAttribute("name"), u.getAttribute("head_url"));
        }
    }

    static synchronized UserActions of(RingServer server) {
        UserActions actions = INSTANCES.get(server);
        if (actions == null) {
            actions = new UserActions(server);
            INSTANCES.put(server, actions);
        }
        return actions;
    }

    synchronized String answer(String action, Map<String, String> p) throws Exception {
        String uid = text(p, "uid");
        switch (action) {
            case "getuserinfo":
                return userInfo(uid, text(p, "tuid"), text(p, "username"), text(p, "headurl"));
            case "query3rd":
                // no phone is linked to any platform account here
                return "";
            case "setuserinfo":
                return setUserInfo(uid, body(p));
            case "userAuditStatus":
                // the edit setuserinfo keeps passes the audit
                return users.containsKey(uid) ? new Json().with("resCode", 0).with("resMsg", "修改成功").toString()
                        : new Json().with("resCode", -1).with("resMsg", "用户不存在").toString();
            case "destroyuser":
                return destroy(uid);
            case "follow":
            case "unfollow":
                if (!users.containsKey(uid) || !users.containsKey(text(p, "tuid")) || uid.equals(text(p, "tuid"))) {
                    return result(false, "用户不存在");
                }
                if (action.equals("follow")) {
                    followsOf(uid).add(text(p, "tuid"));
                } else {
                    followsOf(uid).remove(text(p, "tuid"));
                }
                return result(true, "");
            case "myfollowing":
            case "myfollower":
                return userList(uid, text(p, "tuid"), action.equals("myfollower"), p);
            case "getuserfavorite":
                return favoriteList(uid, p.get("sig"));
            case "adduserfavorite":
            case "deluserfavorite":
                return changeFavorites(uid, text(p, "rid"), action.equals("adduserfavorite"));
            case "getcommentlist":
                return commentList(text(p, "rid"), p);
            case "getreplycommentlist":
                return replyList(text(p, "cid"), RingServer.intOf(p.get("anchorId"), 0), p);
            case "comment":
                return comment(uid, body(p));
            case "delcomment":
                return deleteComment(uid, text(p, "cid"), "1".equals(p.get("superuser")));
            case "upvote": {
                Map<String, Object> c = findComment(text(p, "cid"));
                if (c != null) {
                    c.put("upvote", (Integer) c.get("upvote") + 1);
                }
                return result(c != null, "");
            }
            case "complain": {
                Map<String, Object> c = findComment(text(p, "cid"));
                if (c == null || !users.containsKey(uid)) {
                    return result(false, "评论不存在");
                }
                boolean first = complaints.computeIfAbsent(text(p, "cid"), k -> new LinkedHashSet<>()).add(uid);
                return result(first, first ? "" : "已经举报过啦");
            }
            case "getfeeds":
                return feeds(uid, text(p, "tb"), text(p, "te"), p);
            case "getvideofavorite": {
                if (!users.containsKey(uid)) {
                    return null;
                }
                List<String> rids = videoFavorites.getOrDefault(uid, new ArrayList<>());
                return VideoActions.page(server, p, v -> rids.contains(v.getAttribute("rid")));
            }
            case "addvideofavorite":
            case "delvideofavorite": {
                String rid = text(p, "rid");
                if (!users.containsKey(uid) || rid.isEmpty()) {
                    return result(false, "用户不存在");
                }
                List<String> rids = videoFavorites.computeIfAbsent(uid, k -> new ArrayList<>());
                rids.remove(rid);
                if (action.equals("addvideofavorite")) {
                    rids.add(rid);
                }
                return result(true, "");
            }
            case "setmessage":
                return sendMessage(uid, body(p), text(p, "tb"));
            case "getmessage":
                return messageList(uid, text(p, "tuid"), text(p, "tb"));
            case "getsession":
                return sessions(uid);
            default:
                return null;
        }
    }

    /** A parameter as the app meant it: values of encrypted requests come still URL-encoded. */
    private static String text(Map<String, String> p, String key) throws Exception {
        String v = p.get(key);
        if (v == null) {
            return "";
        }
        return p.containsKey("cmd") ? URLDecoder.decode(v, "UTF-8") : v;
    }

    private static String result(boolean ok, String msg) {
        return new Json().with("result", ok ? "success" : "failed").with("msg", msg).toString();
    }

    private Map<String, String> user(String uid, String name, String head) {
        Map<String, String> u = new LinkedHashMap<>();
        u.put("uid", uid);
        u.put("username", name);
        u.put("headurl", head);
        u.put("ddid", String.valueOf(nextDdid++));
        users.put(uid, u);
        return u;
    }

    private LinkedHashSet<String> followsOf(String uid) {
        return follows.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    private List<String> fansOf(String uid) {
        List<String> fans = new ArrayList<>();
        for (Map.Entry<String, LinkedHashSet<String>> e : follows.entrySet()) {
            if (e.getValue().contains(uid)) {
                fans.add(e.getKey());
            }
        }
        return fans;
    }

    private Json profile(String viewer, String tuid) {
        Json json = new Json();
        for (Map.Entry<String, String> e : users.get(tuid).entrySet()) {
            json.put(e.getKey(), e.getValue());
        }
        json.put("fansnum", fansOf(tuid).size());
        json.put("follownum", followsOf(tuid).size());
        json.put("followings", String.join("|", followsOf(tuid)));
        json.put("followed", followsOf(viewer).contains(tuid) ? 1 : 0);
        json.put("following", followsOf(tuid).contains(viewer) ? 1 : 0);
        json.put("upload", 0);
        return json;
    }

    /** A user asking about itself with its name becomes a user (sign-in) or updates name and head. */
    private String userInfo(String uid, String tuid, String name, String head) {
        if (!uid.isEmpty() && uid.equals(tuid) && !name.isEmpty()) {
            Map<String, String> u = users.get(uid);
            if (u == null) {
                user(uid, name, head);
            } else {
                u.put("username", name);
                u.put("headurl", head);
            }
        }
        if (!users.containsKey(tuid)) {
            return "{}";
        }
        return profile(uid, tuid).toString();
    }

    private String setUserInfo(String uid, Json body) {
        Map<String, String> u = users.get(uid);
        if (u == null) {
            return new Json().with("resCode", -1).with("resMsg", "用户不存在").toString();
        }
        String[][] fields = {{"usernamev1", "username"}, {"headurlv1", "headurl"}, {"bgurl", "bgurl"},
                {"sex", "sex"}, {"intro", "intro"}, {"mood", "mood"}, {"area", "area"}, {"birth", "birth"},
                {"horoscope", "horoscope"}};
        for (String[] f : fields) {
            if (body.containsKey(f[0])) {
                String v = body.optString(f[0]);
                if (f[0].equals("usernamev1") || f[0].equals("intro") || f[0].equals("mood")) {
                    v = new String(Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8);
                }
                u.put(f[1], v);
            }
        }
        // the edit goes to the audit (resCode 1), which the app asks for next (userAuditStatus)
        return new Json().with("resCode", 1).with("resMsg", "资料已提交审核").toString();
    }

    private String destroy(String uid) {
        if (users.remove(uid) == null) {
            return result(false, "用户不存在");
        }
        follows.remove(uid);
        for (Set<String> f : follows.values()) {
            f.remove(uid);
        }
        favorites.remove(uid);
        return result(true, "");
    }

    private String userList(String viewer, String tuid, boolean fans, Map<String, String> p) throws Exception {
        List<String> uids = fans ? fansOf(tuid) : new ArrayList<>(followsOf(tuid));
        int page = RingServer.intOf(p.get("page"), 0);
        int size = Math.max(1, RingServer.intOf(p.get("pagesize"), 25));
        Document doc = RingServer.newDoc();
        Element list = doc.createElement("list");
        list.setAttribute("page", String.valueOf(page));
        list.setAttribute("total", String.valueOf(uids.size()));
        list.setAttribute("hasmore", (page + 1) * size < uids.size() ? "1" : "0");
        for (int i = page * size; i < Math.min(uids.size(), (page + 1) * size); i++) {
            if (!users.containsKey(uids.get(i))) {
                continue;
            }
            Element item = doc.createElement("user");
            Json json = profile(viewer, uids.get(i));
            for (String key : json.keySet()) {
                item.setAttribute(key, String.valueOf(json.get(key)));
            }
            list.appendChild(item);
        }
        return RingServer.xml(list);
    }

    private List<String> favoritesOf(String uid) {
        return favorites.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** The signed-in user's favourite rings, oldest first; "no change" for the list's current sig. */
    private String favoriteList(String uid, String sig) throws Exception {
        if (!users.containsKey(uid)) {
            return null;
        }
        List<String> rids = favoritesOf(uid);
        String current = Integer.toHexString(String.join("|", rids).hashCode());
        if (current.equals(sig)) {
            return "no change";
        }
        Document doc = RingServer.newDoc();
        Element list = doc.createElement("list");
        list.setAttribute("baseurl", "http://" + server.host() + "/");
        list.setAttribute("sig", current);
        for (String rid : rids) {
            Element ring = doc.createElement("ring");
            for (Element r : server.rings()) {
                if (r.getAttribute("rid").equals(rid)) {
                    ring = (Element) doc.importNode(r, false);
                    ring.removeAttribute("lists");
                    ring.setAttribute("mp3url", "audio/" + rid + ".wav");
                }
            }
            ring.setAttribute("rid", rid);
            list.appendChild(ring);
        }
        return RingServer.xml(list);
    }

    /** rid may name several rings, "rid|rid". */
    private String changeFavorites(String uid, String rids, boolean add) {
        if (!users.containsKey(uid) || rids.isEmpty()) {
            return result(false, "用户不存在");
        }
        List<String> list = favoritesOf(uid);
        for (String rid : rids.split("\\|")) {
            list.remove(rid);
            if (add) {
                list.add(rid);
            }
        }
        return result(true, "");
    }

    private String now() {
        // each post gets its own second, so "after tb" never misses a message
        lastTime = Math.max(System.currentTimeMillis() / 1000, lastTime + 1);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastTime * 1000));
    }

    private Map<String, Object> findComment(String cid) {
        for (Map<String, Object> c : comments) {
            if (c.get("cid").equals(cid)) {
                return c;
            }
        }
        return null;
    }

    private static Json commentJson(Map<String, Object> c) {
        Json json = new Json();
        for (Map.Entry<String, Object> e : c.entrySet()) {
            json.put(e.getKey(), e.getValue());
        }
        return json;
    }

    /** The ring's comments and replies, newest first; on page 0 also the hot ones (5 upvotes or more). */
    private String commentList(String rid, Map<String, String> p) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).get("rid").equals(rid)) {
                found.add(comments.get(i));
            }
        }
        int page = RingServer.intOf(p.get("page"), 0);
        int size = Math.max(1, RingServer.intOf(p.get("pagesize"), 25));
        List<Object> hot = new ArrayList<>();
        List<Object> list = new ArrayList<>();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            list.add(commentJson(found.get(i)));
        }
        for (Map<String, Object> c : found) {
            if (page == 0 && (Integer) c.get("upvote") >= HOT_UPVOTES) {
                hot.add(commentJson(c));
            }
        }
        return new Json().with("hasmore", (page + 1) * size < found.size() ? 1 : 0)
                .with("hot", hot).with("list", list).toString();
    }

    /** The replies to comment cid after the anchor reply, oldest first. */
    private String replyList(String cid, int anchor, Map<String, String> p) {
        int size = Math.max(1, RingServer.intOf(p.get("pagesize"), 25));
        List<Object> list = new ArrayList<>();
        int more = 0;
        for (Map<String, Object> c : comments) {
            if (c.get("tcid").equals(cid) && Integer.parseInt((String) c.get("cid")) > anchor) {
                if (list.size() == size) {
                    more = 1;
                    break;
                }
                list.add(commentJson(c));
            }
        }
        return new Json().with("hasmore", more).with("list", list).toString();
    }

    private String comment(String uid, Json body) {
        Map<String, String> u = users.get(body.optString("uid", uid));
        String text = body.optString("comment").trim();
        if (u == null) {
            return result(false, "请先登录");
        }
        if (text.isEmpty()) {
            return result(false, "评论内容不能为空");
        }
        Map<String, Object> target = body.optString("tcid").isEmpty() ? null : findComment(body.optString("tcid"));
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("cid", String.valueOf(nextCid++));
        c.put("rid", body.optString("rid"));
        c.put("uid", u.get("uid"));
        c.put("name", u.get("username"));
        c.put("head_url", u.get("headurl"));
        c.put("comment", text);
        c.put("createtime", now());
        c.put("upvote", 0);
        c.put("reply", 0);
        c.put("tcid", target == null ? "" : target.get("cid"));
        c.put("tuid", target == null ? "" : target.get("uid"));
        c.put("tname", target == null ? "" : target.get("name"));
        c.put("tcomment", target == null ? "" : target.get("comment"));
        c.put("islyric", 0);
        if (target != null) {
            target.put("reply", (Integer) target.get("reply") + 1);
        }
        comments.add(c);
        return new Json().with("result", "success").with("msg", "").with("cid", c.get("cid")).toString();
    }

    /** The writer, the ring's uploader or a super user may delete a comment; its replies stay. */
    private String deleteComment(String uid, String cid, boolean superUser) {
        Map<String, Object> c = findComment(cid);
        boolean ringOwner = false;
        for (Element r : server.rings()) {
            ringOwner |= c != null && r.getAttribute("rid").equals(c.get("rid")) && r.getAttribute("uid").equals(uid);
        }
        if (c == null || !(uid.equals(c.get("uid")) || ringOwner || superUser)) {
            return result(false, "不能删除这条评论");
        }
        comments.remove(c);
        return result(true, "");
    }

    /** The rid's uploader ("" for one the catalogue doesn't hold). */
    private String ownerOf(String rid) {
        List<Element> all = new ArrayList<>(server.rings());
        all.addAll(VideoActions.videos(server));
        for (Element r : all) {
            if (r.getAttribute("rid").equals(rid)) {
                return r.getAttribute("uid");
            }
        }
        return "";
    }

    /**
     * The user's messages, newest first, dated after tb and before te ("" for no bound): others'
     * comments on its rings, replies to its comments and comments of the users it follows.
     */
    private String feeds(String uid, String tb, String te, Map<String, String> p) {
        if (!users.containsKey(uid)) {
            return null;
        }
        int size = Math.max(1, RingServer.intOf(p.get("pagesize"), 25));
        List<Object> list = new ArrayList<>();
        int more = 0;
        for (int i = comments.size() - 1; i >= 0; i--) {
            Map<String, Object> c = comments.get(i);
            String date = (String) c.get("createtime");
            String owner = ownerOf((String) c.get("rid"));
            boolean toMe = uid.equals(owner) || uid.equals(c.get("tuid")) || followsOf(uid).contains(c.get("uid"));
            if (toMe && !uid.equals(c.get("uid")) && (tb.isEmpty() || date.compareTo(tb) > 0)
                    && (te.isEmpty() || date.compareTo(te) < 0)) {
                if (list.size() == size) {
                    more = 1;
                    break;
                }
                list.add(new Json().with("feedtype", "comment").with("rid", c.get("rid")).with("name", c.get("name"))
                        .with("comment", c.get("comment")).with("cid", c.get("cid")).with("uid", c.get("uid"))
                        .with("ruid", owner).with("date", date));
            }
        }
        int letters = 0;
        for (Map<String, String> m : messages) {
            letters |= m.get("tuid").equals(uid) && "0".equals(m.get("read")) ? 1 : 0;
        }
        return new Json().with("hasmore", more).with("hasletters", letters).with("list", list).toString();
    }

    private Json messageJson(Map<String, String> m) {
        Map<String, String> from = users.get(m.get("uid"));
        return new Json().with("uid", m.get("uid")).with("tuid", m.get("tuid"))
                .with("username", from == null ? "" : from.get("username"))
                .with("headurl", from == null ? "" : from.get("headurl"))
                .with("msg", m.get("msg")).with("date", m.get("date"));
    }

    /** The messages between uid and tuid after tb ("" for all), oldest first; those to uid are then read. */
    private List<Object> conversation(String uid, String tuid, String tb, boolean toUidOnly) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> m : messages) {
            boolean toMe = m.get("uid").equals(tuid) && m.get("tuid").equals(uid);
            boolean fromMe = m.get("uid").equals(uid) && m.get("tuid").equals(tuid);
            if ((toMe || (fromMe && !toUidOnly)) && m.get("date").compareTo(tb) > 0) {
                list.add(messageJson(m));
                if (toMe) {
                    m.put("read", "1");
                }
            }
        }
        return list;
    }

    /** Stores the message; answers with its time (tb) and the other side's messages since tb. */
    private String sendMessage(String uid, Json body, String tb) {
        String from = body.optString("uid", uid);
        String to = body.optString("tuid");
        String text = body.optString("msg");
        if (!users.containsKey(from) || !users.containsKey(to) || text.trim().isEmpty()) {
            return result(false, "发送失败");
        }
        List<Object> replies = conversation(from, to, tb, true);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("uid", from);
        m.put("tuid", to);
        m.put("msg", text);
        m.put("date", now());
        m.put("read", "0");
        messages.add(m);
        return new Json().with("result", "success").with("msg", "").with("tb", m.get("date"))
                .with("reply", new Json().with("list", replies)).toString();
    }

    private String messageList(String uid, String tuid, String tb) {
        if (!users.containsKey(uid)) {
            return null;
        }
        return new Json().with("list", conversation(uid, tuid, tb, false)).toString();
    }

    /** One session per user uid exchanged messages with, latest first; hasletters for unread ones. */
    private String sessions(String uid) {
        if (!users.containsKey(uid)) {
            return null;
        }
        Map<String, Integer> unread = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Map<String, String> m = messages.get(i);
            String other = m.get("uid").equals(uid) ? m.get("tuid") : m.get("tuid").equals(uid) ? m.get("uid") : null;
            if (other != null) {
                boolean isUnread = m.get("tuid").equals(uid) && "0".equals(m.get("read"));
                unread.merge(other, isUnread ? 1 : 0, Math::max);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Iterator<Map.Entry<String, Integer>> it = unread.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> e = it.next();
            Map<String, String> other = users.get(e.getKey());
            list.add(new Json().with("info", new Json().with("uid", e.getKey())
                    .with("name", other == null ? "" : other.get("username")).with("hasletters", e.getValue())));
        }
        return list.toString();
    }

    /** The user's name, "" for one the server doesn't know (the sheet actions name sheet authors). */
    synchronized String name(String uid) {
        Map<String, String> u = users.get(uid);
        return u == null ? "" : u.get("username");
    }
}

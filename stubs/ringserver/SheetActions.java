/*
 * Part of the stand-in for the app's own HTTP server (see RingServer): the sheet actions.
 * The sheets are the catalogue's <search><sheet/> elements (the ones search finds): id, title, uid
 * (author), rings (rids in order), tags (tag ids), plays, and for those made while the server runs
 * desc, private, created, favs (uids that favourite it). Created, edited, filled and deleted sheets
 * change those elements in memory, so the square, details, user lists and search read them back.
 * Tags are <search><tag/>. Formats are the ones MideRexListUtil, SheetListFragment, SheetCreator,
 * SheetTagsManager and UserDataParser read: {"resCode":0,...} JSON answers to JSON bodies,
 * a JSON array of tags, and for listRingByTag the XML ring list of getlist.
 */
package ringserver;

import com.google.gson.Gson;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SheetActions {
    private static final int FIRST_NEW_ID = 2101;

    private SheetActions() {
    }

    private static Element search(RingServer s) {
        return RingServer.first(s.catalogue(), "search");
    }

    private static List<Element> sheets(RingServer s) {
        return RingServer.children(search(s), "sheet");
    }

    static String answer(RingServer s, String action, Map<String, String> p) throws Exception {
        synchronized (s) {
            Map<String, Object> body = body(p);
            String uid = str(body.getOrDefault("uid", p.getOrDefault("uid", "")));
            switch (action) {
                case "getSheetTagList":
                    return tags(s);
                case "getSquareSheetList":
                    return square(s, body);
                case "listRingByTag":
                    return ringsByTag(s, p);
                case "getMideRexList":
                    return userSheets(s, uid, str(body.get("sheetType")));
                case "getMideRexDetail":
                    return detail(s, find(s, body.get("sheetId")));
                case "createMideRex":
                    return create(s, uid, body);
                case "editMideRexInfo":
                    return edit(s, uid, body);
                case "deleteRingSheets":
                    return delete(s, uid, body);
                case "favMideRex":
                    return favorite(s, uid, find(s, body.get("sheetId")));
                case "mideRexAddRing":
                case "delRingFromSheet":
                    return changeRings(s, uid, action.equals("mideRexAddRing"), body);
                default:
                    return null;
            }
        }
    }

    /** getSheetTagList: the hot sheet tags, [{"name","id","cate"}]. */
    private static String tags(RingServer s) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Element t : RingServer.children(search(s), "tag")) {
            out.add(json("name", t.getAttribute("name"), "id", Long.parseLong(t.getAttribute("id")),
                    "cate", t.getAttribute("cate")));
        }
        return new Gson().toJson(out);
    }

    /** getSquareSheetList {tagId, page, pageSize}: a page of the public sheets with the tag, most played first. */
    private static String square(RingServer s, Map<String, Object> body) {
        String tag = str(body.get("tagId"));
        List<Element> found = new ArrayList<>();
        for (Element sheet : sheets(s)) {
            if (!"1".equals(sheet.getAttribute("private")) && RingServer.has(sheet.getAttribute("tags"), tag)) {
                found.add(sheet);
            }
        }
        found.sort((a, b) -> RingServer.intOf(b.getAttribute("plays"), 0) - RingServer.intOf(a.getAttribute("plays"), 0));
        int page = RingServer.intOf(str(body.get("page")), 0);
        int size = Math.max(1, RingServer.intOf(str(body.get("pageSize")), 24));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            list.add(info(s, found.get(i)));
        }
        return ok().with("hasMore", (page + 1) * size < found.size()).with("list", list).toString();
    }

    /** listRingByTag &tagId: the rings of the sheets carrying the tag, as a paged XML ring list. */
    private static String ringsByTag(RingServer s, Map<String, String> p) throws Exception {
        List<String> rids = new ArrayList<>();
        for (Element sheet : sheets(s)) {
            if (RingServer.has(sheet.getAttribute("tags"), p.get("tagId"))) {
                for (String rid : rids(sheet)) {
                    if (!rids.contains(rid)) {
                        rids.add(rid);
                    }
                }
            }
        }
        // the rings that carry the tag themselves (the charging sounds' -5), then its sheets' rings
        List<Element> rings = ChargeActions.tagged(s, p.get("tagId"));
        for (String rid : rids) {
            Element ring = ring(s, rid);
            if (ring != null && !rings.contains(ring)) {
                rings.add(ring);
            }
        }
        return s.ringList(p, rings, r -> true);
    }

    /** getMideRexList {uid, sheetType all|mine|favorite}: the user's own sheets, newest first, and those it favourites. */
    private static String userSheets(RingServer s, String uid, String type) {
        List<Map<String, Object>> mine = new ArrayList<>();
        List<Map<String, Object>> fav = new ArrayList<>();
        for (Element sheet : sheets(s)) {
            if (sheet.getAttribute("uid").equals(uid)) {
                mine.add(0, info(s, sheet));
            }
            if (RingServer.has(sheet.getAttribute("favs"), uid)) {
                fav.add(info(s, sheet));
            }
        }
        Json res = ok();
        if (!"favorite".equals(type)) {
            res.with("createList", mine);
        }
        if (!"mine".equals(type)) {
            res.with("favoriteList", fav);
        }
        return res.toString();
    }

    /** getMideRexDetail {sheetId}: {"info":{sheet},"list":[rings in the sheet's order]}. */
    private static String detail(RingServer s, Element sheet) {
        if (sheet == null) {
            return fail("铃单不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String rid : rids(sheet)) {
            Element ring = ring(s, rid);
            if (ring != null) {
                Map<String, Object> r = new LinkedHashMap<>();
                for (String a : new String[] {"rid", "name", "artist", "duration", "uid"}) {
                    r.put(a, ring.getAttribute(a));
                }
                for (String a : new String[] {"cuvip", "cucid"}) {
                    // carriers: a ring's China Unicom ringback id, where it has one
                    if (ring.hasAttribute(a)) {
                        r.put(a, ring.getAttribute(a));
                    }
                }
                r.put("mp3url", "http://" + s.host() + "/audio/" + rid + ".mp3");
                r.put("mp3br", RingtoneActions.TONE_BITRATE);
                list.add(r);
            }
        }
        return ok().with("info", info(s, sheet)).with("list", list).toString();
    }

    /** createMideRex {uid, title, isPrivate}: a new empty sheet of the user; answers its sheetId. */
    private static String create(RingServer s, String uid, Map<String, Object> body) {
        String title = str(body.get("title")).trim();
        if (uid.isEmpty() || title.isEmpty()) {
            return fail(uid.isEmpty() ? "请先登录" : "铃单名称不能为空");
        }
        int id = FIRST_NEW_ID;
        for (Element sheet : sheets(s)) {
            id = Math.max(id, RingServer.intOf(sheet.getAttribute("id"), 0) + 1);
        }
        Element sheet = search(s).getOwnerDocument().createElement("sheet");
        sheet.setAttribute("id", String.valueOf(id));
        sheet.setAttribute("title", title);
        sheet.setAttribute("uid", uid);
        sheet.setAttribute("rings", "");
        sheet.setAttribute("tags", "");
        sheet.setAttribute("plays", "0");
        sheet.setAttribute("private", Boolean.TRUE.equals(body.get("isPrivate")) ? "1" : "0");
        sheet.setAttribute("created", String.valueOf(System.currentTimeMillis()));
        search(s).appendChild(sheet);
        return ok().with("sheetId", id).toString();
    }

    /** editMideRexInfo {uid, sheetId, title, desc, tags, sheetImg}: the owner renames or retags the sheet. */
    private static String edit(RingServer s, String uid, Map<String, Object> body) {
        Element sheet = find(s, body.get("sheetId"));
        if (sheet == null || !sheet.getAttribute("uid").equals(uid)) {
            return fail("铃单不存在");
        }
        String title = str(body.get("title")).trim();
        if (title.isEmpty()) {
            return fail("铃单名称不能为空");
        }
        sheet.setAttribute("title", title);
        sheet.setAttribute("desc", str(body.get("desc")));
        sheet.setAttribute("tags", String.join(",", ids(body.get("tags"))));
        if (!str(body.get("sheetImg")).isEmpty()) {
            sheet.setAttribute("img", str(body.get("sheetImg")));
        }
        return ok().toString();
    }

    /** deleteRingSheets {uid, sheetType mine|favorite, sheetIds}: deletes own sheets or drops favourites. */
    private static String delete(RingServer s, String uid, Map<String, Object> body) {
        boolean mine = "mine".equals(str(body.get("sheetType")));
        for (String id : ids(body.get("sheetIds"))) {
            Element sheet = find(s, id);
            if (sheet == null) {
                continue;
            }
            if (mine && sheet.getAttribute("uid").equals(uid)) {
                search(s).removeChild(sheet);
            } else if (!mine) {
                List<String> favs = csv(sheet.getAttribute("favs"));
                favs.remove(uid);
                sheet.setAttribute("favs", String.join(",", favs));
            }
        }
        return ok().toString();
    }

    /** favMideRex {uid, sheetId}: the user favourites the sheet. */
    private static String favorite(RingServer s, String uid, Element sheet) {
        if (sheet == null || uid.isEmpty()) {
            return fail("铃单不存在");
        }
        List<String> favs = csv(sheet.getAttribute("favs"));
        if (!favs.contains(uid)) {
            favs.add(uid);
        }
        sheet.setAttribute("favs", String.join(",", favs));
        return ok().toString();
    }

    /**
     * mideRexAddRing {uid, sheetId, rids, order, rid}: the owner adds rings not yet in the sheet,
     * before rid when given, else at the end (order 1) or in front (order 0, the newest first).
     * delRingFromSheet {uid, sheetId, rids}: removes them. Both answer the new ringCount.
     */
    private static String changeRings(RingServer s, String uid, boolean add, Map<String, Object> body) {
        Element sheet = find(s, body.get("sheetId"));
        if (sheet == null || !sheet.getAttribute("uid").equals(uid)) {
            return fail("没有权限修改这个铃单");
        }
        List<String> rings = rids(sheet);
        List<String> asked = ids(body.get("rids"));
        if (add) {
            List<String> added = new ArrayList<>();
            for (String rid : asked) {
                if (ring(s, rid) != null && !rings.contains(rid) && !added.contains(rid)) {
                    added.add(rid);
                }
            }
            int at = rings.indexOf(str(body.get("rid")));
            if (at < 0) {
                at = "1".equals(str(body.get("order"))) ? rings.size() : 0;
            }
            rings.addAll(at, added);
        } else {
            rings.removeAll(asked);
        }
        sheet.setAttribute("rings", String.join(",", rings));
        return ok().with("ringCount", rings.size()).toString();
    }

    private static Map<String, Object> info(RingServer s, Element sheet) {
        String uid = sheet.getAttribute("uid");
        List<Long> tags = new ArrayList<>();
        for (String t : csv(sheet.getAttribute("tags"))) {
            tags.add(Long.parseLong(t));
        }
        return json("sheetId", Long.parseLong(sheet.getAttribute("id")), "title", sheet.getAttribute("title"),
                "desc", sheet.getAttribute("desc"), "sheetImg", sheet.getAttribute("img"), "tags", tags,
                "favCount", csv(sheet.getAttribute("favs")).size(), "ringCount", rids(sheet).size(),
                "playCount", RingServer.intOf(sheet.getAttribute("plays"), 0),
                "isPrivate", "1".equals(sheet.getAttribute("private")),
                "createTime", sheet.getAttribute("created").isEmpty() ? 0L : Long.parseLong(sheet.getAttribute("created")),
                "uid", uid, "username", UserActions.of(s).name(uid));
    }

    /** The sheet with that id: one of <search>'s, or a room of <chatrooms> (a room is a sheet too). */
    private static Element find(RingServer s, Object id) {
        String sheetId = str(id);
        List<Element> all = sheets(s);
        for (Element group : RingServer.children(s.catalogue(), "chatrooms")) {
            all.addAll(RingServer.children(group, "room"));
        }
        for (Element sheet : all) {
            if (sheet.getAttribute("id").equals(sheetId)) {
                return sheet;
            }
        }
        return null;
    }

    private static Element ring(RingServer s, String rid) {
        for (Element r : SearchActions.allRings(s)) {
            if (r.getAttribute("rid").equals(rid)) {
                return r;
            }
        }
        return null;
    }

    private static List<String> rids(Element sheet) {
        return csv(sheet.getAttribute("rings"));
    }

    private static List<String> csv(String value) {
        List<String> out = new ArrayList<>();
        for (String v : value.split(",")) {
            if (!v.trim().isEmpty()) {
                out.add(v.trim());
            }
        }
        return out;
    }

    /** A JSON array of ids (numbers or strings) as strings. */
    private static List<String> ids(Object array) {
        List<String> out = new ArrayList<>();
        if (array instanceof List) {
            for (Object o : (List<?>) array) {
                out.add(str(o));
            }
        }
        return out;
    }

    /** A JSON value as text; whole numbers without ".0". */
    private static String str(Object o) {
        if (o instanceof Number) {
            double d = ((Number) o).doubleValue();
            return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
        }
        return o == null ? "" : String.valueOf(o);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(Map<String, String> p) {
        String raw = p.getOrDefault("_body", "");
        Map<String, Object> body = raw.isEmpty() ? null : new Gson().fromJson(raw, Map.class);
        return body == null ? Collections.emptyMap() : body;
    }

    private static Map<String, Object> json(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static final class Json extends LinkedHashMap<String, Object> {
        Json with(String key, Object value) {
            put(key, value);
            return this;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    private static Json ok() {
        return new Json().with("resCode", 0);
    }

    private static String fail(String msg) {
        return new Json().with("resCode", 1).with("resMsg", msg).toString();
    }
}

/*
 * Part of the stand-in for the app's own HTTP server (see RingServer): listen-together rooms and
 * their live radio. The catalogue's <chatrooms> holds the rooms: each is a sheet (id,
 * title, uid of its owner) with its IM group (roomId) and the rings its radio plays in turn. The
 * server makes each room's group, and its users' IM profiles, in the IM service's stand-in (com.tencent.imsdk.v2.TIMServer, as
 * the real server uses the IM service's REST API), hands out IM user signatures, reads the rooms'
 * messages back for tourists, and tells a room's members by custom group data when its owner
 * switches the song. A room's radio runs from the server's start: the ring playing now comes first
 * in getRadioList, with the time already played of it. A member can order a ring (点歌): the room
 * votes on it for VOTE_MS, one vote at a time, each member's choice counted once.
 */
package ringserver;

import com.tencent.imsdk.v2.TIMServer;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatActions {
    private static final long START = System.currentTimeMillis();
    /** When each room's radio last started over (owner switched song), by sheet id. */
    private static final Map<String, Long> changed = new HashMap<>();
    private static final long VOTE_MS = 30000;
    /** Each room's latest vote on an ordered ring, by the room's IM group id. */
    private static final Map<String, Vote> votes = new HashMap<>();

    /** A vote: the ring, who ordered it, when it started, and the uids for and against. */
    private static final class Vote {
        final Element ring;
        final String user;
        final long start = System.currentTimeMillis();
        final Set<String> agree = new HashSet<>();
        final Set<String> disagree = new HashSet<>();

        Vote(Element ring, String user) {
            this.ring = ring;
            this.user = user;
        }

        boolean running() {
            return System.currentTimeMillis() - start < VOTE_MS;
        }

        /** The vote as the room's custom group data carries it (state 0: running). */
        JSONObject data() throws Exception {
            return new JSONObject().put("state", 0).put("name", ring.getAttribute("name")).put("rid", ring.getAttribute("rid"))
                    .put("user", user).put("duration", VOTE_MS).put("agree", agree.size()).put("disagree", disagree.size());
        }
    }

    private ChatActions() {
    }

    static List<Element> rooms(RingServer s) {
        List<Element> rooms = new ArrayList<>();
        for (Element group : RingServer.children(s.catalogue(), "chatrooms")) {
            rooms.addAll(RingServer.children(group, "room"));
        }
        for (Element u : RingServer.children(RingServer.first(s.catalogue(), "users"), "user")) {
            if (TIMServer.profile("duoduo" + u.getAttribute("uid")) == null) {
                TIMServer.setProfile("duoduo" + u.getAttribute("uid"), u.getAttribute("name"), u.getAttribute("head_url"));
            }
        }
        for (Element room : rooms) {
            TIMServer.importGroup(room.getAttribute("roomId"), room.getAttribute("title"), "duoduo" + room.getAttribute("uid"));
        }
        return rooms;
    }

    private static Element room(RingServer s, String sheetId) {
        for (Element room : rooms(s)) {
            if (room.getAttribute("id").equals(sheetId)) {
                return room;
            }
        }
        return null;
    }

    private static Element user(RingServer s, String uid) {
        for (Element u : RingServer.children(RingServer.first(s.catalogue(), "users"), "user")) {
            if (u.getAttribute("uid").equals(uid)) {
                return u;
            }
        }
        return null;
    }

    /** getChatRoomList {page, pageSize}: the rooms, a page at a time. */
    static String roomList(RingServer s, Map<String, String> p) throws Exception {
        JSONObject body = new JSONObject(p.getOrDefault("_body", "{}"));
        int page = body.optInt("page", 0);
        int size = body.optInt("pageSize", 20);
        List<Element> rooms = rooms(s);
        JSONArray list = new JSONArray();
        for (int i = page * size; i < Math.min(rooms.size(), (page + 1) * size); i++) {
            Element room = rooms.get(i);
            Element owner = user(s, room.getAttribute("uid"));
            list.put(new JSONObject().put("sheetId", Long.parseLong(room.getAttribute("id")))
                    .put("roomId", room.getAttribute("roomId")).put("title", room.getAttribute("title"))
                    .put("ringCount", room.getAttribute("rings").split(",").length)
                    .put("online", TIMServer.groupMembers(room.getAttribute("roomId")).size())
                    .put("type", 1).put("uid", room.getAttribute("uid"))
                    .put("username", owner == null ? "" : owner.getAttribute("name"))
                    .put("headurl", owner == null ? "" : owner.getAttribute("head_url")));
        }
        return new JSONObject().put("resCode", 0).put("list", list)
                .put("hasMore", (page + 1) * size < rooms.size()).toString();
    }

    /** genUserSig &userId=IM id: the signature the IM service accepts for that id. */
    static String userSig(Map<String, String> p) {
        String id = p.get("userId");
        return id == null || id.isEmpty() ? null : TIMServer.userSig(id);
    }

    /**
     * getRadioList &radioId=SHEET: the room's rings from the one playing now, each as [start ms in
     * the round, duration ms, rid, file url, name], with the ms of it already played (seekTime).
     */
    static String radioList(RingServer s, Map<String, String> p) throws Exception {
        Element room = room(s, p.get("radioId"));
        if (room == null) {
            return null;
        }
        List<Element> rings = new ArrayList<>();
        for (String rid : room.getAttribute("rings").split(",")) {
            for (Element r : SearchActions.allRings(s)) {
                if (r.getAttribute("rid").equals(rid)) {
                    rings.add(r);
                }
            }
        }
        long total = 0;
        for (Element r : rings) {
            total += Long.parseLong(r.getAttribute("duration")) * 1000;
        }
        long since;
        synchronized (changed) {
            since = changed.getOrDefault(room.getAttribute("id"), START);
        }
        long played = total == 0 ? 0 : (System.currentTimeMillis() - since) % total;
        int current = 0;
        while (current < rings.size() - 1 && played >= Long.parseLong(rings.get(current).getAttribute("duration")) * 1000) {
            played -= Long.parseLong(rings.get(current).getAttribute("duration")) * 1000;
            current++;
        }
        JSONArray list = new JSONArray();
        long[] starts = new long[rings.size()];
        for (int i = 1; i < rings.size(); i++) {
            starts[i] = starts[i - 1] + Long.parseLong(rings.get(i - 1).getAttribute("duration")) * 1000;
        }
        for (int i = 0; i < rings.size(); i++) {
            Element r = rings.get((current + i) % rings.size());
            long ms = Long.parseLong(r.getAttribute("duration")) * 1000;
            list.put(new JSONArray().put(starts[(current + i) % rings.size()]).put(ms).put(r.getAttribute("rid"))
                    .put("http://" + s.host() + "/audio/" + r.getAttribute("rid") + ".mp3").put(r.getAttribute("name")));
        }
        return new JSONObject().put("changeTime", since / 1000).put("seekTime", played)
                .put("online", TIMServer.groupMembers(room.getAttribute("roomId")).size())
                .put("orderMode", 0).put("roomImg", "").put("list", list).toString();
    }

    /**
     * changeRadioSong &radioId=SHEET&rid=RID (the owner only): the radio starts over from that ring,
     * and the room's members get the new list as custom group data (type 0).
     */
    static String changeSong(RingServer s, Map<String, String> p) throws Exception {
        Element room = room(s, p.get("radioId"));
        String rid = p.get("rid");
        if (room == null || rid == null || !room.getAttribute("uid").equals(p.get("uid"))) {
            return new JSONObject().put("resCode", -1).toString();
        }
        List<String> rids = new ArrayList<>(Arrays.asList(room.getAttribute("rings").split(",")));
        if (!rids.remove(rid)) {
            return new JSONObject().put("resCode", -1).toString();
        }
        rids.add(0, rid);
        room.setAttribute("rings", String.join(",", rids));
        synchronized (changed) {
            changed.put(room.getAttribute("id"), System.currentTimeMillis());
        }
        JSONObject event = new JSONObject().put("type", 0).put("id", System.currentTimeMillis())
                .put("message", "").put("data", new JSONObject(radioList(s, p)));
        TIMServer.sendGroupCustomData(room.getAttribute("roomId"), event.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("resCode", 0).toString();
    }

    /**
     * initiateVoteRing &roomId=IM group&rid=RID (a member orders a ring): starts the room's vote on
     * it and sends it to the room's members as custom group data (type 1).
     */
    static String initiateVote(RingServer s, Map<String, String> p) throws Exception {
        String roomId = p.getOrDefault("roomId", "");
        Element ring = null;
        for (Element r : SearchActions.allRings(s)) {
            if (r.getAttribute("rid").equals(p.get("rid"))) {
                ring = r;
            }
        }
        boolean found = false;
        for (Element room : rooms(s)) {
            found |= room.getAttribute("roomId").equals(roomId);
        }
        Vote vote;
        synchronized (votes) {
            if (!found || ring == null || votes.containsKey(roomId) && votes.get(roomId).running()) {
                return new JSONObject().put("resCode", -1).put("resMsg", found && ring != null ? "投票正在进行，请稍后重试" : "点歌失败").toString();
            }
            vote = new Vote(ring, UserActions.of(s).name(p.getOrDefault("uid", "")));
            votes.put(roomId, vote);
        }
        JSONObject event = new JSONObject().put("type", 1).put("id", vote.start).put("message", "").put("data", vote.data());
        TIMServer.sendGroupCustomData(roomId, event.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("resCode", 0).toString();
    }

    /**
     * voteRing &roomId=&rid=&agree=1|0: the member's choice on the room's running vote on that ring
     * (a second choice replaces the first); answers the vote with its counts as "data".
     */
    static String vote(Map<String, String> p) throws Exception {
        String uid = p.getOrDefault("uid", "");
        synchronized (votes) {
            Vote vote = votes.get(p.getOrDefault("roomId", ""));
            if (uid.isEmpty() || vote == null || !vote.running() || !vote.ring.getAttribute("rid").equals(p.get("rid"))) {
                return new JSONObject().put("resCode", -1).put("resMsg", "投票已结束").toString();
            }
            vote.agree.remove(uid);
            vote.disagree.remove(uid);
            ("1".equals(p.get("agree")) ? vote.agree : vote.disagree).add(uid);
            return new JSONObject().put("resCode", 0).put("data", vote.data()).toString();
        }
    }

    /**
     * getChatMessage &roomid=&msgseq=&pagesize=&orderby=: the room's text messages after msgseq, for
     * tourists; orderby=1 lists the newest first.
     */
    static String messages(RingServer s, Map<String, String> p) throws Exception {
        rooms(s);
        long after = Long.parseLong(p.getOrDefault("msgseq", "0"));
        int size = Integer.parseInt(p.getOrDefault("pagesize", "20"));
        List<V2TIMMessage> found = TIMServer.groupMessages(p.getOrDefault("roomid", ""), after);
        if ("1".equals(p.get("orderby"))) {
            Collections.reverse(found);
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < Math.min(size, found.size()); i++) {
            V2TIMMessage m = found.get(i);
            String uid = m.getSender() != null && m.getSender().startsWith("duoduo") ? m.getSender().substring(6) : m.getSender();
            JSONObject body = new JSONObject();
            if (m.getTextElem() != null) {
                body.put("Text", m.getTextElem().getText());
            } else if (m.getCustomElem() != null) {
                body.put("Data", new String(m.getCustomElem().getData(), StandardCharsets.UTF_8));
            }
            list.put(new JSONObject().put("uid", uid).put("txuid", m.getSender()).put("MsgSeq", m.getSeq())
                    .put("head_url", m.getFaceUrl() == null ? "" : m.getFaceUrl())
                    .put("username", m.getNickName() == null ? "" : m.getNickName())
                    .put("MsgTime", m.getTimestamp()).put("Message", body));
        }
        return new JSONObject().put("hasmore", found.size() > size ? 1 : 0).put("interval", 3)
                .put("list", list).toString();
    }

    /** getTopMemberList &radioId=SHEET: the room's members, the owner first. */
    static String topMembers(RingServer s, Map<String, String> p) throws Exception {
        Element room = room(s, p.get("radioId"));
        JSONArray list = new JSONArray();
        if (room != null) {
            for (String id : TIMServer.groupMembers(room.getAttribute("roomId"))) {
                list.put(new JSONObject().put("id", id).put("tag", id.equals("duoduo" + room.getAttribute("uid")) ? "房主" : "")
                        .put("level", 1));
            }
        }
        return new JSONObject().put("resCode", 0).put("list", list).toString();
    }
}

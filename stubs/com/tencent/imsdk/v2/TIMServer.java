// A stand-in for the Tencent IM service behind the IM SDK (com.tencent.imsdk:imsdk), which can't be
// had here. It is not part of the SDK: it is the service the SDK stand-in talks to, kept in memory
// on this machine. It keeps users' profiles, groups with their members and roles, and each group's
// messages; a message sent to a group is stored and delivered to every other member that is signed
// in, and custom group data (as the service's REST API sends it) reaches the group listeners of
// every signed-in member. The public part stands for that REST API, which the app server uses.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TIMServer {
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_SIG_EXPIRED = 70001;
    static final int ERR_NO_GROUP = 10010;
    static final int ERR_NOT_MEMBER = 10007;
    static final int ERR_ALREADY_MEMBER = 10013;
    static final int ERR_MUTED = 10017;

    private static final Map<String, V2TIMUserFullInfo> users = new LinkedHashMap<>();
    private static final Map<String, Group> groups = new LinkedHashMap<>();
    /** Signed-in clients: one per device, here the app's V2TIMManager. */
    private static final List<V2TIMManager> clients = new ArrayList<>();
    private static Handler mainHandler;
    private static int nextGroup = 1;

    static final class Member {
        final String userID;
        int role = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER;
        long muteUntil;
        final long joinTime = System.currentTimeMillis() / 1000;

        Member(String userID) {
            this.userID = userID;
        }
    }

    static final class Group {
        final String id;
        final String name;
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<V2TIMMessage> messages = new ArrayList<>();

        Group(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private TIMServer() {
    }

    /** The signature the app server hands out for an IM account (the service checks it at login). */
    public static String userSig(String userID) {
        return Base64.getEncoder().encodeToString(("ringdd-im:" + userID).getBytes(StandardCharsets.UTF_8));
    }

    /** REST: makes the group if there is none of that id; the owner becomes its first member. */
    public static synchronized void importGroup(String groupID, String name, String ownerID) {
        if (groups.containsKey(groupID)) {
            return;
        }
        Group group = new Group(groupID, name);
        if (ownerID != null) {
            Member owner = new Member(ownerID);
            owner.role = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER;
            group.members.put(ownerID, owner);
        }
        groups.put(groupID, group);
    }

    /** REST: a member's profile, as the account system sets it. */
    public static synchronized void setProfile(String userID, String nickName, String faceUrl) {
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.setNickname(nickName);
        info.setFaceUrl(faceUrl);
        users.put(userID, info);
    }

    /** REST: the user joins the group (if not in it) and sends a text message to it. */
    public static void sendGroupText(String groupID, String fromUserID, String text) {
        Group group;
        synchronized (TIMServer.class) {
            group = groups.get(groupID);
            if (group == null) {
                return;
            }
            if (!group.members.containsKey(fromUserID)) {
                group.members.put(fromUserID, new Member(fromUserID));
            }
        }
        send(V2TIMMessage.text(text), fromUserID, groupID);
    }

    /** REST: custom data to the group, heard by the group listeners of every signed-in member. */
    public static void sendGroupCustomData(final String groupID, final byte[] data) {
        List<V2TIMManager> receivers = new ArrayList<>();
        synchronized (TIMServer.class) {
            Group group = groups.get(groupID);
            if (group == null) {
                return;
            }
            for (V2TIMManager client : clients) {
                if (group.members.containsKey(client.getLoginUser())) {
                    receivers.add(client);
                }
            }
        }
        for (final V2TIMManager client : receivers) {
            post(() -> client.deliverCustomData(groupID, data));
        }
    }

    /** REST: the group's last messages, oldest first, with sequence above afterSeq. */
    public static synchronized List<V2TIMMessage> groupMessages(String groupID, long afterSeq) {
        List<V2TIMMessage> result = new ArrayList<>();
        Group group = groups.get(groupID);
        if (group != null) {
            for (V2TIMMessage message : group.messages) {
                if (message.getSeq() > afterSeq) {
                    result.add(message.copyForReceiver());
                }
            }
        }
        return result;
    }

    /** REST: the group's member ids in join order. */
    public static synchronized List<String> groupMembers(String groupID) {
        Group group = groups.get(groupID);
        return group == null ? new ArrayList<>() : new ArrayList<>(group.members.keySet());
    }

    public static synchronized V2TIMUserFullInfo profile(String userID) {
        return users.get(userID);
    }

    static synchronized void signIn(V2TIMManager client) {
        if (!clients.contains(client)) {
            clients.add(client);
        }
    }

    static synchronized Group group(String groupID) {
        return groups.get(groupID);
    }

    static synchronized String createGroup(String groupID, String name, String ownerID) {
        String id = groupID != null ? groupID : "@TGS#room" + (nextGroup++);
        if (groups.containsKey(id)) {
            return null;
        }
        importGroup(id, name, ownerID);
        return id;
    }

    /** Stores the message from sender in the group (or for one user) and delivers it. 0 or an error code. */
    static int send(V2TIMMessage message, String sender, String groupID) {
        List<V2TIMManager> receivers = new ArrayList<>();
        synchronized (TIMServer.class) {
            V2TIMUserFullInfo profile = users.get(sender);
            Group group = groupID == null ? null : groups.get(groupID);
            if (groupID != null) {
                if (group == null) {
                    return ERR_NO_GROUP;
                }
                Member member = group.members.get(sender);
                if (member == null) {
                    return ERR_NOT_MEMBER;
                }
                if (member.muteUntil > System.currentTimeMillis() / 1000) {
                    return ERR_MUTED;
                }
            }
            if (groupID != null) {
                message.setReceiver(null, groupID);
            }
            message.setSender(sender, profile == null ? sender : profile.getNickName(),
                    profile == null ? null : profile.getFaceUrl(), group == null ? 0 : group.messages.size() + 1);
            if (group != null) {
                group.messages.add(message);
            }
            for (V2TIMManager client : clients) {
                String user = client.getLoginUser();
                if (user == null || user.equals(sender)) {
                    continue;
                }
                if (group != null ? group.members.containsKey(user) : user.equals(message.getUserID())) {
                    receivers.add(client);
                }
            }
        }
        for (final V2TIMManager client : receivers) {
            final V2TIMMessage copy = message.copyForReceiver();
            post(() -> client.deliverMessage(copy));
        }
        return 0;
    }

    static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}

/*
 * Builds the top member list for a live room in several steps. loadTopMembers records the radio id
 * and fetches the server list on a worker thread. A result whose radio id is no longer current is
 * dropped; otherwise it is posted through ObserverCenter to updateTopMembers. That method adds the
 * current user, queries member details from AppContext, adds the user again as a detail entry if
 * there is room, caps the list at 8, copies each server count onto the member type, and sends a
 * TopMemberResult to the handler as message 10.
 */
package com.soldaren.ui.chat.v2;

import android.os.Handler;
import android.os.Message;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.tim.AppContext;
import com.soldaren.ringtone.tim.GroupMemberInfo;
import com.soldaren.ringtone.tim.MessageTypeHelper;
import com.soldaren.ringtone.tim.PairedInfo;
import com.soldaren.ringtone.tim.ResultCallback2;
import com.soldaren.ui.chat.GroupCustomEventHandler;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;

import app.core.module.observer.ObserverCenter;
import app.module.ModuleManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间top成员列表加载
 */
class TopMemberLoader {

    /**
     * Receives the finished result; if it is null, updateTopMembers still does its work but sends
     * nothing.
     */
    private Handler handler;
    // 缓存上一次查询时的radioId
    private volatile long currentRadioId;

    // 缓存当前用户的im_id
    private String imId;

    TopMemberLoader(Handler handler){
        this.handler = handler;
    }

    /**
     * 把自己的im_id加入到待显示的用户列表中
     * @param members 服务器返回的用户列表
     * @return 把自己加入到整个列表中
     */
    private List<PairedInfo> addSelfToList(List<PairedInfo> members){
        if(members == null){
            return null;
        }
        final String myImId = getImId();
        if(StringUtils.isEmpty(myImId)){
            return members;
        }
        // A missing self entry is appended with an empty first value and the IM id as its value.
        // The passed list itself is changed and returned.
        PairedInfo self = null;
        for(PairedInfo info : members){
            if(myImId.equals(info.getValue())){
                self = info;
                break;
            }
        }
        if(self == null){
            self = new PairedInfo("", myImId);
            members.add(self);
        }
        return members;
    }

    /**
     * 把服务器返回的数据填充到对应的成员中
     * @param info 服务器返回的用户列表
     * @param members 查询到的成员信息列表
     */
    private void fillNicknames(List<PairedInfo> info, List<GroupMemberInfo> members){
        if(members == null){
            return;
        }
        // Copies the server count into the member type of each member whose user id equals a
        // paired value. The first match wins, and members with no match keep their type.
        for(GroupMemberInfo member: members){
            for(PairedInfo line : info){
                if (member.getUserId() == null || !member.getUserId().equals(line.getValue())) {
                    continue;
                }
                member.setMemberType(line.getCount());
                break;
            }
        }
    }

    /**
     * 自己不在列表中且列表不足8个时，把自己加入列表，最多保留8个
     * @param members 根据用户id获取的成员信息列表
     * @return 处理后的成员信息列表。有可能为null，上层要注意
     */
    private List<GroupMemberInfo> ensureSelfEntry(List<GroupMemberInfo> members){
        if(members == null){
            return null;
        }
        // Example: 5 details without self become 6; 8 details without self stay 8 and the user is
        // left out; 10 details are cut to the first 8 below.
        final String myImId = getImId();
        GroupMemberInfo self = null;
        if(!StringUtils.isEmpty(myImId)){
            for(GroupMemberInfo info : members){
                if(myImId.equals(info.getUserId())){
                    self = info;
                    break;
                }
            }
        }
        // 不在列表中，直接把自己加进列表
        if(members.size() < 8 && self == null){
            UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
            if(userInfo != null){
                self = new GroupMemberInfo();
                self.setUserId(myImId);
                self.setFaceUrl(userInfo.getHeadPic());
                self.setRole(200);
                self.setNickName(userInfo.getUserName());
                members.add(self);
            }
        }
        // 最多保留8个
        if (members.size() > 8) {
            // subList is a view backed by members, not a copy.
            return members.subList(0, 8);
        } else {
            return members;
        }
    }


    /**
     * Caches the IM id after the first non-empty result. While no uid is available it returns null
     * and tries again on the next call.
     */
    private String getImId(){
        if(!StringUtils.isEmpty(imId)){
            return imId;
        }
        final String uid = ModuleManager.getUserInfoManager().getUid();
        if(StringUtils.isEmpty(uid)){
            return null;
        }
        imId = MessageTypeHelper.toImId(uid);
        return imId;
    }

    /**
     * The fields are filled directly by updateTopMembers before the message is sent.
     */
    static class TopMemberResult{
        private String roomId;
        private List<GroupMemberInfo> members;

        public List<GroupMemberInfo> getMembers() {
            return members;
        }
        public String getRoomId() {
            return roomId;
        }
    }

    // 工作线程功能
    // 获取后台记录的topMember列表
    private void fetchTopMembers(long radioId, String roomId){
        // This is a blocking request, so it must stay off the main thread; loadTopMembers runs it
        // through ThreadUtils. JSON errors are printed and the result is dropped.
        final String json = HttpClient2.requestWithUser("getTopMemberList", "&radioId=" + radioId);
        try {
            JSONObject res = new JSONObject(json);
            JSONArray ary = res.optJSONArray("list");
            List<PairedInfo> members = GroupCustomEventHandler.parseMembers(ary);
            // 请求期间radioId可能已变化，再次校验
            if(currentRadioId != radioId){
                return;
            }
            // The update is posted to the main thread.
            ObserverCenter.getInstance().post(new ObserverCenter.Callback() {
                @Override
                public void run() {
                    updateTopMembers(roomId, members);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void loadTopMembers(long radioId, String roomId){
        currentRadioId = radioId;
        ThreadUtils.execute(()->fetchTopMembers(radioId, roomId));
    }

    void updateTopMembers(String roomId, List<PairedInfo> members){
        // addSelfToList changes members in place. A null or empty result means nothing is queried
        // or sent.
        final List<PairedInfo> info = addSelfToList(members);
        // 查询群成员信息
        if (info == null || info.isEmpty()) {
            return;
        }
        List<String> imIds = new ArrayList<>(info.size());
        for (PairedInfo member : info) {
            imIds.add(member.getValue());
        }
        AppContext.getInstance().queryGroupMembers(roomId, imIds, new ResultCallback2<List<GroupMemberInfo>>() {
            @Override
            public void onSuccess(List<GroupMemberInfo> data) {
                data = ensureSelfEntry(data);
                fillNicknames(info, data);
                // 通过handler发送结果
                if(handler != null && data != null) {
                    // Only the newest result stays pending in the handler queue. Query errors are
                    // ignored and send nothing.
                    handler.removeMessages(10);
                    Message msg = handler.obtainMessage(10);
                    TopMemberResult result = new TopMemberResult();
                    result.roomId = roomId;
                    result.members = data;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

}

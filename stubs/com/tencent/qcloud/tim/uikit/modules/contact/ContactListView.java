// A stand-in for the Tencent TUIKit UI kit (com.tencent.qcloud.tim.uikit, shipped with the Tencent IM
// SDK as source), which no registry this project uses serves. Only what the project's code calls is here.
package com.tencent.qcloud.tim.uikit.modules.contact;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.v2.V2TIMGroupManager;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The member list of a group: avatar, name and role of each member, and a message button. A tap
 * on the row or on the button goes to the matching listener.
 */
public class ContactListView extends LinearLayout {
    private final RecyclerView recyclerView;
    private final TextView emptyView;
    private final ContactAdapter adapter = new ContactAdapter();
    private final List<ContactItemBean> data = new ArrayList<>();
    private GroupInfo groupInfo;
    private OnItemClickListener onItemClickListener;
    private OnMessageClickListener onMessageClickListener;

    public ContactListView(Context context) {
        this(context, null);
    }

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(0, dp(24), 0, dp(24));
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    /**
     * Loads the members of the group set by setGroupInfo; the data source number is accepted for
     * the kit's signature, every source lists the group's members. A failure shows its message.
     */
    public void loadDataSource(int dataSource) {
        if (groupInfo == null) {
            return;
        }
        V2TIMManager.getGroupManager().getGroupMemberList(groupInfo.getId(),
                V2TIMGroupManager.V2TIM_GROUP_MEMBER_FILTER_ALL, 0,
                new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
                    @Override
                    public void onSuccess(V2TIMGroupMemberInfoResult result) {
                        data.clear();
                        for (V2TIMGroupMemberFullInfo info : result.getMemberInfoList()) {
                            ContactItemBean bean = new ContactItemBean(info.getUserID());
                            bean.setNickname(TextUtils.isEmpty(info.getNameCard()) ? info.getNickName() : info.getNameCard());
                            bean.setAvatarurl(info.getFaceUrl());
                            bean.setRole(info.getRole());
                            bean.setMuteUntil(info.getMuteUntil());
                            data.add(bean);
                        }
                        emptyView.setVisibility(GONE);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        emptyView.setText(desc);
                        emptyView.setVisibility(VISIBLE);
                    }
                });
    }

    public List<ContactItemBean> getGroupData() {
        return data;
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        onMessageClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ContactItemBean contact);
    }

    public interface OnMessageClickListener {
        void onMessageClicked(int position, ContactItemBean contact);
    }

    private class ContactAdapter extends RecyclerView.Adapter<ContactHolder> {
        @Override
        public int getItemCount() {
            return data.size();
        }

        @NonNull
        @Override
        public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ContactHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
            holder.bind(data.get(position));
        }
    }

    private class ContactHolder extends RecyclerView.ViewHolder {
        private final ImageView avatar;
        private final TextView name;
        private final TextView role;
        private final TextView message;

        ContactHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), dp(8), dp(16), dp(8));
            avatar = new ImageView(context);
            row.addView(avatar, new LayoutParams(dp(40), dp(40)));
            name = new TextView(context);
            name.setPadding(dp(12), 0, dp(12), 0);
            row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            role = new TextView(context);
            row.addView(role);
            message = new TextView(context);
            message.setText("私信");
            message.setPadding(dp(12), dp(4), 0, dp(4));
            row.addView(message);
        }

        void bind(final ContactItemBean bean) {
            if (TextUtils.isEmpty(bean.getAvatarurl())) {
                avatar.setImageDrawable(null);
            } else {
                Glide.with(avatar).load(bean.getAvatarurl()).into(avatar);
            }
            name.setText(TextUtils.isEmpty(bean.getNickname()) ? bean.getId() : bean.getNickname());
            if (bean.getRole() == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER) {
                role.setText("群主");
            } else if (bean.getRole() == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN) {
                role.setText("管理员");
            } else {
                role.setText(null);
            }
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(getAdapterPosition(), bean);
                }
            });
            message.setOnClickListener(v -> {
                if (onMessageClickListener != null) {
                    onMessageClickListener.onMessageClicked(getAdapterPosition(), bean);
                }
            });
        }
    }
}

package com.soldaren.ringtone.tim;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.ringdyd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of top room members: one avatar per member, then a "more" item. A tap on a member
 * passes it to the listener; a tap on "more" passes null.
 */
class TopMemberAdapter extends RecyclerView.Adapter<TopMemberAdapter.MemberHolder> {

    private final List<GroupMemberInfo> members = new ArrayList<>();
    private OnTopMemberClickListener listener;

    public void setOnTopMemberClickListener(OnTopMemberClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the shown members; null shows only the "more" item.
     */
    public void submitList(List<GroupMemberInfo> list) {
        members.clear();
        if (list != null) {
            members.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Changes avatar and nickname of the shown member with this IM id, if there is one.
     */
    public void updateMember(String userId, String faceUrl, String nickname) {
        for (int i = 0; i < members.size(); i++) {
            GroupMemberInfo member = members.get(i);
            if (userId.equals(member.getUserId())) {
                member.setFaceUrl(faceUrl);
                member.setNickName(nickname);
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return members.size() + 1;
    }

    @NonNull
    @Override
    public MemberHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tim_item_top_member, parent, false);
        return new MemberHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberHolder holder, int position) {
        final GroupMemberInfo member = position < members.size() ? members.get(position) : null;
        if (member == null) {
            holder.head.setImageResource(R.drawable.tim_ic_more_member);
        } else if (TextUtils.isEmpty(member.getFaceUrl())) {
            holder.head.setImageResource(R.drawable.default_head);
        } else {
            ImageLoader.loadAvatar(holder.itemView.getContext(), member.getFaceUrl(), holder.head);
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTopMemberClick(member);
            }
        });
    }

    interface OnTopMemberClickListener {
        void onTopMemberClick(GroupMemberInfo member);
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        final ImageView head;

        MemberHolder(@NonNull View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.tim_top_member_head);
        }
    }
}

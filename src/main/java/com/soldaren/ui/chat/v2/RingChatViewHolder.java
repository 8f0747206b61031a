/*
 * Holds one item view of the chat list, finds its RingChatView once at construction and fills it
 * from a sheet in bind. The bound sheet is kept so that isOwner and isFollowed, which bind calls,
 * can compare it with the logged-in user and the favorite list.
 */
package com.soldaren.ui.chat.v2;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;

import app.module.ModuleManager;

public class RingChatViewHolder extends RecyclerView.ViewHolder {
    private final RingChatView chatView;
    private MideRexInfo sheetInfo;

    public RingChatViewHolder(@NonNull View itemView) {
        super(itemView);
        this.chatView = itemView.findViewById(R.id.ringChatView);
    }

    public static RingChatViewHolder create(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent is
        // still passed so the root's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ring_chat, parent, false);
        return new RingChatViewHolder(view);
    }

    public void bind(MideRexInfo sheetInfo) {
        // The sheet is stored even when null, but the views are only updated for a non-null sheet,
        // so a null bind leaves the previous item's content showing.
        this.sheetInfo = sheetInfo;
        if (sheetInfo != null) {
            chatView.setTitleView(sheetInfo.getSheetTitle());
            chatView.setIsOwner(isOwner());
            chatView.setFollowState(isFollowed());
            chatView.setOnline(sheetInfo.isOwnerOnline());
            // Shows the online count plus one, e.g. getOnline() of 0 displays 1.
            chatView.setOnLineNum(sheetInfo.getOnline() + 1);

            ImageView userHeadView = chatView.getUserHead();
            // An empty author image gets the default head resource; otherwise ImageLoader loads
            // the avatar into the same view.
            if (TextUtils.isEmpty(sheetInfo.getAuthorImg())) {
                userHeadView.setImageResource(R.drawable.icon_fans_def_head);
            } else {
                ImageLoader.loadAvatar(itemView.getContext(), sheetInfo.getAuthorImg(), userHeadView);
            }
        }
    }

    public RingChatView getChatView() {
        return chatView;
    }

    public MideRexInfo getSheetInfo() {
        return this.sheetInfo;
    }

    /**
     * False when not logged in, even if the sheet is in the favorite list.
     */
    public boolean isFollowed() {
        return sheetInfo != null && ModuleManager.getUserInfoManager().isLoggedIn()
                && ModuleManager.getMideRexListManager().isFavoriteSheet(sheetInfo);
    }

    public boolean isOwner() {
        UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
        return info != null && info.isLogin() && info.getUid() != null && sheetInfo != null && info.getUid().equals(sheetInfo.getAuthorId());
    }
}

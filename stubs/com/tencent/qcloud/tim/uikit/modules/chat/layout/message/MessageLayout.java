// A stand-in for the Tencent TUIKit UI kit (com.tencent.qcloud.tim.uikit, shipped with the Tencent IM
// SDK as source), which no registry this project uses serves. Only what the project's code calls is here.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tim.uikit.component.CustomLinearLayoutManager;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list. Row 0 is a header that shows the group notice; message i sits at row i + 1.
 */
public class MessageLayout extends MessageLayoutUI {
    private final List<MessageInfo> messages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();
    private OnItemClickListener onItemClickListener;
    private OnPopReplyClickListener popReplyClickListener;
    private IOnCustomMessageDrawListener customMessageDrawListener;
    private String groupUserId;
    private String[] groupLocalNotice;

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new CustomLinearLayoutManager(context));
        setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setPopReplyClickCListener(OnPopReplyClickListener listener) {
        popReplyClickListener = listener;
    }

    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) {
        customMessageDrawListener = listener;
        adapter.notifyDataSetChanged();
    }

    /**
     * Messages of this user are marked as the group owner's.
     */
    public void setGroupUserId(String userId) {
        groupUserId = userId;
        adapter.notifyDataSetChanged();
    }

    public void setGroupLocalNotice(String[] notice) {
        groupLocalNotice = notice;
        adapter.notifyItemChanged(0);
    }

    public void clearCurrentMessage() {
        messages.clear();
        adapter.notifyDataSetChanged();
    }

    public void addMessage(MessageInfo info) {
        messages.add(info);
        adapter.notifyItemInserted(messages.size());
        scrollToPosition(messages.size());
    }

    /**
     * An older message (from history) above those shown; position 0 is the notice row.
     */
    public void addMessageAtTop(MessageInfo info) {
        messages.add(0, info);
        adapter.notifyItemInserted(1);
    }

    public MessageInfo getOldestMessage() {
        return messages.isEmpty() ? null : messages.get(0);
    }

    public void updateMessage(MessageInfo info) {
        int index = messages.indexOf(info);
        if (index >= 0) {
            adapter.notifyItemChanged(index + 1);
        }
    }

    /**
     * A menu with copy for text messages, and reply when a reply listener is set. index is the
     * message's place in the list.
     */
    public void showItemPopMenu(final int index, final MessageInfo info, View view) {
        if (info == null) {
            return;
        }
        PopupMenu menu = new PopupMenu(getContext(), view);
        final String text = info.getExtra() instanceof String ? (String) info.getExtra() : null;
        if (!TextUtils.isEmpty(text)) {
            menu.getMenu().add(0, 1, 0, "复制");
        }
        if (popReplyClickListener != null) {
            menu.getMenu().add(0, 2, 1, "回复");
        }
        if (menu.getMenu().size() == 0) {
            return;
        }
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("message", text));
                }
            } else if (item.getItemId() == 2 && popReplyClickListener != null) {
                popReplyClickListener.onReplyClick(index, info);
            }
            return true;
        });
        menu.show();
    }

    /**
     * Each row gets its own copy, since one drawable can only have one size at a time.
     */
    private static Drawable copyOf(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState state = drawable.getConstantState();
        return state == null ? drawable : state.newDrawable();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public interface OnItemClickListener {
        void onMessageClick(View view, int position, MessageInfo messageInfo);

        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    public interface OnPopReplyClickListener {
        void onReplyClick(int position, MessageInfo messageInfo);
    }

    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_MESSAGE = 1;

        @Override
        public int getItemCount() {
            return messages.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : TYPE_MESSAGE;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                TextView notice = new TextView(parent.getContext());
                notice.setGravity(Gravity.CENTER);
                notice.setPadding(dp(16), dp(8), dp(16), dp(8));
                notice.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(notice) {
                };
            }
            return new MessageHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                TextView notice = (TextView) holder.itemView;
                notice.setText(groupLocalNotice == null ? null : TextUtils.join("\n", groupLocalNotice));
                notice.setTextColor(tipsMessageFontColor);
                notice.setTextSize(TypedValue.COMPLEX_UNIT_SP, tipsMessageFontSize);
                notice.setVisibility(groupLocalNotice == null ? View.GONE : View.VISIBLE);
                return;
            }
            ((MessageHolder) holder).bind(messages.get(position - 1));
        }
    }

    private class MessageHolder extends RecyclerView.ViewHolder implements ICustomMessageViewGroup {
        private final LinearLayout row;
        private final ImageView leftAvatar;
        private final ImageView rightAvatar;
        private final LinearLayout column;
        private final TextView name;
        private final FrameLayout content;
        private final TextView text;
        private final TextView status;
        private final TextView tip;

        MessageHolder(Context context) {
            super(new FrameLayout(context));
            FrameLayout root = (FrameLayout) itemView;
            root.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.setPadding(dp(12), dp(6), dp(12), dp(6));

            tip = new TextView(context);
            tip.setPadding(dp(8), dp(4), dp(8), dp(4));
            root.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            leftAvatar = new ImageView(context);
            rightAvatar = new ImageView(context);
            column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            name = new TextView(context);
            content = new FrameLayout(context);
            text = new TextView(context);
            content.addView(text);
            status = new TextView(context);
            status.setText("发送失败");
            status.setTextColor(0xffff4444);
            status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            column.addView(name);
            column.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            column.addView(status);
            row.addView(leftAvatar);
            row.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(rightAvatar);
            root.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void addMessageContentView(View view) {
            content.removeAllViews();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            content.addView(view);
        }

        void bind(final MessageInfo info) {
            if (info.getMsgType() == MessageInfo.MSG_TYPE_TIPS) {
                row.setVisibility(View.GONE);
                tip.setVisibility(View.VISIBLE);
                tip.setText(info.getExtra() == null ? null : info.getExtra().toString());
                tip.setTextColor(tipsMessageFontColor);
                tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, tipsMessageFontSize);
                tip.setBackground(copyOf(tipsMessageBubble));
                return;
            }
            tip.setVisibility(View.GONE);
            row.setVisibility(View.VISIBLE);

            boolean right = info.isSelf() && selfPosition == 0;
            ImageView avatar = right ? rightAvatar : leftAvatar;
            leftAvatar.setVisibility(right ? View.GONE : View.VISIBLE);
            rightAvatar.setVisibility(right ? View.VISIBLE : View.GONE);
            avatar.setLayoutParams(new LinearLayout.LayoutParams(dp(avatarSize[0]), dp(avatarSize[1])));
            if (TextUtils.isEmpty(info.getFaceUrl())) {
                if (avatarResId != 0) {
                    avatar.setImageResource(avatarResId);
                } else {
                    avatar.setImageDrawable(null);
                }
            } else {
                Glide.with(avatar).load(info.getFaceUrl()).into(avatar);
            }
            avatar.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onUserIconClick(v, getAdapterPosition(), info);
                }
            });

            column.setGravity(right ? Gravity.END : Gravity.START);
            column.setPadding(dp(8), 0, dp(8), 0);
            String nick = info.getTimMessage() == null ? null : info.getTimMessage().getNickName();
            if (TextUtils.isEmpty(nick)) {
                nick = info.getFromUser();
            }
            if (groupUserId != null && groupUserId.equals(info.getFromUser())) {
                nick = "[群主] " + (nick == null ? "" : nick);
            }
            name.setText(nick);
            name.setTextColor(nameFontColor);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, nameFontSize);
            name.setVisibility(right ? rightNameVisibility : leftNameVisibility);

            content.removeAllViews();
            content.addView(text);
            content.setBackground(bubbleFor(right));
            content.setPadding(dp(10), dp(6), dp(10), dp(6));
            text.setText(info.getExtra() instanceof String ? (String) info.getExtra() : null);
            text.setTextColor(right ? rightChatContentFontColor : leftChatContentFontColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, chatContentFontSize);
            if (info.getMsgType() == MessageInfo.MSG_TYPE_CUSTOM && customMessageDrawListener != null) {
                customMessageDrawListener.onDraw(this, info);
            }
            content.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onMessageClick(v, getAdapterPosition(), info);
                }
            });
            content.setOnLongClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onMessageLongClick(v, getAdapterPosition(), info);
                }
                return true;
            });
            status.setVisibility(info.getStatus() == MessageInfo.MSG_STATUS_SEND_FAIL ? View.VISIBLE : View.GONE);
        }

        private Drawable bubbleFor(boolean right) {
            return copyOf(right ? rightBubble : leftBubble);
        }
    }
}

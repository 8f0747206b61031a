/*
 * Chat message list adapter. Each row is drawn as a "send" or "receive" bubble, depending on
 * whether the message's uid matches the logged-in user's uid. The row is then filled with the
 * message text, the avatar from headurl and, when the time changes, a time header. setData stores
 * the list that getCount, getItem and getView read; until it is called the adapter reports zero
 * rows. Tapping the avatar opens that user's page, and tapping the text opens a popup menu whose
 * copy item puts the message on the clipboard. register and unregister attach and detach one
 * listener on the chat observer channel and are meant to be called as a pair.
 */
package com.soldaren.ui.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuPopup;
import com.shehabic.droppy.animations.DroppyFadeInAnimation;
import com.soldaren.base.bean.ChatData;
import com.soldaren.base.bean.DDList;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.concern.RingtoneCallback;
import app.listener.SyncListener;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatAdapter extends RingListAdapter {
    /**
     * Only VIEW_TYPE_SEND and VIEW_TYPE_RECEIVE are returned by getItemViewType. Every returned
     * type must stay below getViewTypeCount, or ListView's view recycling fails.
     */
    public static final int VIEW_TYPE_SEND = 0;
    public static final int VIEW_TYPE_RECEIVE = 1;
    public static final int VIEW_TYPE_EXTRA_2 = 2;
    public static final int VIEW_TYPE_EXTRA_3 = 3;

    private Context context;
    /**
     * Backing message list, set only by setData. While it is null, getCount is 0 and getItem
     * returns null, so getView and getItemViewType are not reached.
     */
    private RingtoneCallback chatList;

    private Handler handler = new Handler();

    private SyncListener chatObserver = new SyncListener() {
        @Override
        public void onSyncComplete() {
            RingtoneCallback list = chatList;
        }
    };

    public ChatAdapter(Context context) {
        this.context = context;
    }

    /**
     * Cuts the string at its last colon, so "10:05:59" becomes "10:05" and two messages sent in
     * the same minute compare equal. Null input, input with no colon, or input whose only colon is
     * at index 0 comes back unchanged.
     */
    private String stripSeconds(String dateStr) {
        String result = dateStr;

        if (dateStr != null && dateStr.lastIndexOf(":") > 0) {
            result = dateStr.substring(0, dateStr.lastIndexOf(":"));
        }

        return result;
    }

    @Override
    public int getCount() {
        if (chatList == null) {
            return 0;
        }
        return chatList.size();
    }

    @Override
    public Object getItem(int position) {
        if (chatList == null) {
            return null;
        }
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        ChatData chat = (ChatData) chatList.get(position);
        // The uid comparison ignores case. A message whose uid differs from the current user's is
        // drawn as received; every other message is drawn as sent.
        if (!(ModuleManager.getUserInfoManager().getUid().equalsIgnoreCase(chat.uid))) { // 收到的
            return VIEW_TYPE_RECEIVE;
        }
        return VIEW_TYPE_SEND;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled convertView is reused as is. ListView only hands back a view made for the
        // same getItemViewType, so the send or receive layout already matches.
        if (view == null) {
            if (getItemViewType(position) == VIEW_TYPE_SEND) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_chat_send, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_chat_receive, parent, false);
            }
        }
        ImageView userIcon = (ImageView) ViewUtils.findViewCached(view, R.id.chat_user_icon);
        final TextView chatContent = (TextView) ViewUtils.findViewCached(view, R.id.chat_content);
        TextView chatTime = (TextView) ViewUtils.findViewCached(view, R.id.chat_time);

        final ChatData chat = (ChatData) chatList.get(position);
        // Listeners are set again on every bind, so a recycled row acts on the message it now
        // shows, not the one it held before.
        if (chat != null) {
            // set onclick listener
            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserMainPageV2Activity.launchRing(context, chat.uid);
                }
            });

            chatContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is built only on Honeycomb or later; on older systems a tap on the
                    // text does nothing.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        new DroppyMenuPopup.Builder(context, view)
                                .fromMenu(R.menu.chat_menu)
                                .triggerOnAnchorClick(false)
                                .setOnClick(new DroppyClickCallbackInterface() {
                                    @Override
                                    public void call(View v, int id) {
                                        Logger.log("", String.valueOf(id));
                                        // Only the copy item has an action: the full message text
                                        // goes to the system clipboard and a toast confirms it.
                                        // Every tapped id is logged first.
                                        if (id == R.id.copy) {
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                clipboard.setText(chat.msg);
                                            } else {
                                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                clipboard.setText(chat.msg);
                                            }
                                            ToastUtils.show("已复制到剪贴板");
                                        }
                                    }
                                })
                                .setOnDismissCallback(null)
                                .setPopupAnimation(new DroppyFadeInAnimation())
                                .setXOffset(5)
                                .setYOffset(5)
                                .build().show();
                    }
                }
            });

            chatContent.setText(chat.msg);

            ImageLoader.getInstance().displayImage(chat.headurl, userIcon, ImageOptions.getInstance().getFansHeadOptions());

            ChatData prev = null;
            if (position > 0)
                prev = (ChatData) chatList.get(position - 1);

            // The time header shows for the first row, when the previous item is null, or when
            // this message's time cut to the minute differs from the previous one's. For example,
            // ...10:05:59 after ...10:05:01 hides it, while ...10:06:00 after ...10:05:59 shows
            // it.
            if (position <= 0
                    || prev == null
                    || !stripSeconds(chat.date).equalsIgnoreCase(stripSeconds(prev.date))) {
                chatTime.setVisibility(View.VISIBLE);
                try {
                    // Dates are expected as yyyy-MM-dd HH:mm:ss. A string that fails to parse is
                    // shown raw instead of formatted.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = format.parse(chat.date);
                    chatTime.setText(CommonUtils.formatDateTime(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    chatTime.setText(chat.date);
                }
            } else {
                // This must be set explicitly, because a recycled row may still have its header
                // visible. GONE also removes the header's space.
                chatTime.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void register() {
        // Balanced by unregister, which removes this same listener instance from the same channel.
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_CHAT, chatObserver);
    }

    @Override
    public void unregister() {
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_CHAT, chatObserver);
    }

    @Override
    public void setData(DDList list) {
        // The list must be a RingtoneCallback or the cast throws ClassCastException. This method
        // does not call notifyDataSetChanged itself.
        chatList = (RingtoneCallback) list;
    }

    @Override
    public void setLoading(boolean loading) {

    }

}

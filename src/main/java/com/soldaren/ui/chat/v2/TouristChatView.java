/*
 * Plays a batch of tourist messages into a reversed list one at a time. enqueueMessages fills a
 * queue and schedules MessageTicker; each tick prepends one message, and the next tick is
 * scheduled while messages remain. After every layout the list is scrolled to position 0, and
 * tapping the fake input or the chat button opens the login screen.
 */
package com.soldaren.ui.chat.v2;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.soldaren.base.bean.TouristMessage;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.chat.TouristMessageAdapter;
import com.soldaren.ui.comment.ChatLayoutManager;
import com.soldaren.ui.user.UserLoginActivity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 游客聊天列表，定时逐条展示消息
 */
public class TouristChatView extends FrameLayout {


    private RecyclerView messageList;
    private final LinkedList<TouristMessage> pendingMessages;
    /**
     * Posted with postDelayed. It holds the view only weakly, so a pending post does not keep the
     * view alive.
     */
    private MessageTicker drainTask;

    public TouristChatView(@NonNull Context context) {
        this(context, null);
    }

    public TouristChatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouristChatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.fragment_tourist_chat, this);

        pendingMessages = new LinkedList<>();
        drainTask = new MessageTicker(this);

        initViews();
    }

    private void initViews(){
        messageList = findViewById(R.id.recyclerView);
        messageList.setItemAnimator(null);

        // 布局完成后滚动到第0条
        final ChatLayoutManager layoutManager = new ChatLayoutManager(getContext(), RecyclerView.VERTICAL, true);
        layoutManager.setLayoutCompletedListener(this::scrollToTop);
        messageList.setLayoutManager(layoutManager);
        OnClickListener clickListener = this::onInputClick;
        findViewById(R.id.fakeInputLayout).setOnClickListener(clickListener);
        findViewById(R.id.chatButton).setOnClickListener(clickListener);
    }

    private void scrollToTop(){
        messageList.scrollToPosition(0);
    }

    /**
     * Any tap on the input area sends the user to the login screen instead of opening text input.
     */
    private void onInputClick(View view) {
        Context context = getContext();
        if (context != null) {
            context.startActivity(new Intent(context, UserLoginActivity.class));
        }
    }

    private void showNextMessage(){
        final TouristMessage message = pendingMessages.poll();
        if(message == null){
            return;
        }
        // If the adapter is not a TouristMessageAdapter, the polled message is lost and no further
        // tick is scheduled.
        final RecyclerView.Adapter adapter = messageList.getAdapter();
        // 不是游客消息就不加了
        if(adapter instanceof TouristMessageAdapter){
            ((TouristMessageAdapter) adapter).prependMessage(message);
            if(!pendingMessages.isEmpty()){
                // 重新安排下一次的展示
                scheduleNext();
            }
        }
    }

    private void scheduleNext(){
        // Removing first keeps at most one tick pending, so a new batch restarts the delay instead
        // of starting a second chain.
        removeCallbacks(drainTask);
        // 500到2500毫秒之间的伪随机延迟
        final long time = System.currentTimeMillis() % 2000 + 500;
        postDelayed(drainTask, time);
    }

    /**
     * Calling enqueueMessages afterwards installs a new adapter and starts the queue again.
     */
    public void release(){
        messageList.setAdapter(null);
        pendingMessages.clear();
        removeCallbacks(drainTask);
    }

    public void enqueueMessages(List<TouristMessage> messages){
        if(messages==null || messages.isEmpty()){
            return;
        }
        if(!(messageList.getAdapter() instanceof TouristMessageAdapter)){
            TouristMessageAdapter adapter = new TouristMessageAdapter();
            messageList.setAdapter(adapter);
        }
        // 倒序塞入队列
        for(int i=messages.size()-1; i>=0; i--){
            // Example: [A, B, C] is queued as C, B, A, so C is shown first, and A, prepended last,
            // ends at position 0.
            pendingMessages.offer(messages.get(i));
        }
        scheduleNext();
    }

    private static class MessageTicker implements Runnable{

        private final WeakReference<TouristChatView> viewRef;

        private MessageTicker(TouristChatView view){
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            TouristChatView view = this.viewRef.get();
            // If the view has been collected, the tick does nothing.
            if(view != null){
                view.showNextMessage();
            }
        }
    }

}

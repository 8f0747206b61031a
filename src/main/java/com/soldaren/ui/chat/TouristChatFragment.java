package com.soldaren.ui.chat;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.base.bean.TouristMessage;
import com.soldaren.ui.chat.v2.TouristChatView;

import java.util.List;

/**
 * The room chat for users who are not logged in: polls the room's messages from the app server
 * and shows them one by one. Each polled message's text also goes to the user listener.
 */
public class TouristChatFragment extends Fragment implements TouristMsgPoller.TouristMsgListener {

    private static final String TAG = "tourist_chat_fragment";
    private static final String ARG_ROOM_ID = "extra_room_id";

    private final TouristMsgPoller poller = new TouristMsgPoller();
    private TouristChatView chatView;
    private UserListener userListener;
    private String roomId;

    public static TouristChatFragment newInstance(String roomId) {
        TouristChatFragment fragment = new TouristChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ROOM_ID, roomId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes a tourist chat shown by showIn, e.g. once the user has logged in.
     */
    public static void removeFromManager(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public TouristChatFragment setUserListener(UserListener listener) {
        this.userListener = listener;
        return this;
    }

    public void showIn(FragmentManager fragmentManager, @IdRes int containerId) {
        fragmentManager.beginTransaction().replace(containerId, this, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            roomId = args.getString(ARG_ROOM_ID);
        }
        poller.setListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        chatView = new TouristChatView(inflater.getContext());
        return chatView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (roomId != null) {
            poller.startPolling(roomId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        poller.stopPolling();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        chatView.release();
        chatView = null;
    }

    @Override
    public void onMessages(String roomId, List<TouristMessage> messages) {
        if (chatView != null) {
            chatView.enqueueMessages(messages);
        }
        if (userListener != null) {
            for (TouristMessage message : messages) {
                userListener.onUserMessage(message.getText());
            }
        }
    }

    public interface UserListener {
        void onUserMessage(String text);
    }
}

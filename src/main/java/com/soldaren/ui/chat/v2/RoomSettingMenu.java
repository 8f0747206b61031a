/*
 * Shows a bottom sheet with close and minify actions and switches for lyrics and room video. The
 * switches start from the values read in onViewCreated, and user changes are only recorded in
 * fields. When the sheet is dismissed, the listener hears about each setting whose final value
 * differs from its starting value. Close and minify dismiss the sheet before calling the listener.
 */
package com.soldaren.ui.chat.v2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.tim.AppContext;
import com.soldaren.ui.settings.SettingActivity;

public class RoomSettingMenu extends BottomSheetDialogFragment {

    private static final String TAG = "RoomSettingMenu";
    private RoomSettingListener listener;
    /**
     * The initial fields hold the values read when the view was created, and the enabled fields
     * follow the switches. Comparing them on dismiss means that toggling a switch off and on again
     * reports nothing.
     */
    private boolean initialVideo;
    private boolean initialLyric;
    private boolean videoEnabled;
    private boolean lyricEnabled;

    private void onCloseClick(View view){
        dismiss();
        if(listener != null){
            listener.onClose();
        }
    }

    private void onMinifyClick(View view){
        dismiss();
        if(listener != null){
            listener.onMinify();
        }
    }

    /**
     * Switches are told apart by reference, so any other button reaching this listener is ignored.
     */
    private void onSwitchChanged(Switch lyricSwitch, Switch videoSwitch, CompoundButton compoundButton, boolean isChecked) {
        if(compoundButton == lyricSwitch){
            lyricEnabled = isChecked;
        }else if(compoundButton == videoSwitch){
            videoEnabled = isChecked;
        }
    }


    public interface RoomSettingListener{
        void onClose();
        void onMinify();
        void onLyricChanged(boolean enabled);
        void onVideoChanged(boolean enabled);
    }

    public RoomSettingMenu setListener(RoomSettingListener listener){
        this.listener = listener;
        return this;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The custom theme is applied by building the BottomSheetDialog directly.
        return new BottomSheetDialog(requireActivity(), R.style.melnodex_bottom_sheet_dialog_theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_room_setting, null);
    }

    /**
     * Example: video starts true and the user turns it off, so onVideoChanged(false) is sent,
     * while lyrics left unchanged produce no call. Without a listener the changes are dropped.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            if (videoEnabled != initialVideo) {
                listener.onVideoChanged(videoEnabled);
            }
            if (lyricEnabled != initialLyric) {
                listener.onLyricChanged(lyricEnabled);
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.close).setOnClickListener(this::onCloseClick);
        view.findViewById(R.id.minify).setOnClickListener(this::onMinifyClick);
        final Switch lyricSwitch = view.findViewById(R.id.lyricSwitch);
        final Switch videoSwitch = view.findViewById(R.id.videoSwitch);
        // Both fields of each pair are set before the switches are checked and before the
        // listeners are attached, so the initial setChecked calls are not recorded as changes.
        lyricEnabled = initialLyric = AppContext.getInstance().isLyricEnabled();
        videoEnabled = initialVideo = SettingActivity.isRoomVideoEnabled();
        lyricSwitch.setChecked(initialLyric);
        videoSwitch.setChecked(initialVideo);
        CompoundButton.OnCheckedChangeListener switchChangeListener = (button, isChecked)-> onSwitchChanged(lyricSwitch, videoSwitch, button, isChecked);
        lyricSwitch.setOnCheckedChangeListener(switchChangeListener);
        videoSwitch.setOnCheckedChangeListener(switchChangeListener);
    }

    /**
     * Uses TAG as the fragment tag.
     */
    public void show(FragmentManager fragmentManager) {
        super.show(fragmentManager, TAG);
    }

}

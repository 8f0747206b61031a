/*
 * Dialog in which the user picks which charge events get a tone and whether video is shown, then
 * hands the choice to an OnTipConfirmListener. The constructor stores two booleans that onCreate
 * applies: one preselects a radio button, the other shows or hides the video options container. On
 * OK, onClick ORs one flag per checked box into an int and reads the radio group, so onCreate must
 * already have set videoRadioGroup.
 */
package com.soldaren.ui.charge;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.soldaren.charge.ChargeRingtoneHelper;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ForceDarkDialog;
import com.soldaren.util.widget.ToastUtils;

public class ChargeTipDialog extends ForceDarkDialog implements View.OnClickListener {
    private OnTipConfirmListener listener;
    private boolean showVideoContainer;
    private boolean showVideoByDefault;
    private RadioGroup videoRadioGroup;
    public ChargeTipDialog(@NonNull Context context, boolean showVideoContainer,boolean showVideoByDefault) {
        super(context, R.style.melnodex_dialog_theme);
        this.showVideoByDefault = showVideoByDefault;
        this.showVideoContainer = showVideoContainer;
    }

    /**
     * Returns this so the call can be chained after the constructor; with no listener set, OK
     * simply cancels the dialog.
     */
    public ChargeTipDialog setListener(OnTipConfirmListener listener){
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.okButton:{
                if(listener != null){
                    CheckBox checkBox = (CheckBox)findViewById(R.id.connected);
                    // Example: with only the connected and battery_ok boxes checked, flags ends as
                    // FLAG_CHARGE | FLAG_BATTERY_OK.
                    int flags = 0;
                    boolean videoFlag = false;
                    if(checkBox.isChecked()){
                        flags |= ChargeRingtoneHelper.FLAG_CHARGE;
                    }

                    checkBox = (CheckBox)findViewById(R.id.unconnected);
                    if(checkBox.isChecked()){
                        flags |= ChargeRingtoneHelper.FLAG_UNCHARGE;
                    }

                    checkBox = (CheckBox)findViewById(R.id.battery_ok);
                    if(checkBox.isChecked()){
                        flags |= ChargeRingtoneHelper.FLAG_BATTERY_OK;
                    }

                    checkBox = (CheckBox)findViewById(R.id.battery_low);
                    if(checkBox.isChecked()){
                        flags |= ChargeRingtoneHelper.FLAG_MASK_8;
                    }

                    // The break leaves the switch before cancel(), so the dialog stays open until
                    // at least one type is chosen.
                    if(flags == 0){
                        ToastUtils.show("请选择一个提示类型");
                        break;
                    }

                    // Read even when the container is GONE; in that case the result is whatever
                    // onCreate preselected from showVideoByDefault.
                    int checkedId = videoRadioGroup.getCheckedRadioButtonId();
                    if(checkedId == R.id.videoDisplay){
                        videoFlag = true;
                    }

                    listener.onConfirm(flags,videoFlag);
                }
                cancel();
            }
            break;
            case R.id.resetButton:{
                //打开重置教程界面
                ChargeRingtoneHelper.openTeachPage(getContext());
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_charge_ringtone_tip);
        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.resetButton).setOnClickListener(this);
        View videoContain = findViewById(R.id.videoContain);

        videoRadioGroup = findViewById(R.id.videoRadioGroup);
        RadioButton videoDisplay = (RadioButton)findViewById(R.id.videoDisplay);
        RadioButton videoUndisplay = (RadioButton)findViewById(R.id.videoUndisplay);

        // One of the two radio buttons is always preselected, so the video choice has a value even
        // if the user never touches it.
        if(showVideoByDefault){
            videoDisplay.setChecked(true);
        }else{
            videoUndisplay.setChecked(true);
        }

        videoContain.setVisibility(showVideoContainer?View.VISIBLE:View.GONE);
    }

    public interface OnTipConfirmListener{
        void onConfirm(int flags,boolean showVideo);
    }
}

/*
 * Offers a second form of the ring-setting dialog: checkboxes for call, message and alarm, plus a
 * SIM radio group on dual-SIM devices, feed ringTypeFlags and simSlot, which OK passes to
 * RingtoneUtil once the write-settings permission is held or granted. Other rows leave the dialog
 * for contact rings, charge rings, a WeChat guide or the high-quality ring flow. onCreate must lay
 * out the views, then bind listeners, then register two observers whose callbacks refresh the
 * high-quality row; the dismiss listener removes them. The choice between the high-quality and
 * plain setting path uses the same cid, carrier and VIP checks as that row's visibility.
 */
package com.soldaren.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.soldaren.base.bean.RingData;
import com.soldaren.charge.ChargeRingtoneHelper;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.ForceDarkDialog;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.RingtoneUtil;
import com.soldaren.util.cmcc.CmccVipActivity;
import com.soldaren.util.cmcc.CmccRingMonthUtil;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.module.ModuleManager;
import app.listener.ResultListener;
import app.listener.IndexListener;

public class SetRingV2Dialog extends ForceDarkDialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private Context context;
    private RingData ringData;
    private String listId;

    private final static String TAG = "SetRingDialog";
    /**
     * 0 until a SIM radio is picked, then 1 or 2; passed together with the flags to RingtoneUtil.
     */
    private int simSlot = 0;
    /**
     * Held in a field rather than passed along, because setRingtone may run later from the
     * permission callback.
     */
    private int ringTypeFlags = 0;

    /**
     * Decided once in the constructor; it gates whether the SIM radio group can ever be shown.
     */
    private boolean isDualSim ;
    private RadioGroup simRadioGroup;
    private CheckBox callCheckBox, smsCheckBox, alarmCheckBox;
    private LinearLayout hqLayout;
    private View hqLine;
    ChargeRingtoneHelper chargeHelper;


    public SetRingV2Dialog(Context context, RingData ringData, String listId) {
        super(context, R.style.melnodex_dialog_theme);
        this.context = context;
        this.ringData = ringData;
        this.listId = listId;
        isDualSim = RingtoneUtil.isDualSimDevice(context);
    }

    private void initViews() {
        simRadioGroup = (RadioGroup) findViewById(R.id.ringtone_sim);
        // The initial visibility depends only on isDualSim; afterwards the call checkbox listener
        // also requires call to be checked.
        simRadioGroup.setVisibility(isDualSim ? View.VISIBLE : View.GONE);
        callCheckBox = (CheckBox) findViewById(R.id.cb_set_call);
        smsCheckBox = (CheckBox) findViewById(R.id.cb_set_sms);
        alarmCheckBox= (CheckBox) findViewById(R.id.cb_set_alarm);
        hqLayout = (LinearLayout) findViewById(R.id.use_hq_layout);
        hqLine = findViewById(R.id.hq_line);

        // The WeChat row and its divider are hidden when the WeChat package is not installed.
        boolean supportWX = CommonUtils.isAppInstalled("com.tencent.mm");
        if(!supportWX){
            findViewById(R.id.ringtone_set_wechat_ring).setVisibility(View.GONE);
            findViewById(R.id.divider_wechat).setVisibility(View.GONE);
        }

        // Runs after hqLine and hqLayout are looked up, since it returns early while either is
        // null.
        updateHqVisibility();
    }

    private void saveRingSettings() {
        // Each checked box adds one bit: call 1, message 2, alarm 4; e.g. message and alarm give
        // 6. A mask of 0 is still passed on.
        int chosenFlags = 0;
        if (callCheckBox.isChecked()) {
            chosenFlags |= 1;
        }

        if (smsCheckBox.isChecked()) {
            chosenFlags |= 2;
        }

        if (alarmCheckBox.isChecked()) {
            chosenFlags |= 4;
        }

        ringTypeFlags = chosenFlags;

        // write permission granted?
        if (CommonUtils.hasWriteSettingsPermission(context)) {
            setRingtone();
            dismiss();
        } else {
            // Without permission the dialog stays open; requestWriteSettingsPermission sets the
            // ring and closes it only once permission is granted.
            requestWriteSettingsPermission();
        }
    }

    /**
     * Three outcomes: a logged-out user goes to login with the phone-only extra, a logged-in user
     * whose carrier month state cannot be synced gets a toast, and otherwise the VIP screen opens
     * with source tag setring. This dialog stays open in each case.
     */
    private void openHqRingFlow() {
        if (!ModuleManager.getUserInfoManager().isLoggedIn()) {
            Intent loginIntent = new Intent(context, UserLoginActivity.class);
            loginIntent.putExtra("extra_phone_only", true);
            context.startActivity(loginIntent);
        } else {
            if (!CmccRingMonthUtil.canSyncMonthState()) {
                ToastUtils.show("目前仅移动运营商支持");
            } else {
                String src = "setring";
                CmccVipActivity.start(context, true, 2, src);
            }
        }
    }

    private void setRingtone() {
        RingData localRing = ringData;
        // The high-quality path needs a ring with a non-empty cid, a syncable carrier month state
        // and a VIP user; failing any of these, the plain path runs with the same flags and slot.
        if (localRing != null && !TextUtils.isEmpty(localRing.cid)) {
            if (CmccRingMonthUtil.canSyncMonthState()
                    && ModuleManager.getUserInfoManager().getUserInfo().isVip()) {
                RingtoneUtil.setRingtoneHighQuality(context, ringData, listId, ringTypeFlags, simSlot);
                return;
            }
        }

        RingtoneUtil.setRingtone(context, ringData, listId, ringTypeFlags, simSlot);
    }
    private void requestWriteSettingsPermission() {
        // Denial only shows a toast and leaves this dialog open, so the user can press OK again.
        AndPermission.with(context).setting().write().onGranted(new Action<Void>() {
            @Override
            public void onAction(Void data) {
                setRingtone();
                dismiss();
            }
        }).onDenied(new Action<Void>() {
            @Override
            public void onAction(Void data) {
                ToastUtils.showWithDuration("修改铃声需开启‘修改系统设置’权限", 1);
            }
        }).start();
    }

    /**
     * A null ring leaves the dialog open. The helper is created once and reused.
     */
    private void setChargeRingtone() {
        if (ringData == null)
            return;
        if (chargeHelper == null)
            chargeHelper = new ChargeRingtoneHelper(context);
        chargeHelper.setChargeRingtone(ringData, listId);

        // cancel() also dismisses the dialog, so the dismiss listener still unregisters the
        // observers.
        cancel();
    }

    private void bindListeners() {
        findViewById(R.id.ringtone_set_call).setOnClickListener(this);
        findViewById(R.id.ringtone_set_sms).setOnClickListener(this);
        findViewById(R.id.ringtone_set_alarm).setOnClickListener(this);
        findViewById(R.id.ringtone_set_contacts).setOnClickListener(this);
        findViewById(R.id.set_ring_ok).setOnClickListener(this);
        findViewById(R.id.set_ring_cancel).setOnClickListener(this);
        findViewById(R.id.setChargeRingtone).setOnClickListener(this);
        findViewById(R.id.ringtone_set_wechat_ring).setOnClickListener(this);
        hqLayout.setOnClickListener(this);
        simRadioGroup.setOnCheckedChangeListener(this);
        // Example: on a dual-SIM device, unchecking call hides the SIM choice, while simSlot keeps
        // its last value.
        callCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                simRadioGroup.setVisibility((isDualSim && isChecked) ? View.VISIBLE : View.GONE);
            }
        });

        // Removes the two observers added in onCreate, however the dialog closes.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
                ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_VIP, vipObserver);
            }
        });
    }

    /**
     * Reacts only to index 1, showing a toast that VIP users can set high-quality rings for free;
     * other indexes are ignored.
     */
    private IndexListener vipObserver = new IndexListener() {
        @Override
        public void onIndexChanged(int i) {
            if(i == 1){
                ToastUtils.show("您已开通VIP，可免费设置高品质振铃");
            }
        }
    };


    private void showWechatRingGuide() {
        // Starts downloading the ring, shows a guide that only its buttons can close, then
        // dismisses this dialog at once while the guide stays up.
        DownloadManager.getInstance(RingDDApp.getAppContext()).downloadSong(context, ringData);
        Dialog dialog = new MessageDialog.DialogBuilder(context).setTitleText("修改微信铃声")
                .setMessageText("请打开微信，进入\"我\"->\"设置\"->\"新消息提醒\"->\"语音和视频通话邀请\"，在提示音设置项里选择本地铃声，选中当前铃声即可")
                .setPositiveButtonText("去微信设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens WeChat through the application context, then closes the guide.
                        CommonUtils.launchApp(RingDDApp.getAppContext(), "com.tencent.mm");
                        dialogInterface.cancel();
                    }
                })
                .setNegativeButtonText("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }).create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        dismiss();
    }

    private void updateHqVisibility() {
        if (hqLine == null || hqLayout == null) {
            return;
        }
        RingData localRing = ringData;
        // Without a cid the row is hidden for everyone, matching setRingtone, which then never
        // takes the high-quality path.
        if (localRing == null || TextUtils.isEmpty(localRing.cid)) {
            hqLine.setVisibility(View.GONE);
            hqLayout.setVisibility(View.GONE);
            return;
        }

        // Logged out: the row is shown and tapping it leads to login. Logged in: shown only when
        // carrier state is syncable and the user is not VIP, so a VIP user sees it hidden because
        // setRingtone already uses the high-quality path.
        if (!ModuleManager.getUserInfoManager().isLoggedIn()) {
            hqLine.setVisibility(View.VISIBLE);
            hqLayout.setVisibility(View.VISIBLE);
        } else {
            if (!CmccRingMonthUtil.canSyncMonthState() || ModuleManager.getUserInfoManager().getUserInfo().isVip()) {
                hqLine.setVisibility(View.GONE);
                hqLayout.setVisibility(View.GONE);
            } else {
                hqLine.setVisibility(View.VISIBLE);
                hqLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private ResultListener userCenterObserver = new ResultListener() {
		@Override
		public void onCodeReceived(int code) {
			updateHqVisibility();
		}

		@Override
		public void onResultReceived(int code, boolean isSuccess, String resultJson, String message) {
			updateHqVisibility();
		}

		@Override
		public void onMessageReceived(String message) {
		}

		@Override
		public void onNameChanged(String nickname, boolean isSuccess) {
		}

		@Override
		public void onCountChanged(int collectCount) {
		}
	};

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the radio ids to slots 1 and 2; any other id, including -1 when the group is
        // cleared, resets the slot to 0.
        switch (checkedId) {
            case R.id.sim_1:
                simSlot = 1;
                break;
            case R.id.sim_2:
                simSlot = 2;
                break;
            default:
                simSlot = 0;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.set_ring_cancel:
                cancel();
                break;

            case R.id.set_ring_ok:
                saveRingSettings();
                break;

            case R.id.ringtone_set_call:
                // Row taps only toggle their checkbox; for the call row, the checkbox listener
                // then updates SIM visibility.
                callCheckBox.setChecked(!callCheckBox.isChecked());
                break;

            case R.id.ringtone_set_sms:
                smsCheckBox.setChecked(!smsCheckBox.isChecked());
                break;

            case R.id.ringtone_set_alarm:
                alarmCheckBox.setChecked(!alarmCheckBox.isChecked());
                break;

            case R.id.ringtone_set_contacts:
                // Hands the ring to ContactRingSettingActivity through RingDDApp's extras and the
                // list id through the intent, then closes this dialog.
                MobclickAgent.onEvent(context, "SET_CONTACT_RING");
                Intent intent = new Intent(context, ContactRingSettingActivity.class);
                RingDDApp.getInstance().putExtra("contact_ring_data", ringData);
                intent.putExtra("listid", listId);
                context.startActivity(intent);
                dismiss();
                break;

            case R.id.use_hq_layout:
                openHqRingFlow();
                break;

            case R.id.setChargeRingtone:
                setChargeRingtone();
                break;

            case R.id.ringtone_set_wechat_ring:
                showWechatRingGuide();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must run before
        // bindListeners, which uses hqLayout, simRadioGroup and the checkboxes.
        setContentView(R.layout.dialog_set_ring_v2);

        initViews();
        bindListeners();

        // Registered after the views exist so the callbacks can update them; the dismiss listener
        // set in bindListeners removes both.
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_VIP, vipObserver);
    }
}

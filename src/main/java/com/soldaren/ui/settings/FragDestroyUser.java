/*
 * Shows an account-deletion warning page whose confirm button stays locked during a ten-second
 * countdown, then asks for confirmation in a modal dialog before sending a "destroyuser" request.
 * The host activity receives back and account-destroyed callbacks through DestroyListener, which
 * it must implement to be picked up in onAttach. After a successful request the user is also
 * marked logged out locally, and user-center observers are notified. The countdown is started in
 * onCreateView and cancelled in onDestroyView.
 */
package com.soldaren.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.module.ModuleManager;
import app.listener.ResultListener;

import java.util.HashMap;
import java.util.Map;

/**
 *  用于注销账户
 */
public class FragDestroyUser extends Fragment implements View.OnClickListener{
	/**
	 * Tag used by the debug logs in the request callbacks.
	 */
	private static String TAG = "FragDestroyUser";
	private String warningTitle = "注销前请认真阅读以下提醒";
	/**
	 * The first two characters of this text get white-on-red highlighting in onCreateView, so the
	 * leading word must stay exactly two characters long.
	 */
	private String warningText =  "重要 为防止误操作，请再次确认是否注销账号并确认注销后的影响。再次提醒，" +
			"注销账号为不可恢复的操作，建议在最终注销前自行备份本账号相关的所有信息。" +
			"注销账号后将无法再使用本账号或找回本账号关注、收藏、上传的任何内容或信息（" +
			"即使你使用相同的手机号码再次注册并使用悦音盒），包括但不限于：";

	private String clause1 = "1.本账号的个人资料和历史信息（包括头像、用户、发布内容、关注、私信、收藏等）都将无法找回";

	private String clause2 = "2.你将无法登录、使用本账号，你的粉丝将无法继续关注你或通过本账号与你互动";

	private String clause3 = "3.已经开通VIP服务的，注销视为自动放弃VIP权益。" +
			"你理解并同意，悦音盒无法协助你重新恢复上述服务";

	private Button destroyButton;
	private DestroyListener listener;

	/**
	 * Counts down ten seconds in one-second ticks; integer division turns 9400 ms into a label of
	 * "(9)". onFinish restores the plain label and makes the button clickable again. Both
	 * callbacks dereference destroyButton, so the timer must only start after the button is
	 * assigned.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			destroyButton.setClickable(false);
			destroyButton.setText("确认注销(" + millisUntilFinished / 1000 + ")");
		}

		@Override
		public void onFinish() {
			destroyButton.setText("确认注销");
			destroyButton.setClickable(true);
		}
	};

	/**
	 * Builds the request from the current user's uid and bound phone. On success it notifies the
	 * listener first and then logs out locally; on failure it only shows a toast, and the local
	 * login state is left unchanged.
	 */
	private void destroyAccount() {
		final UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
		// For a uid of 42 and a phone value p, this produces "&tuid=42&phone=p".
		String param = "&tuid=" + userInfo.getUid() + "&phone=" + userInfo.getBindedPhoneNum();
		HttpClient2.StringResultCallback callback = new HttpClient2.StringResultCallback() {
			@Override
			public void onSuccess(String content) {
				Logger.debug(TAG, "注销账号成功");
				ToastUtils.show("注销账号成功");
				// The listener is null when the host does not implement DestroyListener, so the
				// notification is skipped.
				if (listener != null) {
					listener.onAccountDestroyed();
				}
				// 退出当前账号
				Logger.debug(TAG, "通知退出当前账号");
				logoutLocally();
			}

			@Override
			public void onFailure(String errMsg, String content) {
				Logger.debug(TAG, "注销账号失败");
				ToastUtils.show("注销账号失败！");
			}
		};
		HttpClient2.requestWithUserCallback("destroyuser", param, callback);
	}

	/**
	 * Writes login status 0 back through the manager so the stored user reflects the logout. It
	 * then tells user-center observers that a count changed by -1.
	 */
	private void logoutLocally() {
		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
		userInfo.setLoginStatus(0);
		ModuleManager.getUserInfoManager().setUserInfo(userInfo);
		ObserverCenter.getInstance().notifyObservers(
				ObserverType.OBSERVER_USER_CENTER,
				new ObserverCenter.ObserverCallback<ResultListener>() {
					@Override
					public void call() {
						observer.onCountChanged(-1);
					}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only a host implementing DestroyListener receives events; otherwise back presses and
		// deletion results are not reported.
		if (context instanceof DestroyListener) {
			listener = (DestroyListener) context;
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The back icon and the left button both route to onBack.
		if (id == R.id.back || id == com.soldaren.ringdyd.R.id.btn_left) {
			if (listener != null) {
				listener.onBack();
			}
		}else if (id == com.soldaren.ringdyd.R.id.btn_right) {
            // Both dialog buttons dismiss the dialog and record a "destroy_user" analytics event
            // with result "ok" or "cancel". Only the positive button sends the request.
            Dialog dialog = new MessageDialog.DialogBuilder(getActivity())
                    .setTitle("账号注销")
                    .setMessage("点击确认注销，你的账号将被立即注销，不可撤销，再次登录会创建一个新的账号，请谨慎操作！")
                    .setPositiveButton("确认注销", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
							Map<String, String> maps = new HashMap<String, String>();
							maps.put("result", "ok");
							MobclickAgent.onEvent(RingDDApp.getAppContext(), "destroy_user", maps);
                            destroyAccount();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
							Map<String, String> maps = new HashMap<String, String>();
							maps.put("result", "cancel");
							MobclickAgent.onEvent(RingDDApp.getAppContext(), "destroy_user", maps);
                        }
                    }).create();
            // Touches outside the dialog do not dismiss it, so the user has to choose one of the
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(com.soldaren.ringdyd.R.layout.frag_destroy_user, container, false);
		SpannableStringBuilder spannableString = new SpannableStringBuilder(warningText);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
		BackgroundColorSpan bgColor = new BackgroundColorSpan(Color.parseColor("#FF0000"));
		// SPAN_EXCLUSIVE_EXCLUSIVE over 0..2 covers exactly the first two characters and does not
		// grow if text is inserted at the edges.
		spannableString.setSpan(colorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(bgColor, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView)view.findViewById(com.soldaren.ringdyd.R.id.text1)).setText(warningTitle);
		((TextView)view.findViewById(R.id.text2)).setText(spannableString);
		((TextView)view.findViewById(com.soldaren.ringdyd.R.id.text3)).setText(clause1);
		((TextView)view.findViewById(com.soldaren.ringdyd.R.id.text4)).setText(clause2);
		((TextView)view.findViewById(com.soldaren.ringdyd.R.id.text5)).setText(clause3);
		view.findViewById(R.id.back).setOnClickListener(this);
		view.findViewById(com.soldaren.ringdyd.R.id.btn_left).setOnClickListener(this);
		// The button is assigned before countDownTimer.start() because onTick uses it.
		destroyButton = (Button)view.findViewById(com.soldaren.ringdyd.R.id.btn_right);
		destroyButton.setOnClickListener(this);
		countDownTimer.start();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling stops ticks from touching a button whose view is gone. The next onCreateView
		// restarts the full ten seconds.
		countDownTimer.cancel();
	}

	/**
	 * Implemented by the hosting Context so the fragment can report navigation and a completed
	 * deletion.
	 */
	public interface DestroyListener {
		void onBack();
		void onAccountDestroyed();
	}
}

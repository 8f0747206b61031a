/*
 * Asks the user to confirm setting a ring as the ringback tone and passes the confirmed ring back
 * through OnCailingSetListener. A user who holds the ring-month membership but not the cailing
 * membership is first moved to an upgrade panel inflated lazily from a ViewStub. Pressing that
 * panel's button plays a shrink animation while a month-state query runs, and only a result
 * showing the month state cleared lets the listener fire. Playback is locked from onStart to
 * onStop, so the lock holds for as long as the dialog is visible.
 */
package com.soldaren.ui.cailing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import app.module.ModuleManager;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ForceDarkDialog;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.cmcc.CmccRingMonthMgr;
import com.soldaren.util.cmcc.CmccRingMonthUtil;
import com.soldaren.util.widget.ToastUtils;

public class SetCailingDialog extends ForceDarkDialog implements View.OnClickListener {
	private static final String TAG = "SetCailingDialog";
	private Context context;
	private RingData ringData;
	private OnCailingSetListener listener;

	/**
	 * The upgrade views stay null until initUpgradeViews inflates the stub; upgradeLayout doubles
	 * as the flag that this has been done.
	 */
	private ViewStub upgradeStub;
	private TextView upgradeButton;
	private TextView upgradeTitle;
	private ProgressBar upgradeProgress;
	private RelativeLayout upgradeLayout;
	/**
	 * Main confirm panel, which switchToUpgradePanel animates out and hides.
	 */
	private RelativeLayout setLayout;

	public interface OnCailingSetListener {
		void onSet(RingData ringData);
	}

	public SetCailingDialog(Context context,
							RingData ringData,
							int theme,
							OnCailingSetListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.ringData = ringData;
	}

	/**
	 * Shrinks the upgrade button's width linearly over 250 ms from its current width to its layout
	 * height, swapping the title text at the midpoint.
	 */
	private void startUpgradeAnimation() {
		final ViewGroup.LayoutParams params = upgradeButton.getLayoutParams();
		final int startWidth = upgradeButton.getWidth();
		// The end width is the layout height, so the button ends as wide as it is tall; for
		// example, width 600 and height 120 give 360 halfway through and 120 at the end.
		final int originalHeight = params.height; // button height

		upgradeButton.setText("");
		// No target is given, so the animator only supplies a fraction that the update listener
		// applies by hand.
		ValueAnimator anim = ObjectAnimator.ofFloat(0.0f, 1.0f);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			boolean showMesasge = false;
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float fraction = valueAnimator.getAnimatedFraction();
				params.width = (int) (startWidth - ((startWidth - originalHeight) * fraction));
				upgradeButton.setLayoutParams(params);
				// The flag makes the text swap happen once, on the first frame at or past halfway.
				if (fraction >= 0.5 && !showMesasge) {
					upgradeTitle.setText("正在退订高品质铃声会员，稍后开始订购彩铃会员");
					showMesasge = true;
				}
				// Alpha is |fraction − 0.5| × 2: 1 at the start, 0 at the midpoint where the text
				// changes, and back to 1 at the end, so the swap happens while the title is
				// invisible.
				upgradeTitle.setAlpha(Math.abs(fraction - 0.5f) * 2);
			}
		});
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// The spinner appears only after the button has finished shrinking.
				upgradeProgress.setVisibility(View.VISIBLE);
			}
		});
		anim.setDuration(250);
		anim.start();
	}

	/**
	 * Runs the exit animation on the confirm panel first and starts the entry animation only from
	 * its end listener, so the two panels never animate together.
	 */
	private void switchToUpgradePanel() {
		final AnimatorSet enterAnim = new AnimatorSet();
		enterAnim.playTogether(
				ObjectAnimator.ofFloat(upgradeLayout, "scaleX", 0.7f, 1.0f),
				ObjectAnimator.ofFloat(upgradeLayout, "scaleY", 0.7f, 1.0f),
				ObjectAnimator.ofFloat(upgradeLayout, "alpha", 0.5f, 1.0f));
		enterAnim.setDuration(200);
		enterAnim.setInterpolator(new DecelerateInterpolator());

		AnimatorSet exitAnim = new AnimatorSet();
		exitAnim.playTogether(
				ObjectAnimator.ofFloat(setLayout, "scaleX", 1.0f, 0.7f),
				ObjectAnimator.ofFloat(setLayout, "scaleY", 1.0f, 0.7f),
				ObjectAnimator.ofFloat(setLayout, "alpha", 1.0f, 0.5f));
		exitAnim.setDuration(200);
		exitAnim.setInterpolator(new AccelerateInterpolator());
		exitAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Visibility swaps once the confirm panel reaches 0.7 scale and half alpha, and
				// the upgrade panel then grows from those same values.
				upgradeLayout.setVisibility(View.VISIBLE);
				setLayout.setVisibility(View.GONE);
				enterAnim.start();
			}
		});
		exitAnim.start();
	}

	/**
	 * Queries the month state and acts on the result; the dialog is cancelled in every case,
	 * including a null result.
	 */
	private void cancelMonthSubscription() {
		CmccRingMonthUtil.queryMonthState(new CmccRingMonthMgr.MonthResultCallback<CmccRingMonthMgr.MonthStateResult>() {
			@Override
			public void onResult(@Nullable CmccRingMonthMgr.MonthStateResult monthStateResult) {
				if (monthStateResult != null) {
					// A result code of 1 toasts success, but only month state 0 clears the stored
					// ring month and hands the ring to the listener; any other code toasts the
					// service message.
					if (monthStateResult.getResCode() == 1) {
						ToastUtils.showToast("成功退订高品质铃声会员");
						if (monthStateResult.getMonthState() == 0) {
							//退订成功才允许继续订购
							UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
							if (userInfo != null) {
								userInfo.setRingMonth(0);
								// Writes the change back so the stored user info reflects the
								// cleared ring month.
								ModuleManager.getUserInfoManager().setUserInfo(userInfo);
							}
							if (SetCailingDialog.this.listener != null) {
								SetCailingDialog.this.listener.onSet(ringData);
							}
						}
					} else {
						ToastUtils.showToast(monthStateResult.getResMsg());
					}
				}
				SetCailingDialog.this.cancel();
			}
		});
	}

	private void initUpgradeViews() {
		// A ViewStub can be inflated only once, which is why onClick calls this only while
		// upgradeLayout is null.
		View upgradeView = upgradeStub.inflate();
		upgradeLayout = (RelativeLayout) upgradeView.findViewById(R.id.upgradeLayout);
		upgradeButton = (TextView) upgradeView.findViewById(R.id.upgradeButton);
		upgradeTitle = (TextView) upgradeView.findViewById(R.id.upgradeTitle);
		upgradeProgress = (ProgressBar) upgradeView.findViewById(R.id.upgradeProgress);
		upgradeButton.setOnClickListener(this);

		//设置文本显示样式
		TextView tip1 = (TextView) findViewById(R.id.cailingTip1);
		TextView tip2 = (TextView) findViewById(R.id.cailingTip2);

		String text1 = getContext().getString(R.string.set_cailing_dialog_tip1);
		String text2 = getContext().getString(R.string.set_cailing_dialog_tip2);

		int index = text1.indexOf("6元/月");
		int index2 = text2.indexOf("5-6元/月");

		SpannableStringBuilder style = new SpannableStringBuilder(text1);
		// The span lengths 4 and 6 are the lengths of "6元/月" and "5-6元/月".
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#fc6e11")), index, index + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		SpannableStringBuilder style2 = new SpannableStringBuilder(text2);
		style2.setSpan(new ForegroundColorSpan(Color.parseColor("#fc6e11")), index2, index2 + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		tip1.setText(style);
		tip2.setText(style2);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.positiveButton:
				//是高品质铃声会员但不是彩铃会员时，先切换到升级面板
				if (ModuleManager.getUserInfoManager().getUserInfo().isRingMonthVip() &&
						!ModuleManager.getUserInfoManager().getUserInfo().isCailingVip()) {
					// The upgrade views are built on the first press only; later presses just
					// replay the panel switch.
					if (upgradeLayout == null) {
						initUpgradeViews();
					}
					switchToUpgradePanel();
				} else {
					if (listener != null) {
						listener.onSet(ringData);
					}
					cancel();
				}
				break;
			case R.id.upgradeButton:
				// Disabled first so repeated taps cannot start a second query while the first is
				// still pending.
				upgradeButton.setClickable(false);
				// The animation and the query run at the same time; the dialog closes from the
				// query callback, not from the animation.
				startUpgradeAnimation();
				cancelMonthSubscription();
				break;
			case R.id.negativeButton:
				cancel();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_set_cailing);
		// Outside touches do not close this dialog, so leaving requires a button or another
		// cancel.
		setCanceledOnTouchOutside(false);

		findViewById(R.id.positiveButton).setOnClickListener(this);
		findViewById(R.id.negativeButton).setOnClickListener(this);
		upgradeStub = findViewById(R.id.upgradeVip);
		setLayout = (RelativeLayout)findViewById(R.id.cailingSetLayout);

		TextView tvInputPhoneNo = (TextView) findViewById(R.id.tv_input_phone_no);
		TextView autoPayTips = findViewById(R.id.autoPay);
		// A null ring hides the question line.
		if (ringData == null) {
			tvInputPhoneNo.setVisibility(View.GONE);
		} else {
			tvInputPhoneNo.setVisibility(View.VISIBLE);
			String name = ringData.name;
			// Names over 20 characters are cut to 20 plus "..."; a 25-character name shows its
			// first 20 characters followed by the ellipsis.
			if (name.length() > 20) {
				name = name.substring(0, 20) + "...";
			}
			String text = "确定将 “" + name + "” 设置为最新彩铃吗？";
			tvInputPhoneNo.setText(text);
		}

		TextView tipsVip = (TextView)findViewById(R.id.set_cailing_tips_vip);
		View tips = findViewById(R.id.set_cailing_tips);
		// Cailing members see the member tip. Everyone else sees the two price tips, with the
		// price substrings coloured the same way as in initUpgradeViews.
		boolean bIsMember = ModuleManager.getUserInfoManager().getUserInfo().isCailingVip();
		Log.d(TAG, "onCreate: " + ModuleManager.getUserInfoManager().getUserInfo().getVipType());
		if (bIsMember) {
			tipsVip.setVisibility(View.VISIBLE);
			tips.setVisibility(View.GONE);
		} else {
			tipsVip.setVisibility(View.GONE);
			tips.setVisibility(View.VISIBLE);
			TextView tip1 = (TextView) findViewById(R.id.tip1);
			TextView tip2 = (TextView) findViewById(R.id.tip2);

			String text1 = getContext().getString(R.string.set_cailing_dialog_tip1);
			String text2 = getContext().getString(R.string.set_cailing_dialog_tip2);

			int index = text1.indexOf("6元/月");
			int index2 = text2.indexOf("5-6元/月");

			SpannableStringBuilder style = new SpannableStringBuilder(text1);
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#fc6e11")), index, index + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			SpannableStringBuilder style2 = new SpannableStringBuilder(text2);
			style2.setSpan(new ForegroundColorSpan(Color.parseColor("#fc6e11")), index2, index2 + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			tip1.setText(style);
			tip2.setText(style2);
		}
		CommonUtils.setupAutoPayTips(getContext(), autoPayTips);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Locks playback while the dialog is on screen; onStop releases it, so the two calls must
		// stay paired.
		PlayerService.setPlayLocked(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlayerService.setPlayLocked(false);
	}
}

/*
 * A process-wide singleton that decides whether to show the incoming-call overlay and builds it.
 * It chooses between contact-level and per-number CallShowInfo. It creates the top, bottom and
 * button views from class names, with defaults when none can be made, and places them in a
 * WindowOverlay. The window is shown after a 150 ms delay. The answer button's press answers the
 * call and its release rejects it. Registered UiListeners are told about show, hide and stop. An
 * optional flashlight thread runs alongside, and only dismissCallShow and resetState stop it.
 */
package com.soldaren.callshow.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.soldaren.callshow.FlashLightThread;
import com.soldaren.callshow.model.CallShowInfo;
import com.soldaren.callshow.g.CallHelper;
import com.soldaren.core.permissioncompat.guide.WindowOverlay;

import java.util.ArrayList;
import java.util.List;

public final class UiManager implements PhoneButtonView.PhoneButtonListener,
		CallShowView.CloseListener {
	private static final String TAG = "UiManager";

	private WindowOverlay floatingWindow;
	private CallShowView callShowView;
	/**
	 * Bound to the main looper, so the delayed show always runs on the UI thread whichever thread
	 * schedules it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable hideRunnable;
	private List<UiListener> listeners = new ArrayList<>();
	private FlashLightThread callShowThread;

	public static UiManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private UiManager() {
	}

	public void addListener(UiListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	private boolean canShowCallShow(@NonNull Context context, String number, int simIndex) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}

		// From Android M, the overlay can only be attached once the user has granted
		// draw-over-apps permission; older levels need no check.
		return Settings.canDrawOverlays(context);
	}

	private CallShowInfo obtainCallShowInfo(@NonNull Context context, String number, int simIndex) {
		CallShowInfo contactInfo = ContactUtils.getContactManager(context);
		CallShowInfo personalInfo = ContactUtils.lookupContactRecord(context, number);
		Log.d(TAG, "obtainCallShowInfoIfEnable: " + contactInfo + " , personal - " + personalInfo);
		// Either record can enable the overlay, but one that is present and disabled vetoes it.
		// The per-number record wins when present. Otherwise the contact-level record is used,
		// with the current number put into it.
		if (contactInfo == null && personalInfo == null) {
			return null;
		}
		if (contactInfo != null && !contactInfo.isEnable()) {
			return null;
		}
		if (personalInfo != null && !personalInfo.isEnable()) {
			return null;
		}
		startThreadIfNeeded(context, contactInfo, personalInfo);

		CallShowInfo info;
		if (personalInfo == null) {
			contactInfo.setPhone(number);
			info = contactInfo;
		} else {
			info = personalInfo;
		}
		return info;
	}

	private void hideViews() {
		if (hideRunnable != null) {
			handler.removeCallbacks(hideRunnable);
		}
		// Copied to a local before the check-then-detach. Calling this also cancels a show that is
		// still pending.
		WindowOverlay floatingWindow = this.floatingWindow;
		if (floatingWindow != null && floatingWindow.isShowing()) {
			floatingWindow.detach();
		}
	}

	private void stopCallShowThread() {
		if (callShowThread != null) {
			callShowThread.stopFlash();
			callShowThread = null;
		}
	}

	private int getWindowFlags() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Fixed flag values for the overlay window, chosen by API level and passed to
			// WindowOverlay.setFlags.
			return 220726152;
		}
		return 19432840;
	}

	private void ensureCallShowView(@NonNull Context context) {
		if (callShowView == null) {
			callShowView = new CallShowView(context);
			callShowView.setCloseListener(this);
		}
	}

	private boolean setupTopView(@NonNull Context context, CallShowInfo info, int simIndex) {
		String contentPath = info.getContentView(simIndex);
		String contentConfig = info.getContentConfig(simIndex);

		// Slot 2 acts as the shared fallback when the given SIM slot has no view class. The same
		// rule is used for the bottom and button views.
		if (TextUtils.isEmpty(contentPath)) {
			contentPath = info.getContentView(2);
			contentConfig = info.getContentConfig(2);
		}

		AbstractContentView contentInstance = CallShowUtils.createViewInstance(context, contentPath);
		// Only the top view is required. If it cannot be created, showCallShow reports failure.
		if (contentInstance == null) {
			return false;
		}
		callShowView.setContentView(contentInstance);
		contentInstance.setUiConfig(contentConfig);
		return true;
	}

	private void setupBottomView(@NonNull Context context, CallShowInfo info, int simIndex) {
		String infoPath = info.getInfoView(simIndex);
		String infoConfig = info.getInfoConfig(simIndex);

		if (TextUtils.isEmpty(infoPath)) {
			infoPath = info.getInfoView(2);
			infoConfig = info.getInfoConfig(2);
		}
		ContactContentView infoInstance = CallShowUtils.createViewInstance(context, infoPath);
		if (infoInstance == null) {
			// When no class is configured or it cannot be built, DefaultInfoView is used and
			// receives no UI config.
			infoInstance = new DefaultInfoView(context);
			infoInstance.setPhoneNumber(info.getPhone());
			callShowView.setInfoView(infoInstance);
		} else {
			infoInstance.setPhoneNumber(info.getPhone());
			callShowView.setInfoView(infoInstance);
			infoInstance.setUiConfig(infoConfig);
		}
	}

	private void setupButtonView(@NonNull Context context, CallShowInfo info, int simIndex) {
		String buttonPath = info.getButtonView(simIndex);
		String buttonConfig = info.getButtonConfig(simIndex);

		if (TextUtils.isEmpty(buttonPath)) {
			buttonPath = info.getButtonView(2);
			buttonConfig = info.getButtonConfig(2);
		}
		PhoneButtonView buttonInstance = CallShowUtils.createViewInstance(context, buttonPath);
		if (buttonInstance == null) {
			// Falls back to AnswerButtonView. Both branches register this manager for button
			// events.
			buttonInstance = new AnswerButtonView(context);
			callShowView.setPhoneView(buttonInstance);
			buttonInstance.setPhoneButtonListener(this);
		} else {
			callShowView.setPhoneView(buttonInstance);
			buttonInstance.setUiConfig(buttonConfig);
			buttonInstance.setPhoneButtonListener(this);
		}
	}

	private void ensureFloatingWindow(@NonNull Context context) {
		if (floatingWindow == null) {
			floatingWindow = new WindowOverlay(context)
					.setGravity(Gravity.CENTER)
					.setFlags(getWindowFlags());
			int width = CallShowUtils.getSmallerScreenSize(context);
			int height = CallShowUtils.getLargerScreenSize(context);
			// The window is sized portrait-style: the short side is the width and the long side
			// the height. The size is skipped if either metric is zero.
			if (width > 0 && height > 0) {
				floatingWindow.setSize(width, height);
			}
		}
	}

	private boolean showCallShow(@NonNull Context context, String number, int simIndex) {
		if (!canShowCallShow(context, number, simIndex)) {
			return false;
		}
		CallShowInfo info = obtainCallShowInfo(context, number, simIndex);
		Log.d(TAG, "setCallShowViews: " + info);
		if (info == null) {
			return false;
		}
		ensureFloatingWindow(context);
		ensureCallShowView(context);
		// Order matters: the window and container must exist before the setup methods place views
		// into callShowView.
		if (!setupTopView(context, info, simIndex)) {
			return false;
		}
		setupBottomView(context, info, simIndex);
		setupButtonView(context, info, simIndex);
		return true;
	}

	private void startCallShowThread(Context context) {
		if (callShowThread == null) {
			callShowThread = new FlashLightThread(context);
			callShowThread.start();
		}
	}

	private void startThreadIfNeeded(@NonNull Context context, CallShowInfo contactInfo,
									 CallShowInfo personalInfo) {
		// The flashlight starts when only the contact record exists and it enables flash, or when
		// both records exist and both enable it. A per-number record on its own never starts it.
		if (contactInfo != null && personalInfo == null) {
			if (contactInfo.isFlashEnable()) {
				startCallShowThread(context);
			}
		} else if (personalInfo != null && contactInfo != null) {
			if (personalInfo.isFlashEnable() && contactInfo.isFlashEnable()) {
				startCallShowThread(context);
			}
		}
	}

	@Override
	public void onPhoneButtonDown(Context context) {
		CallShowUtils.notifyListenersHide(listeners);
		CallHelper.answerCall(context);
		hideViews();
	}

	@Override
	public void onPhoneButtonUp(Context context) {
		CallShowUtils.notifyListenersStop(listeners);
		// The overlay is hidden here only when rejecting fails.
		boolean rejectSuccess = CallHelper.rejectCall(context);
		if (!rejectSuccess) {
			hideViews();
		}
	}

	@Override
	public void onClose() {
		CallShowUtils.notifyListenersShow(listeners);
		hideViews();
	}

	public void dismissCallShow() {
		stopCallShowThread();
		hideViews();
	}

	/**
	 * Dropping the window and the view makes the next show rebuild them with the context given
	 * then.
	 */
	public void resetState() {
		hideViews();
		floatingWindow = null;
		callShowView = null;
		stopCallShowThread();
		listeners.clear();
	}

	public void showCallShowDelayed(@NonNull Context context, String number, int simIndex) {
		// While the overlay is showing, a call with slot 2 is ignored. Any other slot rebuilds the
		// contents in place without scheduling another show.
		if (floatingWindow != null && floatingWindow.isShowing()) {
			if (simIndex == 2) {
				return;
			} else {
				showCallShow(context, number, simIndex);
				return;
			}
		}
		boolean show = showCallShow(context, number, simIndex);
		if (!show) {
			return;
		}
		if (floatingWindow != null && callShowView != null) {
			if (hideRunnable != null) {
				handler.removeCallbacks(hideRunnable);
			}
			hideRunnable = new Runnable() {
				@Override
				public void run() {
					WindowOverlay floatingWindow = UiManager.this.floatingWindow;
					if (floatingWindow != null && !floatingWindow.isShowing()) {
						// Shows the window only if it is not already showing. hideViews removes
						// this runnable, so a hide inside the 150 ms window prevents the show.
						floatingWindow.show(UiManager.this.callShowView);
					}
				}
			};
			handler.postDelayed(hideRunnable, 150);
		}
	}

	public interface UiListener {
		void onShow();

		void onHide();

		void onStop();
	}

	private static class InstanceHolder {
		@SuppressLint("StaticFieldLeak")
		private static UiManager INSTANCE = new UiManager();
	}
}

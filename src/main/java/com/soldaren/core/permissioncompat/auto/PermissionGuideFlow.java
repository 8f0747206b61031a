package com.soldaren.core.permissioncompat.auto;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import com.soldaren.core.accessibility.AccessibilityCallback;
import com.soldaren.core.accessibility.AccessibilityServiceHolder;
import com.soldaren.core.accessibility.i.ActionBean;
import com.soldaren.core.accessibility.i.b.CheckNode;

import com.soldaren.core.permissioncompat.PermissionHelper;
import com.soldaren.core.permissioncompat.PermissionManager;
import com.soldaren.core.permissioncompat.R;
import com.soldaren.core.permissioncompat.auto.bean.PermissionBean;
import com.soldaren.core.permissioncompat.checker.PermissionCompat;
import com.soldaren.core.permissioncompat.guide.GuideManager;
import com.soldaren.core.permissioncompat.guide.GuideUiConfig;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Walks the permission list one entry at a time: opens the settings page for the next entry not
 * yet allowed, shows the guide overlay, and polls until that permission is granted before moving
 * on. While it runs, accessibility events walk the entry's scripted steps (its ActionBeans): find
 * the locate node's text, click it unless the check node already shows the correct status.
 */
class PermissionGuideFlow implements AccessibilityCallback {
	private static final String TAG = "PermissionGuideFlow";
	private boolean running;
	private List<PermissionBean> permissions;
	private Context context;
	private FlowCallback callback;
	// 当前显示的动画权限
	private PermissionBean currentPermission;
	private int currentIndex;
	private PermissionPoller poller;
	private GuideManager guideOverlay;
	/**
	 * Poll results arrive on the Timer thread, and this handler moves them to the main thread
	 * where flow state and the UI are changed.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private Intent lastIntent;
	// 当前权限下一步脚本的位置
	private int actionIndex;

	public PermissionGuideFlow(Context context, List<PermissionBean> permissions, FlowCallback callback) {
		this.context = context;
		this.permissions = permissions;
		this.callback = callback;
		running = false;
	}

	/**
	 * 从第一个权限重新开始
	 */
	void restart() {
		// stopPolling clears running, so running is set back to true after it, before showNext.
		currentIndex = 0;
		stopPolling();
		running = true;
		AccessibilityServiceHolder.getInstance().setCallback(this);
		showNext();
	}

	/**
	 * 停止轮询
	 */
	public void stopPolling() {
		running = false;
		AccessibilityServiceHolder.getInstance().setCallback(null);
		if (poller != null) {
			poller.stop();
		}
	}

	/**
	 * 展示下一个权限动画
	 */
	private void showNext() {
		if (!running) {
			return;
		}
		if (poller != null) {
			poller.stop();
		}
		if (currentIndex >= permissions.size()) {
			// 轮询结束
			if (callback != null) {
				callback.onComplete();
			}
			running = false;
			return;
		}
		PermissionBean p = null;
		// 跳过已授权的权限
		for (int i = currentIndex; i < permissions.size(); i++) {
			PermissionBean bean = permissions.get(i);
			if (bean == null) {
				continue;
			}
			// 未授权直接动画
			if (PermissionManager.getInstance().getStatus(bean.getType()) != AppOpsManager.MODE_ALLOWED) {
				// 重置到需要展示的位置
				currentIndex = i;
				p = bean;
				break;
			}
		}
		if (p != null) {
			currentPermission = p;
			actionIndex = 0;
			// 显示动画
			try {
				Intent intent = p.getIntent().toIntent();

				// 显示动画之前可以先把页面跳到权限设置
				if (lastIntent == null
					|| lastIntent.getComponent() == null ||
					!lastIntent.getComponent().equals(intent.getComponent())) {
					lastIntent = intent;
					context.startActivity(intent);
				}
				// 显示权限引导动画
				if (guideOverlay == null) {
					guideOverlay = new GuideManager();
				}
				GuideUiConfig config = buildGuideConfig();
				guideOverlay.show(context, config);
				startPolling();
			} catch (Exception e) {
				// 启动Activity失败
				e.printStackTrace();
			}
		} else {
			if (callback != null) {
				callback.onComplete();
			}
			running = false;
		}
	}

	private GuideUiConfig buildGuideConfig() {
		final String appName = context.getString(R.string.permissioncompat_guide_view_open_tip);
		final String permissionName = PermissionHelper.getDescription(currentPermission.getType());
		final String title = String.format(appName, permissionName);
		// This is where the permission name sits in the formatted title, or -1 if it is absent.
		// GuideView applies a highlight only when the start is 0 or more.
		int spanStart = title.indexOf(permissionName);
		return new GuideUiConfig()
			.setType(currentPermission.getType())
			.setTitle(title)
			.setTitleSpanStart(spanStart)
			.setTitleSpanEnd(spanStart + permissionName.length());
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
	}

	@Override
	public void onStep(int type) {
		Log.d(TAG, "onStep: " + type + ", action " + actionIndex);
	}

	/**
	 * 当前一步的定位文字所在的节点：开关不在正确状态时点击它（或它可点击的上层节点），然后进入下一步
	 */
	@Override
	public boolean onNodeMatch(AccessibilityNodeInfo info) {
		List<ActionBean> actions = currentPermission == null ? null : currentPermission.getActionList();
		if (!running || info == null || actions == null || actionIndex >= actions.size()) {
			return true;
		}
		ActionBean action = actions.get(actionIndex);
		if (action.getLocateNode() == null || !hasText(info, action.getLocateNode().getFindTextList())) {
			return false;
		}
		if (!isCorrectStatus(info, action.getCheckNode())) {
			AccessibilityNodeInfo target = info;
			while (target != null && !(target.isClickable() && (action.getClickNode() == null
				|| String.valueOf(target.getClassName()).equals(action.getClickNode().getClassName())))) {
				target = target.getParent();
			}
			if (target != null) {
				target.performAction(AccessibilityNodeInfo.ACTION_CLICK);
			}
		}
		actionIndex++;
		if (!action.isNotNeedPerformBack()) {
			AccessibilityServiceHolder.getInstance().performBack();
		}
		return true;
	}

	private static boolean hasText(AccessibilityNodeInfo info, List<String> texts) {
		CharSequence text = info.getText();
		if (text == null || texts == null) {
			return false;
		}
		for (String t : texts) {
			if (text.toString().contains(t)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 从定位节点向上 parentDeep 层、再取第 childIndex 个子节点，它的勾选状态是否已是正确状态
	 */
	private static boolean isCorrectStatus(AccessibilityNodeInfo info, CheckNode check) {
		if (check == null) {
			return false;
		}
		AccessibilityNodeInfo node = info;
		for (int i = 0; i < check.getParentDeep() && node != null; i++) {
			node = node.getParent();
		}
		if (node == null || check.getChildIndex() >= node.getChildCount()) {
			return false;
		}
		AccessibilityNodeInfo checkNode = node.getChild(check.getChildIndex());
		return checkNode != null && checkNode.isChecked() == check.isCorrectStatus();
	}

	@Override
	public void onFinish() {
		Log.d(TAG, "onFinish");
	}

	@Override
	public void onError(Exception e) {
		Log.w(TAG, "onError", e);
	}

	@Override
	public void onCancel() {
		Log.d(TAG, "onCancel");
	}

	/**
	 * 开始轮询权限值
	 */
	private void startPolling() {
		running = true;
		poller = new PermissionPoller(new PermissionPoller.PollCallback() {
			@Override
			public void onResult(int type) {
				// 主线程回调
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onPermissionGranted(currentPermission);
						}
						poller.stop();
						poller = null;
						// 展示下一个权限动画
						currentIndex++;
						showNext();
					}
				});
			}
		}, currentPermission.getType(), context);
		poller.start();
	}

	/**
	 * 通过轮询判断某个权限是不是已经获得
	 */
	private static final class PermissionPoller {
		/**
		 * This field is read on the Timer thread.
		 */
		private volatile int permissionType;
		private Timer timer;
		private PollCallback callback;
		private Context context;
		/**
		 * Reports on every tick where the check returns PERMISSION_GRANTED. The default of -1
		 * counts as not granted.
		 */
		private TimerTask pollTask = new TimerTask() {
			@Override
			public void run() {
				int check = PermissionCompat.getInstance(context)
					.checkPermissionOrDefault(context, permissionType, -1);
				boolean granted = check == PackageManager.PERMISSION_GRANTED;
				if (granted && callback != null) {
					callback.onResult(permissionType);
				}
			}
		};

		/**
		 * Drops the callback and context so a stopped poller keeps no reference to the flow or the
		 * Context.
		 */
		private void stop() {
			if (timer != null) {
				timer.cancel();
			}
			if (pollTask != null) {
				pollTask.cancel();
			}
			callback = null;
			context = null;
			pollTask = null;
			timer = null;
		}

		/**
		 * A stopped poller cannot start again, because pollTask is null and a cancelled TimerTask
		 * cannot be rescheduled. A new poller is built for each permission.
		 */
		private void start() {
			synchronized (this) {
				if (timer != null) {
					return;
				}
				timer = new Timer();
				// The first check runs at once, then one runs every 500 ms.
				timer.schedule(pollTask, 0, 500);
			}
		}

		private PermissionPoller(PollCallback callback, int permissionType, Context context) {
			this.permissionType = permissionType;
			this.callback = callback;
			this.context = context;
		}

		interface PollCallback {
			void onResult(int type);
		}

	}

	/**
	 * 流程回调
	 */
	public interface FlowCallback {
		// 某个权限授予
		void onPermissionGranted(PermissionBean permissionTpye);

		// 轮询结束
		void onComplete();
	}
}

package com.soldaren.core.permissioncompat.auto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soldaren.core.permissioncompat.PermissionFixActivity;
import com.soldaren.core.permissioncompat.PermissionManager;
import com.soldaren.core.permissioncompat.auto.bean.PermissionBean;
import com.soldaren.core.permissioncompat.checker.PermissionCompat;

import java.util.List;

/**
 * 一键修复权限：没有界面。辅助功能已开启时，依次打开每个未授权权限的设置页并显示引导动画
 * （PermissionGuideFlow，辅助功能按配置的脚本点击开关）；流程走完，或用户中途回到本页，就把是否全部授权
 * 告诉 PermissionManager.openAutoFix 的回调并关闭。辅助功能未开启时，转到权限修复页（流程中模式），
 * 由用户逐项开启，修复页的结果再转给回调。
 */
public class AutoFixPermissionActivity extends Activity {
	private PermissionGuideFlow flow;
	private boolean flowStarted;
	private boolean finished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<PermissionBean> items = PermissionManager.getInstance().getItems(this);
		if (items == null || items.isEmpty()) {
			finishWithResult();
			return;
		}
		if (!PermissionCompat.isAccessibilityEnabled(this)) {
			PermissionFixActivity.setListener(new PermissionFixActivity.OnResultListener() {
				@Override
				public void onResult(boolean allGranted) {
					PermissionManager.getInstance().notifyCallbacks(allGranted);
				}
			});
			startActivity(new Intent(this, PermissionFixActivity.class).putExtra(PermissionFixActivity.IN_PROCESS_KEY, true));
			finish();
			return;
		}
		flow = new PermissionGuideFlow(this, items, new PermissionGuideFlow.FlowCallback() {
			@Override
			public void onPermissionGranted(PermissionBean permission) {
			}

			@Override
			public void onComplete() {
				finishWithResult();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (flow == null) {
			return;
		}
		if (!flowStarted) {
			flowStarted = true;
			flow.restart();
		} else {
			// 用户从设置页返回了本页，不再继续
			finishWithResult();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (flow != null) {
			flow.stopPolling();
		}
	}

	private void finishWithResult() {
		if (finished) {
			return;
		}
		finished = true;
		if (flow != null) {
			flow.stopPolling();
		}
		PermissionManager.getInstance().notifyCallbacks(PermissionManager.getInstance().isAllGranted());
		finish();
	}
}

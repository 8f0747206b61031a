/*
 * Lets the user pick a new cover image for one ring, previews it and uploads it. Callers open it
 * with startForActivity or startForFragment, passing the rid, name and current cover. A tap on the
 * container opens PhotoPicker, and its saved path is both shown and returned in the activity
 * result, so the caller can read it through getLocalPath. The app-bar option starts a background
 * upload and finishes at once. uploadCover then sends the file to BcsUploader, registers the
 * resulting URL with the server and toasts the outcome.
 */
package com.soldaren.ui.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.PhotoPicker;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.util.BcsUploader;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.widget.DuoAppBar;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;

import org.json.JSONException;
import org.json.JSONObject;

public class RingCoverEditActivity extends SwipeBackActivity implements PhotoPicker.ImageSavedListener {
	private final static String TAG = "RingCoverEditActivity";

	private final static String EXTRA_RING_COVER_RID = "extra_ring_cover_rid";
	private final static String EXTRA_RING_COVER_RING_NAME = "extra_ring_cover_ring_name";
	private final static String EXTRA_RING_COVER_RING_COVER = "extra_ring_cover_ring_cover";
	private final static String EXTRA_RING_COVER_LOCAL_PATH = "extra_ring_cover_local_path";

	private String ringId;
	private String ringName;
	private String ringCover;

	private PhotoPicker imagePicker;
	private String localCoverPath;
	private ImageView coverView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// White status bar; on API 23 and above, outside dark mode, the light-status-bar flag
		// switches its icons to dark so they stay visible on white.
		StatusBarUtil.setColor(this, ResourceUtil.getColor(R.color.white), 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& !CommonUtils.isDarkMode(this)) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		setSwipeBackEnable(false);

		Intent intent = getIntent();
		if (intent != null) {
			ringId = intent.getStringExtra(EXTRA_RING_COVER_RID);
			ringName = intent.getStringExtra(EXTRA_RING_COVER_RING_NAME);
			ringCover = intent.getStringExtra(EXTRA_RING_COVER_RING_COVER);
		}

		// Without a rid there is nothing to attach a cover to, so the screen closes before
		// inflating any layout.
		if (TextUtils.isEmpty(ringId)) {
			finish();
			return;
		}

		setContentView(R.layout.activity_ring_cover_edit);

		View container = findViewById(com.melnodex.duonewslib.R.id.container);
		container.setOnClickListener(this::onContainerClick);

		DuoAppBar appBar = findViewById(R.id.appBar);
		appBar.setOnBackClickListener(this::finish);
		appBar.setClickable(true);
		appBar.setOnOptionClickListener(this::submitCover);

		TextView ringNameView = findViewById(R.id.ringName);
		ringNameView.setText(ringName);

		coverView = findViewById(R.id.ringCover);
		if (TextUtils.isEmpty(ringCover)) {
			coverView.setImageResource(R.drawable.ic_fix_ring_cover_default);
		} else {
			ImageLoader.loadUrlWithPlaceholder(this, ringCover, R.drawable.ic_fix_ring_cover_default, coverView
					, CommonUtils.dp2px(5.0F));
		}
	}

	private void onContainerClick(View v) {
		openImagePicker();
	}

	private void openImagePicker() {
		if (imagePicker == null) {
			imagePicker = new PhotoPicker(this);
			imagePicker.setImageSavedListener(this);
		}

		imagePicker.show("ring_cover");
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker exists only after the container has been tapped in this instance; before
		// that, results are not forwarded.
		if (imagePicker != null) {
			imagePicker.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onImageSaved(String localPath) {
		localCoverPath = localPath;
		// A null path leaves the previous preview and result untouched. The result carries the rid
		// so getLocalPath can reject data returned for a different ring.
		if (localPath != null) {
			ImageLoader.loadUrlWithPlaceholder(this, localPath, R.drawable.ic_fix_ring_cover_default, coverView
					, CommonUtils.dp2px(5.0F));
			Intent returnIntent = new Intent();
			returnIntent.putExtra(EXTRA_RING_COVER_LOCAL_PATH, localCoverPath);
			returnIntent.putExtra(EXTRA_RING_COVER_RID, ringId);
			setResult(RESULT_OK, returnIntent);
		}
	}

	private void submitCover() {
		if (TextUtils.isEmpty(localCoverPath)) {
			ToastUtils.show("请选择封面");
			return;
		}

		// The activity finishes right after queueing the upload, so uploadCover reports only
		// through a toast; it reads ringId and localCoverPath from this instance.
		ThreadUtils.execute(() -> uploadCover());

		finish();
	}

	@Nullable
	public static String getLocalPath(String ringId, Intent data) {
		if (data == null) {
			return null;
		} else {
			String rid = data.getStringExtra(EXTRA_RING_COVER_RID);
			if (!TextUtils.isEmpty(ringId) && ringId.equals(rid)) {
				return data.getStringExtra(EXTRA_RING_COVER_LOCAL_PATH);
			}

			return null;
		}
	}

	private void uploadCover() {
		// url stays empty when the upload fails, which skips the server call and leaves result
		// false, so both failures end in the same toast.
		String url = "";
		if (!StringUtils.isEmpty(localCoverPath)) {
			//上传铃声封面
			if (BcsUploader.upload(localCoverPath, FileUtils2.getFileKey(localCoverPath),
					BcsUploader.UploadType.ringCover)) {
				url = BcsUploader.getUploadedUrl(FileUtils2.getFileKey(localCoverPath), BcsUploader.UploadType.ringCover);
				Logger.info(TAG, "上传铃声封面成功， url:" + url);
			} else {
				Logger.info(TAG, "上传铃声封面失败");
			}
		}

		boolean result = false;
		if (!TextUtils.isEmpty(url)) {
			//通知服务器
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("ringCover", url)
						.put("rid", ringId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Logger.info(TAG, "doUploadRingCover: " + jsonData.toString());

			// Success requires the response to equal exactly "success"; any other body, including
			// null, counts as failure.
			result = "success".equals(HttpClient2.postSignedRequest("addCover",
					"", jsonData, true));
		}

		final boolean finalResult = result;
		ObserverCenter.getInstance().post(new ObserverCenter.Callback() {
			@Override
			public void run() {
				ToastUtils.show(finalResult ? "更换封面成功" : "更换封面失败");
			}
		});
	}

	public static void startForActivity(Activity context, String rid, String ringName, String ringCover
			,int requestCode) {
		if (context == null) {
			return;
		}

		Intent intent = new Intent(context, RingCoverEditActivity.class);
		intent.putExtra(EXTRA_RING_COVER_RING_NAME, ringName);
		intent.putExtra(EXTRA_RING_COVER_RID, rid);
		intent.putExtra(EXTRA_RING_COVER_RING_COVER, ringCover);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Started through the Fragment so the result arrives in that Fragment's onActivityResult
	 * rather than only in the host Activity's.
	 */
	public static void startForFragment(Fragment fragment, String rid, String ringName, String ringCover
			,int requestCode) {
		if (fragment == null || fragment.getContext() == null) {
			return;
		}

		Intent intent = new Intent(fragment.getContext(), RingCoverEditActivity.class);
		intent.putExtra(EXTRA_RING_COVER_RING_NAME, ringName);
		intent.putExtra(EXTRA_RING_COVER_RID, rid);
		intent.putExtra(EXTRA_RING_COVER_RING_COVER, ringCover);
		fragment.startActivityForResult(intent, requestCode);
	}
}

package com.soldaren.ui.sheet.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.sheet.MideRexListUtil;
import com.soldaren.ui.sheet.SheetTagsManager;
import com.soldaren.ui.utils.PhotoPicker;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.LoadingDialog;
import com.soldaren.util.widget.ToastUtils;

/**
 * 编辑自己的铃单：封面、名称、描述和标签。保存成功后铃单模块会通知各个页面更新。
 */
public class SheetDetailEditActivity extends SwipeBackActivity {
	private static final String EXTRA_SHEET_INFO = "edit_sheet_info";

	private MideRexInfo sheetInfo;
	private ImageView coverView;
	private EditText titleInput;
	private EditText descInput;
	private TagSelectAdapter tagAdapter;
	private PhotoPicker photoPicker;
	private LoadingDialog loadingDialog;
	/**
	 * Local path of a newly picked cover; null keeps the current cover.
	 */
	private String coverPath;
	private boolean saving;
	private SheetTagsManager.TagsLoadedListener tagsListener;

	public static void start(@NonNull Context context, @NonNull MideRexInfo sheetInfo) {
		Intent intent = new Intent(context, SheetDetailEditActivity.class);
		intent.putExtra(EXTRA_SHEET_INFO, sheetInfo);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sheetInfo = getIntent().getParcelableExtra(EXTRA_SHEET_INFO);
		if (sheetInfo == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_sheet_detail_edit);

		findViewById(R.id.backButton).setOnClickListener(v -> finish());
		findViewById(R.id.saveButton).setOnClickListener(v -> save());
		coverView = findViewById(R.id.coverImg);
		coverView.setOnClickListener(v -> pickCover());
		titleInput = findViewById(R.id.titleInput);
		descInput = findViewById(R.id.descInput);

		titleInput.setText(sheetInfo.getSheetTitle());
		titleInput.setSelection(titleInput.getText().length());
		descInput.setText(sheetInfo.getSheetDesc());
		if (TextUtils.isEmpty(sheetInfo.getCoverImg())) {
			ImageLoader.loadResourceBlurred(this, R.drawable.ic_ring_sheet_cover_default, coverView, CommonUtils.dp2px(5));
		} else {
			ImageLoader.loadUrlBlurred(this, sheetInfo.getCoverImg(), coverView, CommonUtils.dp2px(5));
		}

		RecyclerView tagList = findViewById(R.id.tagList);
		tagList.setLayoutManager(new GridLayoutManager(this, 4));
		tagAdapter = new TagSelectAdapter(this);
		tagAdapter.setSelectedTagIds(sheetInfo.getTags());
		tagList.setAdapter(tagAdapter);
		if (SheetTagsManager.getInstance().isLoaded()) {
			tagAdapter.setTags(SheetTagsManager.getInstance().getTagList());
		} else {
			tagsListener = () -> tagAdapter.setTags(SheetTagsManager.getInstance().getTagList());
			SheetTagsManager.getInstance().addLoadListener(tagsListener);
			// Starts the load if none is running.
			SheetTagsManager.getInstance().getTagList();
		}
	}

	@Override
	protected void onDestroy() {
		if (tagsListener != null) {
			SheetTagsManager.getInstance().removeLoadListener(tagsListener);
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (photoPicker != null) {
			photoPicker.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void pickCover() {
		if (photoPicker == null) {
			photoPicker = new PhotoPicker(this).setImageSavedListener(path -> onCoverPicked(path));
		}
		photoPicker.show("sheet_cover");
	}

	private void onCoverPicked(String path) {
		coverPath = path;
		ImageLoader.loadUrlBlurred(this, path, coverView, CommonUtils.dp2px(5));
	}

	private void save() {
		if (saving) {
			return;
		}
		String title = titleInput.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			ToastUtils.show("铃单名称不能为空");
			return;
		}
		saving = true;
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setLoadingMessage("正在保存...");
			loadingDialog.setBackCancelable(false);
			loadingDialog.setOutsideCancelable(false);
		}
		loadingDialog.show();
		MideRexListUtil.editSheetInfo(title, descInput.getText().toString().trim(), coverPath,
				tagAdapter.getSelectedTagIds(), sheetInfo, new MideRexListUtil.SheetEditCallback() {
					@Override
					public void onSaveFailed(String failMsg) {
						saving = false;
						dismissLoading();
						ToastUtils.show(failMsg);
					}

					@Override
					public void onSaved(@NonNull MideRexInfo info) {
						saving = false;
						dismissLoading();
						ToastUtils.show("保存成功");
						finish();
					}
				});
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.dismiss();
		}
	}
}

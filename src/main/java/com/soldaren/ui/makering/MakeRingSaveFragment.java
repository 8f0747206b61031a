/*
 * Lets the user name a made ring, pick a cover, choose tags and an uploader name, save the audio
 * locally, and upload it. A save or upload click validates the name, builds localPath, and calls
 * RingMakerManager.save with SaveHandler. SaveHandler receives message codes 1 to 4 for start,
 * progress, done and failure. On code 3 it builds MakeRingData, adds it to the user's make list,
 * resets the maker and, if uploadAfterSave is set, submits through RingUploader. Upload progress
 * arrives through ringUploadObserver, and login results through userCenterObserver; both are
 * registered in onCreateView and unregistered in onDestroyView.
 */
package com.soldaren.ui.makering;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerManager;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.ad.AdStatistics;
import com.soldaren.ui.cailing.BindPhoneDialog;
import com.soldaren.ui.mine.MakeRingResultDialog;
import com.soldaren.ui.sheet.SheetTagsManager;
import com.soldaren.ui.sheet.detail.TagSelectAdapter;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.ConfirmDialogBuilder;
import com.soldaren.ui.utils.PhotoPicker;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.RingMakerManager;
import com.soldaren.util.StringUtils;
import com.soldaren.util.TextWatchers;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.module.ModuleManager;
import app.listener.RingDataListener;
import app.listener.ResultListener;
import app.favorite.RingUploader;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MakeRingSaveFragment extends Fragment {
	/**
	 * Created per view in onCreateView and handed to RingMakerManager.save, so save progress
	 * messages reach this instance.
	 */
	private SaveHandler handler;
	private static final String TAG = "MakeRingSaveFragment";

	/**
	 * Title cut to 80 characters by checkRingName, while ringFullName keeps the whole title; both
	 * go into MakeRingData when a save completes.
	 */
	private String ringName;
    private String ringFullName;
	@SuppressWarnings("FieldCanBeLocal")
	private final int maxLongNameLength = 256;
	/**
	 * Default title limit; initViews and the unchecked copywriting path both cap the title to
	 * this.
	 */
	private final int maxNameLength = 50;

	/**
	 * Set true only by save message 3 and reset in onCreateView; an upload click saves first while
	 * this is false.
	 */
	public boolean saveDone;

	/**
	 * Null until the first successful save, then rebuilt on every later save completion.
	 */
	private MakeRingData makeRingData;
	private ProgressDialog saveProgressDialog;
	/**
	 * Filled by checkRingName and passed to RingMakerManager.save, so checkRingName must succeed
	 * before each save.
	 */
	private String localPath; // 本地铃声文件路径
    /**
     * Created lazily by getSaveService and reused for later uploads.
     */
    private RingUploader saveService;
	private ProgressDialog loadingDialog;
	private ProgressBar progressView;
	private TagSelectAdapter tagAdapter;
	private OnRingSaveListener listener;
	/**
	 * Only set when tags were still loading at view creation; onDestroyView removes it so a late
	 * load cannot touch destroyed views.
	 */
	private SheetTagsManager.TagsLoadedListener dataReadyCallback;
	/**
	 * True between onResume and onPause or onStop; the upload observer skips the phone dialog
	 * while false.
	 */
	private boolean visible; // visible to user
	/**
	 * Stays empty until a picked image arrives through showCover.
	 */
	private String coverPath = "";

	// views
	private CheckBox copywritingCheckBox;
	private EditText titleEdit;
	private EditText userNameEdit;
	private TextView inputCountView;
	private TextView maxCountView;
	private View choseImageButton;
	private ImageView coverImage;
	private TextView uploadButton;
	private TextView saveButton;

	/**
	 * Set when upload is clicked while logged out; the next user-center result clears it and may
	 * show the result dialog.
	 */
	private boolean waitingForLogin;

	/**
	 * onAttach requires the host activity to implement this.
	 */
	public interface OnRingSaveListener {
		void onSaveSuccess();
		void onSaveFailure();
	}

	/****************************************    Life Cycle   **********************************************/

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails at attach time, with a message naming the host, rather than later.
			listener = (OnRingSaveListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
			throw new ClassCastException(activity.toString() + " must implement OnRingSaveListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		handler = new SaveHandler();
		View rootView = inflater.inflate(R.layout.fragment_makering_save, container, false);

		// find views, initialize views and bind event listeners
		initViews(rootView);
		bindListeners();

        saveDone = false;

		// 加载标签数据，然后显示
		if (SheetTagsManager.getInstance().isLoaded()) {
			// 无需等待
			tagAdapter.setTags(SheetTagsManager.getInstance().getTagList());
		} else {
            // 等待加载完成
			progressView.setVisibility(View.VISIBLE);
			// onTagDataReady hides the spinner and fills the adapter once the manager finishes
			// loading.
			dataReadyCallback = () -> onTagDataReady();
			SheetTagsManager.getInstance().addLoadListener(dataReadyCallback);
		}

		// Paired with the unregister calls in onDestroyView; the observers outlive neither the
		// view nor each other.
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_RING_UPLOAD, ringUploadObserver);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops pending save messages so the handler does not touch dialogs or views after
			// destruction.
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onDestroyView() {
		if (dataReadyCallback != null) {
			SheetTagsManager.getInstance().removeLoadListener(dataReadyCallback);
		}
		super.onDestroyView();
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_RING_UPLOAD, ringUploadObserver);
	}

	@Override
	public void onPause() {
		Logger.debug(TAG, "onPause");
		visible = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		Logger.debug(TAG, "onResume");
		visible = true;
		super.onResume();
	}

	@Override
	public void onStart() {
		// For make type 1 the title is refilled from the manager on every start, replacing any
		// text typed before the fragment was stopped.
		if (RingMakerManager.getInstance().getMakeType() == 1) {
			Logger.info(TAG, "set ring name:" + RingMakerManager.getInstance().getRingName());
			titleEdit.setText(RingMakerManager.getInstance().getRingName());
		}

		super.onStart();
	}

	@Override
	public void onStop() {
		Logger.debug(TAG, "onStop");
		super.onStop();
		visible = false;
	}

	/****************************************    public functions   **********************************************/

	public void hideKeyboardOnTouch(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getActivity().getCurrentFocus();
			// isTouchOutsideEdit returns false for a null or non-EditText focus, so view is
			// non-null whenever hideKeyboard runs.
			if (isTouchOutsideEdit(view, event)) {
				hideKeyboard(view.getWindowToken());
			}
		}
	}

    public boolean getSaveDone() {
        return saveDone;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// imagePicker exists only after pickCover; forwarding the result lets it deliver the
		// chosen image to showCover.
		if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
	}
	
	@SuppressWarnings("FieldCanBeLocal")
    ResultListener userCenterObserver = new ResultListener() {
		@Override
		public void onCodeReceived(int code) {
		}

		@Override
		public void onMessageReceived(String message) {
		}

		@Override
		public void onResultReceived(int code, boolean result, String tips, String noteid) {
			// Only the first result after a logged-out upload click acts, and the dialog needs a
			// ring already saved; the upload itself is not resumed.
			if (waitingForLogin) {
				waitingForLogin = false;
				if (makeRingData != null) {
					new MakeRingResultDialog(getActivity(), R.style.MelnoDexDialog, makeRingData).show();
				}
			}
		}

		@Override
		public void onNameChanged(String name, boolean result) {
		}

		@Override
		public void onCountChanged(int count) {
		}
	};

	@SuppressWarnings("FieldCanBeLocal")
    private RingDataListener ringUploadObserver = new RingDataListener() {
		@Override
		public void onRingDataAdded(RingData data) {
			Logger.debug(TAG, "需要验证手机号码");
			// This callback opens the phone-binding dialog, but only while the fragment is in the
			// foreground.
			if (!visible) {
				Logger.debug(TAG, "not visible");
				return;
			}
			new BindPhoneDialog(getActivity(),"",
					(phoneNum)->bindPhone(phoneNum) ).show();
		}

		@Override
		public void onRingDataSaved(RingData data) {
			// Upload events drive the loading dialog: saved opens it, moved updates the
			// percentage, deleted closes it, and updated closes it and confirms completion.
			showLoading("开始上传...");
		}

		@Override
		public void onRingDataDeleted(RingData data) {
			dismissLoading();
		}

		@Override
		public void onRingDataMoved(RingData data, int position) {
			// position is shown as a percentage, so 42 yields "正在上传 42% ...".
			String message = "正在上传 " + String.valueOf(position) + "% ...";
			updateLoadingMessage(message);
		}

		@Override
		public void onRingDataUpdated(RingData data) {
			AdStatistics.report("11");
			dismissLoading();
			// The fragment may already be detached when the upload finishes, in which case a toast
			// replaces the dialog.
			Context context = getContext();
			if (context != null) {
                new ConfirmDialogBuilder(context)
                        .setMessage("恭喜您，铃声已经上传完成，您可以在【我的-我的制作】中查看制作的铃声")
                        .setPositiveListener(dialog -> onUploadDoneConfirmed(dialog))
                        .show();
            } else {
                ToastUtils.show("恭喜您，铃声已经上传完成，您可以在【我的-我的制作】中查看制作的铃声");
            }
		}

		private void bindPhone(String phone){
			// On success the stored user info gets the bound number, so later uploads see it.
			HttpClient2.requestWithUserCallback("phonecert",
					"&phone=" + phone, new HttpClient2.JsonResultCallback(){
						@Override
						public void onSuccess(String res) {
							UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
							userInfo.setBindedPhoneNum(phone);
							ModuleManager.getUserInfoManager().setUserInfo(userInfo);
							Logger.debug(TAG,"绑定成功");
							ToastUtils.show("绑定成功，现在可以上传视频啦");
						}

						@Override
						public void onFailure(String res, String msg) {
							Logger.error(TAG,"绑定失败");
							ToastUtils.show("绑定失败, " + msg);
						}
					});
		}

		// Closes the dialog and reports to a MakeRingActivity host through onSaveSuccess(). Other
		// hosts get no call.
		private void onUploadDoneConfirmed(Dialog dialog) {
            dialog.cancel();
            FragmentActivity activity = getActivity();
            if (activity instanceof MakeRingActivity) {
                ((MakeRingActivity) activity).onSaveSuccess();
            }
        }
	};

	/****************************************    private functions   **********************************************/
	/**
	 * 检查铃声名称是否有效
	 *
	 * @return false：铃声无效
	 */
	private boolean checkRingName() {
		ringFullName = titleEdit.getText().toString();
		ringName = "";
		// Filters cap the title at 50, or 256 with copywriting, so only long copywriting titles
		// are cut; a 100-character title gives a ringName of its first 80 and a ringFullName of
		// all 100.
		if (ringFullName.length() > 80) {
            ringName = ringFullName.substring(0, 80);
        } else {
		    ringName = ringFullName;
        }
		if (ringName.equals("")) {
			Toast toast = Toast.makeText(getActivity(), R.string.input_ring_name, Toast.LENGTH_LONG);
			toast.show();

			return false;
		}

        // Make type 0 is always saved as mp3; other types keep the source file's extension, so a
        // source ending in wav gives ringName plus ".wav".
        if (RingMakerManager.getInstance().getMakeType() == 0) {
            localPath = DirManager.getDirPath(DirManager.RING_RECORDINGS_DIR_ID) + ringName + ".mp3";
        } else {
            String ext = FileUtils2.getExtension(RingMakerManager.getInstance().getSourcePath());
            localPath = DirManager.getDirPath(DirManager.RING_RECORDINGS_DIR_ID) + ringName + "." + ext;
        }
		File file = new File(localPath);
		// An existing file is never overwritten; the user is asked to pick another name.
		if (file.exists()) {
            Toast toast = Toast.makeText(getActivity(), R.string.change_ring_name, Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
		return true;
	}

	private boolean checkUserName() {
        String userName = userNameEdit.getText().toString();
        if (userName.equals("")) {
            Toast toast = Toast.makeText(getActivity(), R.string.input_user_name_hint, Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        // The trimmed name is remembered, and initViews prefers it over the login nickname next
        // time.
        PrefsUtils.putStringPref(getContext(), "user_upload_name", userName.trim());
        return true;
    }

	private void submitRing() {
		// Selected tag ids are joined with "|", so ids 3, 7 and 12 give "3|7|12"; no selection
		// gives an empty string.
		String tagStr = "";
		if (tagAdapter != null) {
			List<Long> tagList = tagAdapter.getSelectedTagIds();
			StringBuilder tagStrBuiler = new StringBuilder();
			for (int i = 0; i < tagList.size(); i++) {
				if (i > 0) {
					tagStrBuiler.append("|");
				}
				tagStrBuiler.append(tagList.get(i));
			}
			tagStr = tagStrBuiler.toString();
		}
		Logger.debug(TAG, "handleMessage: tags = " + tagStr);
		RingUploader saveService = getSaveService();
		// Uploads the record built by the last completed save, so makeRingData must be non-null
		// here.
		saveService.uploadWithCopywriting(makeRingData, tagStr, copywritingCheckBox.isChecked());
	}

	private RingUploader getSaveService() {
		if (saveService == null) {
			saveService = new RingUploader();
		}
		return saveService;
	}

	private void dismissLoading() {
        if (loadingDialog != null) {
			// cancel keeps the instance, which showLoading reuses.
			loadingDialog.cancel();
		}
	}

	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (im != null)
				im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void initViews(View rootView) {
		choseImageButton = rootView.findViewById(R.id.choseImageBtn);
		coverImage = (ImageView) rootView.findViewById(R.id.coverImage);

		inputCountView = (TextView) rootView.findViewById(R.id.inputCount);
		maxCountView = (TextView) rootView.findViewById(R.id.maxCount);
		maxCountView.setText(String.valueOf(maxNameLength));

		copywritingCheckBox = (CheckBox) rootView.findViewById(R.id.copywritingCb);
		titleEdit = (EditText) rootView.findViewById(R.id.ringTitleEt);
		// Matches maxNameLength; initViews may widen it for long prefilled names.
		titleEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
		userNameEdit = (EditText) rootView.findViewById(R.id.userNameEt);

		// A remembered upload name wins over the logged-in user's nickname.
		String userName = PrefsUtils.getStringPrefOrDefault(getContext(), "user_upload_name", "");
		if (!StringUtils.isEmpty(userName)) {
		    // 已经保存了用户名
			userNameEdit.setText(userName);
		} else {
		    // 使用登录用户昵称
			UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
			if (userInfo != null && userInfo.isLogin() && userInfo.getUserName() != null) {
				userNameEdit.setText(userInfo.getUserName());
			}
		}

		saveButton = (TextView) rootView.findViewById(R.id.saveButton);
		uploadButton = (TextView) rootView.findViewById(R.id.uploadButton);

		progressView = (ProgressBar) rootView.findViewById(R.id.progressView);

        // Runs before bindListeners, so checking copywriting here raises no confirm dialog; a
        // prefilled name over 50 characters turns copywriting on and widens the limit to 256.
        if (RingMakerManager.getInstance().getMakeType() != 0) {
            String name = RingMakerManager.getInstance().getRingName();
            Logger.info(TAG, "set ring name:" + name);
			int len = name.length();
			if (len > maxNameLength) {
				copywritingCheckBox.setChecked(true);
				titleEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(256)});
				maxCountView.setText(String.valueOf(256));
			}
			titleEdit.setText(name);
			// The count is set by hand because the text watcher is attached only later.
			inputCountView.setText(String.valueOf(len));
        }

        SaveClickListener mSaveListener = new SaveClickListener();
		saveButton.setOnClickListener(mSaveListener);
		uploadButton.setOnClickListener(mSaveListener);

		RecyclerView tagListView = (RecyclerView) rootView.findViewById(R.id.tagList);
		// Tags are shown four per row.
		tagListView.setLayoutManager(new GridLayoutManager(getContext(), 4));
		tagAdapter = new TagSelectAdapter(getContext());
		tagListView.setAdapter(tagAdapter);
	}

	private boolean isTouchOutsideEdit(View view, MotionEvent event) {
		if (view != null && view instanceof EditText) {
			int[] leftTop = {0, 0};
			//获取输入框当前的location位置
			view.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + view.getHeight();
			int right = left + view.getWidth();
			// Bounds are strict, so a touch exactly on an edge counts as outside: with left 0 and
			// width 100, x equal to 0 hides the keyboard.
			return !(event.getX() > left && event.getX() < right && event.getY()
					> top && event.getY() < bottom);
		}

		return false;
	}

	/**
	 * @desc 展示铃声封面
	 */
	private void showCover(String picPath){
        ImageLoader.loadUrlWithPlaceholder(getContext(), picPath, R.drawable.ic_fix_ring_cover_default, coverImage,
                CommonUtils.dip2px(5.0f));
        // Recorded for the next save completion, which copies it into MakeRingData.
        coverPath = picPath;
	}
	private PhotoPicker imagePicker;
	private void pickCover(){
        if (imagePicker == null) {
            // The picker and its listener are built once; later calls only show it again.
            imagePicker = new PhotoPicker(this).setImageSavedListener(picPath -> showCover(picPath)).show("ring_cover");
        } else {
            imagePicker.show("ring_cover");
        }
	}

	private void onTagDataReady() {
		progressView.setVisibility(View.GONE);
		tagAdapter.setTags(SheetTagsManager.getInstance().getTagList());
	}

	private void onCopywritingChecked(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			new ConfirmDialogBuilder(getContext())
					.setMessage("选中文案允许您编辑更长的铃声名称")
                    .setPositiveListener(dialog -> dialog.cancel())
					.show();
			// Checking widens the limit; unchecking first cuts longer text to 50 characters, so
			// 120 characters become the first 50, and then narrows the filter.
			titleEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(256)});
			maxCountView.setText(String.valueOf(maxLongNameLength));
		} else {
			if (titleEdit.getText() != null && titleEdit.getText().length() > maxNameLength) {
				titleEdit.setText(titleEdit.getText().subSequence(0, maxNameLength));
			}
			titleEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxNameLength)});
			maxCountView.setText(String.valueOf(maxNameLength));
		}
	}

	private void onChoseImageClick(View v) {
		pickCover();
	}

	private void resetRecorder() {
		// Called after both save success and save failure, so the maker always starts over.
		RingMakerManager.getInstance().reset();
		// 停止播放
		PlayerManager.getInstance().stop();
	}

	private void bindListeners() {
		// Bound after initViews, so its programmatic setChecked does not reach this listener.
		copywritingCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onCopywritingChecked(buttonView, isChecked);
        });
		titleEdit.addTextChangedListener(new TextWatchers.SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null) {
					inputCountView.setText(String.valueOf(s.length()));
				}
			}
		});

		choseImageButton.setOnClickListener((v) -> {
            onChoseImageClick(v);
        });
	}

	private void showLoading(String message) {
        if (loadingDialog == null) {
			// ProgressDialog.show both creates and shows the dialog; later calls reuse it and only
			// replace the message.
			loadingDialog = ProgressDialog.show(getContext(), "", message);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.setMessage(message);
		if (!loadingDialog.isShowing()) loadingDialog.show();
	}

	private void updateLoadingMessage(String message) {
        // Progress arriving after the dialog closes is ignored rather than reopening it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.setMessage(message);
		}
	}

	// 1：开始保存，2：保存进度，3：保存完成，4：保存失败
	private class SaveHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// The dialog is created and shown only while no save dialog is showing. Its cancel
					// button is the only way to stop a save, since back is disabled.
					if (saveProgressDialog == null || !saveProgressDialog.isShowing()) {
						saveProgressDialog = new ProgressDialog(getActivity());
						saveProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						saveProgressDialog.setMessage(getResources()
								.getString(R.string.savering));
						saveProgressDialog.setIndeterminate(false);
						saveProgressDialog.setCancelable(false);
						saveProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
								(dialog, which) -> {
									RingMakerManager.getInstance().cancelSave();
									dialog.cancel();
								});
						saveProgressDialog.show();
					}
					break;
				case 2:
					if (saveProgressDialog != null) {
						// The sender must put an Integer in obj, or this cast fails.
						saveProgressDialog.setProgress((Integer) msg.obj);
					}
					break;
				case 3: {
				    if (saveProgressDialog != null) {
                        saveProgressDialog.cancel();
                    }
                    // Saves that lead into an upload show no toast, since the upload dialog
                    // follows.
                    if (!uploadAfterSave) {
                        ToastUtils.show("保存成功");
                    }
                    // After a save only upload remains offered; the upload click sees saveDone and
                    // submits directly.
                    saveButton.setVisibility(View.GONE);
                    uploadButton.setVisibility(View.VISIBLE);
                    saveDone = true;
                    makeRingData = new MakeRingData();
                    makeRingData.artist = "";
                    makeRingData.name = ringName;
                    makeRingData.longName = ringFullName;
                    makeRingData.coverPath = coverPath;
                    // The manager's duration is divided by 1000 before being stored.
                    makeRingData.duration = RingMakerManager.getInstance().getDuration() / 1000;
                    makeRingData.localPath = localPath;
                    Time time = new Time();
                    time.setToNow();
                    // Make time is kept to the minute.
                    makeRingData.makeDate = time.format("%Y-%m-%d %H:%M");
                    makeRingData.makeType = RingMakerManager.getInstance().getMakeType();
                    ModuleManager.getUserListManager().addRingToList(makeRingData, "make_ring_list");
                    HashMap<String, String> map = new HashMap<>();

                    if (RingMakerManager.getInstance().getMakeType() == 0) {
						CommonUtils.logEventValue(getActivity(), "RECORD_RING_SAVE", map, makeRingData.duration);
					} else {
						CommonUtils.logEventValue(getActivity(), "EDIT_RING_SAVE", map, makeRingData.duration);
					}

					resetRecorder();

					// The upload starts only after makeRingData is built, because submitRing sends
					// it.
					if (uploadAfterSave) {
                        submitRing();
                    }
                    // Cleared on every completion so a later plain save does not upload.
                    uploadAfterSave = false;
					break;
				}
				case 4:
                    if (saveProgressDialog != null) {
                        saveProgressDialog.cancel();
                    }

                    resetRecorder();

                    String resultMessage = (String) msg.obj;
                    Toast.makeText(getActivity(), resultMessage, Toast.LENGTH_LONG).show();
                    // Failure also clears the pending upload, so the next save click only saves.
                    uploadAfterSave = false;
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Set by an upload click that must save first, and consumed by save message 3 or 4.
	 */
	private boolean uploadAfterSave;

	private class SaveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.uploadButton:
					MobclickAgent.onEvent(getActivity(), "USER_CLICK_UPLOAD");

					// Logged-out users skip all checks and go to login; the upload must be clicked
					// again afterwards.
					if (!ModuleManager.getUserInfoManager().isLoggedIn()) {
						waitingForLogin = true;
						Intent intent = new Intent(getActivity(), UserLoginActivity.class);
						getActivity().startActivity(intent);
						return;
					}

					CommonUtils.hideSoftInput(v);
					if (!checkUserName()) {
						return;
					}
					// Without a saved record, the ring is saved first and uploaded from message 3;
					// otherwise it uploads at once.
					if (!saveDone || makeRingData == null) {
					    uploadAfterSave = true;
                        if (!checkRingName()) {
                            return;
                        }
                        RingMakerManager.getInstance().save(localPath, handler);
                    } else {
						submitRing();
                    }
					break;
				case R.id.saveButton:
                    // Cleared so a save click never uploads, even after an earlier upload click.
                    uploadAfterSave = false;
					CommonUtils.hideSoftInput(v);
					if (!checkRingName()) {
						return;
					}
					RingMakerManager.getInstance().save(localPath, handler);
					break;

			}

		}

	}
}

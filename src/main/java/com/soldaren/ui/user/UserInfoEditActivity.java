/*
 * Profile editing screen: it loads the current user's data with the getuserinfo request, fills the
 * form, and lets the user change nickname, mood, intro, sex, area, birth date with its derived
 * horoscope, head image and background image, and bind a phone number. Images go from a camera or
 * album pick (REQUEST_IMAGE) into CropImageActivity (REQUEST_CROP), are saved as JPEG in the cache
 * directory, and are remembered as local paths. Saving uploads those local images on a worker
 * thread, returns to the main thread through the handler, compares the form with the fetched
 * userData, and posts the changed fields plus uid and ddid to setuserinfo. When that answers
 * resCode 1, a delayed audit-status query decides whether the activity finishes with RESULT_OK and
 * the changes in the new_user_data extra. Province, city and district lists are parsed from an
 * asset on a worker thread, and the area picker waits for them.
 */
package com.soldaren.ui.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.soldaren.base.bean.AreaJsonBean;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.BindPhoneDialog;
import com.soldaren.ui.settings.CropImageActivity;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.ui.utils.PermissionDialog;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.ui.video.vivo.VivoPermissionHelper;
import com.soldaren.util.PermissionHelper;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.ValueUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.BcsUploader;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.LoadingDialog;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.CommonUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.core.base.log.Logger;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoEditActivity extends SlidingActivity implements View.OnClickListener {
	private static final String LOG_TAG = "UserInfoEditActivity";
	/**
	 * Request codes for onActivityResult: REQUEST_IMAGE covers both camera and album results, and
	 * REQUEST_CROP covers the crop screen's answer.
	 */
	private static final int REQUEST_IMAGE = 2;
	private static final int REQUEST_CROP = 3;
	private static final int STATE_NONE = 1;
	private static final int STATE_HEAD = 2;
	private static final int STATE_BKG = 3;
	private static boolean sDebug = false;

	private EditText userNameEdit ;
	private EditText moodEdit ;
	private EditText introEdit; // 个人介绍

	private TextView ddidText ;
	private TextView sexText ;
	private TextView areaText ;
	private TextView birthText ;
	private TextView horoscopeText ;
    private TextView phoneText; // 手机号
	private Button bindPhoneButton; // 绑定/更换手机号

	/**
	 * Stays null until getuserinfo succeeds. saveUserInfo refuses to save while it is null and
	 * compares every form field against it.
	 */
	private UserData userData; // 从网上获取的当前用户数据
	/**
	 * Holds the fields sent by the last setuserinfo call. finishWithUpdatedData copies name and
	 * head from it into the shared UserInfo and returns it to the caller.
	 */
	private UserData updatedData;
	private ImageView headImage ;
	private ImageView bkgImage;
	/**
	 * These URLs are set only by a successful upload in saveProfile. Any non-empty value counts as
	 * a change in saveUserInfo.
	 */
	private String headUrl; // 头像的 url
	private String bkgUrl; // 背景的 url
	/**
	 * Paths of cropped images written by compressAndSaveImage. saveProfile uploads whichever of
	 * them is non-empty.
	 */
	private String headLocalPath; // 头像的本地路径
	private String bkgLocalPath; // 背景的本地路径
	private final int maxLength = 10;
	private MessageDialog chooserDialog ;
	/**
	 * Name of the file the camera was told to write into the temp directory. It is kept so the
	 * result can still be found when the camera returns no Uri.
	 */
	private String captureFileName = null;

	/**
	 * Three parallel lists filled by parseAreaData. cityNames.get(i) holds the city names of
	 * provinces.get(i), and areaNames.get(i).get(c) holds the districts of city c in that
	 * province. The picker's selected indexes are used directly against all three.
	 */
	private List<AreaJsonBean> provinces = new ArrayList<>();
	private ArrayList<ArrayList<String>> cityNames = new ArrayList<>();
	private ArrayList<ArrayList<ArrayList<String>>> areaNames = new ArrayList<>();
	private TimePickerView timePicker;

	private Thread workerThread;
	private LoadingDialog progressDialog = null;
	/**
	 * Set by the worker in onCreate after parseAreaData returns. Until then, taps on the area row
	 * are ignored.
	 */
	private boolean areaDataReady; // 地区数据已经解析完毕
	/**
	 * Becomes true only after a phonecert request succeeds on this screen. saveUserInfo then
	 * carries the phone into the result even if nothing else changed.
	 */
	private boolean phoneBound; // 是否已绑定手机

	/**
	 * These picker results are mirrored into the text views. saveUserInfo reads the text views,
	 * not these fields.
	 */
	private String horoscope; // 星座
	private String area; // 地区
	private String birthDate; // 出生日期
	/**
	 * Either "head" or "bkg", set by the button that opened the image chooser. Any value other
	 * than "head", including null, is treated as the background.
	 */
	private String imageTarget;

	private final int STATE_IDLE = 0;
	private final int STATE_LOADING = 1;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper.
	 * saveProfile's worker sends what 0 here so that saveUserInfo reads the views and starts the
	 * request on that thread. Messages 2 and 3 sent elsewhere reach this handler but match no
	 * branch.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0){
				saveUserInfo();
			}
		}
	};

	/**
	 * Maps a 1-based month and a day to a sign name; a day before that month's edge day belongs to
	 * the previous sign. For example, March 10 gives 10 < 21, so index 2, while March 25 keeps
	 * index 3. January 5 falls to index 0 and December 25 stays at index 12, so the first and last
	 * entries name the same sign.
	 */
	private String getConstellation(int month, int day){
		String[] constellationArr = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", 	"双子座",
				"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
		int[] constellationEdgeDay = {20,19,21,21,21,22,23,23,23,23,22,22};
		//根据约定数据判断所属星座
		if (day<constellationEdgeDay[month-1]){
			month = month - 1;
		}
		//返回所属星座
		return constellationArr[month];
	}

	//选择图片来源（相机或相册）弹出层
	private void showImageSourceDialog(){
		// Both buttons dismiss the dialog after starting their action. chooserDialog is shared
		// with the sex dialog, so the one dismissed is whichever was opened last.
		View dialogView = LayoutInflater.from(this).inflate(R.layout.choise_choose_pic, null, false);
		dialogView.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCameraWithPermission();

				if (chooserDialog != null) {
					chooserDialog.dismiss();
				}
			}
		});

		dialogView.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImageFromAlbum();
				if (chooserDialog != null) {
					chooserDialog.dismiss();
				}
			}
		});
		MessageDialog.DialogBuilder builder = new MessageDialog.DialogBuilder(this);
		chooserDialog = builder.setView(dialogView).create();

		chooserDialog.show();
	}

	private String formatDate(Date date) {
		// A new formatter is created on each call. It produces text such as 1996-07-16, which is
		// also the value saveUserInfo sends as birth.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}

	/**
	 * Runs on the worker started in onCreate. It reads the asset as one string, parses it, and
	 * then builds the two nested name lists in the same order as provinces, so picker indexes line
	 * up across all three.
	 */
	private void parseAreaData() {
		String json = readAssetText(UserInfoEditActivity.this, "province.json");//获取assets目录下的json文件数据

		// After a parse failure this is an empty or partial list, and the loops below simply
		// produce matching shorter lists.
		provinces = parseAreaJson(json);
		//循环解析并添加城市数据，用于city选择框的数据显示
		for(int i= 0 ; i < provinces.size() ;i++){
			ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
			ArrayList<ArrayList<String>> areaList = new ArrayList<>();//该省的所有地区列表（第三级）

			for (int c = 0 ; c< provinces.get(i).getCityList().size();c++){
				String cityName = provinces.get(i).getCityList().get(c).getName();
				cityList.add(cityName);//添加城市
				ArrayList<String> areaName = new ArrayList<>();//该城市的所有地区列表
				areaName.addAll(provinces.get(i).getCityList().get(c).getArea());//添加该城市的所有地区数据

				areaList.add(areaName);
			}

			cityNames.add(cityList);//添加城市数据
			areaNames.add(areaList);//添加地区数据
		}

		// The handler acts only on what 0, so this message changes nothing there. Readiness is
		// signalled through areaDataReady instead.
		handler.sendEmptyMessage(2);

	}

	/**
	 * Builds the birth date picker once, from onCreate. showTimePicker can only be used after this
	 * has run.
	 */
	private void initTimePicker() {
		//选中时间
		Calendar selectedDate = Calendar.getInstance();
		// Calendar months are zero-based, so this preselects 16 July 1996, and the start below is
		// 1 February 1900. The range ends at the current moment, so future dates cannot be picked.
		selectedDate.set(1996, 6, 16);
		//起始时间
		Calendar startDate = Calendar.getInstance();
		startDate.set(1900, 1, 1);


		// The setType flags show only the year, month and day columns, and isDialog makes the
		// picker a dialog.
		timePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View view) {
				Log.i("pvTime", "onTimeSelect");

				// Each pick rewrites both the birth text and the derived horoscope. getMonth is
				// zero-based, so the lookup adds 1; for example, a pick of 25 March passes 3 and
				// 25.
				birthDate = formatDate(date);
				birthText.setText(birthDate);

				// 设置星座
				horoscope = getConstellation(date.getMonth() + 1, date.getDate());
				horoscopeText.setText(horoscope);
			}
		}).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
			@Override
			public void onTimeSelectChanged(Date date) {
				Log.i("pvTime", "onTimeSelectChanged");
			}
		}).setType(new boolean[]{true,true,true,false,false,false}).
				setDate(selectedDate).
				setRangDate(startDate, Calendar.getInstance()).
				isDialog(true).
				addOnCancelClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("pvTime", "onCancelClickListener");
					}
				}).
				setItemVisibleCount(7).
				setLineSpacingMultiplier(2.0f).
				isAlphaGradient(true).build();

		// With isDialog(true) the picker owns a Dialog. Its container is stretched to full width,
		// and the window is anchored at the bottom with a slide animation and light dimming. If
		// there is no dialog, the default layout stays.
		Dialog dialog = timePicker.getDialog();
		if (dialog != null) {
			FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			params.leftMargin = 0;
			params.rightMargin = 0;

			timePicker.getDialogContainerLayout().setLayoutParams(params);

			Window window = dialog.getWindow();
			if (window != null) {
				window.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim);
				window.setGravity(Gravity.BOTTOM);//此处可以设置dialog显示的位置
				window.setDimAmount(0.3f);
			}
		}
	}

	/**
	 * Asks a camera app to write a full image into a timestamp-named file in the temp directory.
	 * The name is stored before the availability check, so a later result can rebuild the path
	 * even when the camera returns no Uri.
	 */
	private void launchCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String fileName = System.currentTimeMillis() + ".jpg";
		this.captureFileName = fileName;
		Uri fileUri = CommonUtils.getFileUri(new File(DirManager.getDirPath(DirManager.TEMP_DIR_ID), fileName));
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		PackageManager packageManager =  RingDDApp.getInstance().getApplicationContext().getPackageManager();
		// If no activity matches, starting the intent would fail, so the user gets a toast and
		// nothing starts.
		if ((packageManager.resolveActivity(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY)) == null) {
			ToastUtils.show("请先安装相机");
			return;
		}
		startActivityForResult(cameraIntent, REQUEST_IMAGE);
	}

	/**
	 * Entry point of the save button. An empty nickname stops here, before any dialog or network
	 * work. Otherwise the progress dialog stays up until saveUserInfo, checkAuditStatus or one of
	 * their failure paths dismisses it.
	 */
	private void saveProfile() {
		String name = userNameEdit.getText().toString();

		if (StringUtils.isEmpty(name)) {
			ToastUtils.show("昵称不能为空！");
			return;
		}

		showProgress("请稍候...");

		// Uploads run off the main thread, the background first and then the head. Each file's MD5
		// is the upload key and is also used to derive the resulting URL. A failed upload only
		// logs and leaves that URL unchanged, so the save continues without that image.
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				if (!StringUtils.isEmpty(bkgLocalPath)) {
					boolean result = BcsUploader.upload(bkgLocalPath, FileUtils2.getFileMd5(bkgLocalPath), BcsUploader.UploadType.userBkg);
					if (result) {
						bkgUrl = BcsUploader.getUploadedUrl(FileUtils2.getFileMd5(bkgLocalPath), BcsUploader.UploadType.userBkg);
						Logger.info(LOG_TAG, "上传bkg成功， url:" + bkgUrl);
					} else {
						Logger.info(LOG_TAG, "上传bkg失败");
					}
				}

				if (!StringUtils.isEmpty(headLocalPath)) {
					boolean result = BcsUploader.upload(headLocalPath, FileUtils2.getFileMd5(headLocalPath), BcsUploader.UploadType.userHead);
					if (result) {
						headUrl = BcsUploader.getUploadedUrl(FileUtils2.getFileMd5(headLocalPath), BcsUploader.UploadType.userHead);
						Logger.info(LOG_TAG, "上传bkg成功， url:" + headUrl);
					} else {
						Logger.info(LOG_TAG, "上传head失败");
					}
				}

				// Sent whatever the upload results are, so saveUserInfo runs once per save attempt
				// on the handler's thread.
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Runs after setuserinfo answers with resCode 1. It queries the audit status after a 3000
	 * delay. A failed query is logged and closes the progress dialog.
	 */
	private void checkAuditStatus() {
		// Read before the delay, so the query uses the uid current at save time.
		final String userId = ModuleManager.getUserInfoManager().getUid();


		ObserverCenter.getInstance().postDelayed(3000, new ObserverCenter.Callback() {
			@Override
			public void run() {
				String param = "&uid=" + userId;
				HttpClient2.requestWithUserCallback("userAuditStatus", param, new HttpClient2.StringResultCallback() {
					@Override
					public void onFailure(String errorCode, String message) {
						Logger.info(LOG_TAG, "查询资料审核状态失败，" + " msg:" + message);
						dismissProgress();
					}

					@Override
					public void onSuccess(String response) {
						Logger.info(LOG_TAG, "查询资料审核状态，" + "res:" + response);
						dismissProgress();

						try {
							JSONObject jsonObject = new JSONObject(response);
							int resCode = jsonObject.optInt("resCode");
							String resMsg = jsonObject.optString("resMsg");
							ToastUtils.show(resMsg);
							// Only resCode 0 finishes the screen with the saved data. Any other
							// code just shows resMsg and leaves the form open for another try.
							if (resCode == 0) {
								finishWithUpdatedData();
							}
						} catch (JSONException je) {
							je.printStackTrace();

							// dismissProgress already ran above. A second call does nothing
							// because the field was nulled.
							dismissProgress();
							ToastUtils.show("修改用户信息失败！");
						}
					}
				});
			}
		});
	}

	/**
	 * On denial it explains why. "去授权" either hands off to VivoPermissionHelper with request code
	 * 10, which onActivityResult watches, or asks again, based on the library's check of the
	 * denied list.
	 */
	private void requestCameraPermission() {
		// Once the permission is granted, launchCamera is called directly, the same step
		// openCameraWithPermission takes when the permission is already held.
		com.yanzhenjie.permission.AndPermission.with(this).runtime().permission(Manifest.permission.CAMERA).onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
			@Override
			public void onAction(List<String> list) {
				launchCamera();
			}
		}).onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
			@Override
			public void onAction(final List<String> list) {
				Logger.info(LOG_TAG, "onDenied");

				AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoEditActivity.this)
						.setMessage("拍摄头像需要开启 [相机权限]")
						.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(UserInfoEditActivity.this, list)) {
									VivoPermissionHelper.openPermissionSettings(UserInfoEditActivity.this, 10);
								} else {
									requestCameraPermission();
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				builder.create().show();
			}
		}).start();
	}

	//选择性别弹出层
	private void showSexDialog() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.choice_set_sex, null, false);
		RadioGroup sexSeletor = (RadioGroup) dialogView.findViewById(R.id.selector_group);
		// The dialog closes on the first selection. The chosen label replaces sexText, and
		// saveUserInfo later compares that label string with userData.sex.
		sexSeletor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				switch (checkedId) {
					case R.id.male:
						sexText.setText("男");
						break;
					case R.id.female:
						sexText.setText("女");
						break;
					case R.id.secket:
						sexText.setText("保密");
						break;
				}

				if (chooserDialog != null) {
					chooserDialog.dismiss();
				}
			}
		});
		MessageDialog.DialogBuilder builder = new MessageDialog.DialogBuilder(this);
		chooserDialog = builder.setView(dialogView).create();

		chooserDialog.show();
	}

	// 将用户数据填充到页面上
	private void fillUserInfo(UserData userData) {
		userNameEdit.setText(userData.userName);

		// 第一次编辑的时候整个编辑框的呈现和提示
		if(StringUtils.isEmpty(userData.mood)){
			// A hint leaves getText empty, so an unset mood reads back as an empty string.
			moodEdit.setHint("点击设置");
		} else{
			moodEdit.setText(userData.mood);
		}
		// Empty area, birth and horoscope values get the placeholder as real text. saveUserInfo
		// maps that exact text back to an empty string, so an untouched empty field is not seen as
		// a change.
		areaText.setText(StringUtils.isEmpty(userData.area) ? "点击设置" : userData.area);
		birthText.setText(StringUtils.isEmpty(userData.birth) ? "点击设置" : userData.birth);
		horoscopeText.setText(StringUtils.isEmpty(userData.horoscope) ? "点击设置" : userData.horoscope);

		if(!StringUtils.isEmpty(userData.headUrl)){
			ImageLoader.getInstance().displayImage(userData.headUrl, headImage, ImageOptions.getInstance().getUserHeadOptions());
		}

		// ddid
		if(!StringUtils.isEmpty(userData.ddid)){
			ddidText.setText(userData.ddid + "");
		} else{
			// INVISIBLE hides the id but keeps its space in the layout.
			ddidText.setVisibility(View.INVISIBLE);
		}

		if (!StringUtils.isEmpty(userData.bgurl)) {
			ImageLoader.getInstance().displayImage(userData.bgurl, bkgImage, ImageOptions.getInstance().getWhiteOptions());
		}

		if (!StringUtils.isEmpty(userData.intro)) {
			introEdit.setText(userData.intro);
		}

		// Phone and sex are set without a placeholder, so an empty server value leaves the text
		// empty.
		phoneText.setText(userData.phone);

		sexText.setText(userData.sex);
	}

	//显示地区选择弹出层
	private void showAreaPickerIfReady(){
	    // Does nothing until the worker from onCreate has finished parsing. An early tap has no
	    // visible effect and must be repeated.
	    if (areaDataReady) {
            showAreaPicker();
        }
	}

	//显示时间选择弹出层
	private void showTimePicker() {
		// timePicker is built by initTimePicker in onCreate, which must have run first.
		timePicker.show();
	}

	private void showAreaPicker() {
		// A new picker is built each time it opens. The callback receives province, city and
		// district indexes. Only the city name ends up in area and the area text, and saveUserInfo
		// sends that text as area.
		OptionsPickerView areaPicker = new OptionsPickerBuilder(UserInfoEditActivity.this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int options2, int options3, View v) {
				//返回的分别是三个级别的选中位置
				String fullArea = "";
				if(provinces.size() > 0){
					fullArea = provinces.get(options1).getPickerViewText();
				}

				String city = "";
				// These size checks keep an empty list from throwing when parsing failed or a
				// province has no cities.
				if(cityNames.size() > 0 && cityNames.get(options1).size()>0){
					city = cityNames.get(options1).get(options2);
				}
				fullArea += city;

				if(cityNames.size() > 0 && areaNames.get(options1).size()>0 && areaNames.get(options1).get(options2).size() > 0){
					fullArea += areaNames.get(options1).get(options2).get(options3);
				}

				// 地区只显示城市名
				area = city;
				areaText.setText(area);
			}
		})
				.setTitleText("城市选择")
				.setDividerColor(0xFF000000)
				.setTextColorCenter(0xFF000000)
				.setContentTextSize(20)
				.build();

		// Only provinces and cities are passed, so the picker shows two linked columns.
		areaPicker.setPicker(provinces, cityNames, null);
		areaPicker.show();
	}

	private void openCameraWithPermission() {
		// If the permission is already held, both the rationale and the system prompt are skipped.
		// Otherwise the rationale dialog explains first, and only its confirm button starts the
		// request.
		if (com.yanzhenjie.permission.AndPermission.hasPermissions(UserInfoEditActivity.this, Manifest.permission.CAMERA)) {
			launchCamera();
		} else {
			new PermissionDialog(UserInfoEditActivity.this, new PermissionDialog.OnRationaleConfirmListener() {
				@Override
				public void onConfirm() {
					//请求获取相机权限
					requestCameraPermission();
				}
			}).setContent("相机","拍摄头像需要使用相机权限，请您授予该权限").show();
		}
	}

	/**
	 * Uses the same REQUEST_IMAGE code as the camera. onActivityResult tells them apart by whether
	 * a data Intent with a Uri came back.
	 */
	private void pickImageFromAlbum() {
		// Storage permission goes through PermissionHelper with the rationale text below. Once it
		// is granted, the gallery is asked for an image. Denial does nothing here.
		PermissionHelper.requestStoragePermission(this, new PermissionHelper.PermissionCallback() {
			@Override
			public void onGranted() {
				Intent imagePick = new Intent(Intent.ACTION_PICK);
				imagePick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");

				PackageManager packageManager =  RingDDApp.getInstance().getApplicationContext().getPackageManager();
				// As with the camera, a missing gallery app gets a toast instead of a failing
				// start.
				if ((packageManager.resolveActivity(imagePick, PackageManager.MATCH_DEFAULT_ONLY)) == null) {
					ToastUtils.show("请先安装相册");
					return;
				}
				startActivityForResult(imagePick, REQUEST_IMAGE);
			}

			@Override
			public String getRationale() {
				return "从相册选取图片需要使用(存储)权限，请您授予该权限";
			}

			@Override
			public void onDenied() {

			}

			@Override
			public String getDeniedMessage() {
				return null;
			}
		});
	}

	// 把输入框的内容放到参数里，然后通过网络保存到服务器上
	private void saveUserInfo() {
		// Reached only through the handler after saveProfile. Without the fetched baseline there
		// is nothing to compare against, so the save fails and the dialog closes.
		if (userData == null) {
			dismissProgress();
			ToastUtils.show("资料修改失败!");
			return;
		}

		// Supplies the uid and ddid that go into every setuserinfo request body, whatever else
		// changed.
		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();

		boolean changed = false; // 是否有改变
		JSONObject jsonObject = new JSONObject();
		UserData newUserData = new UserData();

		try {
			String name = userNameEdit.getText().toString();
			// Each field follows the same rule: when the fetched value is non-null and differs,
			// mark a change and add the field to both the request and newUserData. Nickname, intro
			// and mood are Base64-encoded in the request; the others are sent as plain text.
			if (userData.userName != null && !userData.userName.equals(name)) {
				changed = true;
				jsonObject.put("usernamev1", ValueUtils.base64Encode(name));
				newUserData.userName = name;
			}

			// 用户基本信息
			jsonObject.put("uid", userInfo.getUid());
			jsonObject.put("ddid", userInfo.getDDid());

			// Uploaded image URLs count as changes whenever they are set, since only an upload in
			// saveProfile sets them.
			if(!StringUtils.isEmpty(bkgUrl)){
				changed = true;
				jsonObject.put("bgurl", bkgUrl);
				newUserData.bgurl = bkgUrl;
			}

			if(!StringUtils.isEmpty(headUrl)){
				changed = true;
				jsonObject.put("headurlv1", headUrl);
				newUserData.headUrl = headUrl;
			}

			// 性别
			String sex = sexText.getText().toString();
			if (userData.sex != null && !userData.sex.equals(sex)) {
				changed = true;
				jsonObject.put("sex", sex);
				newUserData.sex = sex;
			}

			// 个人介绍
			String intro = introEdit.getText().toString();
			if (userData.intro != null && !userData.intro.equals(intro)) {
				changed = true;
				jsonObject.put("intro", ValueUtils.base64Encode(intro));
				newUserData.intro = intro;
			}

            // 已绑定手机时带上手机号
            if (phoneBound) {
                // The phone is not part of the request. It is only carried back to the caller in
                // newUserData.
                newUserData.phone = userData.phone;
            }

            // 格言
            String mood = moodEdit.getText().toString();
            // The mood placeholder is only a hint, so this mapping matters only if the user typed
            // the placeholder text.
            if ("点击设置".equals(mood)) {
                mood = "";
            }
            if (userData.mood != null && !userData.mood.equals(mood)) {
                changed = true;
                jsonObject.put("mood", ValueUtils.base64Encode(mood));
                newUserData.mood = mood;
            }

			// 地区
			String newArea = areaText.getText().toString();
			// Maps the placeholder set by fillUserInfo back to empty. For example, a server area
			// of "" is shown as the placeholder, reads back as "", equals the server value, and is
			// not sent.
			if ("点击设置".equals(newArea)) {
				newArea = "";
			}
			if (userData.area != null && !userData.area.equals(newArea)) {
				changed = true;
				jsonObject.put("area", newArea);
				newUserData.area = newArea;
			}

			// 出生日期
			String newBirth = birthText.getText().toString();
			if ("点击设置".equals(newBirth)) {
				newBirth = "";
			}

			if (userData.birth != null && !userData.birth.equals(newBirth)) {
				changed = true;
				jsonObject.put("birth", newBirth);
				newUserData.birth = newBirth;
			}

			// 星座
			String newHoroscope = horoscopeText.getText().toString();
			if ("点击设置".equals(newHoroscope)) {
				newHoroscope = "";
			}

			if (userData.horoscope != null && !userData.horoscope.equals(newHoroscope)) {
				changed = true;
				jsonObject.put("horoscope", newHoroscope);
				newUserData.horoscope = newHoroscope;
			}
		} catch (JSONException je) {
			je.printStackTrace();

			// A JSON error still counts as a change, so the fields added before the failure are
			// submitted instead of the save being dropped.
			changed = true;
		}

		if (changed) {
			Logger.info(LOG_TAG, "有变化，提交修改");
			Logger.info(LOG_TAG, "json:" + jsonObject.toString());

			// Stored before the request so finishWithUpdatedData can use it after the audit check.
			updatedData = newUserData;
			String param = "&tuid=" + userInfo.getUid() + "&mcrypt=1";
			HttpClient2.postAsyncInternal("setuserinfo", param, jsonObject, new HttpClient2
					.StringResultCallback() {
				@Override
				public void onFailure(String errorCode, String message) {
					Logger.info(LOG_TAG, "保存失败");

					dismissProgress();
					ToastUtils.show("资料修改失败!");
				}

				@Override
				public void onSuccess(String response) {
					Logger.info(LOG_TAG, "保存成功, res:" + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						int resCode = jsonObject.optInt("resCode");
						String resMsg = jsonObject.optString("resMsg");
						ToastUtils.show(resMsg);
						// resCode 1 keeps the progress dialog open through the delayed audit
						// query. Any other code closes it here after showing resMsg, and the
						// screen stays open.
						if (resCode == 1) {
							checkAuditStatus();
						} else {
							dismissProgress();
						}
					} catch (JSONException je) {
						je.printStackTrace();

						dismissProgress();
						ToastUtils.show("修改用户信息失败！");
					}
				}
			}, true);
		} else {
            // Nothing to submit. A phone bound during this visit is still reported with RESULT_OK,
            // with newUserData holding only the phone; otherwise the screen closes as cancelled.
            if (phoneBound) {
                // 绑定了手机号但其他字段没有改变，返回 newUserData
                Intent intent = new Intent();
                intent.putExtra("new_user_data", newUserData);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                Logger.info(LOG_TAG, "无改变，quit");
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
		}
	}

	//此时的 head 和 bkg 是本地路径
	private void compressAndSaveImage(final Bitmap bitmap) {
		// The file name combines the target, the user's ddid and a timestamp with one-second
		// resolution, such as user_head_<ddid>_<yyyyMMddHHmmss>.jpg, so a pick in a later second
		// writes a new file.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String timeStamp = dateFormat.format(new Date());

		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();

		String fullName;
		if (imageTarget != null && imageTarget.equals("head")) {
			fullName = DirManager.getDirPath(DirManager.CACHE_DIR_ID) + "user_head_" + userInfo.getDDid() + "_" + timeStamp + ".jpg";
		}else {
			fullName = DirManager.getDirPath(DirManager.CACHE_DIR_ID) + "user_bkg_" + userInfo.getDDid() + "_" + timeStamp + ".jpg";
		}

		Logger.info(LOG_TAG, " 压缩图片, 路径：" + fullName);

		// Saved as JPEG at quality 90. On success the path is stored for the upload in
		// saveProfile; on failure any earlier path for that target is kept.
		boolean result = CommonUtils.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, 90, fullName);
		if (result) {
			Logger.info(LOG_TAG, "保存图片成功");

			// The image loader takes scheme-prefixed URIs, so the path is wrapped with the file
			// scheme before it is displayed.
			String url = (com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(fullName));
			if (imageTarget != null && imageTarget.equals("head")) {
				headLocalPath = fullName;
				ImageLoader.getInstance().displayImage(url, headImage, ImageOptions.getInstance().getUserHeadOptions());
			} else {
				bkgLocalPath = fullName;
				ImageLoader.getInstance().displayImage(url, bkgImage, ImageOptions.getInstance().getWhiteOptions());
			}
		} else {
			Logger.error(LOG_TAG, "保存图片出错");
			ToastUtils.show("保存图片出错");
		}
	}

	/**
	 * Called only after the audit query returns resCode 0. Only the name and head URL are copied
	 * into the app-wide UserInfo, and only when non-empty. The full set of changed fields goes
	 * back to the caller in new_user_data.
	 */
	private void finishWithUpdatedData() {
		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();

		if (updatedData != null && !StringUtils.isEmpty(updatedData.userName)) {
			userInfo.setUserName(updatedData.userName);
		}

		if (updatedData != null && !StringUtils.isEmpty(updatedData.headUrl)) {
			userInfo.setHeadPic(updatedData.headUrl);
		}

		ModuleManager.getUserInfoManager().setUserInfo(userInfo);

        Intent intent = new Intent();
        intent.putExtra("new_user_data", updatedData);
        setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Converts the JSON array element by element with Gson. Any exception stops the loop and
	 * returns what was converted so far, so empty or unreadable input yields an empty list.
	 */
	public ArrayList<AreaJsonBean> parseAreaJson(String json) {//解析数据
        ArrayList<AreaJsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(json);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                AreaJsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), AreaJsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(3);
        }
        return detail;
    }


	@Override
	public void onClick(View view) {
		// Routes every registered view. tv_birthday and tv_horoscope both open the date picker,
		// because the horoscope is only derived from the chosen birth date.
		int id = view.getId();

		switch (id) {
		case R.id.tv_sex:
			showSexDialog();
			break;
		// Leaving by the back button reports RESULT_CANCELED and discards unsaved edits.
		case R.id.back:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_save:
			saveProfile();
			break;
			// imageTarget must be set before the chooser opens, because the crop size and the save
			// name later depend on it.
			case R.id.btn_change_head:
				imageTarget = "head";
				showImageSourceDialog();
				break;
		case R.id.btn_change_bkg:
		    imageTarget = "bkg";
			showImageSourceDialog();
			break;

			case R.id.tv_birthday:
				showTimePicker();
				break;

			case R.id.tv_horoscope:
				showTimePicker();
                break;

            case R.id.tv_area:
                showAreaPickerIfReady();
                break;

            case R.id.btn_copy_ddid:
                // Copies only after getuserinfo has filled userData. Below API 11 the older text
                // ClipboardManager is used.
                if (userData != null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(userData.ddid);
                    } else {
                        android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(userData.ddid);
                    }
                    ToastUtils.show("已复制到剪贴板");
                }
                break;

            case R.id.btn_bind_phone:
                // The phone is certified directly by phonecert, outside the profile save. On
                // success it is stored in the shared UserInfo, recorded in phoneBound and copied
                // into userData so that saveUserInfo can return it, and the button label switches
                // to changing the number.
                BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(this, "", new BindPhoneDialog.OnPhoneInputListener() {
                    @Override
                    public void onPhoneInput(final String phone) {
                        HttpClient2.requestWithUserCallback("phonecert", "&phone=" + phone, new HttpClient2.JsonResultCallback() {
                            @Override
                            public void onFailure(String errorCode, String message) {
                                Logger.error(LOG_TAG, "绑定失败");
                                ToastUtils.show("绑定失败, " + message);
                            }

                            @Override
                            public void onSuccess(String jsonString) {
                                UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
                                userInfo.setBindedPhoneNum(phone);
                                ModuleManager.getUserInfoManager().setUserInfo(userInfo);
                                phoneBound = true;
                                Logger.info(LOG_TAG, "绑定成功");
                                ToastUtils.show("绑定成功");

                                if (userData != null) {
                                    userData.phone = phone;
                                }
                                phoneText.setText(phone);
                                bindPhoneButton.setText("更改号码");
                            }
                        });
                    }
                });
                bindPhoneDialog.show();
                break;

			default:
				break;
		}
	}

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_edit);

		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_change_bkg).setOnClickListener(this);
		findViewById(R.id.btn_change_head).setOnClickListener(this);
		findViewById(R.id.btn_copy_ddid).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_bind_phone).setOnClickListener(this);

        bindPhoneButton = (Button)findViewById(R.id.btn_bind_phone);
        bindPhoneButton.setOnClickListener(this);

		userNameEdit = (EditText)findViewById(R.id.et_user_name);
		moodEdit = (EditText)findViewById(R.id.et_mood);
		introEdit = (EditText)findViewById(R.id.et_user_intro);
		ddidText = (TextView)findViewById(R.id.tv_ddid);
		sexText = (TextView)findViewById(R.id.tv_sex);
		areaText = (TextView)findViewById(R.id.tv_area);
		birthText = (TextView)findViewById(R.id.tv_birthday);
		horoscopeText = (TextView)findViewById(R.id.tv_horoscope);

		sexText.setOnClickListener(UserInfoEditActivity.this);
		bkgImage = (ImageView)findViewById(R.id.iv_bkg);
        headImage = (ImageView)findViewById(R.id.user_head);
		phoneText = (TextView)findViewById(R.id.tv_phone_num);

        findViewById(R.id.tv_birthday).setOnClickListener(this);
		findViewById(R.id.tv_horoscope).setOnClickListener(this);
		findViewById(R.id.tv_area).setOnClickListener(this);

        // The form starts empty and is filled asynchronously when getuserinfo answers. A parse
        // failure, or an activity that is already finishing, leaves the fields blank and userData
        // null, which makes a later save fail.
        if (getIntent() != null) {
			String param = "&tuid=" + ModuleManager.getUserInfoManager().getUid();
			HttpClient2.requestWithUserCallback("getuserinfo", param, new HttpClient2.StringResultCallback() {
				@Override
				public void onFailure(String errorCode, String message) {
					Logger.info(LOG_TAG, "user 信息获取失败");
				}

				@Override
				public void onSuccess(String result) {
					Logger.info(LOG_TAG, "userinfo:" + result);
					UserData userData = UserDataParser.parseUserData(result);
					if (userData != null && !isFinishing()) {
						// 返回的结果中有用户信息，用用户信息填充页面
						UserInfoEditActivity.this.userData = userData;
						fillUserInfo(userData);
						// The button label follows whether the server already has a phone for this
						// user.
						bindPhoneButton.setText(StringUtils.isEmpty(userData.phone) ? "绑定手机" : "更改号码");
					} else{
						Logger.info(LOG_TAG, "user 解析失败");
					}
				}
			});
        }

        // showTimePicker relies on this having run.
        initTimePicker();

		// Area parsing runs on a worker, and its duration is logged below. The flag is set only
		// after all three lists are built.
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				long ts = System.currentTimeMillis();
				parseAreaData(); // 解析出省份列表，为后面显示地区选择器做准备
				Logger.info(LOG_TAG, "parse area json 耗时:" + (System.currentTimeMillis()-ts));
				areaDataReady = true;
			}
		});
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes any progress dialog still showing from a pending save, so it does not outlive the
		// activity's window.
		dismissProgress();
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setting a result, so the caller receives the default
		// RESULT_CANCELED.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Checked before the result code, because the settings screen opened with code 10 need not
		// report RESULT_OK. The camera starts only if the permission was granted there.
		if (requestCode == 10
				&& com.yanzhenjie.permission.AndPermission.hasPermissions(UserInfoEditActivity.this, Manifest.permission.CAMERA)) {
			launchCamera();
		}

		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case REQUEST_IMAGE:
				Uri originUri;
				// Camera apps given EXTRA_OUTPUT may return no data Intent or no Uri, so the file
				// written to the saved name is used.
				if (data == null) {
					if (this.captureFileName == null) {
						return;
					}

					originUri = Uri.fromFile(new File(DirManager.getDirPath(DirManager.TEMP_DIR_ID), this.captureFileName));
				} else {
					originUri = data.getData();
					if (originUri == null && this.captureFileName != null) {
						originUri = Uri.fromFile(new File(DirManager.getDirPath(DirManager.TEMP_DIR_ID), this.captureFileName));
					}
				}
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				if (originUri == null){
					ToastUtils.show("相机未提供图片,换个相机试试");
					return;
				}

				Logger.info(LOG_TAG, "捕获图片结束，准备截取图片");

				// Crop sizes come from the screen width: the head is a square three quarters of
				// that width, and the background keeps that width at a 10:7 ratio. On a
				// 1080-pixel-wide screen this gives 810 by 810 for the head and 810 by 567 for the
				// background.
				if (imageTarget != null && imageTarget.equals("head")) {
					int side = metrics.widthPixels * 3 / 4;
					startCrop(originUri, side, side, REQUEST_CROP);
				} else{
					int width = metrics.widthPixels * 3 / 4;
					int height = width * 7 / 10;
					startCrop(originUri, width, height, REQUEST_CROP);
				}
				break;

			case REQUEST_CROP:
				Bitmap bitmap = null;
				// The path behind the returned Uri is decoded first. If that gives no bitmap, a
				// bitmap in the data extra is tried, and with neither the pick is dropped without
				// a message.
				Uri uri = data.getData();
				if (uri != null) {
					String croppedPath = uri.getPath();
					bitmap = BitmapFactory.decodeFile(croppedPath);
				}

				if (bitmap == null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						bitmap = (Bitmap) extras.get("data");
					}
				}

				if (bitmap != null) {
					compressAndSaveImage(bitmap);
				}
				break;
		}
	}

	/**
	 * Starts CropImageActivity with the source image, aspect values equal to the output size, JPEG
	 * format, return-data off and a temp-directory save_path. The answer comes back to
	 * onActivityResult under requestCode.
	 */
	public void startCrop(Uri uri,int outputX,int outputY,int requestCode) {
		Intent intent = new Intent(UserInfoEditActivity.this, CropImageActivity.class);

		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		intent.putExtra("save_path", DirManager.getDirPath(DirManager.TEMP_DIR_ID) + "skin_"
				+ String.valueOf(System.currentTimeMillis()) + ".png");

		startActivityForResult(intent, requestCode);
	}

	/**
	 * Reads an asset line by line and joins the lines without separators, which keeps JSON valid
	 * because line breaks there are only whitespace. On an IOException it returns whatever was
	 * read, possibly an empty string. The reader is closed in finally if it was opened.
	 */
	public String readAssetText(Context context, String fileName){
		StringBuilder stringBuilder = new StringBuilder();

		BufferedReader reader = null;
		try {
			AssetManager assetManager = context.getAssets();
			reader = new BufferedReader(new InputStreamReader(
					assetManager.open(fileName)));


			String line;
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
		}catch (IOException e){
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return stringBuilder.toString();
	}

	@Override
	public void onSlideFinish() {
		// A slide-to-close gesture is handled like the header's back button: the result is
		// cancelled and edits are discarded.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * A dialog is created only when none exists, so a second call while one is showing keeps the
	 * first message. Back can cancel the dialog, but a touch outside cannot.
	 */
	void showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
			progressDialog.setLoadingMessage(msg);
			progressDialog.setBackCancelable(true);
			progressDialog.setOutsideCancelable(false);
			progressDialog.show();
		}
	}

	void dismissProgress(){
		if (progressDialog != null){
			progressDialog.dismiss();
			// Clearing the field lets the next showProgress create a fresh dialog, and it makes
			// repeated dismiss calls do nothing.
			progressDialog = null;
		}
	}

	@Override
	public void onSlideStart() {

	}
}

/*
 * Lets the user pick a way to make content: record, edit, upload video, record video, create a
 * chat room, create a sheet, or open a musician web page. Most buttons only forward a fixed type
 * string to the host activity through ChooseTypeListener. Sheet creation is handled here, using a
 * lazily built SheetCreator and a reused progress dialog. onCreateView reads server config to set
 * the settle link and the video button's visibility. onDestroyView releases the creator and closes
 * the dialog.
 */
package com.soldaren.ui.makering;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerManager;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.ui.sheet.detail.MideRexDetailActivity;
import com.soldaren.ui.sheet.dialog.SheetCreator;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.MyButton;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.module.ModuleManager;

/**
 * 铃声制作页面：选择制作铃声的方式
 */
public class MakeRingTypeFragment extends Fragment implements View.OnClickListener {
	private SheetCreator sheetCreator;
	private ChooseTypeListener listener;

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// The host activity is expected to implement ChooseTypeListener.
		try {
			listener = (ChooseTypeListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 铃声制作类型选择监听，将选择的铃声制作类型传递给具体实现
	 */
	public interface ChooseTypeListener{
		/**
		 * Receives one of "record", "edit", "video", "record_video" or "create_chat_room"; sheet
		 * creation and the settle page never reach it.
		 */
		public void chooseType(String makeringType);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_choosetype_record:
			// Recording needs a native library; when it did not load, an alert is shown and the
			// host is not told.
			boolean isLibLoadSucc = PlayerManager.isRecordLibLoaded();
			if (!isLibLoadSucc) {
				new AlertDialog.Builder(getActivity()).setTitle("录制").setMessage("对不起，录制模块加载失败！").setPositiveButton("确定", null).show();
			}
			else {
				listener.chooseType("record");
			}
			break;
		case R.id.btn_choosetype_edit:
			listener.chooseType("edit");
			break;
		case R.id.btn_choosetype_video:
			// Logs an analytics event before handing the "video" type to the host.
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "user_click_video_upload");
			listener.chooseType("video");
			break;
		case R.id.btn_choosetype_record_video:
			listener.chooseType("record_video");
			break;
		case R.id.btnCreateSheet:
			onCreateSheetClicked();
			break;
		case R.id.btnCreateRoom:
			listener.chooseType("create_chat_room");
			break;
		case R.id.btnSettle:
			Context ctx = getContext();
			if(null != ctx){
				Intent intent = new Intent(ctx, CommonWebActivity.class);
				// commonLink is read in onCreateView, and the button is hidden there when the link
				// is empty, so a visible button carries the configured url.
				intent.putExtra("url", commonLink);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private String commonLink;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Read on every view creation, so onClick sees the value current when the view was built.
		commonLink = ServerConfig.getInstance().getString("common_musician_link");

		View view = inflater.inflate(R.layout.fragment_makering_choose_type, container, false);
		view.findViewById(R.id.btn_choosetype_edit).setOnClickListener(this);
		view.findViewById(R.id.btn_choosetype_record).setOnClickListener(this);
		view.findViewById(R.id.btn_choosetype_record_video).setOnClickListener(this);
		view.findViewById(R.id.btnCreateSheet).setOnClickListener(this);
		view.findViewById(R.id.btnCreateRoom).setOnClickListener(this);
		View settleView = view.findViewById(R.id.btnSettle);
		// GONE removes the button from the layout entirely when no link is configured.
		settleView.setVisibility(StringUtils.isEmpty(commonLink)?View.GONE:View.VISIBLE);
		settleView.setOnClickListener(this);
		
		MyButton videoBtn = (MyButton) view.findViewById(R.id.btn_choosetype_video);
		String[] packageList = {};
		String pkgList = ServerConfig.getInstance().getString("video_package");
		try{
			// The escape is needed because a bare | is regex alternation in split; for example
			// "a|b" gives ["a","b"]. If getString returns null, the NullPointerException is caught
			// and packageList stays empty.
			packageList = pkgList.split("\\|");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		if(packageList.length > 0){
			for(String pkg : packageList){
				CommonUtils.checkVideoPackage(pkg);
			}
		}
		videoBtn.setOnClickListener(this);
		
		//添加是否有视频按钮的判断
		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
		// Fans must strictly exceed the limit, which defaults to 100: 101 fans show the button,
		// 100 fans do not.
		int limit = ServerConfig.getInstance().getInt("album_upload_fans_limit", 100);
		boolean unLoginEnable = ServerConfig.getInstance().getBoolean("album_upload_unlogin_enable");
		// Upload must be enabled, and then either logged-out upload is allowed or the user is
		// logged in with enough fans; when unLoginEnable is true the login and fan checks are
		// skipped.
		boolean valid = ServerConfig.getInstance().getBoolean("album_upload_enable") 
				&& (unLoginEnable
						|| (userInfo.isLogin() && userInfo.getFansNum() > limit));
		if(valid){
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "user_see_album_upload");
		}
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		videoBtn.setVisibility(valid?View.VISIBLE:View.INVISIBLE);
		return view;
	}

	private void onCreateSheetClicked(){
		// Logged-out users are sent to the login screen instead of the sheet dialog.
		boolean islogin = ModuleManager.getUserInfoManager().isLoggedIn();
		if(islogin){
			final FragmentActivity activity = getActivity();
			if(null != activity){
				// Built once per fragment and reused on later clicks, so the listener is attached
				// only on the first click.
				if(null == sheetCreator){
					sheetCreator = (new SheetCreator()).setListener(new SheetCreator.SheetCreateListener() {
						@Override
						public void onStart() {
							showProgress();
						}

						@Override
						public void onSuccess(@NonNull MideRexInfo sheetInfo) {
							dismissProgress();
							// Opens the new sheet's detail page under the "mine" source, using the
							// activity captured when the creator was built.
							MideRexDetailActivity.startByInfo(activity, "mine", sheetInfo);
						}

						@Override
						public void onError(String err) {
							dismissProgress();
							ToastUtils.showToast(err);
						}

						@Override
						public void onCancel() {

						}
					});
				}
				sheetCreator.show(activity);
			}
		}
		else{
			Context ctx = this.getContext();
			if(null != ctx){
				startActivity(new Intent(ctx, UserLoginActivity.class));
			}
		}
	}

	/**
	 * Created on first use and re-shown after that; dismissProgress cancels it without clearing
	 * the field, so the same dialog is reused.
	 */
	private ProgressDialog progressDialog;
	private void dismissProgress(){
		if(null != progressDialog && progressDialog.isShowing()){
			progressDialog.cancel();
		}
	}
	private void showProgress(){
		if(null == progressDialog){
			progressDialog = ProgressDialog.show(getContext(), "", "创建中，请稍候");
		}
		else{
			progressDialog.show();
		}
	}

	@Override
	public void onDestroyView() {
		if(null != sheetCreator){
			// Releases the creator and closes any open dialog before super, so neither outlives
			// the view.
			sheetCreator.release();
		}
		dismissProgress();
		super.onDestroyView();
	}
}

package com.soldaren.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.module.ModuleManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为一首铃声上传歌词。打开前把歌词评论放在 RingDDApp 的 "upload_lyric_commentdata" 里，铃声 id、歌名和歌手从它带出。
 * 歌词作为一条 from=lyric 的评论发到服务器，需要登录。
 */
public class LyricUploadActivity extends SwipeBackActivity {
	private static final String TAG = "LyricUploadActivity";
	private CommentData comment;
	private EditText lyricEdit;
	private EditText artistEdit;
	private EditText songNameEdit;
	private boolean submitting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lyric_upload);
		findViewById(R.id.back).setOnClickListener(v -> finish());

		comment = RingDDApp.getInstance().getExtra("upload_lyric_commentdata");
		if (comment == null) {
			finish();
			return;
		}
		lyricEdit = findViewById(R.id.et_lyric);
		artistEdit = findViewById(R.id.et_artist);
		songNameEdit = findViewById(R.id.et_song_name);
		artistEdit.setText(comment.artist);
		songNameEdit.setText(comment.songname);
		findViewById(R.id.btn_commit).setOnClickListener(v -> submit());
	}

	private void submit() {
		String lyric = lyricEdit.getText().toString();
		String artist = artistEdit.getText().toString();
		String songName = songNameEdit.getText().toString();
		if (StringUtils.isEmpty(lyric)) {
			ToastUtils.show("请填写歌词");
			return;
		}
		if (StringUtils.isEmpty(artist)) {
			ToastUtils.show("请填写歌手");
			return;
		}
		if (StringUtils.isEmpty(songName)) {
			ToastUtils.show("请填写歌名");
			return;
		}
		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
		if (!userInfo.isLogin()) {
			startActivity(new Intent(this, UserLoginActivity.class));
			return;
		}
		if (submitting) {
			return;
		}
		submitting = true;

		JSONObject jo = new JSONObject();
		try {
			jo.put("rid", comment.rid);
			jo.put("uid", userInfo.getUid());
			jo.put("ddid", userInfo.getDDid());
			jo.put("comment", lyric);
			jo.put("songname", songName);
			jo.put("artist", artist);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpClient2.postAsync("comment", "&rid=" + comment.rid + "&from=lyric", jo, new HttpClient2.StringResultCallback() {
			@Override
			public void onSuccess(String json) {
				submitting = false;
				try {
					HttpJsonRes res = new Gson().fromJson(json, HttpJsonRes.class);
					if (res != null && "success".equals(res.getResult())) {
						ToastUtils.show("提交成功");
						finish();
						return;
					}
					ToastUtils.show(res != null && !StringUtils.isEmpty(res.getMsg()) ? res.getMsg() : "提交失败");
				} catch (JsonSyntaxException e) {
					Logger.e(TAG, "parse upload result failed");
					ToastUtils.show("提交失败");
				}
			}

			@Override
			public void onFailure(String code, String msg) {
				submitting = false;
				ToastUtils.show("提交失败");
			}
		});
	}
}

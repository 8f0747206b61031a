/*
 * Dialog for entering lyrics, artist and song name. The positive button checks the three fields in
 * order, shows a progress window, and then posts a task through ThreadUtils. That task clears the
 * progress, shows a success toast and closes this dialog. The negative button just closes the
 * dialog. The progress window is a separate ProgressDialog built on the constructor's context and
 * tracked in progressDialog.
 */
package com.soldaren.ui.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

import com.soldaren.base.bean.CommentData;
import com.soldaren.ringdyd.R;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.widget.ToastUtils;

public class UploadLyricDialog extends ForceDarkDialog {
	private static final String TAG = "UploadLyricDialog";
	private EditText lyricEdit;
	private EditText artistEdit;
	private EditText songNameEdit;

	/**
	 * Null whenever no progress window is showing; dismissProgress resets it, so the next
	 * showProgress builds a new one.
	 */
	private ProgressDialog progressDialog = null;
	private Context context;
	private CommentData comment;

	public UploadLyricDialog(@NonNull Context context, CommentData comment) {
		super(context);
		this.context = context;
		this.comment = comment;
	}

	void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}


	public void showDialog() {
		show();
	}

	void showWaiting() {
		showProgress("请稍候...");
	}

	void showProgress(String msg) {
		// A second call while a window is already showing does nothing, so the first message
		// stays.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(false);
			// The back key can close the progress window, but outside taps cannot.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_upload_lyric);

		lyricEdit = (EditText) findViewById(R.id.et_lyric);
		artistEdit = (EditText) findViewById(R.id.et_artist);
		songNameEdit = (EditText) findViewById(R.id.et_song_name);

		findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String lyric = lyricEdit.getText().toString();
				String artist = artistEdit.getText().toString();
				String songName = songNameEdit.getText().toString();
				// Checks stop at the first empty field in the order lyric, artist, song name, so
				// each tap shows at most one toast.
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

				// The progress is shown before posting, so it stays visible until the posted task
				// runs.
				showWaiting();
				ThreadUtils.post(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						ToastUtils.show("提交成功");
						dismiss();
					}
				});

			}
		});

		findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}

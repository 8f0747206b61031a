package com.soldaren.ui.makering;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldaren.player.PlayerManager;
import com.soldaren.ringdyd.R;
import com.soldaren.util.RingMakerManager;
import com.soldaren.util.widget.ToastUtils;

/**
 * Records a ring from the microphone (Mode.record) or takes the song RingMakerManager decoded
 * (Mode.song_edit), then lets the user pick the part to keep, listen to it, and go on to saving.
 */
public class MakeRingRecordFragment extends Fragment {
	private static final int TICK_MS = 200;
	/** A picked part starts at most this long. */
	private static final int DEFAULT_RING_MS = 40 * 1000;

	public enum Mode {
		record,     // 录制
		song_edit   // 编辑已有的歌曲
	}

	/** The host's part of the steps. */
	public interface RecordStepListener {
		void showSaveStep();

		void setHeaderTitle(String title);
	}

	private Mode mode = Mode.record;
	private RecordStepListener listener;
	private final Handler handler = new Handler();
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			onTick();
			handler.postDelayed(this, TICK_MS);
		}
	};

	private View recordPanel;
	private TextView recordTimeView;
	private TextView recordButton;
	private View editPanel;
	private TextView startText;
	private TextView endText;
	private SeekBar startSeek;
	private SeekBar endSeek;
	private TextView previewButton;

	private boolean recordStarted;
	private int totalMs;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof RecordStepListener) {
			listener = (RecordStepListener) context;
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_makering_record, container, false);
		recordPanel = view.findViewById(R.id.recordPanel);
		recordTimeView = view.findViewById(R.id.recordTime);
		recordButton = view.findViewById(R.id.recordButton);
		editPanel = view.findViewById(R.id.editPanel);
		startText = view.findViewById(R.id.startText);
		endText = view.findViewById(R.id.endText);
		startSeek = view.findViewById(R.id.startSeek);
		endSeek = view.findViewById(R.id.endSeek);
		previewButton = view.findViewById(R.id.previewButton);

		recordButton.setOnClickListener(v -> onRecordClick());
		previewButton.setOnClickListener(v -> onPreviewClick());
		view.findViewById(R.id.nextButton).setOnClickListener(v -> onNextClick());
		SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The start never passes the end.
				if (fromUser && seekBar == startSeek && progress > endSeek.getProgress()) {
					startSeek.setProgress(endSeek.getProgress());
				} else if (fromUser && seekBar == endSeek && progress < startSeek.getProgress()) {
					endSeek.setProgress(startSeek.getProgress());
				}
				showRange();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				PlayerManager.getInstance().stop();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		startSeek.setOnSeekBarChangeListener(rangeListener);
		endSeek.setOnSeekBarChangeListener(rangeListener);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateViews();
		handler.post(ticker);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(ticker);
		PlayerManager.getInstance().stop();
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		if (getView() != null) {
			updateViews();
		}
	}

	/** Whether there is something the user would lose by leaving. */
	public boolean isRecordStarted() {
		return mode == Mode.song_edit || recordStarted;
	}

	/** Back first ends a recording or a preview; true when it did. */
	public boolean handleBack() {
		if (RingMakerManager.getInstance().isRecording()) {
			stopRecord();
			return true;
		}
		if (PlayerManager.getInstance().isPlaying()) {
			PlayerManager.getInstance().stop();
			previewButton.setText("试听");
			return true;
		}
		return false;
	}

	/** Drops what was recorded; the screen starts over. */
	public void resetRecord() {
		RingMakerManager.getInstance().stop();
		PlayerManager.getInstance().stop();
		recordStarted = false;
		totalMs = 0;
		if (getView() != null) {
			updateViews();
		}
	}

	private void updateViews() {
		boolean recording = RingMakerManager.getInstance().isRecording();
		boolean editing = mode == Mode.song_edit || (recordStarted && !recording);
		recordPanel.setVisibility(mode == Mode.record ? View.VISIBLE : View.GONE);
		recordButton.setText(recording ? "停止录制" : (recordStarted ? "重新录制" : "开始录制"));
		editPanel.setVisibility(editing ? View.VISIBLE : View.GONE);
		if (editing) {
			int total = RingMakerManager.getInstance().getTotalDuration();
			if (total != totalMs) {
				// New audio: the part starts as the first 40 s at most.
				totalMs = total;
				startSeek.setMax(total);
				endSeek.setMax(total);
				startSeek.setProgress(0);
				endSeek.setProgress(Math.min(total, DEFAULT_RING_MS));
			}
			showRange();
		}
		previewButton.setText(PlayerManager.getInstance().isPlaying() ? "停止" : "试听");
	}

	private void showRange() {
		startText.setText(DateUtils.formatElapsedTime(startSeek.getProgress() / 1000));
		endText.setText(DateUtils.formatElapsedTime(endSeek.getProgress() / 1000));
	}

	private void onTick() {
		if (RingMakerManager.getInstance().isRecording()) {
			recordTimeView.setText(DateUtils.formatElapsedTime(RingMakerManager.getInstance().getTotalDuration() / 1000));
		}
		if (!PlayerManager.getInstance().isPlaying() && "停止".contentEquals(previewButton.getText())) {
			previewButton.setText("试听");
		}
	}

	private void onRecordClick() {
		if (RingMakerManager.getInstance().isRecording()) {
			stopRecord();
			return;
		}
		PlayerManager.getInstance().stop();
		if (!RingMakerManager.getInstance().startRecord()) {
			ToastUtils.show("无法录音，请检查麦克风权限");
			return;
		}
		recordStarted = true;
		totalMs = 0;
		recordTimeView.setText(DateUtils.formatElapsedTime(0));
		if (listener != null) {
			listener.setHeaderTitle("正在录制");
		}
		updateViews();
	}

	private void stopRecord() {
		RingMakerManager.getInstance().stop();
		if (listener != null) {
			listener.setHeaderTitle(getString(R.string.edit));
		}
		updateViews();
	}

	private void onPreviewClick() {
		if (PlayerManager.getInstance().isPlaying()) {
			PlayerManager.getInstance().stop();
			previewButton.setText("试听");
			return;
		}
		if (PlayerManager.getInstance().play(RingMakerManager.getInstance().getWorkPath(),
				startSeek.getProgress(), endSeek.getProgress())) {
			previewButton.setText("停止");
		} else {
			ToastUtils.show("试听失败");
		}
	}

	private void onNextClick() {
		int start = startSeek.getProgress();
		int end = endSeek.getProgress();
		if (end - start < 1000) {
			ToastUtils.show("铃声太短了，请至少选择1秒");
			return;
		}
		PlayerManager.getInstance().stop();
		RingMakerManager.getInstance().setRange(start, end);
		if (listener != null) {
			listener.showSaveStep();
		}
	}
}

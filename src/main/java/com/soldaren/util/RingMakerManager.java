package com.soldaren.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.core.base.log.Logger;

/**
 * 制作铃声：录音(makeType 0)或读入本地歌曲(makeType 1)，选一段(setRange)，再存成铃声文件(save)。
 * 录音存为临时的 wav 文件(getWorkPath)，单声道 16 位 44.1kHz。
 * decode 通过 handler 发 13 开始、12 完成、11 失败；save 发 1 开始、2 进度(obj 为百分比)、
 * 3 完成、4 失败(obj 为提示文字)。时间都是毫秒。
 */
public class RingMakerManager {
	private static final String TAG = "RingMakerManager";

	private static final int MAKE_TYPE_RECORD = 0;
	private static final int MAKE_TYPE_EDIT = 1;

	private static final int MSG_DECODE_FAILED = 11;
	private static final int MSG_DECODE_DONE = 12;
	private static final int MSG_DECODE_START = 13;

	private static final int MSG_SAVE_START = 1;
	private static final int MSG_SAVE_PROGRESS = 2;
	private static final int MSG_SAVE_DONE = 3;
	private static final int MSG_SAVE_FAILED = 4;

	private static final int SAMPLE_RATE = 44100;
	private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
	private static final int WAV_HEADER_SIZE = 44;
	private static final String RECORD_FILE = "ring_record.wav";

	private static RingMakerManager instance;

	private int makeType = MAKE_TYPE_RECORD;
	private String sourcePath;
	private String ringName = "";
	private int totalDuration;
	private int rangeStart;
	private int rangeEnd;
	// 每次 decode/save 加一；stop、reset、cancelSave 也加一，让进行中的读入和保存作废
	private volatile int generation;

	private AudioRecord recorder;
	private Thread recordThread;
	private volatile boolean recording;
	private volatile long recordedBytes;

	private RingMakerManager() {
	}

	public static synchronized RingMakerManager getInstance() {
		if (instance == null) {
			instance = new RingMakerManager();
		}
		return instance;
	}

	public int getMakeType() {
		return makeType;
	}

	/**
	 * 编辑歌曲时为歌曲的文件名(不含扩展名)，否则为空串
	 */
	public String getRingName() {
		return ringName;
	}

	/**
	 * 铃声取自的文件：录音的 wav 或读入的歌曲
	 */
	public String getSourcePath() {
		return sourcePath;
	}

	public String getWorkPath() {
		return sourcePath;
	}

	/**
	 * 录音或歌曲的总时长；录音时为已录的时长
	 */
	public int getTotalDuration() {
		if (recording) {
			return (int) (recordedBytes * 1000 / BYTES_PER_SECOND);
		}
		return totalDuration;
	}

	/**
	 * 选中的一段的时长，即铃声的时长
	 */
	public int getDuration() {
		return rangeEnd - rangeStart;
	}

	/**
	 * 选中要保存的一段，超出总时长的部分不算
	 */
	public synchronized void setRange(int startMs, int endMs) {
		rangeStart = Math.max(0, Math.min(startMs, totalDuration));
		rangeEnd = Math.max(rangeStart, Math.min(endMs, totalDuration));
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * 开始从麦克风录音(之前的录音被替换)；录不了(如没有权限)时返回 false
	 */
	public boolean startRecord() {
		stop();
		return openRecorder();
	}

	private synchronized boolean openRecorder() {
		String dir = DirManager.getDirPath(DirManager.TEMP_DIR_ID);
		if (TextUtils.isEmpty(dir)) {
			return false;
		}
		final File file = new File(dir, RECORD_FILE);
		int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		if (minBuffer <= 0) {
			return false;
		}
		final int bufferSize = Math.max(minBuffer, BYTES_PER_SECOND / 10);
		final AudioRecord record;
		try {
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				record.release();
				return false;
			}
			record.startRecording();
		} catch (Exception e) {
			Logger.e(e);
			return false;
		}
		if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			record.release();
			return false;
		}
		recorder = record;
		makeType = MAKE_TYPE_RECORD;
		sourcePath = file.getAbsolutePath();
		ringName = "";
		totalDuration = 0;
		rangeStart = 0;
		rangeEnd = 0;
		recordedBytes = 0;
		recording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				writeRecording(record, file, bufferSize);
			}
		}, "RingRecorder");
		recordThread.start();
		return true;
	}

	/**
	 * 停止录音(已录的部分留下来编辑)，并停止进行中的读入或保存
	 */
	public void stop() {
		generation++;
		Thread thread;
		synchronized (this) {
			if (!recording) {
				return;
			}
			recording = false;
			thread = recordThread;
			recordThread = null;
		}
		if (thread != null) {
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		synchronized (this) {
			totalDuration = (int) (recordedBytes * 1000 / BYTES_PER_SECOND);
			rangeStart = 0;
			rangeEnd = totalDuration;
		}
	}

	/**
	 * 停止进行中的工作并清空状态，回到录制
	 */
	public void reset() {
		stop();
		synchronized (this) {
			makeType = MAKE_TYPE_RECORD;
			sourcePath = null;
			ringName = "";
			totalDuration = 0;
			rangeStart = 0;
			rangeEnd = 0;
		}
	}

	/**
	 * 在后台读入 path 的歌曲，读到音轨后进入编辑状态(makeType 1)，选中整首
	 */
	public void decode(final String path, final Handler handler) {
		stop();
		final int gen = ++generation;
		handler.sendEmptyMessage(MSG_DECODE_START);
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				int ms = readAudioDuration(path);
				if (gen != generation) {
					return;
				}
				if (ms <= 0) {
					Logger.w(TAG, "decode failed: " + path);
					handler.sendEmptyMessage(MSG_DECODE_FAILED);
					return;
				}
				synchronized (RingMakerManager.this) {
					makeType = MAKE_TYPE_EDIT;
					sourcePath = path;
					ringName = baseName(path);
					totalDuration = ms;
					rangeStart = 0;
					rangeEnd = ms;
				}
				handler.sendEmptyMessage(MSG_DECODE_DONE);
			}
		});
	}

	/**
	 * 在后台把选中的一段写到 path；cancelSave 后不再发消息，并删掉写了一半的文件
	 */
	public void save(final String path, final Handler handler) {
		final int gen = ++generation;
		final String source;
		final int start;
		final int end;
		final int total;
		synchronized (this) {
			source = sourcePath;
			start = rangeStart;
			end = rangeEnd;
			total = totalDuration;
		}
		handler.sendEmptyMessage(MSG_SAVE_START);
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(source) || !new File(source).exists() || end <= start) {
					handler.obtainMessage(MSG_SAVE_FAILED, "没有可保存的铃声").sendToTarget();
					return;
				}
				File target = new File(path);
				File dir = target.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				boolean ok;
				try {
					ok = writeRange(new File(source), target, start, end, total, gen, handler);
				} catch (IOException e) {
					Logger.e(e);
					ok = false;
				}
				if (gen != generation) {
					target.delete();
					return;
				}
				if (ok) {
					handler.sendEmptyMessage(MSG_SAVE_DONE);
				} else {
					target.delete();
					handler.obtainMessage(MSG_SAVE_FAILED, "保存失败，请检查存储空间").sendToTarget();
				}
			}
		});
	}

	public void cancelSave() {
		generation++;
	}

	private void writeRecording(AudioRecord record, File file, int bufferSize) {
		RandomAccessFile out = null;
		try {
			out = new RandomAccessFile(file, "rw");
			out.setLength(0);
			out.write(new byte[WAV_HEADER_SIZE]);
			byte[] buffer = new byte[bufferSize];
			while (recording) {
				int n = record.read(buffer, 0, buffer.length);
				if (n > 0) {
					out.write(buffer, 0, n);
					recordedBytes += n;
				} else if (n < 0) {
					break;
				}
			}
			out.seek(0);
			out.write(wavHeader(recordedBytes));
		} catch (IOException e) {
			Logger.e(e);
		} finally {
			close(out);
			try {
				record.stop();
			} catch (IllegalStateException e) {
				Logger.e(e);
			}
			record.release();
			synchronized (this) {
				recording = false;
				totalDuration = (int) (recordedBytes * 1000 / BYTES_PER_SECOND);
				rangeStart = 0;
				rangeEnd = totalDuration;
			}
		}
	}

	/**
	 * wav 按字节精确截取；mp4 容器(m4a 等)按帧重新封装；其它格式(如 mp3)按时长比例截取字节，
	 * 解码时会在帧头重新同步。选中整首时直接复制。
	 */
	private boolean writeRange(File source, File target, int start, int end, int total, int gen,
			Handler handler) throws IOException {
		String ext = FileUtils2.getExtension(source.getPath());
		ext = ext == null ? "" : ext.toLowerCase();
		if (makeType == MAKE_TYPE_RECORD || "wav".equals(ext)) {
			long dataStart = findWavChunk(source, "data");
			byte[] fmt = dataStart > 0 ? readWavFmt(source) : null;
			if (fmt != null) {
				int byteRate = ByteBuffer.wrap(fmt, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
				long align = Math.max(1, ByteBuffer.wrap(fmt, 12, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff);
				long from = alignToSample(start * (long) byteRate / 1000, align);
				long to = alignToSample(end * (long) byteRate / 1000, align);
				long dataLength = source.length() - dataStart;
				to = Math.min(to, alignToSample(dataLength, align));
				if (to <= from) {
					return false;
				}
				return copyBytes(source, target, wavHeader(fmt, to - from), dataStart + from, dataStart + to, gen, handler);
			}
		}
		if (start <= 0 && end >= total) {
			return copyBytes(source, target, null, 0, source.length(), gen, handler);
		}
		if ("m4a".equals(ext) || "mp4".equals(ext) || "3gp".equals(ext)) {
			return remux(source, target, start, end, gen, handler);
		}
		long length = source.length();
		long from = total > 0 ? length * start / total : 0;
		long to = total > 0 ? length * end / total : length;
		return copyBytes(source, target, null, from, to, gen, handler);
	}

	private boolean copyBytes(File source, File target, byte[] header, long from, long to, int gen,
			Handler handler) throws IOException {
		RandomAccessFile in = null;
		FileOutputStream out = null;
		try {
			in = new RandomAccessFile(source, "r");
			out = new FileOutputStream(target);
			if (header != null) {
				out.write(header);
			}
			in.seek(from);
			long remaining = to - from;
			long total = remaining;
			int lastPercent = -1;
			byte[] buffer = new byte[64 * 1024];
			while (remaining > 0) {
				if (gen != generation) {
					return false;
				}
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
				if (n < 0) {
					break;
				}
				out.write(buffer, 0, n);
				remaining -= n;
				lastPercent = reportProgress(handler, total - remaining, total, lastPercent);
			}
			out.flush();
			return true;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * 把 mp4 容器中的音轨在 [start, end) 内的帧写进新的 mp4 文件
	 */
	private boolean remux(File source, File target, int start, int end, int gen, Handler handler)
			throws IOException {
		MediaExtractor extractor = new MediaExtractor();
		MediaMuxer muxer = null;
		try {
			extractor.setDataSource(source.getPath());
			int track = findAudioTrack(extractor);
			if (track < 0) {
				return false;
			}
			extractor.selectTrack(track);
			MediaFormat format = extractor.getTrackFormat(track);
			muxer = new MediaMuxer(target.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			int outTrack = muxer.addTrack(format);
			muxer.start();
			long startUs = start * 1000L;
			long endUs = end * 1000L;
			extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			int size = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
					? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
			ByteBuffer buffer = ByteBuffer.allocate(size);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			long firstUs = -1;
			int lastPercent = -1;
			while (true) {
				if (gen != generation) {
					return false;
				}
				int n = extractor.readSampleData(buffer, 0);
				long timeUs = extractor.getSampleTime();
				if (n < 0 || timeUs > endUs) {
					break;
				}
				if (firstUs < 0) {
					firstUs = timeUs;
				}
				info.offset = 0;
				info.size = n;
				info.presentationTimeUs = timeUs - firstUs;
				info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
						? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
				muxer.writeSampleData(outTrack, buffer, info);
				lastPercent = reportProgress(handler, timeUs - startUs, endUs - startUs, lastPercent);
				extractor.advance();
			}
			muxer.stop();
			return firstUs >= 0;
		} catch (IllegalStateException | IllegalArgumentException e) {
			Logger.e(e);
			return false;
		} finally {
			extractor.release();
			if (muxer != null) {
				try {
					muxer.release();
				} catch (IllegalStateException e) {
					Logger.e(e);
				}
			}
		}
	}

	private static int reportProgress(Handler handler, long done, long total, int lastPercent) {
		int percent = total > 0 ? (int) Math.max(0, Math.min(100, done * 100 / total)) : 100;
		if (percent != lastPercent) {
			handler.obtainMessage(MSG_SAVE_PROGRESS, percent).sendToTarget();
		}
		return percent;
	}

	private static long alignToSample(long bytes, long align) {
		return bytes - bytes % align;
	}

	/**
	 * wav 文件中 id 块数据开始的位置，不是 wav 或没有这个块时为 -1
	 */
	private static long findWavChunk(File file, String id) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] header = new byte[12];
			if (in.read(header) != 12 || header[0] != 'R' || header[1] != 'I' || header[2] != 'F'
					|| header[3] != 'F' || header[8] != 'W' || header[9] != 'A' || header[10] != 'V') {
				return -1;
			}
			long pos = 12;
			byte[] chunk = new byte[8];
			while (in.read(chunk) == 8) {
				pos += 8;
				long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
				if (new String(chunk, 0, 4, "US-ASCII").equals(id)) {
					return pos;
				}
				long skip = size + (size & 1);
				if (in.skip(skip) != skip) {
					return -1;
				}
				pos += skip;
			}
			return -1;
		} finally {
			close(in);
		}
	}

	/**
	 * 单声道 16 位 44.1kHz 的 wav 文件头，dataLength 为 PCM 数据的字节数
	 */
	private static byte[] wavHeader(long dataLength) {
		ByteBuffer b = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		b.put(new byte[]{'R', 'I', 'F', 'F'});
		b.putInt((int) (36 + dataLength));
		b.put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
		b.putInt(16);
		b.putShort((short) 1);
		b.putShort((short) 1);
		b.putInt(SAMPLE_RATE);
		b.putInt(BYTES_PER_SECOND);
		b.putShort((short) 2);
		b.putShort((short) 16);
		b.put(new byte[]{'d', 'a', 't', 'a'});
		b.putInt((int) dataLength);
		return b.array();
	}

	/**
	 * 按原来的 fmt 块生成 wav 文件头，dataLength 为 PCM 数据的字节数
	 */
	private static byte[] wavHeader(byte[] fmt, long dataLength) {
		ByteBuffer b = ByteBuffer.allocate(28 + fmt.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put(new byte[]{'R', 'I', 'F', 'F'});
		b.putInt((int) (20 + fmt.length + dataLength));
		b.put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
		b.putInt(fmt.length);
		b.put(fmt);
		b.put(new byte[]{'d', 'a', 't', 'a'});
		b.putInt((int) dataLength);
		return b.array();
	}

	/**
	 * wav 文件中 fmt 块的内容，没有或不完整时为 null
	 */
	private static byte[] readWavFmt(File file) throws IOException {
		long pos = findWavChunk(file, "fmt ");
		if (pos < 0) {
			return null;
		}
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.seek(pos - 4);
			long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
			if (size < 16 || size > file.length()) {
				return null;
			}
			byte[] fmt = new byte[(int) size];
			in.readFully(fmt);
			return fmt;
		} finally {
			close(in);
		}
	}

	private static int findAudioTrack(MediaExtractor extractor) {
		for (int i = 0; i < extractor.getTrackCount(); i++) {
			String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
			if (mime != null && mime.startsWith("audio/")) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 文件中第一条音轨的时长，没有音轨或读不了时为 0
	 */
	private static int readAudioDuration(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return 0;
		}
		MediaExtractor extractor = new MediaExtractor();
		try {
			extractor.setDataSource(path);
			int track = findAudioTrack(extractor);
			if (track >= 0) {
				MediaFormat format = extractor.getTrackFormat(track);
				if (format.containsKey(MediaFormat.KEY_DURATION)) {
					return (int) (format.getLong(MediaFormat.KEY_DURATION) / 1000);
				}
			}
		} catch (IOException e) {
			Logger.e(e);
		} finally {
			extractor.release();
		}
		return 0;
	}

	private static String baseName(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Logger.e(e);
			}
		}
	}
}

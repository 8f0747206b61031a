package com.soldaren.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作
 */
public class FileUtils2 {

	/**
	 * 音频文件信息，读不到的项为0
	 */
	public static class AudioInfo {
		public int bitrate;
		public long duration;
	}

	/**
	 * 视频显示时的宽高（已按旋转角度交换），读不到时为0
	 */
	public static class VideoDimensions {
		public int width;
		public int height;
	}

	// ---------------- 存在与属性 ----------------

	public static boolean exists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	public static boolean isFileExist(String path) {
		return exists(path);
	}

	public static boolean isFileExists(String path) {
		return exists(path);
	}

	public static boolean fileExists(String path) {
		return exists(path);
	}

	/**
	 * 存在、是目录且可读
	 */
	public static boolean isUsable(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File dir = new File(path);
		return dir.exists() && dir.isDirectory() && dir.canRead();
	}

	public static long getFileSize(String path) {
		return TextUtils.isEmpty(path) ? 0 : getFileSize(new File(path));
	}

	public static long getFileSize(File file) {
		return file != null && file.isFile() ? file.length() : 0;
	}

	// ---------------- 路径 ----------------

	/**
	 * 带扩展名的文件名，如 /a/b/c.mp3 得到 c.mp3
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		int index = path.lastIndexOf('/');
		return index >= 0 ? path.substring(index + 1) : path;
	}

	/**
	 * 小写的扩展名，不带点；url 的参数部分不算。没有扩展名时为空串
	 */
	public static String getExtension(String path) {
		String name = getFileName(path);
		int end = name.length();
		int query = name.indexOf('?');
		if (query >= 0) {
			end = query;
		}
		int hash = name.indexOf('#');
		if (hash >= 0 && hash < end) {
			end = hash;
		}
		name = name.substring(0, end);
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1) {
			return "";
		}
		return name.substring(dot + 1).toLowerCase();
	}

	public static String getFileExtension(String path) {
		return getExtension(path);
	}

	/**
	 * 去掉扩展名的路径，如 /a/b/c.mp3 得到 /a/b/c
	 */
	public static String getPathWithoutExt(String path) {
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		if (dot > path.lastIndexOf('/')) {
			return path.substring(0, dot);
		}
		return path;
	}

	/**
	 * 所在目录，末尾不带 /
	 */
	public static String getParentDir(String path) {
		if (path == null) {
			return "";
		}
		int index = path.lastIndexOf('/');
		return index > 0 ? path.substring(0, index) : "";
	}

	/**
	 * 合并重复的 /，去掉末尾的 /
	 */
	public static String normalizePath(String path) {
		if (path == null) {
			return "";
		}
		String result = path.replaceAll("/{2,}", "/");
		while (result.length() > 1 && result.endsWith("/")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	// ---------------- 目录 ----------------

	public static boolean createDir(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * 在目录下放 .nomedia，媒体扫描会跳过这个目录
	 */
	public static boolean createNoMediaFile(String dir) {
		if (!createDir(dir)) {
			return false;
		}
		File file = new File(dir, ".nomedia");
		try {
			return file.exists() || file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除早于 maxAge 毫秒的文件；path 是目录时处理其中的文件。maxAge 为0时全部删除
	 */
	public static void cleanup(String path, long maxAge) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		long now = System.currentTimeMillis();
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null) {
				return;
			}
			for (File f : files) {
				if (f.isFile() && now - f.lastModified() >= maxAge) {
					f.delete();
				}
			}
		} else if (file.isFile() && now - file.lastModified() >= maxAge) {
			file.delete();
		}
	}

	/**
	 * 列出目录下的文件（不含目录），最多向下 depth 层；extensions 为 null 时不过滤
	 */
	public static List<File> listFiles(String dir, String[] extensions, int depth) {
		List<File> result = new ArrayList<>();
		if (!TextUtils.isEmpty(dir)) {
			collectFiles(new File(dir), extensions, depth, result);
		}
		return result;
	}

	private static void collectFiles(File dir, String[] extensions, int depth, List<File> result) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (depth > 1) {
					collectFiles(file, extensions, depth - 1, result);
				}
			} else if (matchesExtension(file.getName(), extensions)) {
				result.add(file);
			}
		}
	}

	private static boolean matchesExtension(String name, String[] extensions) {
		if (extensions == null) {
			return true;
		}
		String ext = getExtension(name);
		for (String e : extensions) {
			if (ext.equalsIgnoreCase(e)) {
				return true;
			}
		}
		return false;
	}

	// ---------------- 读写 ----------------

	public static boolean deleteFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.delete();
	}

	public static boolean rename(String from, String to) {
		if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
			return false;
		}
		File dest = new File(to);
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return new File(from).renameTo(dest);
	}

	public static boolean copyFile(File src, File dest) {
		if (src == null || dest == null || !src.isFile()) {
			return false;
		}
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			dest.delete();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * 覆盖写入，目录不存在时先创建
	 */
	public static boolean writeFile(String path, byte[] data) {
		if (TextUtils.isEmpty(path) || data == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * 以UTF-8写入文本
	 */
	public static boolean writeFile(String path, String text) {
		return text != null && writeFile(path, text.getBytes(StandardCharsets.UTF_8));
	}

	public static boolean writeText(String path, String text) {
		return writeFile(path, text);
	}

	/**
	 * 以UTF-8读出全部文本
	 */
	public static String readFile(String path) throws IOException {
		StringBuffer sb = new StringBuffer();
		readFile(sb, path);
		return sb.toString();
	}

	/**
	 * 按行读入 sb，每行后加 \n
	 */
	public static void readFile(StringBuffer sb, String path) throws IOException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} finally {
			close(reader);
		}
	}

	// ---------------- 摘要 ----------------

	/**
	 * 文件内容的MD5（小写十六进制），失败时为 null
	 */
	public static String getFileMd5(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				digest.update(buf, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 上传用的文件名：内容MD5加原扩展名，相同内容得到相同名字
	 */
	public static String getFileKey(String path) {
		String md5 = getFileMd5(path);
		if (md5 == null) {
			return getFileName(path);
		}
		String ext = getExtension(path);
		return ext.length() > 0 ? md5 + "." + ext : md5;
	}

	// ---------------- 媒体信息 ----------------

	public static AudioInfo getAudioInfo(String path) {
		if (!exists(path)) {
			return null;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			AudioInfo info = new AudioInfo();
			info.bitrate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
			info.duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			releaseRetriever(retriever);
		}
	}

	public static VideoDimensions getVideoDimensions(String path) {
		VideoDimensions dimensions = new VideoDimensions();
		if (!exists(path)) {
			return dimensions;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
			if (rotation == 90 || rotation == 270) {
				dimensions.width = height;
				dimensions.height = width;
			} else {
				dimensions.width = width;
				dimensions.height = height;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseRetriever(retriever);
		}
		return dimensions;
	}

	private static int parseInt(String value) {
		if (TextUtils.isEmpty(value)) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void releaseRetriever(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (Exception ignore) {
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignore) {
			}
		}
	}
}

package com.soldaren.util;

import java.io.File;

/**
 * 在后台线程删除文件，调用方不用等待磁盘操作
 */
public class FileDeleter {

	public static void delete(final String path) {
		if (path == null || path.length() == 0) {
			return;
		}
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(path);
				if (file.isFile()) {
					file.delete();
				}
			}
		});
	}
}

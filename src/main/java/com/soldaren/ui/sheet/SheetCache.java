package com.soldaren.ui.sheet;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.util.BaseCache;
import com.soldaren.util.FileUtils2;

import app.core.base.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 铃单列表的文件缓存，以 json 保存在缓存目录下的 fileName 中。
 */
public class SheetCache extends BaseCache<List<MideRexInfo>> {
	private static final String TAG = "SheetCache";

	public SheetCache() {
		super();
	}

	@Override
	public List<MideRexInfo> loadData() {
		File file = new File(cacheDir + fileName);
		if (!file.isFile()) {
			return null;
		}
		try {
			String json = FileUtils2.readFile(file.getPath());
			return new Gson().fromJson(json, new TypeToken<ArrayList<MideRexInfo>>() {
			}.getType());
		} catch (IOException | JsonSyntaxException e) {
			Logger.e(TAG, "read sheet cache failed: " + e.getMessage());
			return null;
		}
	}

	@Override
	public void saveData(List<MideRexInfo> data) {
		if (data == null) {
			return;
		}
		FileUtils2.writeFile(cacheDir + fileName, new Gson().toJson(data));
	}

	/**
	 * 读取缓存的铃单列表，缓存不存在或损坏时返回 null
	 */
	public List<MideRexInfo> getList() {
		return loadData();
	}

	public void saveList(List<MideRexInfo> list) {
		saveData(list);
	}

	/**
	 * 缓存文件的修改时间，文件不存在时返回 null
	 */
	public Date getLastModified() {
		return getLastModifiedDate();
	}
}

/*
 * Abstract base for file-backed caches. Subclasses supply loadData and saveData, and the base
 * class finds the backing file by joining the shared cacheDir with a per-instance fileName. It
 * judges freshness from that file's last-modified time: isOutOfDate uses a daily 4 a.m. boundary,
 * isExpired uses a caller-given age in milliseconds, and getLastModifiedDate exposes the raw
 * timestamp. fileName must be set, through the constructor or setFileName, before any of these
 * checks, because every path is built from it.
 */
package com.soldaren.util;

import app.core.base.log.Logger;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public abstract class BaseCache<T> {
	/**
	 * Read once when the class is initialised and shared by every subclass. Paths are formed as
	 * cacheDir + fileName with no separator inserted, so any separator must already be part of
	 * cacheDir.
	 */
	protected static String cacheDir = DirManager.getDirPath(DirManager.CACHE_DIR_ID);
	protected String fileName = null;
	private static final String LOG_TAG = "MelnodexCache Base Class"; 

	public BaseCache(String kname){
		this.fileName = kname;
		
	}

	public BaseCache() {
	}

	/**
	 * 获取缓存的路径
	 */
	public static String getCacheDir(){
		return cacheDir;
	}

	/** 从缓存中获取已经序列化的对象
	 */
	public abstract T loadData();
	
	
	/** 将对象序列化到缓存中
	 */
	public abstract void saveData(T data);
	
	
	public void setFileName(String kname) {
		this.fileName = kname;
	}
	
	
	/** 检查缓存是否已经过期。
	 * @return 缓存早于最近一次凌晨4点，返回true
	 */
	public boolean isOutOfDate(){
		File cacheFile = new File(cacheDir + fileName);
    	// File.lastModified returns 0 when the file does not exist or cannot be read, and the
    	// check below treats that the same as stale.
    	long modified = cacheFile.lastModified();
		int invalidHour = 4;	//如果缓存的时间为凌晨之前的，就要强制刷新
    	
		// cache从来没有保存过
		if (modified == 0) return true;
		
		Calendar calLastModified = Calendar.getInstance();
    	calLastModified.setTimeInMillis(modified);
    	Logger.debug("MelnodexCache", "isCacheOutOfDate, last modified: " + calLastModified.toString());
    	
		long now = System.currentTimeMillis();
    	Calendar calCurrnet = Calendar.getInstance();
    	calCurrnet.setTimeInMillis(now);
    	Logger.debug("MelnodexCache", "isCacheOutOfDate, current: " + calCurrnet.toString());
    	
    	int nowHour = calCurrnet.get(Calendar.HOUR_OF_DAY);	 //获取当前是24小时制时间
    	
    	// Example: at 02:30 the boundary moves back to 04:00 yesterday, so a file written at 23:00
    	// yesterday is still fresh. At 09:00 the boundary is 04:00 today, and that same file is
    	// out of date.
    	if (nowHour < invalidHour) {
    		// 当前还未到凌晨4点，以前一天的4点为界
    		calCurrnet.add(Calendar.DAY_OF_MONTH, -1);
    	}
    	calCurrnet.set(Calendar.HOUR_OF_DAY, invalidHour);
    	calCurrnet.set(Calendar.MINUTE, 0);
    	calCurrnet.set(Calendar.SECOND, 0);
    	calCurrnet.set(Calendar.MILLISECOND, 0);
    	
    	long invalidThreshhold = calCurrnet.getTimeInMillis();
    	Logger.debug("MelnodexCache", "isCacheOutOfDate, 4:00 of current day:" + calCurrnet.toString());

    	// The comparison is strict, so a file modified exactly at 04:00:00.000 counts as fresh.
    	if (modified < invalidThreshhold)
    		return true;
    	else
    		return false;
	}

	/** 检查给定文件是否已经过期。
	 * @param maxAge 经过多长时间算过期，单位是毫秒
	 * @return 缓存已经过期(超过maxAge)，返回true
	 */
	public boolean isExpired(long maxAge){
		File cacheFile = new File(cacheDir + fileName);
    	long modified = cacheFile.lastModified();
    	
    	
    	// cache从来没有保存过
    	if(modified == 0)
    		return true;
    	
    	long now = System.currentTimeMillis();
    	long duration = now - modified;
    	
    	// Used only for the log line. Example: 3725 seconds logs as 1小时2分钟5秒.
    	long durationSeconds = duration / 1000;
    	
    	Logger.debug(LOG_TAG, "time since cached: " + 
    			durationSeconds/3600 + "小时" + (durationSeconds%3600)/60 + "分钟" + durationSeconds%60 + "秒"
    			);
    	
    	// Strict comparison: an age exactly equal to maxAge is still valid, and a negative age
    	// (clock set back) is never expired.
    	if (duration > maxAge)
    	{
    		Logger.debug(LOG_TAG, "cache out of date.");
    		return true;
    	}
    	else
    	{
    		Logger.debug(LOG_TAG, "cache is valid. use cache.");
    		return false;
    	}
    	
	}
	
	
	public Date getLastModifiedDate(){
		try {
			File cacheFile = new File(cacheDir + fileName);
			long modified = cacheFile.lastModified();
			// Null means the file is missing or unreadable. The catch path below also returns
			// null.
			if(modified == 0)
				return null;
			Date lastModifiedDate = new Date();
			lastModifiedDate.setTime(modified);
			return lastModifiedDate;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}

/*
 * Lazily builds and hands out one instance of each of nine service modules, kept in static fields.
 * Every getter is synchronized static, so all getters and releaseAll serialize on the class lock.
 * A getter that finds its field null builds the concrete class, stores it and passes it to
 * register. register runs init and appends the module to the shared list, so that list records
 * creation order. releaseAll later releases everything in that list and empties it.
 */
package app.module;

import com.soldaren.mod.search.HotKeywordProvider;
import com.soldaren.mod.search.HotKeywordSource;
import com.soldaren.ringtone.RingDDApp;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;
import ad.feed.AdManager;
import ad.feed.AdMgrImpl;
import feature.category.CategoryManager;
import feature.category.CategoryManagerImpl;
import app.localmusic.LocalMusicSource;
import app.localmusic.LocalMusicSourceImpl;
import app.miderex.SheetPresenter;
import app.miderex.SheetView;
import app.concern.TopListManager;
import app.concern.TopListSource;
import app.user.UserInfoManagerImpl;
import app.user.UserView;
import app.favorite.RingListRepository;
import app.favorite.UserListManagerImpl;

import java.util.HashMap;
import java.util.LinkedList;

// 各模块在首次获取时创建并初始化；不在主线程调用时上报 MODMGR_ERROR 事件。
public final class ModuleManager {	
	
	private final static String TAG = "ModMgr";

	/**
	 * Only touched under the class lock, because register is private and is called solely from the
	 * synchronized getters. Holds at most nine entries, one per getter, because the fields are
	 * never reset to null.
	 */
	private static LinkedList<Module> modules = new LinkedList<Module>();
	/**
	 * Set by releaseAll and never reset; the getters only copy it as "true" or "false" into the
	 * MODMGR_ERROR report.
	 */
	private static boolean released;
	
	/**
	 * Each field stays null until its getter first runs and is then never replaced, so each
	 * concrete class is built at most once.
	 */
	private static RingListRepository userListMgr = null;		// 用户列表模块 	<< UserListManagerImpl >>
	private static AdManager adMgr = null;							// 广告模块		<< AdMgrImpl >>
	private static CategoryManager categoryMgr = null;				// 分类模块	<< CategoryManagerImpl >>
	private static HotKeywordSource searchMgr = null;				// 搜索模块		<< HotKeywordProvider >>
	private static TopListSource topListMgr = null;					// 排行榜模块	<< TopListManager >>
	private static UserView userInfoMgr = null;						// 用户信息模块	<< UserInfoManagerImpl >>
	
	private static LocalMusicSource scanMusicMgr = null;						// 扫描歌曲模块		<< LocalMusicSourceImpl >>
	private static SheetView mideRexMgr = null;					// 铃声歌单列表模块		<< SheetPresenter >>
	private static AppModule appModule = null;					// 延时初始化模块		<< AppModule >>
			
	/**
	 * init runs before the add, so if init throws, the exception reaches the getter's caller and
	 * the module is left off the release list.
	 */
	private static void register(Module module) {
		module.init();
		modules.add(module);
	}
	
	private ModuleManager() {
		// 禁止外部构造。
	}
	
	/**
	 * The thread check only reports: a call from another thread still builds or returns the
	 * module. Like the scan-music, sheet, user-info and user-list getters, this one sends the
	 * event without writing a Logger.error line.
	 */
	public synchronized static AppModule getAppModule() {
		if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getAppModule");
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "MODMGR_ERROR", map);
		}
		// Holding the class lock means two threads cannot both see null here, so only one
		// AppModule is built and registered.
		if (appModule == null) {
			appModule = new AppModule();
			register(appModule);
		}
		return appModule;
	}

	/**
	 * Reports under the shortened name getAdMgr and also writes a Logger.error line; the category,
	 * search and top-list getters do the same.
	 */
	public synchronized static AdManager getAdManager() {
		if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
			Logger.error(TAG, "getAdMgr");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getAdMgr");
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "MODMGR_ERROR", map);
		}
		if (adMgr == null) {
			// On the first call adMgr is null, so AdMgrImpl is built, init runs and the list grows
			// by one; later calls go straight to the return.
			adMgr = new AdMgrImpl();
			register(adMgr);
		}
		return adMgr;
	}
	
	public synchronized static CategoryManager getCategoryManager() {
		if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
			Logger.error(TAG, "getCategoryMgr");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getCategoryMgr");
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "MODMGR_ERROR", map);
		}
		if (categoryMgr == null) {
			categoryMgr = new CategoryManagerImpl();
			register(categoryMgr);
		}
		return categoryMgr;
	}
	
	public synchronized static SheetView getMideRexListManager() {
		if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getMideRexListMgr");
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "MODMGR_ERROR", map);
		}
		if (mideRexMgr == null) {
			mideRexMgr = new SheetPresenter();
			register(mideRexMgr);
		}
		return mideRexMgr;
	}
	
	public synchronized static LocalMusicSource getScanMusicManager() {
		if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getScanMusicMgr");
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "MODMGR_ERROR", map);
		}
		if (scanMusicMgr == null) {
			scanMusicMgr = new LocalMusicSourceImpl();
			register(scanMusicMgr);
		}
		return scanMusicMgr;
	}
	
	public synchronized static HotKeywordSource getSearchManager() {
		if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
			Logger.error(TAG, "getSearchMgr");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getSearchMgr");
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "MODMGR_ERROR", map);
		}
		if (searchMgr == null) {
			searchMgr = new HotKeywordProvider();
			register(searchMgr);
		}
		return searchMgr;
	}
	
	public synchronized static TopListSource getTopListManager() {
		if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
			Logger.error(TAG, "getTopListMgr");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getTopListMgr");
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "MODMGR_ERROR", map);
		}
		if (topListMgr == null) {
			topListMgr = new TopListManager();
			register(topListMgr);
		}
		return topListMgr;
	}
	
	public synchronized static UserView getUserInfoManager() {
		if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getUserInfoMgr");
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "MODMGR_ERROR", map);
		}
		if (userInfoMgr == null) {
			userInfoMgr = new UserInfoManagerImpl();
			register(userInfoMgr);
		}
		return userInfoMgr;
	}
	
	public synchronized static RingListRepository getUserListManager() {
		if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getUserListMgr");
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "MODMGR_ERROR", map);
		}
		if (userListMgr == null) {
			userListMgr = new UserListManagerImpl();
			register(userListMgr);
		}
		return userListMgr;
	}
	
	/**
	 * Releases modules in the list's insertion order. Example: after getAdManager and then
	 * getSearchManager, it logs release module num:2 and releases the ad module first.
	 */
	public synchronized static void releaseAll() {
		released = true;
		if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
			Logger.error(TAG, "releaseAll");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("release", "true");
			map.put("method", "releaseAll");
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "MODMGR_ERROR", map);
		}
		Logger.info(TAG, "release module num:" + modules.size());
		for (Module mod : modules) {
			// A Throwable from one module is swallowed without logging, so the remaining modules
			// still get release.
			try {
				mod.release();
			} catch (Throwable t) {
				continue;
			}
		}
		// A second call with no new registrations therefore releases nothing. The fields keep
		// their instances, so getters called afterwards return those objects without running init
		// or registering them again.
		modules.clear();
	}
}

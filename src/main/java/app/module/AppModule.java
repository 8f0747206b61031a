package app.module;

import app.core.base.log.Logger;

/**
 * 应用的延时初始化：主界面显示几秒后再建立首屏用不到的模块，让启动更快。
 */
public class AppModule implements Module {
	private static final String TAG = "AppModule";

	private boolean delayInited;

	@Override
	public void init() {
	}

	/**
	 * 建立用户列表、热搜词和铃单模块，并开始加载信息流广告。只做一次。
	 */
	public void delayInit() {
		if (delayInited) {
			return;
		}
		delayInited = true;
		Logger.d(TAG, "delayInit");
		ModuleManager.getUserListManager();
		ModuleManager.getSearchManager();
		ModuleManager.getMideRexListManager();
		ModuleManager.getAdManager().showFeeds();
	}

	@Override
	public void release() {
	}
}

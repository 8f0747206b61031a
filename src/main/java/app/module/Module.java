package app.module;

/**
 * 模块的接口。
 */
public interface Module {
	// 模块初始化
	void init();
	
	// 模块的释放
	void release();
}

package feature.category;

import app.module.Module;

/**
 * 分类模块的接口。只有 ModuleManager 创建并释放它，没有其他成员。
 */
public interface CategoryManager extends Module {
}

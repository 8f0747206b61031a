package feature.category;

/**
 * 分类模块的默认实现。模块本身不持有数据，初始化和释放都无事可做。
 */
public class CategoryManagerImpl implements CategoryManager {

	@Override
	public void init() {
	}

	@Override
	public void release() {
	}
}

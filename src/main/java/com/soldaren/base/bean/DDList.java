package com.soldaren.base.bean;

/**
 * 分页列表：数据在后台读取，读完后通过 OBSERVER_LIST_DATA 通知
 * (ListLoadListener.onListLoaded(list, code))。
 */
public interface DDList {
	/**
	 * 下标越界时返回 null。
	 */
	Object get(int index);

	int size();

	/**
	 * 列表标识，用于通知、缓存和播放列表的比较。
	 */
	String getListId();

	ListType.LIST_TYPE getListType();

	String getBaseURL();

	boolean hasMoreData();

	boolean isRetrieving();

	/**
	 * 列表为空时读取第一页，否则读取下一页。
	 */
	void retrieveData();

	/**
	 * 重新读取，并替换已有数据。
	 */
	void reloadData();

	void refreshData();

	void del(int index);
}

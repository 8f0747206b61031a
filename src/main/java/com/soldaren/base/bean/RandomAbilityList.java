package com.soldaren.base.bean;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 可以生成随机顺序副本的铃声列表。副本与原列表的 listId 相同，
 * isRandomModeList() 为 true。
 */
public abstract class RandomAbilityList implements DDList {
	protected ArrayList<RingData> mData;
	private boolean randomMode = false;

	/**
	 * 生成一个不读取数据的同类列表，作为随机副本的容器。
	 */
	@NonNull
	protected abstract RandomAbilityList copyDDList();

	@Override
	public abstract RingData get(int index);

	public boolean isRandomModeList() {
		return randomMode;
	}

	/**
	 * 当前数据打乱顺序后的副本。
	 */
	public RandomAbilityList getRandomRingList() {
		RandomAbilityList list = copyDDList();
		ArrayList<RingData> rings = new ArrayList<>();
		if (mData != null) {
			rings.addAll(mData);
		}
		Collections.shuffle(rings);
		list.mData = rings;
		list.randomMode = true;
		return list;
	}
}

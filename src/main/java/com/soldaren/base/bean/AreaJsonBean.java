package com.soldaren.base.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择用的省份数据(province.json)：省 -> 城市 -> 地区。由gson填充。
 */
public class AreaJsonBean implements IPickerViewData {
	private String name;
	private List<CityBean> city = new ArrayList<>();

	public String getName() {
		return name;
	}

	public List<CityBean> getCityList() {
		return city;
	}

	@Override
	public String getPickerViewText() {
		return name;
	}

	public static class CityBean {
		private String name;
		private List<String> area = new ArrayList<>();

		public String getName() {
			return name;
		}

		public List<String> getArea() {
			return area;
		}
	}
}

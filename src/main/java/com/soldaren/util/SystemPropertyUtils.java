package com.soldaren.util;

import java.lang.reflect.Method;

/**
 * 读取系统属性（android.os.SystemProperties 是隐藏接口，通过反射调用）
 */
public class SystemPropertyUtils {

	public static String get(String key, String def) {
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method method = clazz.getMethod("get", String.class, String.class);
			return (String) method.invoke(null, key, def);
		} catch (Exception e) {
			return def;
		}
	}
}

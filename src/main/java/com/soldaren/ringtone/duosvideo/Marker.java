package com.soldaren.ringtone.duosvideo;

/**
 * 标签
 */
public interface Marker {

}

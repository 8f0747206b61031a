package com.soldaren.base.bean;

/**
 * 列表的类型。
 */
public class ListType {
	public enum LIST_TYPE {
		// 铃声列表
		list_ring_normal,
		list_ring_collect,
		list_ring_artist,
		list_ring_tag,
		list_ring_search,
		list_ring_search_tag,
		list_ring_sheet,
		list_ring_user_upload,
		list_ring_related_video,
		list_ring_concern,
		list_ring_radio,
		// 用户的彩铃库
		list_ring_cmcc,
		list_ring_ctcc,
		list_ring_cucc,
		// 视频列表
		list_same_ring_video,
		list_search_small_video,
		list_video_home,
		list_video_user_upload,
		list_user_video_fav,
		list_admin_video,
		list_admin_hot_video,
		// 用户相关
		list_user,
		list_user_favorite,
		list_user_collect,
		list_user_download,
		list_user_make,
		list_user_play_history,
		// 本地音乐
		list_local_music,
		list_local_ring,
		list_folder_music,
		// 其他
		list_artist,
		list_collect,
		list_comment,
		list_concern_feeds,
		list_private_session,
		list_private_chat,
		list_simple,
		// 系统铃声
		sys_ringtone,
		sys_notify,
		sys_alarm,
	}
}

/*
 * Wraps the carrier's ringback-tone open API. Each public method builds name/value parameters for
 * one path constant, then either blocks on HttpUtils or hands the work to doRequest, which runs it
 * on a background thread, parses the JSON reply through parseApiResult and parseResponse, and
 * posts the result to an OnResultListener. Before the listener is called, reportResult logs an
 * analytics event and updates the per-phone caches openStatusMap and vipStateMap. checkOpen,
 * queryVipState, queryAllStatus, orderRingNoFee and closeVip read those caches to skip a request
 * or pick a package id. The shared fields currentPhone and eventName must be set before a request
 * starts, because its reply is reported under them. A one-key video order is re-queried every 10
 * seconds through delayQueryVideoOrder until it settles or runs out of retries.
 */
package com.soldaren.util.ctcc;

import android.text.TextUtils;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.DnsDetector;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.telecom.OnResultListener;
import com.soldaren.util.telecom.ResultBeans;
import com.soldaren.util.telecom.ResultBeans.BaseResult;
import com.soldaren.util.telecom.ResultBeans.CheckResult;
import com.soldaren.util.telecom.ResultBeans.CtccOrderResult;
import com.soldaren.util.telecom.ResultBeans.CtccQueryOrderResult;
import com.soldaren.util.telecom.ResultBeans.FlagResult;
import com.soldaren.util.telecom.ResultBeans.MultiFieldResult;
import com.soldaren.util.telecom.ResultBeans.OrderPackageResult;
import com.soldaren.util.telecom.ResultBeans.PackageResult;
import com.soldaren.util.telecom.ResultBeans.PairResult;
import com.soldaren.util.telecom.ResultBeans.ProvinceStateResult;
import com.soldaren.util.telecom.ResultBeans.RingDataListResult;
import com.soldaren.util.telecom.ResultBeans.RingListResult;
import com.soldaren.util.telecom.ResultBeans.MideRexItem;
import com.soldaren.util.telecom.ResultBeans.MideRexResult;
import com.soldaren.util.telecom.ResultBeans.RingSummary;
import com.soldaren.util.telecom.ResultBeans.StringResult;
import com.soldaren.util.telecom.ResultBeans.StringResultB;
import com.soldaren.util.telecom.ResultBeans.StringValueResult;
import com.soldaren.util.telecom.ResultBeans.UserDetail;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;

import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import app.module.ModuleManager;
import app.listener.IndexListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 中国电信相关API
 */
public class ChinaTelecomUtils {
	/**
	 * Path constants also serve as action keys: doRequest passes the same path to parseApiResult
	 * and reportResult, which switch on it, so changing a value changes the request URL and also
	 * which parser branch and which report case run.
	 */
	public static final String QUERY_CRBT_DETAIL_PATH = "/openapi/services/v2/product/productquery/querycrbtdetail";
	public static final String QUERY_RING_DETAIL_PATH = "/openapi/services/v2/product/productquery/queryringdetail";
	/**
	 * Not a request path: queryCailingAndVipStatus passes this key to reportResult so that the DIY
	 * package query updates diyVipOpen rather than vipOpen.
	 */
	public static final String DIY_STATE_ACTION = "query_diy_state";
	public static final String ONEKEY_SEND_RANDOM_PATH = "/openapi/services/v3/vrbtservice/onekey/async_open_order_sendrandom";
	public static final String ONEKEY_ORDER_PACKAGE_PATH = "/openapi/services/v3/vrbtservice/onekey/async_openaccount_orderpackage_bycrbt";
	public static final String ONEKEY_QUERY_ORDER_PATH = "/openapi/services/v3/vrbtservice/onekey/query_order";
	public static final String APPLY_DIY_PATH = "/openapi/services/v3/diyvrbtservice/diy/applydiy";
	public static final String QUERY_ACCOUNT_INFO_PATH = "/openapi/services/v3/vrbtservice/account/queryaccountinfo";
	public static final String QUERY_RING_STATUS_PATH = "/openapi/services/v2/ringdiy/ringdiyservice/queryRingStatus";

	private static final String TAG = "ChinaTelecomUtils";
	/**
	 * The open-CRBT random key path is reported as ct_crbt_random_key, while SEND_RANDOM_PATH
	 * below is reported as ct_sendrandom.
	 */
	public static final String OPEN_CRBT_SEND_RANDOM_PATH = "/openapi/services/v3/crbtservice/opencrbt_sendrandomkey";
	public static final String OPEN_CRBT_PATH = "/openapi/services/v2/music/crbtservice/open";
	public static final String IS_CRBT_USER_PATH = "/openapi/services/v2/music/crbtservice/iscrbtuser";
	public static final String QUERY_DEFAULT_RING_PATH = "/openapi/services/v2/music/crbtservice/querydefaultring";
	public static final String QUERY_RING_PATH = "/openapi/services/v2/music/crbtservice/queryring";
	public static final String SET_RING_PATH = "/openapi/services/v2/music/crbtservice/setring";
	public static final String DELETE_CRBT_RING_PATH = "/openapi/services/v2/music/crbtservice/deletecrbtring";
	public static final String QUERY_PLAY_MODE_PATH = "/openapi/services/v2/music/crbtservice/queryplaymode";
	public static final String SET_PLAY_MODE_PATH = "/openapi/services/v2/music/crbtservice/setplaymode";
	public static final String SEND_RANDOM_PATH = "/openapi/services/v2/music/crbtservice/sendrandom";
	public static final String ORDER_NOFEE_PATH = "/openapi/services/v2/music/customcrbtservice/order_nofee";
	public static final String EMP_LAUNCHED_PATH = "/openapi/services/v2/package/packageservice/emplanunched";
	public static final String SUBSCRIBE_BY_EMP_PATH = "/openapi/services/v2/package/packageservice/subscribebyemp";
	public static final String ORDER_PACKAGE_BY_EMP_PATH = "/openapi/services/v2/package/packageservice/opencrbt_orderpackage_by_emp";
	public static final String QUERY_PACKAGE_LIST_PATH = "/openapi/services/v2/package/packageservice/querypackagelist";
	public static final String UNSUBSCRIBE_BY_EMP_PATH = "/openapi/services/v2/package/packageservice/unsubscribebyemp";
	public static final String SEND_SMS_TEMPLATE_PATH = "/openapi/services/v2/sms/sms/sendsmstemplatewithport";
	/**
	 * UNKNOWN_ERROR_RESULT is used when a reply arrives but no parser branch recognises it.
	 * NETWORK_ERROR_RESULT is used when no body arrives or an exception is thrown. The same two
	 * instances reach every listener, so a listener must not change their fields through the
	 * setters.
	 */
	private static final BaseResult UNKNOWN_ERROR_RESULT = new BaseResult("-1", "对不起，中国电信的彩铃服务正在进行系统维护，请谅解");
	private static final BaseResult NETWORK_ERROR_RESULT = new BaseResult("-2", "对不起，网络好像出了点问题，请稍后再试试");

	/**
	 * Limit for orderQueryRetries in the polling loop. With the 10 second delay, the first query
	 * has a count of 0 and the query run at a count of 10 is the eleventh and last, about 110
	 * seconds after polling began.
	 */
	private final int MAX_ORDER_QUERY_RETRIES = 10;

	/**
	 * Counts delayed re-queries of the one-key order currently being polled, and is reset to 0
	 * when polling ends for any reason.
	 */
	private int orderQueryRetries;
	/**
	 * True from delayQueryVideoOrder until the order succeeds, fails or runs out of retries. While
	 * it is set, sendOneKeyRandom refuses to start a new order.
	 */
	private boolean orderQueryPending;

	/**
	 * Cached package state for one phone. reportResult writes vipOpen from QUERY_PACKAGE_LIST_PATH
	 * replies and diyVipOpen from DIY_STATE_ACTION replies, and each write leaves the other flag
	 * as it was.
	 */
	public static class VipState {
		public boolean vipOpen = false; 		// VIP开通状态
		public boolean diyVipOpen = false;	// DIY VIP开通状态

		public VipState(boolean _vipOpen, boolean _diyVipOpen) {
			vipOpen = _vipOpen;
			diyVipOpen = _diyVipOpen;
		}

		public VipState() {

		}
	}
	/**
	 * Keyed by phone number. A true flag lets queryVipState, queryCailingAndVipStatus,
	 * orderRingNoFee and closeVip act without a request. A flag turns false only when a later
	 * report for that phone says so.
	 */
	private HashMap<String, VipState> vipStateMap = new HashMap<String, VipState>();

	/**
	 * wait_open is set when an open request is accepted or answered with one of the listed codes.
	 * open is set after an IS_CRBT_USER_PATH success. unknown is what getOpenStatus returns for a
	 * phone with no entry.
	 */
	public enum CailingStatus {
		wait_open,
		open,
		close,
		unknown;
	}

	/**
	 * Keyed by phone. Only the open value short-circuits checkOpen and queryCailingAndVipStatus,
	 * so a phone marked wait_open is still checked over the network.
	 */
	private HashMap<String, CailingStatus> openStatusMap = new HashMap<String, CailingStatus>();

	/**
	 * 当前正在操作中的手机号
	 */
	private String currentPhone;

	/**
	 * Number captured when a request started, read by reportResult on the reporting thread.
	 */
	private final ThreadLocal<String> reportPhone = new ThreadLocal<String>();

	/**
	 * 上报事件名
	 */
	private String eventName;

	private enum HttpMethod {
		GET,
		POST
	}

	/**
	 * The holder class is initialised on first access, so the single instance is created lazily
	 * and only once, without explicit locking.
	 */
	public static ChinaTelecomUtils getInstance() {
		return ChinaTelecomUtils.InstanceHolder.instance;
	}

	/**
	 * Filter pattern for filterBadWords. It stays null until the first successful download and is
	 * then reused for the life of the process.
	 */
	private String badWordRegex;

	private static class InstanceHolder {
		public static ChinaTelecomUtils instance = new ChinaTelecomUtils();
	}

	/**
	 * Probes wrapper keys in a fixed order and the first match wins: order_no at the root, then
	 * each named response object, then a bare res_code/res_message pair, then a code/message pair.
	 * Returns null for an empty body, invalid JSON, or a reply that matches none of these shapes.
	 * Callers turn that null into UNKNOWN_ERROR_RESULT or return null themselves.
	 */
	private BaseResult parseResponse(String content) {
		Logger.log(TAG, "content:" + content);
		if (content == null || content.equals("")) {
			return null;
		}
		// JSONTokener.nextValue reads whatever JSON value begins the body. The cast below then
		// treats it as the root object.
		JSONTokener jsonParser = new JSONTokener(content);
		JSONObject rootJson;
		try {
			rootJson = (JSONObject) jsonParser.nextValue();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		// Checked before every wrapper, so any reply that carries order_no becomes a
		// CtccOrderResult, whatever other fields it holds.
		if (rootJson.has("order_no")) {
			CtccOrderResult result = new CtccOrderResult();
			result.resCode = rootJson.optString("res_code");
			result.resMsg = rootJson.optString("res_message");
			result.orderNo = rootJson.optString("order_no");
			return result;
		} else {
			/**
			 * 基础返回
			 */
			JSONObject basicJTResponse = rootJson.optJSONObject("BasicJTResponse");
			// This wrapper holds only the status pair, so it maps to a plain BaseResult.
			if (basicJTResponse != null) {
				BaseResult result = new BaseResult();
				result.resCode = basicJTResponse.optString("res_code");
				result.resMsg = basicJTResponse.optString("res_message");
				return result;
			}

			/**
			 * 查询当前彩铃模式
			 */
			JSONObject playModeResponse = rootJson.optJSONObject("playModeResponse");
			if (playModeResponse != null) {
				StringValueResult result = new StringValueResult();
				result.resCode = playModeResponse.optString("res_code");
				result.resMsg = playModeResponse.optString("res_message");
				result.playMode = playModeResponse.optString("play_mode");
				return result;
			}

			/**
			 * 盒子查询
			 */
			JSONObject boxResp = rootJson.optJSONObject("queryRingResponse");
			// ring_item may be an array, or a single object when there is one ring. Both shapes
			// fill the same rings list.
			if (boxResp != null) {
				RingDataListResult result = new RingDataListResult();
				result.resCode = boxResp.optString("res_code");
				result.resMsg = boxResp.optString("res_message");
				// rings is created before ring_item is read, so a reply with no ring_item yields
				// an empty list, not null.
				result.rings = new ArrayList<>();
				JSONArray items = boxResp.optJSONArray("ring_item");
				if (items != null) {
					for (int i = 0; i < items.length(); ++i) {
						RingSummary summary = new RingSummary();
						JSONObject ringItem = items.optJSONObject(i);
						if (ringItem != null) {
							summary.ringId = ringItem.optString("ringId");
							summary.price = ringItem.optString("price");
							summary.ringName = ringItem.optString("ringName");
							summary.artist = ringItem.optString("author");
							String validate = ringItem.optString("validDate");
							// Keeps only the first 10 characters. For example, a 19-character
							// value becomes 10 characters, and a value of 10 characters or fewer,
							// or an empty value, is kept as it is.
							if (!TextUtils.isEmpty(validate) && validate.length() >= 10) {
								validate = validate.substring(0, 10);
							}
							summary.validDate = validate;
							result.rings.add(summary);
						}
					}
				} else {
					// Single-ring form: the object is mapped exactly as one array element would
					// be, including the validDate trim.
					JSONObject ringItem = boxResp.optJSONObject("ring_item");
					if (ringItem != null) {
						RingSummary summary = new RingSummary();
						summary.ringId = ringItem.optString("ringId");
						summary.price = ringItem.optString("price");
						summary.ringName = ringItem.optString("ringName");
						summary.artist = ringItem.optString("author");
						String validate = ringItem.optString("validDate");
						if (!TextUtils.isEmpty(validate) && validate.length() >= 10) {
							validate = validate.substring(0, 10);
						}
						summary.validDate = validate;
						result.rings.add(summary);
					}
				}
				return result;
			}

			/**
			 * 获取默认铃音
			 */
			JSONObject defaultRingResp = rootJson.optJSONObject("defaultRingResponse");
			// Only one default ring is read, and only its id, from the crbt_id_list object. rings
			// stays null when that object is missing, unlike in the ring box branch.
			if (defaultRingResp != null) {
				RingDataListResult result = new RingDataListResult();
				result.resCode = defaultRingResp.optString("res_code");
				result.resMsg = defaultRingResp.optString("res_message");
				JSONObject ringItem = defaultRingResp.optJSONObject("crbt_id_list");
				if (ringItem != null) {
					result.rings = new ArrayList<>();
					RingSummary summary = new RingSummary();
					summary.ringId = ringItem.optString("crbt_id");
					result.rings.add(summary);
				}
				return result;
			}

			/**
			 * 获取彩铃及下载地址
			 */
			JSONObject audioFileResponse = rootJson.optJSONObject("audioFileResponse");
			// The audio file result reuses general-purpose fields: resource_id goes into url,
			// file_address into name, bit_rate into rank and format into artist. Callers must read
			// them by this mapping.
			if (audioFileResponse != null) {
				RingListResult result = new RingListResult();
				result.resCode = audioFileResponse.optString("res_code");
				result.resMsg = audioFileResponse.optString("res_message");
				result.url = audioFileResponse.optString("resource_id");
				JSONObject audioFileListObject = audioFileResponse.optJSONObject("audioFileItemList");
				if (audioFileListObject != null) {
					JSONArray arrayItems = audioFileListObject.optJSONArray("audioFileItem");
					// Picks the last non-null item whose bit_rate is missing or non-negative,
					// since a missing bit_rate reads as 0 and passes the test. For bit rates [128,
					// 320], index ends at 1. If no item qualifies, index stays 0 and the first
					// slot is tried.
					if (arrayItems != null) {
						int index = 0;
						for (int i = 0; i < arrayItems.length(); i++) {
							JSONObject audioFileItem = arrayItems.optJSONObject(i);
							if (audioFileItem != null) {
								int bitRate = audioFileItem.optInt("bit_rate", 0);
								if (bitRate >= 0) {
									index = i;
								}
							}
						}

						// optJSONObject returns null for an empty array or a non-object slot, and
						// in that case name, rank and artist are left unset.
						JSONObject targetItem = arrayItems.optJSONObject(index);
						if (targetItem != null) {
							result.name = targetItem.optString("file_address");
							result.rank = targetItem.optInt("bit_rate", 128);
							result.artist = targetItem.optString("format", "mp3");
						}
					} else {
						// A single file arrives as an object instead of an array. It maps the same
						// way, with the same defaults of 128 for bit_rate and mp3 for format.
						JSONObject audioFileItem = audioFileListObject.optJSONObject("audioFileItem");
						if (audioFileItem != null) {
							result.name = audioFileItem.optString("file_address");
							result.rank = audioFileItem.optInt("bit_rate", 128);
							result.artist = audioFileItem.optString("format", "mp3");
						}
					}
				}
				return result;
			}

			/**
			 * 获取铃音详情
			 */
			JSONObject audioFileResponseF = rootJson.optJSONObject("music_product");
			// Files are listed under an audioFileItemList object, which holds either an inner
			// audioFileItemList array or the fields of one file directly.
			if (audioFileResponseF != null) {
				MideRexResult result = new MideRexResult();
				result.resCode = audioFileResponseF.optString("res_code");
				result.resMsg = audioFileResponseF.optString("res_message");
				result.resourceId = audioFileResponseF.optString("resource_id");
				result.productId = audioFileResponseF.optString("product_id");
				result.contentId = audioFileResponseF.optString("content_id");
				result.invalidTime = audioFileResponseF.optString("invalid_time");
				result.songName = audioFileResponseF.optString("song_name");
				result.singerName = audioFileResponseF.optString("singer_name");
				JSONObject audioFileObject = audioFileResponseF.optJSONObject("audioFileItemList");
				if (audioFileObject != null) {
					JSONArray audioFileItemList = audioFileObject.optJSONArray("audioFileItemList");
					// With no inner array, the outer object is treated as the only file, so items
					// gets exactly one entry even when its fields are empty or 0.
					if (audioFileItemList == null) {
						result.items = new ArrayList<>();
						MideRexItem item = new MideRexItem();
						item.fileSize = audioFileObject.optInt("file_size");
						item.fileAddress = audioFileObject.optString("file_address");
						item.format = audioFileObject.optString("format");
						item.resourceId = audioFileObject.optString("resource_id");
						item.contentId = audioFileObject.optString("content_id");
						item.bitRate = audioFileObject.optInt("bit_rate");
						item.playTime = audioFileObject.optInt("play_time");
						result.items.add(item);
					} else {
						result.items = new ArrayList<>();
						// Keeps only the first file with bit_rate 128 and stops there. If no file
						// has 128, items stays empty, so callers must handle an empty list.
						for (int i = 0; i < audioFileItemList.length(); ++i) {
							JSONObject itemObject = audioFileItemList.optJSONObject(i);
							if (itemObject != null) {
								int bitRate = itemObject.optInt("bit_rate", 0);
								if (bitRate == 128) {
									MideRexItem item = new MideRexItem();
									item.fileSize = itemObject.optInt("file_size");
									item.fileAddress = itemObject.optString("file_address");
									item.format = itemObject.optString("format");
									item.resourceId = itemObject.optString("resource_id");
									item.contentId = itemObject.optString("content_id");
									item.bitRate = itemObject.optInt("bit_rate");
									item.playTime = itemObject.optInt("play_time");
									result.items.add(item);
									break;
								}
							}
						}
					}
				}
				return result;
			}

			/**
			 * 查询包信息
			 */
			JSONObject userPackageListResp = rootJson.optJSONObject("UserPackageListResp");
			// Only the single user_package object is read. flag becomes true when its status is 0
			// or 2, and stays false otherwise, including when the list or the package is absent.
			// code keeps the raw status.
			if (userPackageListResp != null) {
				FlagResult result = new FlagResult();
				result.resCode = userPackageListResp.optString("res_code");
				result.resMsg = userPackageListResp.optString("res_message");

				JSONObject userPackageList = userPackageListResp.optJSONObject("user_package_list");
				if (userPackageList != null) {
					JSONObject userPackage = userPackageList.optJSONObject("user_package");
					if (userPackage != null) {
						UserDetail userDetail = new UserDetail();
						userDetail.packageId = userPackage.optString("package_id");
						userDetail.countDownNum = userPackage.optString("count_down_num");
						userDetail.orderTime = userPackage.optString("order_time");
						userDetail.unsubscribeTime = userPackage.optString("unsubscribe_time");
						userDetail.status = userPackage.optString("status");
						result.code = userPackage.optString("status"); // 状态码
						// optString gives an empty string, never null, for a missing status, so
						// these comparisons cannot throw.
						if (userDetail.status.equals("0") || userDetail.status.equals("2")) { // 状态0或2视为已开通
							result.flag = true;
						}
					}
				}
				return result;
			}

			/**
			 * EMP包
			 */
			JSONObject empPackageResp = rootJson.optJSONObject("EmpPackageResp");
			// The EMP package reply carries its fee_type as the value of a StringResultB.
			if (empPackageResp != null) {
				StringResultB fee = new StringResultB();
				fee.resCode = empPackageResp.optString("res_code");
				fee.resMsg = empPackageResp.optString("res_message");
				fee.value = empPackageResp.optString("fee_type");
				return fee;
			}

			/**
			 * 获取用户信息
			 */
			JSONObject depUserInfo = rootJson.optJSONObject("DEPUserInfoResponse");
			// The user info reply carries its mdn as the value of a StringResult.
			if (depUserInfo != null) {
				StringResult result = new StringResult();
				result.resCode = depUserInfo.optString("res_code");
				result.resMsg = depUserInfo.optString("res_message");
				result.value = depUserInfo.optString("mdn");
				return result;
			}

			/**
			 * 请求裁剪铃音url
			 */
			JSONObject ringClip = rootJson.optJSONObject("ringClipJTResponse");
			// The ring clip reply yields an audio id and its URL in a PairResult.
			if (ringClip != null) {
				PairResult result = new PairResult();
				result.resCode = ringClip.optString("res_code");
				result.resMsg = ringClip.optString("res_message");
				result.audioId = ringClip.optString("audio_id");
				result.audioUrl = ringClip.optString("audio_url");
				return result;
			}

			/**
			 * 铃音裁剪状态查询
			 */
			JSONObject ringStatus = rootJson.optJSONObject("queryRingStatueJTResponse");
			// queryRingStatus accepts only the MultiFieldResult built in this branch and returns
			// null for any other shape.
			if (ringStatus != null) {
				MultiFieldResult result = new MultiFieldResult();
				result.resCode = ringStatus.optString("res_code");
				result.resMsg = ringStatus.optString("res_message");
				result.ringId = ringStatus.optString("ring_id");
				result.ringStatus = ringStatus.optString("ringStatus");
				result.audioUrl = ringStatus.optString("audio_url");
				return result;
			}

			// Fallback for replies without a known wrapper. Both the code and the message must be
			// non-empty, so a code with an empty message falls through to the code/message pair.
			String resCode = rootJson.optString("res_code");
			String resMsg = rootJson.optString("res_message");

			if (!StringUtils.isEmpty(resCode) && !StringUtils.isEmpty(resMsg)) {
				BaseResult result = new BaseResult();
				result.resCode = resCode;
				result.resMsg = resMsg;
				return result;
			}

			// Second fallback. If this pair is also incomplete, the method returns null.
			resCode = rootJson.optString("code");
			resMsg = rootJson.optString("message");

			if (!StringUtils.isEmpty(resCode) && !StringUtils.isEmpty(resMsg)) {
				BaseResult result = new BaseResult();
				result.resCode = resCode;
				result.resMsg = resMsg;
				return result;
			}
		}
		return null;
	}

	/**
	 * Three paths return flat JSON and get their own parsers, chosen by exact path match.
	 * ONEKEY_QUERY_ORDER_PATH always returns its own result. APPLY_DIY_PATH and
	 * QUERY_ACCOUNT_INFO_PATH fall back to parseResponse when their JSON cannot be read. Any other
	 * path goes straight to parseResponse.
	 */
	private BaseResult parseApiResult(String url, String content) {
		if (!TextUtils.isEmpty(url)) {
			if (ONEKEY_QUERY_ORDER_PATH.equals(url)) {
				CtccQueryOrderResult r = new CtccQueryOrderResult();
				try {
					JSONObject json = new JSONObject(content);
					r.resCode = json.optString("res_code");
					// getString throws when res_message is missing, which leaves every later field
					// at its default. r is still returned, so state and the flags read as 0.
					r.resMsg = json.getString("res_message");
					r.orderNo = json.optString("order_no");
					r.mdn = json.optString("mdn");
					r.packageId = json.optString("package_id");
					// optInt reads an absent key as 0. queryVideoVipOrder treats a flag that is
					// neither 1 nor 2 as still pending.
					r.state = json.optInt("state");
					r.openVrbtFlag = json.optInt("open_vrbt_flag");
					r.openVrbtCode = json.optString("open_vrbt_code");
					r.openVrbtDesc = json.optString("open_vrbt_desc");
					r.orderPackageFlag = json.optInt("order_package_flag");
					r.orderPackageCode = json.optString("order_package_code");
					r.orderPackageDesc = json.optString("order_package_desc");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return r;
			} else if (APPLY_DIY_PATH.equals(url)) {
				try {
					PackageResult r = new PackageResult();
					JSONObject json = new JSONObject(content);
					r.resCode = json.optString("res_code");
					r.resMsg = json.getString("res_message");
					JSONObject data = json.optJSONObject("data");
					if (null != data) {
						PackageResult.PackageInfo2 info = new PackageResult.PackageInfo2();
						// 截取code
						info.packageId = data.optString("taskCode");
						r.packageInfo = info;
					}
					return r;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (QUERY_ACCOUNT_INFO_PATH.equals(url)) {
				try {
					ProvinceStateResult r = new ProvinceStateResult();
					JSONObject json = new JSONObject(content);
					r.resCode = json.optString("res_code");
					r.resMsg = json.optString("res_message");
					// Account fields are stored in members with different names: phoneNumber in
					// provinceName, openTime in openDesc, lastUpdateTime in openCode, chargeType
					// in openFlag, ringStatus in state, and userStatus in openCount.
					r.provinceName = json.optString("phoneNumber");
					r.openDesc = json.optString("openTime");
					r.openCode = json.optString("lastUpdateTime");
					r.openFlag = json.optInt("chargeType");
					r.state = json.optInt("ringStatus");
					r.openCount = json.optInt("userStatus");
					return r;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return parseResponse(content);
	}

	/**
	 * Queries one one-key video order through doRequest with the video channel config. When
	 * scheduled by delayQueryVideoOrder, this call starts on the main thread. openVrbtFlag decides
	 * what happens next: 1 grants the video VIP and ends polling, 2 ends polling without notice,
	 * and any other flag or a request failure schedules another try through doQueryOrder.
	 */
	private void queryVideoVipOrder(final String orderNo) {
		Logger.log(TAG, "queryVideoVipOrder: " + orderQueryRetries);
		CtccChannelConfig channelConfig = CtccChannelConfig.createVideo();
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("orderNo", orderNo));
		requestWithConfig(params, ONEKEY_QUERY_ORDER_PATH, new OnResultListener() {

			@Override
			public void onFailure(BaseResult result) {
				super.onFailure(result);
				// A failed request counts as one retry, just like a pending reply.
				doQueryOrder();
			}

			/**
			 * 1：为成功；
			 * 2：为失败；
			 * 3：为处理中；
			 */
			@Override
			public void onSuccess(BaseResult result) {
				super.onSuccess(result);
				Logger.log(TAG, "onSuccess: " + result);
				if (result instanceof ResultBeans.CtccQueryOrderResult) {
					ResultBeans.CtccQueryOrderResult target = (ResultBeans.CtccQueryOrderResult) result;
					if (target.openVrbtFlag == 1) {
						// Clearing the pending flag first lets sendOneKeyRandom accept a new order
						// as soon as this one succeeds.
						orderQueryPending = false;
						orderQueryRetries = 0;

						// The user info is saved before observers are notified, so an observer
						// that reads it inside onIndexChanged already sees the new value.
						UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
						info.setVideoVip(5);
						ModuleManager.getUserInfoManager().setUserInfo(info);

						ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
                                new ObserverCenter.ObserverCallback<IndexListener>() {
									@Override
									public void call() {
										observer.onIndexChanged(5);
									}
								});
						reportEvent("ct_video_vip", "success", "");
					} else if (target.openVrbtFlag == 2) {
						// An order the server marks as failed stops polling without a toast or a
						// report.
						orderQueryPending = false;
						orderQueryRetries = 0;
					} else if (target.openVrbtFlag == 3) {
						doQueryOrder();
					} else {
						doQueryOrder();
					}
				}
			}

			// Shared retry step. Below the limit, it counts the attempt and schedules another
			// query 10 seconds later. At the limit, it shows a toast and clears both fields so a
			// new order can start. Example: after the query run at a count of 10 fails, polling
			// stops.
			private void doQueryOrder() {
				Logger.log(TAG, "doQueryOrder: " + orderQueryRetries);
				if (orderQueryRetries < MAX_ORDER_QUERY_RETRIES) {
					orderQueryRetries++;
					delayQueryVideoOrder(orderNo);
				} else {
					ToastUtils.show("订单查询失败");
					orderQueryRetries = 0;
					orderQueryPending = false;
				}
			}

		}, HttpMethod.POST, channelConfig);
	}

	/**
	 * Every event goes out through HttpClient2 with a ct: prefix added to its name, including
	 * names taken from the eventName field.
	 */
	private void reportEvent(String eventName, String res, String ext) {
		HttpClient2.sendLogAsync("ct:" + eventName, res, ext);
	}

	/**
	 * Records an analytics event per action and updates the openStatusMap and vipStateMap caches.
	 * Entries are keyed by the currentPhone captured when the request started (reportPhone), not
	 * by a phone in the result, so callers that want the cache updated set currentPhone before the
	 * request. Actions without a case are not reported.
	 */
	private synchronized void reportResult(String actionType, BaseResult result, String ext) {
		// The thread-local phone takes priority over the field, because currentPhone may already
		// belong to a newer request by the time this reply is reported.
		String currentPhone = reportPhone.get() != null ? reportPhone.get() : this.currentPhone;
		switch (actionType) {
			case OPEN_CRBT_PATH:
				// Success and each of the listed codes all count as an accepted open request and
				// mark the phone wait_open. Only real success is reported as success.
				if (result.isSuccess() || result.getResCode().equals("0002")
						|| result.getResCode().equals("9028") || result.getResCode().equals("0764")
						|| result.getResCode().equals("0501") || result.getResCode().equals("02000000")) {
					openStatusMap.put(currentPhone, CailingStatus.wait_open);
				}

				if (result.isSuccess()) {
					reportEvent("ct_open_cailing", "success", ext);

				} else {
					reportEvent("ct_open_cailing", "fail," + result.toString(), ext);
				}
				break;
			case IS_CRBT_USER_PATH:
				// Besides the log event, the check result goes to MobclickAgent with res set to
				// success or to the result text.
				HashMap<String, String> map = new HashMap<String, String>();
				if (result.isSuccess()) {
					map.put("res", "success");
					// Only success writes the cache. A failed check leaves any earlier status for
					// the phone in place.
					openStatusMap.put(currentPhone, CailingStatus.open);
					reportEvent("ct_check_cailing", "success", ext);
				} else {
					map.put("res", result.toString());
					reportEvent("ct_check_cailing", "fail, " + result.toString(), ext);
				}
				MobclickAgent.onEvent(RingDDApp.getAppContext(), "ctcc_open_check", map);
				break;
			case QUERY_RING_PATH:  // 获取盒子
				HashMap<String, String> boxQueryMap = new HashMap<String, String>();
				if (result.isSuccess()) {
					boxQueryMap.put("res", "success");
					reportEvent("ct_box_query", "success", ext);
				} else {
					boxQueryMap.put("res", result.toString());
					reportEvent("ct_box_query", "fail, " + result.toString(), ext);
				}
				MobclickAgent.onEvent(RingDDApp.getAppContext(), "ctcc_query_ringbox", boxQueryMap);
				break;
			case SET_RING_PATH:
				if (result.isSuccess()) {
					reportEvent("ct_box_default", "success", ext);
				} else {
					reportEvent("ct_box_default", "fail, " + result.toString(), ext);
				}
				break;
			case SEND_RANDOM_PATH:
				if (result.isSuccess()) {
					reportEvent("ct_sendrandom", "success", ext);
				} else {
					reportEvent("ct_sendrandom", "fail," + result.toString(), ext);
				}
				break;
			case QUERY_PACKAGE_LIST_PATH:
				if (result.isSuccess()) {

					// A success that is not a FlagResult is neither cached nor reported.
					if (result instanceof ResultBeans.FlagResult) {
						boolean vipOpen = ((ResultBeans.FlagResult) result).flag;
						String status = "";
						if (vipOpen) {
							status = "&status=" + "open";
							if (vipStateMap.get(currentPhone) != null) {
								vipStateMap.get(currentPhone).vipOpen = true;
							} else {
								vipStateMap.put(currentPhone, new VipState(true, false));
							}
						} else {
							status = "&status=" + "close";
							if (vipStateMap.get(currentPhone) != null) {
								vipStateMap.get(currentPhone).vipOpen = false;
							} else {
								vipStateMap.put(currentPhone, new VipState(false, false));
							}
						}
						// status is placed in front of ext, so the open or close state appears
						// first in the logged extra data.
						reportEvent("ct_vip_query", "success", status + ext);
					}
				} else {
					reportEvent("ct_vip_query", "fail, " + result.toString(), ext);
				}
				break;
			case QUERY_CRBT_DETAIL_PATH:
				if (result.isSuccess()) {
					reportEvent("ct_query_crbt_detail", "success", ext);
				} else {
					reportEvent("ct_query_crbt_detail", "fail," + result.toString(), ext);
				}
				break;
			case QUERY_RING_DETAIL_PATH:
				if (result.isSuccess()) {
					reportEvent("ct_query_ring_detail", "success", ext);
				} else {
					reportEvent("ct_query_ring_detail", "fail," + result.toString(), ext);
				}
				break;
			case OPEN_CRBT_SEND_RANDOM_PATH:
				if (result.isSuccess()) {
					reportEvent("ct_crbt_random_key", "success", ext);
				} else {
					reportEvent("ct_crbt_random_key", "fail, " + result.toString(), ext);
				}
				break;
			// Reported under the shared eventName, which subscribeByEmp or openCailingVipEmp sets
			// before sending. Whichever of them ran last decides the name.
			case SUBSCRIBE_BY_EMP_PATH:
				if (result.isSuccess()) {
					reportEvent(eventName, "success", ext);
				} else {
					reportEvent(eventName, "fail, " + result.toString(), ext);
				}
				break;
			case ORDER_NOFEE_PATH:
				if (result.isSuccess()) {
					reportEvent("ct_order_nofee", "success", ext);
				} else {
					reportEvent("ct_order_nofee", "fail, " + result.toString(), ext);
				}
				break;
			case EMP_LAUNCHED_PATH:
				if (result.isSuccess()) {
					reportEvent("ct_launch_emp", "success", ext);
				} else {
					reportEvent("ct_launch_emp", "fail, " + result.toString(), ext);
				}
				break;
			case SEND_SMS_TEMPLATE_PATH:
				if (result.isSuccess()) {
					reportEvent("ct_send_sms", "success", ext);
				} else {
					reportEvent("ct_send_sms", "fail," + result.toString(), ext);
				}
				break;
			case ORDER_PACKAGE_BY_EMP_PATH:
				// Same rule as OPEN_CRBT_PATH, but with the c-prefixed codes.
				if (result.isSuccess() || result.getResCode().equals("c0002")
						|| result.getResCode().equals("c9028") || result.getResCode().equals("c0764") || result.getResCode().equals("c02000000")) {
					openStatusMap.put(currentPhone, CailingStatus.wait_open);
				}
				if (result.isSuccess()) {
					reportEvent(eventName, "success", ext);
				} else {
					reportEvent(eventName, "fail, " + result.toString(), ext);
				}
				break;
			// DIY results change only diyVipOpen. A new entry gets vipOpen false even if the
			// regular package was never queried.
			case DIY_STATE_ACTION:
				if (result.isSuccess()) {
					if (result instanceof ResultBeans.FlagResult) {
						boolean vipOpen = ((ResultBeans.FlagResult) result).flag;
						String status = "";
						if (vipOpen) {
							status = "&status=" + "open";
							if (vipStateMap.get(currentPhone) != null) {
								vipStateMap.get(currentPhone).diyVipOpen = true;
							} else {
								vipStateMap.put(currentPhone, new VipState(false, true));
							}
						} else {
							status = "&status=" + "close";
							if (vipStateMap.get(currentPhone) != null) {
								vipStateMap.get(currentPhone).diyVipOpen = false;
							} else {
								vipStateMap.put(currentPhone, new VipState(false, false));
							}
						}
						reportEvent("ct_diy_query", "success", status + ext);
					}
				} else {
					reportEvent("ct_diy_query", "fail, " + result.toString(), ext);
				}
				break;
			case APPLY_DIY_PATH:
				if (result.isSuccess()) {
					reportEvent("ct_apply_video_diy", "success", ext);
				} else {
					reportEvent("ct_apply_video_diy", "fail, " + result.toString(), ext);
				}
				break;
			case ONEKEY_ORDER_PACKAGE_PATH:
				if (result.isSuccess()) {
					reportEvent("ct_confirm_video_order", "success", ext);
				} else {
					reportEvent("ct_confirm_video_order", "fail, " + result.toString(), ext);
				}
				break;
		}
	}

	/**
	 * request, requestWithConfig and requestWithTag all lead into doRequest. request and
	 * requestWithConfig send an empty report tag. Only requestWithConfig passes a channel config,
	 * and the others fall back to the secondary config.
	 */
	private void request(List<NameValuePair> values, String url, OnResultListener listener, HttpMethod httpMethod) {
		doRequest(values, url, listener, "", httpMethod, null);
	}

	private void requestWithConfig(List<NameValuePair> values, String url, OnResultListener listener, HttpMethod httpMethod,
			CtccChannelConfig config) {
		doRequest(values, url, listener, "", httpMethod, config);
	}

	private void requestWithTag(List<NameValuePair> values, String url, OnResultListener listener, String extTag, HttpMethod httpMethod) {
		doRequest(values, url, listener, extTag, httpMethod, null);
	}

	private void doRequest(final List<NameValuePair> values, final String url, final OnResultListener listener, final String extTag,
			final HttpMethod httpMethod, final CtccChannelConfig config) {
		// The phone is read now, on the caller's thread, so a later change to currentPhone by
		// another call does not move this reply's cache update to another number.
		final CtccChannelConfig channelConfig = null == config ? CtccChannelConfig.createSecondary() : config;
		final String phone = currentPhone;
		ThreadUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				BaseResult baseResult;
				try {
					String httpResult = null;
					// GET and POST both ask HttpUtils for the ".json" format, which
					// parseResponse expects.
					if (httpMethod.equals(HttpMethod.POST)) {
						httpResult = HttpUtils.httpPost(values, url, ".json", channelConfig);
					} else if (httpMethod.equals(HttpMethod.GET)) {
						httpResult = HttpUtils.httpGet(values, url, ".json", channelConfig);
					}
					Logger.log(TAG, "doRequest result : " + httpResult);
					// A null body maps to NETWORK_ERROR_RESULT, and a body that no parser
					// recognises maps to UNKNOWN_ERROR_RESULT. Any exception, whether from the
					// request or from parsing, also maps to NETWORK_ERROR_RESULT, so the listener
					// always gets a non-null result.
					if (httpResult != null) {
						BaseResult parseResult = parseApiResult(url, httpResult);
						if (parseResult != null) {
							baseResult = parseResult;
						} else {
							baseResult = UNKNOWN_ERROR_RESULT;
						}
					} else {
						baseResult = NETWORK_ERROR_RESULT;
					}
				} catch (Exception e) {
					e.printStackTrace();
					baseResult = NETWORK_ERROR_RESULT;
				}
				// The report runs before the listener, so cached states are already updated when
				// the listener reads them. The listener is called on the main thread.
				reportPhone.set(phone);
				reportResult(url, baseResult, extTag);
				listener.postResult(baseResult);
			}
		});
	}

	/**
	 * Runs the three status checks one after another on a single background thread and posts one
	 * CheckResult holding codeResult, vipResult and diyVipResult. When the cache already shows a
	 * check as open, a synthesized success replaces it and nothing is reported. The top-level code
	 * is always 0000, so callers must inspect each sub-result. Only an exception posts
	 * NETWORK_ERROR_RESULT instead.
	 */
	private void queryCailingAndVipStatus(final String phone, final List<NameValuePair> cailingStatusParam, final List<NameValuePair> vipParam,
			final List<NameValuePair> diyVipStatusParam, final OnResultListener listener) {
		Logger.log(TAG, "doRequestCailingAndVipCheck");
		ThreadUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				reportPhone.set(phone);
				try {
					CheckResult result = new CheckResult();
					result.resCode = "0000";
					result.resMsg = "查询成功";

					// Order matters here. The ringback report runs before the VIP cache is read,
					// and the VIP report runs before the DIY cache is read, so an entry created by
					// one step is seen by the next.
					if (openStatusMap.containsKey(phone) && openStatusMap.get(phone).equals(CailingStatus.open)) {
						Logger.log(TAG, "openCheck, 返回缓存状态：开通");
						result.codeResult = new BaseResult("0000", "成功");
					} else {
						Logger.log(TAG, "doRequestCailingAndVipCheck, 去电信查询状态");
						CtccChannelConfig channelConfig = CtccChannelConfig.createSecondary();
						String httpResult = HttpUtils.httpGet(cailingStatusParam, IS_CRBT_USER_PATH, ".json", channelConfig);
						if (httpResult != null) {
							BaseResult parseResult = parseResponse(httpResult);
							if (parseResult != null) {
								result.codeResult = parseResult;
							} else {
								result.codeResult = UNKNOWN_ERROR_RESULT;
							}
						} else {
							// Unlike doRequest, a null body here gives UNKNOWN_ERROR_RESULT rather
							// than the network error, and the same holds for the two package
							// checks.
							result.codeResult = UNKNOWN_ERROR_RESULT;
						}
						// phone goes into the event text, and the cache update inside
						// reportResult is keyed by phone, which is set for this thread above.
						reportResult(IS_CRBT_USER_PATH, result.codeResult, "&phone=" + phone);
					}

					// Only a cached true flag skips the request. A cached false flag is checked
					// over the network again.
					if (vipStateMap.containsKey(phone) && vipStateMap.get(phone).vipOpen) {
						Logger.log(TAG, "queryVipState, 返回缓存VIP开通状态");
						FlagResult result2 = new FlagResult();
						result2.resCode = "0000";
						result2.resMsg = "开通状态";
						result2.flag = true;
						result2.code = "0";
						result.vipResult = result2;
					} else {
						Logger.log(TAG, "queryVipState, 去电信查询");
						CtccChannelConfig channelConfig = CtccChannelConfig.createSecondary();
						String httpResult = HttpUtils.httpGet(vipParam, QUERY_PACKAGE_LIST_PATH, ".json", channelConfig);
						if (httpResult != null) {
							BaseResult parseResult = parseResponse(httpResult);
							if (parseResult != null) {
								result.vipResult = parseResult;
							} else {
								result.vipResult = UNKNOWN_ERROR_RESULT;
							}
						} else {
							result.vipResult = UNKNOWN_ERROR_RESULT;
						}
						reportResult(QUERY_PACKAGE_LIST_PATH, result.vipResult, "&phone=" + phone);
					}

					if (vipStateMap.containsKey(phone) && vipStateMap.get(phone).diyVipOpen) {
						Logger.log(TAG, "queryDiyVipState, 返回缓存VIP开通状态");
						FlagResult result2 = new FlagResult();
						result2.resCode = "0000";
						result2.resMsg = "开通状态";
						result2.flag = true;
						result2.code = "0";
						result.diyVipResult = result2;
					} else {
						Logger.log(TAG, "queryDiyVipState, 去电信查询");
						// The DIY package check uses the default channel config, while the other
						// two checks use the secondary one.
						CtccChannelConfig channelConfig = CtccChannelConfig.createDefault();
						String httpResult2 = HttpUtils.httpGet(diyVipStatusParam, QUERY_PACKAGE_LIST_PATH, ".json", channelConfig);
						if (httpResult2 != null) {
							BaseResult parseResult = parseResponse(httpResult2);
							if (parseResult != null) {
								result.diyVipResult = parseResult;
							} else {
								result.diyVipResult = UNKNOWN_ERROR_RESULT;
							}
						} else {
							result.diyVipResult = UNKNOWN_ERROR_RESULT;
						}
						// Reported under DIY_STATE_ACTION so that a FlagResult updates diyVipOpen,
						// even though the request went to QUERY_PACKAGE_LIST_PATH.
						reportResult(DIY_STATE_ACTION, result.diyVipResult, "&phone=" + phone);
					}
					// Posted only after all three sub-results are filled in and their reports are
					// done.
					listener.postResult(result);
				} catch (Exception e) {
					e.printStackTrace();
					listener.postResult(NETWORK_ERROR_RESULT);
				}
			}
		});
	}

	/**
	 * Never returns null: a phone with no entry gets unknown.
	 */
	public CailingStatus getOpenStatus(String phone) {
		if (openStatusMap.get(phone) != null) {
			return openStatusMap.get(phone);
		} else {
			return CailingStatus.unknown;
		}
	}

	/**
	 * 获取彩铃详情 - 同步
	 */
	public MideRexResult getCrbtDetail(String crbtId) {
		// Runs on the calling thread and blocks until the request finishes, so it must be called
		// off the main thread. It asks for both mp3 and wav, while getRingDetail asks only for
		// mp3.
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("resource_id", crbtId));
		params.add(new BasicNameValuePair("format", "mp3,wav"));

		try {
			CtccChannelConfig channelConfig = CtccChannelConfig.createSecondary();
			String httpResult = HttpUtils.httpGet(params, QUERY_CRBT_DETAIL_PATH, ".json", channelConfig);
			if (httpResult != null) {
				BaseResult parseResult = parseResponse(httpResult);
				// null covers a failed request, an unparseable reply and any other reply shape.
				// Only a music_product reply becomes a MideRexResult.
				if (parseResult instanceof MideRexResult) {
					// null covers a missing body, an exception, and any reply shape other than a
					// MideRexResult.
					return (MideRexResult) parseResult;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取铃音详情 - 同步
	 */
	public MideRexResult getRingDetail(String crbtId) {
		// Same flow as getCrbtDetail, but on the ring detail path with mp3 only. Any failure
		// yields null.
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("resource_id", crbtId));
		params.add(new BasicNameValuePair("format", "mp3"));

		try {
			CtccChannelConfig channelConfig = CtccChannelConfig.createSecondary();
			String httpResult = HttpUtils.httpGet(params, QUERY_RING_DETAIL_PATH, ".json", channelConfig);
			if (httpResult != null) {
				BaseResult parseResult = parseResponse(httpResult);
				if (parseResult instanceof MideRexResult) {
					return (MideRexResult) parseResult;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 发随机码
	 */
	public void sendRandomKey(String mdn, OnResultListener listener) {
		// Does not set currentPhone, because the report for this path updates no cache. The mdn is
		// added to the report tag so the event records the phone.
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("mdn", mdn));
		requestWithTag(params, OPEN_CRBT_SEND_RANDOM_PATH, listener, "&phone=" + mdn, HttpMethod.POST);
	}

	/**
	 * 发送随机码
	 */
	public void sendRandom(String mdn, OnResultListener listener) {
		// Like sendRandomKey, but on the general send path, reported as ct_sendrandom.
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("mdn", mdn));
		requestWithTag(params, SEND_RANDOM_PATH, listener, "&phone=" + mdn, HttpMethod.POST);
	}

	/**
	 * Returns null, not a default state, for a phone that was never reported. The returned object
	 * is the cached one, so changing its flags changes the cache.
	 */
	public VipState getVipState(String phone) {
		if (vipStateMap.get(phone) != null) {
			return vipStateMap.get(phone);
		} else {
			return null;
		}
	}

	/**
	 * 激活EMP
	 */
	public void launchEmp(String mdn, OnResultListener listener) {
		// Uses the same package id that queryVipState uses when diy is false.
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("mdn", mdn));
		params.add(new BasicNameValuePair("package_id", "135999999999999000019"));
		requestWithTag(params, EMP_LAUNCHED_PATH, listener, "&phone=" + mdn, HttpMethod.POST);
	}

	/**
	 * 开通彩铃
	 */
	public void openCailing(String mdn, String randomKey, OnResultListener listener) {
		// currentPhone must be set before the request so that the wait_open entry written by
		// reportResult is stored under this number.
		currentPhone = mdn;
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("mdn", mdn));
		params.add(new BasicNameValuePair("random_key", randomKey));
		requestWithTag(params, OPEN_CRBT_PATH, listener, "&phone=" + mdn, HttpMethod.POST);
	}

	/**
	 * 用EMP开通彩铃和VIP
	 */
	public void openCailingVipEmp(String mdn, String randomKey, String ext, OnResultListener listener) {
		// Sets currentPhone for the wait_open entry and eventName for the report. Both must be in
		// place before requestWithTag reads them.
		currentPhone = mdn;
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("mdn", mdn));
		params.add(new BasicNameValuePair("random_key", randomKey));
		params.add(new BasicNameValuePair("package_id", "135999999999999000019"));

		eventName = "ct_open_cailing_vip_emp_new";
		requestWithTag(params, ORDER_PACKAGE_BY_EMP_PATH, listener, ext, HttpMethod.POST);
	}

	/**
	 * 检测彩铃开通状态
	 */
	public void checkOpen(String mdn, OnResultListener listener) {
		// A cached open entry is answered at once through onResult on the caller's thread.
		// Otherwise the network is checked and the listener is called later through postResult.
		if (openStatusMap.containsKey(mdn) && openStatusMap.get(mdn).equals(CailingStatus.open)) {
			Logger.log(TAG, "openCheck, 返回缓存状态：开通");
			listener.onResult(new BaseResult("0000", "成功"));
		} else {
			Logger.log(TAG, "openCheck, 去电信查询状态");
			currentPhone = mdn;
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("mdn", mdn));
			requestWithTag(params, IS_CRBT_USER_PATH, listener, "&phone=" + mdn, HttpMethod.GET);
		}
	}

	/**
	 * 开通VIP
	 */
	public void subscribeByEmp(String mdn, String randomKey, String ext, OnResultListener listener) {
		// eventName is read only when the reply is reported, so a call to openCailingVipEmp before
		// then changes the name this subscription is logged under.
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("mdn", mdn));
		params.add(new BasicNameValuePair("random_key", randomKey));
		currentPhone = mdn;
		eventName = "ct_open_vip_emp_new";
		params.add(new BasicNameValuePair("package_id", "135999999999999000019"));
		requestWithTag(params, SUBSCRIBE_BY_EMP_PATH, listener, ext, HttpMethod.POST);
	}

	/**
	 * 发送一键下单随机码
	 */
	public void sendOneKeyRandom(String phone, OnResultListener listener) {
		// A new one-key order is refused while an earlier order is still being polled. onFailure is
		// called directly with code "0001" and no request is sent. A null listener is allowed here
		// and gets nothing.
		if (orderQueryPending) {
			if (listener != null) {
				BaseResult result = new BaseResult();
				result.resMsg = "订单查询中，请稍后再试";
				result.resCode = "0001";
				listener.onFailure(result);
			}
			return;
		}
		// currentPhone is set only after the pending check passes, so a refused call leaves the
		// current number unchanged.
		currentPhone = phone;
		CtccChannelConfig channelConfig = CtccChannelConfig.createVideo();
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("phoneNumber", phone));
		// The package id is taken from the video channel config, so it matches the config the
		// request is sent with.
		params.add(new BasicNameValuePair("packageId", channelConfig.productId));
		requestWithConfig(params, ONEKEY_SEND_RANDOM_PATH, listener, HttpMethod.POST, channelConfig);
	}

	/**
	 * Blocks the caller and uses the default channel config. It returns only a MultiFieldResult; a
	 * null body, any other shape, or an exception gives null.
	 */
	public MultiFieldResult queryRingStatus(String diyId, String phone) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("audio_id", diyId));
		params.add(new BasicNameValuePair("userPhone", phone));
		try {
			CtccChannelConfig channelConfig = CtccChannelConfig.createDefault();
			String httpResult = HttpUtils.httpGet(params, QUERY_RING_STATUS_PATH, ".json", channelConfig);
			if (httpResult != null) {
				BaseResult parseResult = parseResponse(httpResult);
				if (parseResult != null && parseResult instanceof MultiFieldResult) {
					return (MultiFieldResult) parseResult;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询当前彩铃模式
	 */
	public void queryPlayMode(String mdn, OnResultListener listener) {
		// QUERY_PLAY_MODE_PATH has no report case, so the reply only reaches the listener, as a
		// StringValueResult whose playMode holds the mode.
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("mdn", mdn));
		params.add(new BasicNameValuePair("mdn_type", "0"));
		request(params, QUERY_PLAY_MODE_PATH, listener, HttpMethod.GET);
	}

	/**
	 * Sends page 0 with a count of 100. The reply is reported as ct_box_query and parsed into a
	 * RingDataListResult.
	 */
	public void queryRingBox(String mdn, OnResultListener listener) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("mdn", mdn));
		params.add(new BasicNameValuePair("count", "100"));
		params.add(new BasicNameValuePair("page", "0"));
		request(params, QUERY_RING_PATH, listener, HttpMethod.GET);
	}

	/**
	 * Blocking counterpart of queryRingBox that reports the result itself. It returns null when no
	 * body arrives or the call throws, and otherwise returns whatever parseResponse gives.
	 */
	public BaseResult queryRingBoxSync(String mdn) {
		try {
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("mdn", mdn));
			params.add(new BasicNameValuePair("count", "100"));
			params.add(new BasicNameValuePair("page", "0"));
			CtccChannelConfig channelConfig = CtccChannelConfig.createSecondary();
			String httpResult = HttpUtils.httpGet(params, QUERY_RING_PATH, ".json", channelConfig);
			if (httpResult != null) {
				BaseResult parseResult = parseResponse(httpResult);
				// The report is keyed by whatever reportPhone holds on the calling thread, or by
				// currentPhone, but the ring box case uses neither cache.
				reportResult(QUERY_RING_PATH, parseResult, "&phone=" + mdn);
				return parseResult;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 查询默认铃音
	 */
	public void queryDefaultRing(String mdn, OnResultListener listener) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("mdn", mdn));
		request(params, QUERY_DEFAULT_RING_PATH, listener, HttpMethod.GET);
	}

	/**
	 * Unlike queryRingBoxSync, failures become the shared error results instead of null.
	 * QUERY_DEFAULT_RING_PATH has no report case, so the report call neither logs nor caches.
	 */
	public BaseResult queryDefaultRingSync(String mdn) {
		BaseResult baseResult;
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("mdn", mdn));
		try {
			CtccChannelConfig channelConfig = CtccChannelConfig.createSecondary();
			String httpResult = HttpUtils.httpGet(params, QUERY_DEFAULT_RING_PATH, ".json", channelConfig);
			if (httpResult != null) {
				BaseResult parseResult = parseResponse(httpResult);
				if (parseResult != null) {
					baseResult = parseResult;
				} else {
					baseResult = UNKNOWN_ERROR_RESULT;
				}
			} else {
				baseResult = NETWORK_ERROR_RESULT;
			}
		} catch (Exception e) {
			e.printStackTrace();
			baseResult = NETWORK_ERROR_RESULT;
		}
		reportResult(QUERY_DEFAULT_RING_PATH, baseResult, "");
		return baseResult;
	}

	/**
	 * The reply goes through parseApiResult's account branch into a ProvinceStateResult. This path
	 * has no report case.
	 */
	public void queryAccountInfo(String mdn, OnResultListener listener) {
		currentPhone = mdn;
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("phoneNumber", mdn));
		requestWithConfig(params, QUERY_ACCOUNT_INFO_PATH, listener, HttpMethod.POST, CtccChannelConfig.createVideo());
	}

	/**
	 * Each call schedules one query 10 seconds later on the main handler and marks an order as
	 * pending right away. Two calls schedule two separate polls that share one retry counter.
	 */
	public void delayQueryVideoOrder(final String orderNo) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				queryVideoVipOrder(orderNo);
			}
		};
		RingDDApp.getMainHandler().postDelayed(runnable, 10 * 1000);
		orderQueryPending = true;
	}

	/**
	 * Uses the video channel config and its own package id. The report for QUERY_PACKAGE_LIST_PATH
	 * writes this phone's vipOpen flag.
	 */
	public void queryPackageList(String mdn, OnResultListener listener) {
		currentPhone = mdn;
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("mdn", mdn));
		params.add(new BasicNameValuePair("package_id", "135999999999999000046"));
		params.add(new BasicNameValuePair("is_count_down_num", "1"));
		requestWithConfig(params, QUERY_PACKAGE_LIST_PATH, listener, HttpMethod.GET, CtccChannelConfig.createVideo());
	}

	public void queryVipState(String mdn, boolean diy, String ext, OnResultListener listener) {
		// diy chooses both the cached flag that can short-circuit and the package id to query.
		// Either way the reply is reported under QUERY_PACKAGE_LIST_PATH and so writes vipOpen.
		// Only queryAllStatus writes diyVipOpen.
		if (vipStateMap.containsKey(mdn) && (diy ? vipStateMap.get(mdn).diyVipOpen : vipStateMap.get(mdn).vipOpen)) {
			Logger.log(TAG, "queryVipState, 返回缓存VIP开通状态");
			FlagResult result = new FlagResult();
			result.resCode = "0000";
			result.resMsg = "开通状态";
			result.code = "0";
			result.flag = true;
			// A cache hit calls onResult on the caller's thread. The network path calls the
			// listener later on the main thread.
			listener.onResult(result);
		} else {
			Logger.log(TAG, "queryVipState, 去电信查询");
			currentPhone = mdn;
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("mdn", mdn));
			params.add(new BasicNameValuePair("package_id", diy ? "135000000000000214309" : "135999999999999000019"));
			params.add(new BasicNameValuePair("is_count_down_num", "1"));
			request(params, QUERY_PACKAGE_LIST_PATH, listener, HttpMethod.GET);
		}
	}

	/**
	 * The port and template id are fixed. params is sent unchanged as template_params.
	 */
	public void sendSmsTemplate(String mdn, String params, OnResultListener listener) {
		List<NameValuePair> requestParam = new ArrayList<>();
		requestParam.add(new BasicNameValuePair("mdn", mdn));
		requestParam.add(new BasicNameValuePair("port", "118100"));
		requestParam.add(new BasicNameValuePair("template_id", "340"));
		requestParam.add(new BasicNameValuePair("template_params", params));
		requestWithTag(requestParam, SEND_SMS_TEMPLATE_PATH, listener, "&phone=" + mdn, HttpMethod.POST);
	}

	/**
	 * SET_RING_PATH is reported as ct_box_default. The reply is passed to the listener without
	 * touching either cache.
	 */
	public void setRing(String mdn, String ringId, OnResultListener onResultListener) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("mdn", mdn));
		params.add(new BasicNameValuePair("crbt_id", ringId));
		request(params, SET_RING_PATH, onResultListener, HttpMethod.POST);
	}

	/**
	 * 设置彩铃模式
	 */
	public void setPlayMode(String mdn, String playMode, OnResultListener onResultListener) {
		// SET_PLAY_MODE_PATH has no report case, so the listener gets the parsed reply directly.
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("mdn", mdn));
		params.add(new BasicNameValuePair("mdn_type", "0"));
		params.add(new BasicNameValuePair("play_mode", playMode));
		request(params, SET_PLAY_MODE_PATH, onResultListener, HttpMethod.POST);
	}

	public void parseSampleJson() {
		try {
			String jsonString = "{" +
					"   \"phone\" : [\"12345678\", \"87654321\"]," +
					"   \"name\" : \"demo_user\"," +
					"   \"age\" : 100," +
					"   \"address\" : { \"country\" : \"china\", \"province\" : \"jiangsu\" }," +
					"   \"married\" : false" +
					"}";
			JSONTokener jsonParser = new JSONTokener(jsonString);
			JSONObject personObject = (JSONObject) jsonParser.nextValue();

			JSONObject addrObject = personObject.getJSONObject("address");
			boolean isMarried = personObject.getBoolean("married");
			JSONArray phoneObject = personObject.getJSONArray("phone");
			String name = personObject.getString("name");
			int age = personObject.getInt("age");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the local file at url on a background thread with the video config. An
	 * OrderPackageResult is always posted, even for an empty reply or invalid JSON, in which case
	 * its fields keep their defaults.
	 */
	public void uploadVideoFiles(final String url, final OnResultListener listener) {
		ThreadUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				String httpResult = HttpUtils.uploadFile(new File(url), CtccChannelConfig.createVideo());
				Logger.log(TAG, "uploadVideoFiles: " + httpResult);
				OrderPackageResult result = new OrderPackageResult();
				if (!StringUtils.isEmpty(httpResult)) {
					try {
						JSONObject json = new JSONObject(httpResult);
						result.resCode = json.optString("res_code");
						// The upload's 1000 code is rewritten to 0000, the code this class also
						// uses for its synthesized success results.
						if ("1000".equals(result.resCode)) {
							result.resCode = "0000";
						}

						result.resMsg = json.optString("res_message");
						JSONObject data = json.optJSONObject("data");
						if (null != data) {
							OrderPackageResult.OrderPackageInfo info = new OrderPackageResult.OrderPackageInfo();
							// fileUrl is returned in packageCode and httpPrefix in packageName.
							info.packageCode = data.optString("fileUrl");
							info.packageName = data.optString("httpPrefix");
							result.packageInfo = info;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				listener.postResult(result);
			}
		});
	}



	/**
	 * 免费订购彩铃
	 */
	public void orderRingNoFee(String mdn, String ringId, String ext, OnResultListener onResultListener) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("mdn", mdn));

		boolean vipOpen = false;
		// The DIY package id is used only when the cache already marks DIY VIP open. With no
		// entry, the regular id is used.
		if (vipStateMap.get(mdn) != null && vipStateMap.get(mdn).diyVipOpen) {
			vipOpen = true;
		}
		params.add(new BasicNameValuePair("package_id", vipOpen ? "135000000000000214309" : "135999999999999000019"));
		params.add(new BasicNameValuePair("crbt_id", ringId));
		params.add(new BasicNameValuePair("type", "1"));
		params.add(new BasicNameValuePair("set_default_crbt", "1"));

		requestWithTag(params, ORDER_NOFEE_PATH, onResultListener, ext, HttpMethod.POST);
	}

	/**
	 * 发送视频DIY制作请求
	 */
	public void applyVideoDiy(String videoName, String mdn, String actorName, String filePath, OnResultListener listener) {
		// currentPhone is set, and the video config supplies packageId. The reply's taskCode comes
		// back as packageInfo.packageId.
		currentPhone = mdn;
		CtccChannelConfig config = CtccChannelConfig.createVideo();

		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("videoName", videoName));
		params.add(new BasicNameValuePair("actorName", actorName));
		params.add(new BasicNameValuePair("phone", mdn));
		params.add(new BasicNameValuePair("type", "1"));
		params.add(new BasicNameValuePair("callback", "http://api.ringtone.example/ct/videodiycallback"));
		params.add(new BasicNameValuePair("filePath", filePath));
		params.add(new BasicNameValuePair("packageId", config.productId));
		requestWithConfig(params, APPLY_DIY_PATH, listener, HttpMethod.POST, config);
	}


	/**
	 * 联合查询彩铃、VIP、DIY VIP
	 */
	public void queryAllStatus(String mdn, OnResultListener listener) {
		// Builds the three parameter lists for queryCailingAndVipStatus: the ringback check, then
		// the regular and DIY package checks, which differ only in package id.
		currentPhone = mdn;
		List<NameValuePair> cailingStatusParam = new ArrayList<>();
		cailingStatusParam.add(new BasicNameValuePair("mdn", mdn));

		List<NameValuePair> vipParam = new ArrayList<>();
		vipParam.add(new BasicNameValuePair("mdn", mdn));
		vipParam.add(new BasicNameValuePair("package_id", "135999999999999000019"));
		vipParam.add(new BasicNameValuePair("is_count_down_num", "1"));

		List<NameValuePair> diyVipStatusParam = new ArrayList<>();
		diyVipStatusParam.add(new BasicNameValuePair("mdn", mdn));
		diyVipStatusParam.add(new BasicNameValuePair("package_id", "135000000000000214309"));
		diyVipStatusParam.add(new BasicNameValuePair("is_count_down_num", "1"));

		queryCailingAndVipStatus(mdn, cailingStatusParam, vipParam, diyVipStatusParam, listener);
	}

	public void closeVip(String mdn, OnResultListener listener) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("mdn", mdn));

		boolean isDiy = false;
		// Cancels the DIY package when the cache marks DIY VIP open, and the regular one
		// otherwise. UNSUBSCRIBE_BY_EMP_PATH has no report case, so vipStateMap is not updated
		// after closing.
		if (vipStateMap.get(mdn) != null && vipStateMap.get(mdn).diyVipOpen) {
			isDiy = true;
		}
		Logger.log(TAG, "close vip, isDiy:" + isDiy);
		params.add(new BasicNameValuePair("package_id", isDiy ? "135000000000000214309" : "135999999999999000019"));

		request(params, UNSUBSCRIBE_BY_EMP_PATH, listener, HttpMethod.POST);
	}

	public void closeVipWithDiy(String mdn, boolean isDiyVip, OnResultListener listener) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("mdn", mdn));
		Logger.log(TAG, "close vip, isDiy:" + isDiyVip);
		// Same request as closeVip, except that the caller picks the package instead of the cache.
		params.add(new BasicNameValuePair("package_id", isDiyVip ? "135000000000000214309" : "135999999999999000019"));
		request(params, UNSUBSCRIBE_BY_EMP_PATH, listener, HttpMethod.POST);
	}

	public void onekeyOpenVip(String mdn, String randomKey, OnResultListener listener) {
		// A reply carrying order_no parses as a CtccOrderResult. Its orderNo is the argument
		// delayQueryVideoOrder takes for polling.
		CtccChannelConfig channelConfig = CtccChannelConfig.createVideo();
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("phoneNumber", mdn));
		params.add(new BasicNameValuePair("packageId", channelConfig.productId));
		params.add(new BasicNameValuePair("randomKey", randomKey));
		requestWithConfig(params, ONEKEY_ORDER_PACKAGE_PATH, listener, HttpMethod.POST, channelConfig);
	}

	/**
	 * Needs a random key along with the ring id. DELETE_CRBT_RING_PATH has no report case.
	 */
	public void deleteCrbtRing(String mdn, String ringId, String randomKey, OnResultListener onResultListener) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("mdn", mdn));
		params.add(new BasicNameValuePair("crbt_id", ringId));
		params.add(new BasicNameValuePair("random_key", randomKey));

		request(params, DELETE_CRBT_RING_PATH, onResultListener, HttpMethod.POST);
	}

	// ----------------------------过滤敏感词-------------------------------
	public void filterBadWords(final String src, final OnResultListener onResultListener) {
		// Once downloaded, the pattern is reused, and the listener is called at once on the
		// caller's thread. Without a pattern the download happens on a background thread and the
		// listener is called on the main thread.
		if (!StringUtils.isEmpty(badWordRegex)) {
			Logger.log(TAG, "have babwors:" + badWordRegex);
			String des;
			try {
				// replaceAll treats the downloaded text as a regular expression. An invalid
				// pattern throws, and the source text is returned unfiltered.
				des = src.replaceAll(badWordRegex, "");
			} catch (Exception e) {
				e.printStackTrace();
				des = src;
			}

			BaseResult result = new BaseResult();
			// The filtered text is returned in resMsg with code 0.
			result.setResCode("0");
			result.setResMsg(des);
			onResultListener.onResult(result);
		} else {
			ThreadUtils.runAsync(new Runnable() {
				@Override
				public void run() {
					// The pattern file comes from the server host chosen by DnsDetector. If the
					// download fails, badWordRegex stays unset, the text is returned unchanged,
					// and the next call tries the download again.
					String url = "http://" + DnsDetector.getInstance().getDdServerHost() + "/ringv1/sens.txt";
					byte[] result = com.soldaren.util.HttpUtils.httpGet(url);
					if (result != null) {
						badWordRegex = new String(result);
						Logger.log(TAG, "new get badword:" + badWordRegex);
					}

					String des = src;
					if (!StringUtils.isEmpty(badWordRegex)) {
						try {
							des = src.replaceAll(badWordRegex, "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					BaseResult filteredResult = new BaseResult();
					filteredResult.setResCode("0");
					filteredResult.setResMsg(des);
					// postResult delivers the result on the main thread, unlike the cached branch
					// above, which calls onResult directly.
					onResultListener.postResult(filteredResult);
				}
			});
		}
	}
}

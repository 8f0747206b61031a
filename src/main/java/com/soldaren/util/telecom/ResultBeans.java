/*
 * Holds parsed server responses. Response classes extend BaseResult, which carries resCode and
 * resMsg and decides success, while item and detail classes are plain field holders referenced
 * from them. Most classes only add public fields; CheckResult, BooleanPairResult,
 * NetworkStateResult and FreeStatusResult add logic that combines nested sub-results.
 * NetworkStateResult also reads remote switches through OnlineConfigAgent to decide 4G status and
 * free qualification. Unset fields are empty strings, null, zero or false, depending on how each
 * field is declared.
 */
package com.soldaren.util.telecom;

import android.text.TextUtils;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.umeng.onlineconfig.OnlineConfigAgent;

import app.core.base.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResultBeans {
	/**
	 * This tag is used by the log lines in NetworkStateResult.
	 */
	private static final String LOG_TAG = "RequestResult";
	/**
	 * Because both fields start as empty strings, a result built with the no-arg constructor
	 * reports isSuccess() false until resCode is set.
	 */
	public static class BaseResult {
		public String resCode = "";
		public String resMsg = "";
		public BaseResult(){}
		public BaseResult(String resCode, String resMsg) {
			this.resCode = resCode;
			this.resMsg = resMsg;
		}
		public String getResCode() {
			return resCode;
		}

		public String getResMsg() {
			return resMsg;
		}

		/**
		 * Exactly three codes count as success; for example "0000" gives true while "00" or "0001"
		 * give false.
		 */
		public boolean isSuccess() {
			return resCode.equals("0000") || resCode.equals("000000") || resCode.equals("0");
		}

		public void setResCode(String code) {
			this.resCode = code;
		}

		public void setResMsg(String msg) {
			this.resMsg = msg;
		}

		@Override
		public String toString() {
			return "code:" + resCode + ", msg:" + resMsg;
		}
	}

	public static class TextResult extends BaseResult {
		public String text = "";

		public String getText() {
			return text;
		}
	}

	/**
	 * rank defaults to 0 when the response carries none.
	 */
	public static class RingListResult extends BaseResult {
		public String name = "";
		public String artist = "";
		public String url = "";
		public int rank;

		public int getRank() {
			return rank;
		}

		public String getArtist() {
			return artist;
		}

		public String getUrl() {
			return url;
		}

		public String getName() {
			return name;
		}
	}

	public static class RingResult extends BaseResult {
		public RingData ringData;

		public RingData getRingData() {
			return ringData;
		}
	}


    public static class PhoneBindInfo {
        public String phone;

        public String bindCode;

        public String productId;

        public String productName;
    }

    public static class PhoneBindResult extends BaseResult {
        public PhoneBindInfo bindInfo;
        public String key;
        public String value;
    }

	public static class UserDetail {
		public String uid;
		public String nickName;
		public String headPic;
		public String sex;
		public String city;
		public String packageId;
		public String countDownNum;
		public String orderTime;
		public String unsubscribeTime;
		public String status;

		public UserDetail() {}
	}

	/**
	 * This class bundles three sub-results, each of which can be null.
	 */
	public static class CheckResult extends BaseResult {
		public BaseResult codeResult;
		public BaseResult vipResult;
		public BaseResult diyVipResult;

		/**
		 * This check is stricter than isSuccess(): only "0000" passes, so a codeResult with "0" or
		 * "000000" returns false here.
		 */
		public boolean isCodeOk() {
			if (codeResult == null)
				return false;
			else
				return codeResult.getResCode().equals("0000");
		}
		/**
		 * This returns true only when diyVipResult is a FlagResult with flag set; null or any
		 * other subtype gives false, and its resCode is not consulted.
		 */
		public boolean isSecondFlagSet() {
			return (diyVipResult instanceof FlagResult) ?((FlagResult)diyVipResult).flag :false;
		}

		/**
		 * This is the same rule as isSecondFlagSet, applied to vipResult.
		 */
		public boolean isFirstFlagSet() {
			return (vipResult instanceof FlagResult) ?((FlagResult)vipResult).flag :false;
		}
	}

	public static class FlagResult extends BaseResult {
		public String code;
		/**
		 * flag defaults to false, so an unparsed flag reads as not set.
		 */
		public boolean flag;
	}

    public static class StringResult extends BaseResult {
		public String value;

		public String getValue() {
			return value;
		}
	}

	public static class StringResultB extends BaseResult {
		public String value;

		public String getValue() {
			return value;
		}
	}

	public static class StringValueResult extends BaseResult {
		public String playMode;
	}

    public static class MultiFieldResult extends BaseResult {
        public String fieldOne;
        public String fieldTwo;
        public String fieldThree;
        public String ringId;
        public String ringStatus;
        public String audioUrl;
    }

	public static class TextResultB extends BaseResult {
		public String text = "";

		public String getText() {
			return text;
		}
	}

	public static class ContentResult extends BaseResult {
		public String content = "";

		public String getContent() {
			return content;
		}
	}

	public static class SimpleCodeResult extends BaseResult {
		public String code;
		public String accessToken;
	}

    public static class BooleanResult extends BaseResult {
    	public boolean flag;
	}

	public static class ProvinceResult extends BaseResult {
		public String provinceId;
		public String provinceName;
	}

	public static class PairResult extends BaseResult {
		public String value;
		public String key;
		public String audioId;
		public String audioUrl;
	}

    /**
     * A null sub-result counts as failure in both checks below, the same as one whose code is not
     * a success code.
     */
    public static class BooleanPairResult extends BaseResult {
        public BaseResult firstResult;
        public BaseResult secondResult;

        public boolean isFirstSuccess() {
        	return firstResult != null && firstResult.isSuccess();
		}

		public boolean isSecondSuccess() {
        	return secondResult != null && secondResult.isSuccess();
		}
    }

    /**
     * items stays null and both counts stay 0 until the response is filled in.
     */
    public static class RingItemListResult extends BaseResult {
        public int count;
        public int totalCount;
        public RingItem[] items;
    }

    public static class RingItem {
        public String ringId = "";
        public String ringName = "";
        public String artist = "";
        public String albumName = "";
        public String price = "";
        public String ringUrl = "";
        public String fileUrl = "";
        public String format = "";
        public String ringPrice = "";
        public String provider = "";
        public String singer = "";
        public String subscribeDate = "";
        public String validDate = "";
    }

	/**
	 * rings stays null until set, so callers of getRings() may receive null.
	 */
	public static class RingDataListResult extends BaseResult {
		public List<RingSummary> rings;

		public List<RingSummary> getRings() {
			return rings;
		}
	}

	public static class RingSummary {
		public String ringId = "";
		public String ringName = "";
		public String artist = "";
		public String albumName = "";
		public String duration = "";
		public String extraName = "";
		public String extraInfo = "";
		public String extraCode = "";
		public String extraUrl = "";
		public String extraTag = "";
		public String price = "";
		public String validDate = "";

		public String getExtraName() {
			return extraName;
		}

		public String getAlbumName() {
			return albumName;
		}

		public String getArtist() {
			return artist;
		}

		public String getExtraInfo() {
			return extraInfo;
		}

		public String getRingId() {
			return ringId;
		}

		public String getRingName() {
			return ringName;
		}
	}

    public static class ProfileWithRingsResult extends BaseResult {
        public ProfileDetail profile;
        public String ringCount;
        public String ringMsg;
        public BaseResult followResult;
		public BaseResult unfollowResult;
    }

	public static class ProfileDetail {
		public String uid;
		public String nickName;
		public String headPic;
		public String sex;
		public String city;
		public String birthday;
	}

	public static class ProfileResult extends BaseResult {
		public ProfileDetail profile;
		public String userId;
	}

	public static class MideRexResult extends BaseResult {
		public String creator;
		public ArrayList<MideRexItem> items;
		public String createTime;
		public String description = "";
		public String coverUrl;
		public String sheetId;
		public String sheetName;
		public String resourceId;
		public String productId;
		public String contentId;
		public String invalidTime;
		public String songName;
		public String singerName;
	}

	/**
	 * The numeric fields are ints that default to 0 when absent.
	 */
	public static class MideRexItem {
		public int ringId;
		public String ringName;
		public String artist;
		public int duration;
		public int price;
		public String ringUrl;
		public String coverUrl;
		public int fileSize;
		public String fileAddress;
		public String format;
		public String resourceId;
		public String contentId;
		public int bitRate;
		public int playTime;
	}

	public static class ShareInfo {
		public String title = "";
		public String content = "";
		public String url = "";
	}

	public static class OrderNoResult extends BaseResult {
		public String orderNo;
	}

	public static class OrderRingListResult extends BaseResult {
		public int count;
		public int totalCount;
		public OrderRingItem[] items;
	}

	public static class OrderRingItem {
		public String status;
		public String ringId = "";
		public String ringName = "";
		public String artist = "";
		public String price = "";
		public String ringUrl = "";
		public String settingId = "";
		public String settingType = "";
		public String toneId = "";
		public String toneType = "";
		public String time = "";
	}

	public static class RingDetailResult extends BaseResult {
		public RingDetail ring;
	}

	public static class RingDetail {
		public String ringId;
		public String ringName;
		public String artist;
		public String albumName;
		public String price;
		public String ringUrl;
		public String fileUrl;
		public String format;
		public String ringPrice;
		public String validDate;
		public String validDays;
		public String singerName;
		public String songId;
		public String url;
	}

	public static class ToneDetailResult extends BaseResult {
		public String toneId;
		public String toneName;
		public String confirmUrl;
		public String orderId;
	}

	public static class ToneResult extends BaseResult {
		public String toneId;
		public String orderId;
	}

	public static class SubscribeResult extends BaseResult {
		public PhoneBindInfo product;
		public String confirmUrl;
		public String orderId;
	}

	/**
	 * Each sub-result is used only when it is non-null, successful and of the subtype its getter
	 * expects; otherwise the getter falls back to "" or false. provinceResult must be a
	 * MobileProvinceResult, while cailingResult must be a ProvinceResult.
	 */
	public static class NetworkStateResult extends BaseResult {
		public BaseResult provinceResult;
		public BaseResult cailingResult;
		public BaseResult vrbtResult;
		public BaseResult orderResult;

		/**
		 * The empty string here means the province is unknown, distinct from any real id.
		 */
		public String getProvinceIdFromNetwork() {
			if (provinceResult != null && provinceResult.isSuccess() && provinceResult instanceof MobileProvinceResult) {
				return ((MobileProvinceResult)provinceResult).provinceId;
			} else {
				return ""; // 返回空表示不知道省份
			}
		}

		/**
		 * This reads the province from cailingResult, which can differ from the network-derived
		 * one above.
		 */
		public String getCailingProvinceId() {
			if (cailingResult != null && cailingResult.isSuccess() && cailingResult instanceof ProvinceResult) {
				return ((ProvinceResult)cailingResult).provinceId;
			} else {
				return "";
			}
		}

		/**
		 * "4" is the only net type treated as 4G. A null netType on a successful result would
		 * throw here.
		 */
		public boolean is4G() {
			if (provinceResult != null && provinceResult.isSuccess() && provinceResult instanceof MobileProvinceResult) {
				String id = ((MobileProvinceResult) provinceResult).netType;
				Logger.log(LOG_TAG,"is4G, return:" + (id.equals("4")));
				return id.equals("4");
			} else {
				Logger.log(LOG_TAG,"is4G, return:false");
				return false;
			}
		}

		/**
		 * The switch counts as on for any value except exactly "false"; for example, netType "4"
		 * with a config value of "" or "true" gives true.
		 */
		public boolean isCuccAll4gOpen() {
			String on = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cucc_all_4g_open");
			if (is4G() && !on.equals("false")) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * This returns true only when orderResult is a successful FreeStatusResult, in which case
		 * its status rules decide.
		 */
		public boolean isCuccFreeStatus() {
			if (orderResult != null && orderResult.isSuccess() && orderResult instanceof FreeStatusResult) {
				return ((FreeStatusResult)orderResult).isFreeStatus();
			} else {
				return false;
			}
		}

		/**
		 * This returns true only when vrbtResult is a successful BooleanResult whose flag is set.
		 */
		public boolean isFreeVrbtFlag() {
			if (vrbtResult != null && vrbtResult.isSuccess() && vrbtResult instanceof BooleanResult) {
				return ((BooleanResult) vrbtResult).flag;
			} else {
				return false;
			}
		}

		/**
		 * Two ways to qualify. Either 4G with the switch on, or the cailing province id is one of
		 * the entries in the configured cu_3g_cailing_free list. An empty list qualifies nobody on the
		 * second path.
		 */
		public boolean isFreeCailingQualified() {
			// As with cucc_all_4g_open, only the exact value "false" turns this switch off.
			String on = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cu_4g_cailing_free_switch");
			if (is4G() && !on.equals("false")) {
				// 在 4G 板块开关打开，且用户在4G板块，那么就表明用户可以免费
				Logger.log(LOG_TAG, "isFreeCailingQualified, return true");
				return true;
			} else {
				if (cailingResult != null && cailingResult.isSuccess() && cailingResult instanceof ProvinceResult) {
					ProvinceResult result = ((ProvinceResult)cailingResult);
					String ids = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cu_3g_cailing_free");
					// The list is split on runs of non-alphanumeric characters and compared
					// exactly, case-sensitively; for example, "01, 02;03" becomes [01, 02, 03], so
					// provinceId "02" qualifies and "2" does not.
					if (!TextUtils.isEmpty(ids) && !TextUtils.isEmpty(result.provinceId)
							&& Arrays.asList(ids.split("[^0-9A-Za-z]+")).contains(result.provinceId)) {
						Logger.log(LOG_TAG, "isFreeCailingQualified, return true 2, provinceId:" + result.provinceId + ", ids:" + ids);
						return true;
					} else {
						Logger.log(LOG_TAG, "isFreeCailingQualified, return false");
						return false;
					}
				} else {
					Logger.log(LOG_TAG, "isFreeCailingQualified, return false 2");
					return false;
				}
			}
		}
	}

	public static class MobileProvinceResult extends BaseResult {
		public String provinceId;
		/**
		 * netType is compared against "4" by is4G().
		 */
		public String netType;
	}

	public static class FreeStatusResult extends BaseResult {
		/**
		 * The "-1" defaults make isFreeStatus() return false until the fields are filled.
		 */
		public String cuccStatus = "-1";
		public String cuccCode = "-1";

		/**
		 * Either field alone can qualify. For example, cuccStatus "1" with cuccCode "2" returns
		 * true, while cuccStatus "1" with cuccCode "-1" returns false.
		 */
		public boolean isFreeStatus() {
			if (cuccStatus.equals("0") || cuccStatus.equals("2") || cuccStatus.equals("4")
					||cuccCode.equals("1") || cuccCode.equals("2")) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static class CtccOrderResult extends BaseResult {
        public String orderNo;

		@Override
		public String toString() {
			return "CtccOrderResult{" +
					"resCode='" + resCode + '\'' +
					", resMsg='" + resMsg + '\'' +
					", orderNo='" + orderNo + '\'' +
					'}';
		}
	}

    public static class CtccQueryOrderResult extends BaseResult {
        /**
         * These constants name the values of state; an unfilled state is 0, which reads as
         * STATE_PENDING.
         */
        public static final int STATE_PENDING = 0;
        public static final int STATE_ACTIVE = 1;
        public static final int STATE_CANCELLED = 2;
        public static final int STATE_FAILED = 3;

        public String orderNo;
        public String mdn;
        public String packageId;
        public int state;
        /**
         * Both flag fields default to 0 when the response omits them.
         */
        public int openVrbtFlag;
        public String openVrbtCode;
        public String openVrbtDesc;
        public int orderPackageFlag;
        public String orderPackageCode;
        public String orderPackageDesc;

		@Override
		public String toString() {
			return "CtccQueryOrderResult{" +
					"resCode='" + resCode + '\'' +
					", resMsg='" + resMsg + '\'' +
					", orderNo='" + orderNo + '\'' +
					", mdn='" + mdn + '\'' +
					", packageId='" + packageId + '\'' +
					", state=" + state +
					", openVrbtFlag=" + openVrbtFlag +
					", openVrbtCode='" + openVrbtCode + '\'' +
					", openVrbtDesc='" + openVrbtDesc + '\'' +
					", orderPackageFlag=" + orderPackageFlag +
					", orderPackageCode='" + orderPackageCode + '\'' +
					", orderPackageDesc='" + orderPackageDesc + '\'' +
					'}';
		}
	}

	public static class RingOrderResult extends BaseResult {
        public String ringName;
        public String ringId;
        public String price;
        public String ringUrl;
	}

    public static class OrderPackageResult extends BaseResult {
    	public OrderPackageInfo packageInfo;

    	public static class OrderPackageInfo {
			public String packageCode;
			public String packageName;
		}
	}

    public static class PackageResult extends BaseResult {
        public PackageInfo2 packageInfo;

        public static class PackageInfo2 {
            public String packageId;
        }
    }

    public static class ProvinceStateResult extends BaseResult {
        public String provinceId;

        public String provinceName;

        public int state;

        public String openCode;

        public int openFlag;

        public int openCount;

        public String openDesc;
    }
}

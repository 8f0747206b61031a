/*
 * Keeps the signed-in user's profile in memory and mirrors it to app preferences, reloading it in
 * init and writing every field in setUserInfo. A listener registered on OBSERVER_USER_CENTER by
 * init, and removed by release, reacts to login events: it looks up a linked phone number and
 * refreshes the profile from the server. Phone numbers lead to China Telecom or China Unicom
 * status queries, whose results are stored as the vip type and announced on OBSERVER_VIP. The
 * class also keeps followed uids as one pipe-separated string and a bounded, ordered set of
 * watched video rids.
 */
package app.user;

import android.text.TextUtils;

import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.telecom.OnResultListener;
import com.soldaren.util.telecom.ResultBeans.BaseResult;
import com.soldaren.util.telecom.ResultBeans.CheckResult;
import com.soldaren.util.telecom.ResultBeans.NetworkStateResult;
import com.soldaren.util.telecom.ResultBeans.OrderNoResult;
import com.soldaren.util.telecom.ResultBeans.ProvinceResult;
import com.soldaren.util.telecom.ResultBeans.RingOrderResult;
import com.soldaren.util.unicom.ChinaUnicomUtils;
import com.umeng.analytics.MobclickAgent;

import app.listener.FinishListener;
import app.listener.IndexListener;
import app.listener.ResultListener;
import app.core.base.log.Logger;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * 描述：管理用户登录信息，保存登录信息到本地，并且监听用户的登录、退出等通知。
 */
public class UserInfoManagerImpl
	implements UserView {
	private static final String TAG = "UserInfoMgrImpl";

	/**
	 * Preference keys for each persisted profile field; setUserInfo writes them and init reads
	 * them back, so renaming a key makes the previously saved value unreachable.
	 */
	private static final String KEY_NAME = "user_name"; // 用户名
	private static final String KEY_HEADPIC = "user_headpic"; // 用户头像
	private static final String KEY_UID = "user_uid"; // 用户id
	private static final String KEY_UNIONID = "user_unionid"; // 用户unionid
	private static final String KEY_DDID = "user_ddid"; // 用户多多id
	private static final String KEY_LOGIN_TYPE = "user_loginType"; // 用户登录方式
	private static final String KEY_LOGIN_STATUS = "user_loginStatus"; // 用户登录状态
	private static final String KEY_VIP_TYPE = "user_vip_type"; // 用户vip类型
	private static final String KEY_PHONE_NUM = "user_phone_num"; // 用户手机号
	private static final String KEY_BINDED_PHONE_NUM = "user_binded_phone_num"; // 用户绑定手机号
	private static final String KEY_IS_SUPERUSER = "user_is_superuser"; // 用户是否是超级用户
	private static final String KEY_FANS_NUM = "user_fans_num"; // 用户粉丝数
	private static final String KEY_FOLLOW_NUM = "user_follow_num"; // 用户关注数
	private static final String KEY_FOLLOWINGS = "user_followings";//用户关注
	private static final String KEY_CAILING_TYPE = "user_cailing_type";//用户彩铃类型
	private static final String KEY_RING_MONTH = "user_ring_month";//用户彩铃包月
	private static final String KEY_VIDEO_VIP = "user_video_vip";//用户视频彩铃
	private static final String KEY_VERIFY = "user_verify";//用户认证状态
	private static final String KEY_LEVEL = "user_level";//用户等级
	/**
	 * Holds the watched rids joined with commas, oldest first, as written by addVideoWatched.
	 */
	private static final String KEY_VIDEO_WATCHED = "user_video_watched";//看过的视频
	/**
	 * Upper bound on remembered watched rids; addVideoWatched drops the oldest entries beyond it.
	 */
	private static final int MAX_VIDEO_WATCHED = 500;

	/**
	 * Current profile; setUserInfo replaces the reference, while the carrier and server callbacks
	 * change it in place.
	 */
	UserInfo userInfo;
	/**
	 * 看过的视频的 rid，从旧到新；第一次用到时从配置中读出
	 */
	private LinkedHashSet<String> videoWatched;

	public UserInfoManagerImpl() {
		// Starts with an empty profile so the getters have an object to read before init has run.
		userInfo = new UserInfo();
	}

	/**
	 * Registered on OBSERVER_USER_CENTER in init and unregistered in release; the same channel
	 * carries this class's own notifications from setUserInfo and the follow methods.
	 */
	private ResultListener loginListener = new ResultListener() {
		/**
		 * 登录结果通知
		 */
		@Override
		public void onResultReceived(int loginType, boolean success, String msg, String ddid) {
			Logger.debug(TAG, "onLogin, type:" + loginType);
			// Login type 1 is what isLoginByPhone treats as phone login; for any other type the
			// server is asked for a linked phone, and the profile is refreshed either way.
			if(loginType != 1){
				//查询第三方账号关联的手机号
				query3rdPartyPhone();
			}
			fetchUserInfo();
		}

		/**
		 * 退出登录通知
		 */
		@Override
		public void onCountChanged(int count) {
			Logger.debug(TAG, "onlogout");
			// Only the favorite-video set is cleared here; logout() is what changes the stored
			// login status.
			userInfo.clearVideoFavorite();
		}

		// setUserInfo sends onCodeReceived and addFollowing/removeFollowing send onNameChanged on
		// the channel this listener is on, so leaving these empty makes those self-sent events do
		// nothing here.
		@Override
		public void onCodeReceived(int vipType) {

		}

		@Override
		public void onNameChanged(String name, boolean follow) {

		}

		@Override
		public void onMessageReceived(String msg) {

		}
	};

	/**
	 * Chains three Unicom calls: set the number, look up its province, and if the province
	 * supports the service, check the free-video flag. When saveVipType is true, the result
	 * becomes vip type 3 or 0. Outside a supported province, the vip type is left unchanged, and
	 * every failure is only logged.
	 */
	final void queryUnicomInfo(final String phone, final boolean saveVipType){
		// checkCailingAndVip further down takes no phone argument, so the number is set on the
		// shared Unicom instance first.
		ChinaUnicomUtils.getInstance().setPhoneNumber(phone);
		ChinaUnicomUtils.getInstance().queryUserLocation(phone, new OnResultListener() {
			@Override
			public void onSuccess(final BaseResult result) {
				super.onSuccess(result);
				if(result != null && result instanceof ProvinceResult){
					ProvinceResult provinceResult =
						(ProvinceResult)result;
					Logger.debug(TAG, "user location, provinceid:" + provinceResult.provinceId +
						", province name:" + provinceResult.provinceName);
					if(ChinaUnicomUtils.getInstance().isCailingProvince(provinceResult.provinceId)){
						//支持彩铃
						Logger.debug(TAG, "in qualified area, support cucc");
						Logger.debug(TAG, "当前手机号phone:" + phone);
						ChinaUnicomUtils.getInstance().checkCailingAndVip(new OnResultListener() {
							@Override
							public void onSuccess(BaseResult result) {
								super.onSuccess(result);
								if (result instanceof NetworkStateResult) {
									NetworkStateResult networkStateResult = (NetworkStateResult) result;
									// The free-video flag decides the stored value: set gives 3,
									// clear gives 0, and nothing is written when saveVipType is
									// false.
									if (networkStateResult.isFreeVrbtFlag()) {
										Logger.debug(TAG, "联通vip 开通状态");
										if(saveVipType){
											saveVipType(3);
										}
									} else {
										Logger.debug(TAG,"联通vip 未开通");
										if(saveVipType){
											saveVipType(0);
										}
									}

									// Result codes 40307 and 40308 are only logged as an expired
									// token; nothing is retried or cleared.
									if (networkStateResult.orderResult.getResCode().equals("40307") ||
										networkStateResult.orderResult.getResCode().equals("40308")) {
										Logger.debug(TAG, "token 失效");
									}
								}
							}

							@Override
							public void onFailure(BaseResult result) {
								// The same two codes are checked on failure before handing the
								// result to the base listener.
								if (result.getResCode().equals("40307") || result.getResCode().equals("40308")) {
									Logger.debug(TAG, "token 失效");
								}
								super.onFailure(result);
							}
						});
					}else{
						// An unsupported province is reported with empty extra fields, and the
						// stored vip type stays as it was.
						ChinaUnicomUtils.getInstance().reportAreaSupport(false, "", "");
						Logger.debug(TAG, "not in qualified area, not support cucc");
					}
				}
			}

			@Override
			public void onFailure(BaseResult result) {
				super.onFailure(result);
				Logger.debug(TAG, "get UserLocation failed");
			}
		});
	}

	/**
	 * 检测彩铃状态，没有手机号时尝试通过联通接口获取手机号
	 */
	private void checkCailingType(final String phone, final boolean saveVipType) {
		// With a known phone, the check goes straight to carrier dispatch. Without one, a number
		// is looked up only when CommonUtils allows the Unicom feature and the SIM is Unicom and
		// not excluded. In that case a unikey is fetched, then the mobile number, and
		// queryUnicomInfo runs on it. init calls this only in the logged-out branch, with
		// saveVipType false.
		if (!TextUtils.isEmpty(phone)) {
			//已有手机号，直接按运营商检测
			handlePhoneCarrier(phone, saveVipType);
		} else if (CommonUtils.canShowCuCailing()) {
			// 没有手机号，通过联通取号接口获取手机号
			Logger.debug(TAG, "can show cu cailing");
			if (CommonUtils.isUnicomSim() && !CommonUtils.isUnicomExcluded()) {
				ChinaUnicomUtils.getInstance().getUnikey(new OnResultListener() {
					@Override
					public void onSuccess(BaseResult result) {
						super.onSuccess(result);
						if (result != null && result instanceof OrderNoResult) {
							// The order number returned here serves as the unikey for the
							// mobile-number query.
							String unikey = ((OrderNoResult) result).orderNo;
							ChinaUnicomUtils.getInstance().queryUserMobile(unikey, new OnResultListener() {
								@Override
								public void onSuccess(BaseResult result) {
									super.onSuccess(result);
									if (result != null && result instanceof RingOrderResult) {
										final RingOrderResult ringOrderResult = (RingOrderResult) result;
										// The number arrives in the ringId field. It is kept in
										// memory and in preferences, so the next init in the
										// logged-out branch passes it straight to
										// handlePhoneCarrier.
										userInfo.setPhoneNum(ringOrderResult.ringId);
										PrefsUtils.putStringPref(RingDDApp.getAppContext(), KEY_PHONE_NUM, ringOrderResult.ringId);
										queryUnicomInfo(ringOrderResult.ringId, saveVipType);
									}
								}

								@Override
								public void onFailure(BaseResult result) {
									super.onFailure(result);
									Logger.warn(TAG, "get user mobile num failed");
								}
							});
						}
					}

					@Override
					public void onFailure(BaseResult result) {
						super.onFailure(result);
						Logger.warn(TAG, "get uniKey failed");
					}
				});
			}
		}else{
			// Reached when there is no phone and the Unicom lookup is not allowed, so no status
			// check runs.
			Logger.debug(TAG, "unknown cailing type");
		}
	}

	/**
	 * 获取用户信息
	 */
	private void fetchUserInfo() {
		// The request sends the uid plus the URL-encoded name and head url as tuid, username and
		// headurl.
		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
		HttpClient2.requestWithUserCallback("getuserinfo",
			"&tuid=" + userInfo.getUid() + "&username=" + HttpClient2.urlEncode(userInfo.getUserName()) + "&headurl=" + HttpClient2.urlEncode(userInfo.getHeadPic()),
			new HttpClient2.StringResultCallback() {
				@Override
				public void onSuccess(String result) {
					Logger.debug(TAG, "userinfo:" + result);

					// A null parse result leaves the profile untouched and sends no notification.
					UserData parseResult = UserDataParser.parseUserData(result);
					if (parseResult != null) {
						UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
						// Name, head url and followings are replaced only when the server sends
						// non-empty values, so blanks keep the local ones; the fields after this
						// are overwritten unconditionally.
						if (!StringUtils.isEmpty(parseResult.userName)) {
							userInfo.setUserName(parseResult.userName);
						}

						if (!StringUtils.isEmpty(parseResult.headUrl)) {
							userInfo.setHeadPic(parseResult.headUrl);
						}

						if(!StringUtils.isEmpty(parseResult.followings)){
							userInfo.setFollowings(parseResult.followings);
						}

						userInfo.setBindedPhoneNum(parseResult.phone);

						// When uploads are enabled, up to 500 favorite videos (page 0) are
						// requested, and each rid is added to the favorites. This request is
						// asynchronous, so setUserInfo and the finish notification below run
						// without waiting for it.
						if (parseResult.uploadEnable == 1) {
							HttpClient2.requestWithUserCallback("getvideofavorite",
                                "&tuid=" + ModuleManager.getUserInfoManager().getUid() + "&page=0&pagesize=500",
                                new HttpClient2.StringResultCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        if(!StringUtils.isEmpty(result)){
                                            ListContent listContent = UserDataParser.parseListContent(new ByteArrayInputStream(result.getBytes()));
                                            if (listContent != null) {
                                                ArrayList<RingData> dataArrayList = listContent.data;
                                                if(dataArrayList!= null && dataArrayList.size() > 0){
                                                    for (RingData ringData : dataArrayList) {
                                                        UserInfoManagerImpl.this.userInfo.addVideoFavorite(ringData.rid);
                                                    }
                                                }
                                        }}
                                    }

                                    // A failed favorites request is ignored; the rest of the
                                    // refresh has already gone ahead.
                                    @Override
                                    public void onFailure(String requestId, String errMsg) {
                                    }
                                });
						}

						userInfo.setDDid(parseResult.ddid);
						userInfo.setFansNum(parseResult.followerNum);
						userInfo.setFollowNum(parseResult.followingNum);
						userInfo.setIsSuperuser(parseResult.isSuperUser);
						userInfo.setUploadEnable(parseResult.uploadEnable);
						userInfo.setVerify(parseResult.verify);
						userInfo.setLevel(parseResult.level);

						// Persists every field and notifies OBSERVER_USER_CENTER; only then are
						// OBSERVER_LOGIN_GET_INFO observers told the refresh finished.
						ModuleManager.getUserInfoManager().setUserInfo(userInfo);

						ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LOGIN_GET_INFO, new ObserverCenter.ObserverCallback<FinishListener>() {
							@Override
							public void call() {
								observer.onFinished();
							}
						});
					} else {
						Logger.debug(TAG, "user 解析失败");
					}
				}

				@Override
				public void onFailure(String errCode, String errDetail) {
					Logger.debug(TAG, "user 信息获取失败");
				}
			});
	}

	/**
	 * Runs only when a uid exists. The network call is made on a background thread, and a reply is
	 * accepted only if CommonUtils.isPhoneNumber passes it.
	 */
	private void query3rdPartyPhone(){
		if(!StringUtils.isEmpty(ModuleManager.getUserInfoManager().getUid())){
			//只有存在uid，才可以查询
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    String result = HttpClient2.requestWithUser("query3rd", "");
                    if (result != null && CommonUtils.isPhoneNumber(result)) {
                        //查询到关联的手机号，更新并检测运营商会员状态
                        final String phone = result;
                        // The profile update and the carrier check go through ObserverCenter.post
                        // rather than running directly on the background thread. The number is set
                        // in memory only; it reaches preferences when setUserInfo next runs.
                        ObserverCenter.getInstance().post(new ObserverCenter.Callback() {
                            @Override
                            public void run() {
                                userInfo.setPhoneNum(phone);
                                handlePhoneCarrier(phone, true);
                            }
                        });
                    }else{
                        Logger.warn(TAG, "未查询到当前第三方账号关联的手机号");
                    }
                }
            });
		}
	}

	/**
	 * Routes a number by carrier. Telecom gets a membership query and, when saveVipType is true, a
	 * package query. Unicom goes through queryUnicomInfo. Mobile numbers trigger nothing, and
	 * unknown carriers are logged.
	 */
	private void handlePhoneCarrier(String phone, boolean saveVipType) {
		CommonUtils.Carrier carrier = CommonUtils.getCarrierFromPhone(phone);

		switch (carrier) {
			case ct:
				// 获取电信的vip信息
				ChinaTelecomUtils.getInstance().queryAllStatus(phone, new OnResultListener() {
					@Override
					public void onSuccess(BaseResult result) {
						super.onSuccess(result);
						Logger.debug(TAG, "查询会员状态成功");
						if (result instanceof CheckResult) {
							CheckResult checkResult = (CheckResult) result;
							Logger.debug(TAG, "code:" + checkResult.getResCode() + " msg:" + checkResult.getResMsg());
							// Either flag being set gives vip type 2; for example, first flag
							// false and second true gives 2, and both false gives 0.
							int vipType = (checkResult.isFirstFlagSet() || checkResult.isSecondFlagSet()) ? 2 : 0;
							if(saveVipType){
								saveVipType(vipType);
							}
						}
					}

					@Override
					public void onFailure(BaseResult result) {
						super.onFailure(result);
						Logger.error(TAG, "查询会员状态失败, code:" + result.getResCode() + ", msg:" + result.getResMsg());
						// A failed membership query counts as no membership, so the stored vip
						// type drops to 0.
						if(saveVipType){
							saveVipType(0);
						}
					}
				});

				if (saveVipType) {
					// 获取套餐信息
					ChinaTelecomUtils.getInstance().queryPackageList(phone, new OnResultListener() {
						@Override
						public void onSuccess(BaseResult result) {
							super.onSuccess(result);

							// A successful package query sets video vip to 5 and writes 5 under
							// KEY_VIP_TYPE, not KEY_VIDEO_VIP, then announces 5 on OBSERVER_VIP.
							userInfo.setVideoVip(5);
							PrefsUtils.putIntPref(RingDDApp.getAppContext(), KEY_VIP_TYPE, 5);
							ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverCenter.ObserverCallback<IndexListener>() {
								@Override
								public void call() {
									observer.onIndexChanged(5);
								}
							});
						}

						@Override
						public void onFailure(BaseResult result) {
							super.onFailure(result);
							// A failed package query writes 0 the same way and announces 0.
							userInfo.setVideoVip(0);
							PrefsUtils.putIntPref(RingDDApp.getAppContext(), KEY_VIP_TYPE, 0);
							ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverCenter.ObserverCallback<IndexListener>() {
								@Override
								public void call() {
									observer.onIndexChanged(0);
								}
							});
						}
					});
				}
				break;
			case cu:
				// 获取联通的vip和彩铃信息
				queryUnicomInfo(phone, saveVipType);
				break;
			case cm:
				break;
			default:
				Logger.warn(TAG, "unknown phone type");
				break;
		}
	}

	/**
	 * The single path for carrier results: sets the vip type in memory, persists it, then sends
	 * the value to OBSERVER_VIP listeners through onIndexChanged. This file passes 0, 2 and 3.
	 */
	final void saveVipType(final int vipType) {
		userInfo.setVipType(vipType);
		PrefsUtils.putIntPref(RingDDApp.getAppContext(), KEY_VIP_TYPE, vipType);
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverCenter.ObserverCallback<IndexListener>() {
			@Override
			public void call() {
				observer.onIndexChanged(vipType);
			}
		});
	}

	@Override
	public UserInfo getUserInfo() {
		return userInfo;
	}

	@Override
	public int getVipLevel() {
		// Returns the stored login status; logout writes 2 there.
		return userInfo.getLoginStatus();
	}

	@Override
	public boolean isOnline() {
		return userInfo.isCailingUser();
	}

	@Override
	public String getNickname() {
		return userInfo.getFollowings();
	}

	@Override
	public void setUserInfo(final UserInfo info) {
		// Stores the given reference instead of copying it, so later changes by the caller show up
		// here. Every field is then written to preferences, with the superuser flag saved as 1 or
		// 0.
		userInfo = info;
		PrefsUtils.putStringPref(RingDDApp.getAppContext(), KEY_NAME, userInfo.getUserName());
		PrefsUtils.putStringPref(RingDDApp.getAppContext(), KEY_HEADPIC, userInfo.getHeadPic());
		PrefsUtils.putStringPref(RingDDApp.getAppContext(), KEY_UID, userInfo.getUid());
		PrefsUtils.putStringPref(RingDDApp.getAppContext(), KEY_UNIONID, userInfo.getUnionId());
		PrefsUtils.putStringPref(RingDDApp.getAppContext(), KEY_DDID, userInfo.getDDid());
		PrefsUtils.putIntPref(RingDDApp.getAppContext(), KEY_LOGIN_TYPE, userInfo.getLoginType());
		PrefsUtils.putIntPref(RingDDApp.getAppContext(), KEY_LOGIN_STATUS, userInfo.getLoginStatus());
		PrefsUtils.putIntPref(RingDDApp.getAppContext(), KEY_VIP_TYPE, userInfo.getVipType());
		PrefsUtils.putStringPref(RingDDApp.getAppContext(), KEY_PHONE_NUM, userInfo.getPhoneNum());
		PrefsUtils.putStringPref(RingDDApp.getAppContext(), KEY_BINDED_PHONE_NUM, userInfo.getBindedPhoneNum());
		PrefsUtils.putIntPref(RingDDApp.getAppContext(), KEY_IS_SUPERUSER, userInfo.isSuperUser() ? 1 : 0);
		PrefsUtils.putIntPref(RingDDApp.getAppContext(), KEY_FANS_NUM, userInfo.getFansNum());
		PrefsUtils.putIntPref(RingDDApp.getAppContext(), KEY_FOLLOW_NUM, userInfo.getFollowNum());
		PrefsUtils.putStringPref(RingDDApp.getAppContext(), KEY_FOLLOWINGS, userInfo.getFollowings());
		PrefsUtils.putIntPref(RingDDApp.getAppContext(), KEY_CAILING_TYPE, userInfo.getCailingType());
		PrefsUtils.putIntPref(RingDDApp.getAppContext(), KEY_RING_MONTH, userInfo.getRingMonth());
		PrefsUtils.putIntPref(RingDDApp.getAppContext(), KEY_VIDEO_VIP, userInfo.getVideoVip());
		PrefsUtils.putIntPref(RingDDApp.getAppContext(),KEY_VERIFY, userInfo.getVerify());
		PrefsUtils.putIntPref(RingDDApp.getAppContext(),KEY_LEVEL, userInfo.getLevel());

		// The observer call reads info's login type through the captured final parameter.
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<ResultListener>() {
			@Override
			public void call() {
				observer.onCodeReceived(info.getLoginType());
			}
		});
	}

	@Override
	public int getRingCount() {
		return userInfo.getCailingType();
	}

	@Override
	public void addFollowing(final String uid) {
		// Reads the list from preferences, not memory. For example, "" becomes "u1", "u1" becomes
		// "u1|u2", and "u1|" becomes "u1|u2". There is no duplicate check, so adding a uid already
		// present appends it again and still raises the count.
		String followings =  PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), KEY_FOLLOWINGS, "");
		if (followings.equalsIgnoreCase("")) {
			followings = uid;
		} else {
			if (followings.endsWith("|")) {
				followings = followings + uid;
			} else {
				followings = followings + "|" + uid;
			}
		}
		userInfo.setFollowings(followings);
		PrefsUtils.putStringPref(RingDDApp.getAppContext(), KEY_FOLLOWINGS, followings);
		//增加用户的关注数
		int followNum = userInfo.getFollowNum();
		// The follow count is raised by one and saved, then OBSERVER_USER_CENTER gets
		// onNameChanged(uid, true).
		followNum++;
		userInfo.setFollowNum(followNum);
		PrefsUtils.putIntPref(RingDDApp.getAppContext(), KEY_FOLLOW_NUM, followNum);
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
			new ObserverCenter.ObserverCallback<ResultListener>() {
				@Override
				public void call() {
					observer.onNameChanged(uid, true);
				}
			});
	}

	@Override
	public boolean isVerified() {
		return userInfo.isVideoVip();
	}

	@Override
	public void removeFollowing(final String id) {
		String followings =  PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), KEY_FOLLOWINGS, "");
		// The membership test is a substring match; when the id is absent, nothing changes and no
		// notification goes out.
		if (followings.contains(id)) {
			if(followings.contains("|")) {
				// The separator placement depends on position: removing "a" from "a|b" strips "a|"
				// to leave "b", removing "b" strips "|b" to leave "a", and a lone "a" becomes "".
				if (followings.startsWith(id)){
					followings = followings.replace(id + "|", "");
				} else {
					followings = followings.replace("|" + id, "");
				}
			} else {
				followings = followings.replace(id, "");
			}
			userInfo.setFollowings(followings);
			PrefsUtils.putStringPref(RingDDApp.getAppContext(), KEY_FOLLOWINGS, followings);

			//减少用户的关注数
			int followNum = userInfo.getFollowNum();
			// The count never goes below 0, even if it was already 0 when a listed id is removed.
			if (followNum > 0) {
				followNum--;
			}else {
				followNum = 0;
			}
			userInfo.setFollowNum(followNum);
			PrefsUtils.putIntPref(RingDDApp.getAppContext(), KEY_FOLLOW_NUM, followNum);

			ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
				new ObserverCenter.ObserverCallback<ResultListener>() {
					@Override
					public void call() {
						observer.onNameChanged(id, false);
					}
				});
		}
	}

	@Override
	public void logout() {
		// Only the status changes; the other saved fields stay in preferences. init's non-zero
		// test sends status 2 into its profile-loading branch as well.
		userInfo.setLoginStatus(2);
		PrefsUtils.putIntPref(RingDDApp.getAppContext(), KEY_LOGIN_STATUS, userInfo.getLoginStatus());
	}

	@Override
	public boolean isMember() {
		return userInfo.isCailingVip();
	}

	@Override
	public boolean isPhoneBound() {
		return userInfo.isRingMonthVip();
	}


	@Override
	public String getUid() {
		return userInfo.getUid();
	}

	@Override
	public void init() {
		// A stored status of 0 (or none) counts as logged out; any other value reloads the full
		// saved profile.
		int loginStatus = PrefsUtils.getIntPref(RingDDApp.getAppContext(), KEY_LOGIN_STATUS, 0);
		if (loginStatus != 0) {
			Logger.debug(TAG, "user in login status， 加载登录信息");
			String userName =  PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), KEY_NAME, "");
			Logger.debug(TAG, "user_name:" + userName);
			String headPic =  PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), KEY_HEADPIC, "");
			Logger.debug(TAG, "user_headpic:" + headPic);
			String uid =  PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), KEY_UID, "");
			Logger.debug(TAG, "user_uid:" + uid);
			String unionId =  PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), KEY_UNIONID, "");
			Logger.debug(TAG, "user_unionid:" + unionId);
			String ddid =  PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), KEY_DDID, "");
			Logger.debug(TAG, "user_ddid:" + ddid);
			int loginType = PrefsUtils.getIntPref(RingDDApp.getAppContext(), KEY_LOGIN_TYPE, 0);
			Logger.debug(TAG, "user_loginType:" + loginType);
			int vipType = PrefsUtils.getIntPref(RingDDApp.getAppContext(), KEY_VIP_TYPE, 0);
			Logger.debug(TAG, "user_vip_type:" + vipType);
			String phoneNum =  PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), KEY_PHONE_NUM, "");
			Logger.debug(TAG, "user_phone_num:" + phoneNum);
			String bindedPhoneNum =  PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), KEY_BINDED_PHONE_NUM, "");
			Logger.debug(TAG, "user_binded_phone_num:" + bindedPhoneNum);
			int isSuperuser = PrefsUtils.getIntPref(RingDDApp.getAppContext(), KEY_IS_SUPERUSER, 0);
			Logger.debug(TAG, "user_is_superuser:" + isSuperuser);
			int fansNum = PrefsUtils.getIntPref(RingDDApp.getAppContext(), KEY_FANS_NUM, 0);
			Logger.debug(TAG, "user_fans_num:" + fansNum);
			int followNum = PrefsUtils.getIntPref(RingDDApp.getAppContext(), KEY_FOLLOW_NUM, 0);
			Logger.debug(TAG, "user_follow_num:" + followNum);
			// Cailing type and ring month default to -1 when never saved, unlike the other numeric
			// fields, which default to 0.
			int cailingType = PrefsUtils.getIntPref(RingDDApp.getAppContext(), KEY_CAILING_TYPE, -1);
			int ringMonth = PrefsUtils.getIntPref(RingDDApp.getAppContext(), KEY_RING_MONTH, -1);
			int video_vip = PrefsUtils.getIntPref(RingDDApp.getAppContext(), KEY_VIDEO_VIP, 0 );
			Logger.info(TAG, "user_vip_type:" + vipType);
			String followings =  PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), KEY_FOLLOWINGS, "");
			int verify = PrefsUtils.getIntPref(RingDDApp.getAppContext(),KEY_VERIFY,0);
			int level = PrefsUtils.getIntPref(RingDDApp.getAppContext(),KEY_LEVEL,0);
			Logger.info(TAG, "user_level:" + level);

			userInfo.setUid(uid);
			userInfo.setUnionId(unionId);
			userInfo.setHeadPic(headPic);
			userInfo.setUserName(userName);
			userInfo.setLoginType(loginType);
			userInfo.setLoginStatus(loginStatus);
			userInfo.setVipType(vipType);
			userInfo.setPhoneNum(phoneNum);
			userInfo.setBindedPhoneNum(bindedPhoneNum);
			userInfo.setFansNum(fansNum);
			userInfo.setFollowNum(followNum);
			userInfo.setFollowings(followings);
			userInfo.setCailingType(cailingType);
			userInfo.setRingMonth(ringMonth);
			userInfo.setVideoVip(video_vip);
			userInfo.setVerify(verify);
			userInfo.setLevel(level);

			// A saved phone triggers an immediate carrier check that may overwrite the vip type;
			// without one, the server is asked for a linked number.
			if (!TextUtils.isEmpty(phoneNum)) {
				handlePhoneCarrier(phoneNum, true);
			} else {
				query3rdPartyPhone();
			}

			if(!TextUtils.isEmpty(uid)){
				// The analytics platform is the uid prefix before the first underscore: "qq_123"
				// gives "qq". A uid with no underscore, or one starting with "_", gives "unknown".
				String platform = uid.indexOf("_") > 0? uid.substring(0, uid.indexOf("_")):"unknown";
				HashMap<String, String> map = new HashMap<>();
				map.put("platform",platform);
				MobclickAgent.onEvent(RingDDApp.getAppContext(), "USER_ACCOUNT_INFO", map);
			}
		} else {
			Logger.debug(TAG, "user is not in  login status");
			// Logged out, only the phone number is restored, and the carrier check runs with
			// saving disabled, so the stored vip type is not changed.
			String phoneNum = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), KEY_PHONE_NUM, "");
			Logger.info(TAG, "user_phone_num:" + phoneNum);
			userInfo.setPhoneNum(phoneNum);

			checkCailingType(phoneNum, false);
		}

		//注册用户中心的登录状态监听
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_USER_CENTER, loginListener);
	}

	@Override
	public void setAvatarUrl(String url) {
		// Writes the given value into the followings field and its preference key.
		userInfo.setFollowings(url);
		PrefsUtils.putStringPref(RingDDApp.getAppContext(), KEY_FOLLOWINGS, url);
	}

	@Override
	public boolean hasAvatar() {
		return userInfo.isVip();
	}

	@Override
	public int getFansCount() {
		return userInfo.getLoginType();
	}

	@Override
	public int getPoints() {
		return userInfo.getVipType();
	}

	@Override
	public void release() {
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_USER_CENTER, loginListener);
	}

	@Override
	public String getAvatarUrl() {
		return userInfo.getUnionId();
	}

	@Override
	public boolean isLoggedIn() {
		return userInfo.isLogin();
	}

	/**
	 * 这个模块不替界面保存等待登录的操作，没有要放弃的。
	 */
	@Override
	public void clearPending() {
	}

	@Override
	public boolean isVipActive() {
		// True only while logged in and while UserInfo reports vip.
		return userInfo.isLogin() && userInfo.isVip();
	}

	@Override
	public boolean isLoginByPhone() {
		// Phone login means logged in with login type 1, the same value loginListener uses to skip
		// the third-party phone lookup.
		return userInfo.isLogin() && userInfo.getLoginType() == 1;
	}

	@Override
	public boolean isCmccUser() {
		String phone = userInfo.getPhoneNum();
		// An empty number returns false without a carrier lookup; otherwise the number's carrier
		// must be China Mobile.
		return !TextUtils.isEmpty(phone) && CommonUtils.getCarrierFromPhone(phone) == CommonUtils.Carrier.cm;
	}

	/**
	 * 只保留最近看过的 MAX_VIDEO_WATCHED 个，保存在配置中
	 */
	@Override
	public synchronized void addVideoWatched(String rid) {
		// Empty rids are ignored, so nothing blank is ever stored.
		if (TextUtils.isEmpty(rid)) {
			return;
		}
		LinkedHashSet<String> watched = loadVideoWatched();
		// Removing before adding moves an already-watched rid to the newest end instead of leaving
		// it at its old position.
		watched.remove(rid);
		watched.add(rid);
		// Iteration starts at the oldest entry, so trimming drops the oldest first; for example,
		// 501 entries lose exactly the first one.
		Iterator<String> it = watched.iterator();
		while (watched.size() > MAX_VIDEO_WATCHED && it.hasNext()) {
			it.next();
			it.remove();
		}
		videoWatched = watched;
		// The whole set is rewritten as one comma-joined string on every call.
		PrefsUtils.putStringPref(RingDDApp.getAppContext(), KEY_VIDEO_WATCHED, TextUtils.join(",", watched));
	}

	@Override
	public synchronized HashSet<String> getVideoWatchedFilter() {
		// Returns a copy so callers cannot change the cached ordered set; the copy keeps no order.
		return new HashSet<>(loadVideoWatched());
	}

	/**
	 * Lazily loads the set on first use. It is not synchronized itself and is called only from the
	 * two synchronized methods above. An empty saved string leaves the set empty.
	 */
	private LinkedHashSet<String> loadVideoWatched() {
		if (videoWatched == null) {
			videoWatched = new LinkedHashSet<>();
			String saved = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), KEY_VIDEO_WATCHED, "");
			if (!TextUtils.isEmpty(saved)) {
				videoWatched.addAll(Arrays.asList(saved.split(",")));
			}
		}
		return videoWatched;
	}
}

/*
 * Sets a ring as the user's cailing, with separate flows for the carrier values cm, ct and cu.
 * setCailing is the entry point. When no phone number is stored or nobody is logged in, it first
 * collects a number in a dialog and then routes by that number's carrier; otherwise it routes by
 * CommonUtils.getCarrier(). Each carrier flow queries remote status through its utility singleton,
 * then shows a confirm, VIP-order or open-service dialog whose callbacks lead to an order or a
 * direct set call. Two progress-dialog fields are shared across these asynchronous callbacks, and
 * user state changes are saved through the user info manager and announced to ObserverCenter
 * listeners.
 */
package com.soldaren.ui.player;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.BindPhoneDialog;
import com.soldaren.ui.cailing.InputPhoneNumDialog;
import com.soldaren.ui.cailing.OpenMemberDialog;
import com.soldaren.ui.cailing.VipCallbackHolder;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.CommonUtils.Carrier;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.cmcc.CmccManager;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.telecom.OnResultListener;
import com.soldaren.util.telecom.ResultBeans.BaseResult;
import com.soldaren.util.telecom.ResultBeans.BooleanPairResult;
import com.soldaren.util.telecom.ResultBeans.CheckResult;
import com.soldaren.util.telecom.ResultBeans.NetworkStateResult;
import com.soldaren.util.telecom.ResultBeans.ProvinceResult;
import com.soldaren.util.unicom.ChinaUnicomUtils;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.listener.IndexListener;
import app.listener.ResultListener;
import app.listener.RingChangeListener;
import app.listener.RingItemListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.module.ModuleManager;

import com.umeng.onlineconfig.OnlineConfigAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The instance holds only a context and two progress dialogs, so callbacks from overlapping
 * requests share and dismiss the same requestDialog.
 */
class CailingSetHelper {
	private static final String TAG = "CailingSetHelper";

	/**
	 * Null means no checking dialog exists. showCheckingUserDialog creates it lazily, and
	 * dismissCheckDialog resets it to null.
	 */
	private ProgressDialog checkDialog = null; //检查信息对话框
	/**
	 * Null means no request dialog exists. showRequestDialog only creates and shows one while this
	 * is null, so a second call made while a dialog is up keeps the first message.
	 */
	private ProgressDialog requestDialog = null;//请求对话框

	/**
	 * Used to build every dialog and inflated view in this class, and passed to each PrefsUtils
	 * write.
	 */
	Context context;

	public CailingSetHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns today's date moved one year ahead, formatted as yyyyMMdd. The Date constructor takes
	 * the year as the same 1900-based offset that getYear returns, so adding one advances exactly
	 * one year; the month and day are reused and the time of day is dropped.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getNextYearDate() {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date();
		date = new Date((date.getYear() + 1), date.getMonth(), date.getDate());
		return dateformat.format(date);
	}

	/**
	 * Builds the three rows shown by createInfoView: name, artist and validity. Each row is a map
	 * keyed by the same three strings that createInfoView binds to the row's views.
	 */
	private ArrayList<Map<String, Object>> buildInfoList(RingData data, CommonUtils.Carrier type) {
		ArrayList<Map<String, Object>> listItems = new ArrayList<>();
		Map<String, Object> listItem = new HashMap<>();
		listItem.put("cailing_info_des", "歌名");
		listItem.put("divider", ":");
		listItem.put("cailing_info_content", data.name);
		listItems.add(listItem);

		listItem = new HashMap<>();
		listItem.put("cailing_info_des", "歌手");
		listItem.put("divider", ":");
		listItem.put("cailing_info_content", data.artist);
		listItems.add(listItem);

		listItem = new HashMap<>();
		listItem.put("cailing_info_des", "有效期");
		listItem.put("divider", ":");

		// Stays empty for any carrier other than cm, ct or cu, so the validity row then shows no
		// date.
		String validTime = "";
		if (type == CommonUtils.Carrier.cm) {
			validTime = data.valid;
		} else if (type == CommonUtils.Carrier.ct) {
			// For ct, a ctVip of 2 replaces the stored ctvalid with the computed one-year-ahead
			// date; a ctVip of 1, for example, shows ctvalid unchanged.
			if (data.ctVip == 2) {
				validTime = getNextYearDate();
			} else {
				validTime = data.ctvalid;
			}
		} else if (type == CommonUtils.Carrier.cu) {
			// The cu test compares cuvip with 1, whereas the ct test compares ctVip with 2, so the
			// same number is read differently per carrier field.
			if (data.cuvip == 1) {
				validTime = getNextYearDate();
			} else {
				validTime = data.cuvalid;
			}
		}
		listItem.put("cailing_info_content", validTime);
		listItems.add(listItem);
		return listItems;
	}

	/**
	 * Dismisses and forgets the checking dialog so the next showCheckingUserDialog builds a fresh
	 * one; it does nothing when none exists.
	 */
	private void dismissCheckDialog() {
		if (null != checkDialog) {
			checkDialog.dismiss();
			checkDialog = null;
		}
	}

	/**
	 * Nulling the field matters: showRequestDialog only creates and shows a dialog while the field
	 * is null, so without this reset no later request dialog would appear.
	 */
	final void dismissRequestDialog() {
		if (null != requestDialog) {
			requestDialog.dismiss();
			requestDialog = null;
		}
	}

	/**
	 * Callback for a number typed into BindPhoneDialog. It records the number on the stored user
	 * info, giving a phone-based name and uid only when nobody is logged in. It then marks login
	 * status 1, saves the info, notifies user-center observers and routes by the carrier derived
	 * from the typed number rather than from the device.
	 */
	private void onPhoneNumInputted(RingData data, String from, String phoneNum) {
	    CommonUtils.Carrier carrier = CommonUtils.getCarrierFromPhone(phoneNum);

	    UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
	    if (!userInfo.isLogin()) {
	        userInfo.setUserName(phoneNum);
	        userInfo.setUid("phone_" + phoneNum);
        }
	    // This also runs for logged-in users, so an existing account's phone number is replaced by
	    // the typed one while its name and uid stay the same.
	    userInfo.setPhoneNum(phoneNum);
	    userInfo.setLoginStatus(1);
        // Saved before observers are notified, so any observer reading the user info sees the new
        // number.
        ModuleManager.getUserInfoManager().setUserInfo(userInfo);

        // 通知用户中心，有个人中心页展示该新状态
        ObserverCenter.getInstance().notifyObservers(
                ObserverType.OBSERVER_USER_CENTER,
                new ObserverCenter.ObserverCallback<ResultListener>() {
                    @Override
                    public void call() {
                        observer.onResultReceived(1, true, "", "");
                    }
                });

        Logger.i(TAG, "phoneNumInputted: " + carrier);
        // A cm number goes to setCmCailing here, unlike in onPhoneNumEnteredCm.
        setCailingByCarrier(data, from, phoneNum, carrier);
    }

    /**
     * Does the same user-info update and notification as onPhoneNumInputted, for numbers typed
     * into InputPhoneNumDialog. It differs only for a cm number, which is handed to
     * CmccManager.openCailingByPhone with the number and ring instead of the status-check flow.
     */
    private void onPhoneNumEnteredCm(RingData data, String from, String phoneNum) {
        CommonUtils.Carrier carrier = CommonUtils.getCarrierFromPhone(phoneNum);

        UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
        if (!userInfo.isLogin()) {
            userInfo.setUserName(phoneNum);
            userInfo.setUid("phone_" + phoneNum);
        }
        userInfo.setPhoneNum(phoneNum);
        userInfo.setLoginStatus(1);
        ModuleManager.getUserInfoManager().setUserInfo(userInfo);

        // 通知用户中心，有个人中心页展示该新状态
        ObserverCenter.getInstance().notifyObservers(
                ObserverType.OBSERVER_USER_CENTER,
                new ObserverCenter.ObserverCallback<ResultListener>() {
                    @Override
                    public void call() {
                        observer.onResultReceived(1, true, "", "");
                    }
                });

        Logger.i(TAG, "phoneNumInputted: " + carrier);

        if (carrier.equals(CommonUtils.Carrier.cm)) {
            CmccManager.getInstance().openCailingByPhone(context, phoneNum, data, from);
        } else {
            // 设置彩铃
            setCailingByCarrier(data, from, phoneNum, carrier);
        }
    }

	/**
	 * Reacts to the state reported by OpenMemberDialog; any state other than open is ignored, so
	 * no further prompt follows. With isCarrierVip true the user confirms and the ring is ordered;
	 * with it false the VIP order dialog opens with isCailingOpen false.
	 */
	private void onCailingOpenResult(boolean isCarrierVip, final RingData data, final CommonUtils.Carrier type,
                                     final String from, final String phoneNum, OpenMemberDialog.OpenStateListener.OpenState status) {
        if (status == OpenMemberDialog.OpenStateListener.OpenState.open) {
            // 彩铃基础业务已经开通
            if (isCarrierVip) {
                // vip 已经开通，彩铃基础业务也已开通
                new MessageDialog.DialogBuilder(context).setMessage("多多会员业务已成功受理，" + "正在为您开通。 是否设置 《"
                        + data.name + "》 为您的当前彩铃？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // For ct, true as the last argument makes orderCtccVip answer failure
                        // codes 0574, 0015 and 9001 with a waiting toast instead of an error
                        // dialog.
                        if (type.equals(CommonUtils.Carrier.cu)) {
                            orderCuccVip(data, from, phoneNum, true);
                        } else if (type.equals(CommonUtils.Carrier.ct)) {
                            orderCtccVip(data, from, phoneNum, true);
                        } else if (type.equals(CommonUtils.Carrier.cm)) {

                        }
                    }
                }).setNegativeButton("取消", null).create().show();
            } else {
                // vip 没有开通，彩铃基础业务已经开通，这里需要开通vip
                showVipOrderDialog(data, from, phoneNum, type, false);
            }
        }
	}


    /**
     * Callback from VipCallbackHolder once a VIP order finishes. A false result does nothing. A
     * true result offers to set the ring now, except for cu when cucc_second_confirm is on, where
     * only the request dialog is closed.
     */
    private void showVipOpenDialog(final CommonUtils.Carrier type, final RingData data, final String from, final String phoneNum, boolean isSuccess) {
        if (isSuccess) {
            // Read from ServerConfig on each callback, so a config change applies the next time a
            // VIP order finishes.
            boolean confirm = isCuccSecondConfirm();
            if (type == CommonUtils.Carrier.cu && confirm) {
                dismissRequestDialog();
                return;
            }
            // Confirming runs the same carrier order call as onCailingOpenResult, again with true
            // as its last argument.
            new MessageDialog.DialogBuilder(context).setMessage("多多VIP会员业务已成功受理，" + "正在为您开通。 是否设置 《"
                    + data.name + "》 为您的当前彩铃？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (type.equals(CommonUtils.Carrier.cu)) {
                        orderCuccVip(data, from, phoneNum, true);
                    } else if (type.equals(CommonUtils.Carrier.ct)) {
                        orderCtccVip(data, from, phoneNum, true);
                    } else if (type.equals(CommonUtils.Carrier.cm)) {

                    }
                }
            }).setNegativeButton("取消", null).create().show();
        }
    }

    /**
     * Makes an already ordered ct ring the default through ChinaTelecomUtils.setRing; it is
     * reached when orderCtccVip fails with codes 0536, 0538, 0531 or 10407. Both callbacks close
     * the request dialog first. Unlike a successful order, success here neither sets
     * NeedUpdateCaiLingLib nor posts a cailing-library event.
     */
    private void setCtccDefaultCailing(final RingData data, final String phoneNum){
        Logger.i(TAG,"setDefaultCtccCailing, id:"+data.ctcid);
        ChinaTelecomUtils.getInstance().setRing(phoneNum, data.ctcid, new OnResultListener() {
            @Override
            public void onFailure(BaseResult failResult) {
                dismissRequestDialog();
                Logger.i(TAG, "setDefaultCtccCailing, onFailure, "+failResult.toString());
                new MessageDialog.DialogBuilder(context).setTitle("设置彩铃")
                        .setMessage("设置未成功, 原因:" + failResult.getResMsg())
                        .setPositiveButton("确定", null).create().show();
                // The superclass handler runs only after the local dialog has been shown, as in
                // the success path below.
                super.onFailure(failResult);
            }

            @Override
            public void onSuccess(BaseResult result) {
                dismissRequestDialog();
				new MessageDialog.DialogBuilder(context).setTitle("设置彩铃")
                        .setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
                        .setPositiveButton("确定", null).create().show();
                // 记录默认彩铃id
                PrefsUtils.putStringPref(context, "DEFAULT_CAILING_ID", data.ctcid);

                // 修改播放器铃声信息
                ObserverCenter.getInstance().post(ObserverType.OBSERVER_RING_CHANGE,
                        new ObserverCenter.ObserverCallback<RingChangeListener>() {
                    @Override
                    public void call() {
                        observer.onRingChanged(16, data);
                    }
                });
                super.onSuccess(result);
            }
        });
    }

	// 设置会员标记
	final void setVipState(boolean state, Carrier type) {
        // Maps the carrier to a VIP type code (cu 3, ct 2, cm 1, anything else 0) and stores it,
        // or stores 0 when state is false. A user who is not logged in gets a phone-based name and
        // uid, login status 1 and a user-center notification. VIP observers always receive the
        // final code: state true with ct stores and sends 2, while state false with ct stores and
        // sends 0.
        Logger.i(TAG, "setVipState, isVip:" + state + ", type:" + type.toString());
        UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();

        int vipType = 0;
        if (type.equals(CommonUtils.Carrier.cu)) {
            vipType = 3;
        } else if (type.equals(CommonUtils.Carrier.ct)) {
            vipType = 2;
        } else if (type.equals(CommonUtils.Carrier.cm)) {
            vipType = 1;
        }

        if (state) {
            userInfo.setVipType(vipType);
        } else {
            userInfo.setVipType(0);
            // Reset here so VIP observers receive 0 rather than the carrier code when the flag is
            // cleared.
            vipType = 0;
        }

        if (!userInfo.isLogin()) {
            Logger.i(TAG, "user is not login, phoneNum:" + userInfo.getPhoneNum());
            // For cm with no stored phone number, the display name becomes a fixed label instead
            // of the empty number; the uid is still built from the stored number.
            if (type == Carrier.cm && StringUtils.isEmpty(userInfo.getPhoneNum())) {
                userInfo.setUserName("多多VIP");
                userInfo.setUid("phone_" + userInfo.getPhoneNum());
            } else {
                userInfo.setUserName(userInfo.getPhoneNum());
                userInfo.setUid("phone_" + userInfo.getPhoneNum());
            }
            userInfo.setLoginStatus(1);
            ModuleManager.getUserInfoManager().setUserInfo(userInfo);

            // 通知用户中心，由个人中心页展示该新状态
            ObserverCenter.getInstance().notifyObservers(
                    ObserverType.OBSERVER_USER_CENTER,
                    new ObserverCenter.ObserverCallback<ResultListener>() {
                        @Override
                        public void call() {
                            observer.onResultReceived(1, true, "", "");
                        }
                    });
        } else {
            Logger.i(TAG, "user is login, update userinfo");
            ModuleManager.getUserInfoManager().setUserInfo(userInfo);
        }

        // Copied into a final local because the anonymous callback can only capture effectively
        // final variables, and vipType is reassigned above.
        final int finalVipType = vipType;
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverCenter.ObserverCallback<IndexListener>() {
            @Override
            public void call() {
                observer.onIndexChanged(finalVipType);
            }
        });
	}

	// 显示正在检查用户状态对话框
	private void showCheckingUserDialog() {
		// The dialog is built once and shown on every call. It can be cancelled with back but not
		// by touching outside. Its button closes it without stopping the running check, and the
		// field keeps the dismissed dialog, so a later call shows the same instance again.
		if (null == checkDialog) {
			checkDialog = new ProgressDialog(context);
			checkDialog.setMessage("正在检查用户信息，请稍后...");

			checkDialog.setIndeterminate(false);
			checkDialog.setCancelable(true);
			checkDialog.setCanceledOnTouchOutside(false);
			checkDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
		}
		checkDialog.show();
	}


    /**
     * 显示绑定手机号界面或者输入手机号界面
     */
    final void showPhoneInputDialog(RingData data, String from, String phoneNum) {
        // Without a bound phone, the user binds a number first and the result goes to
        // onPhoneNumInputted. With a bound phone, InputPhoneNumDialog opens with the carrier of
        // the supplied number and its result goes to onPhoneNumEnteredCm. setCailing passes an
        // empty number when none is stored.
        if (!CmccManager.getInstance().isPhoneBound()) {
            BindPhoneDialog dialog = new BindPhoneDialog(context, phoneNum,
                    inputPhoneNum -> onPhoneNumInputted(data, from, inputPhoneNum));
            dialog.show();
        } else {
            // Only the bound branch checks data for null; the bind branch passes data on as given.
            if (null == data) {
                return;
            }
            CommonUtils.Carrier type = CommonUtils.getCarrierFromPhone(phoneNum);
            InputPhoneNumDialog dialog = new InputPhoneNumDialog(context, data,
                    phoneNum, type, inputPhoneNum -> onPhoneNumEnteredCm(data, from, inputPhoneNum));
            dialog.show();
        }
    }

	// 显示彩铃类型对话框
	final void showCailingTypeDialog(final RingData data, final String from, final CommonUtils.Carrier type, final String phoneNum,
			final boolean isCarrierVip) {
        // The dialog's state change is forwarded with the captured ring, carrier, source, number
        // and isCarrierVip to onCailingOpenResult, which uses isCarrierVip to choose between
        // ordering and the VIP order dialog.
        OpenMemberDialog dialog = new OpenMemberDialog(context, R.style.MelnoDexDialog,
                type, new OpenMemberDialog.OpenStateListener() {
			        @Override
			        public void onStateChanged(OpenState isOpen) {
                        onCailingOpenResult(isCarrierVip, data, type, from, phoneNum, isOpen);
                    }
        });
        dialog.show();
    }

    // 显示VIP 订购dialog
    final void showVipOrderDialog(final RingData data, final String from, final String phoneNum,
                                  final CommonUtils.Carrier type, final boolean isCailingOpen) {
        // Opens VipCallbackHolder with the fixed source "ringlist" rather than from. Its boolean
        // result goes to showVipOpenDialog together with the captured ring, source and number.
        VipCallbackHolder dialog = new VipCallbackHolder(context, type, data, "ringlist",
                false, isCailingOpen, isVipOpen -> showVipOpenDialog(type, data, from, phoneNum, isVipOpen));
        dialog.show();
    }

    // 打开请求对话框
	final void showRequestDialog(String info) {
		// The message only takes effect when no request dialog exists yet; a call made while one
		// is showing changes nothing.
		if (null == requestDialog) {
			requestDialog = new ProgressDialog(context);
			requestDialog.setMessage(info);
			requestDialog.setIndeterminate(false);
			requestDialog.setCancelable(true);
			requestDialog.setCanceledOnTouchOutside(false);
			requestDialog.show();
		}
	}

	private void setCailingDirect(RingData data, String from) {
		// Logs whether the stored user is VIP, then delegates the cm set to
		// CmccManager.setCmccCailing. A null ring produces only a warning log.
		if (null != data) {
			Logger.w(TAG, "toSetCailing: " + ModuleManager.getUserInfoManager().getUserInfo().isVip());
			CmccManager.getInstance().setCmccCailing(context, data, from);
		} else {
            Logger.w(TAG, "toSetCailing: data is null");
        }
	}

	private void openBasicService(final RingData data, final String from, final String phoneNum) {
		// Used after orderCtccVip fails with code 0703. A failed check shows a pending toast when
		// getOpenStatus reports wait_open for this number, and otherwise offers OpenMemberDialog
		// with isCarrierVip false. A successful check only closes the progress dialog and does not
		// retry the order.
		ChinaTelecomUtils.getInstance().checkOpen(phoneNum, new OnResultListener() {

			@Override
			public void onFailure(BaseResult failResult) {
				super.onFailure(failResult);
				Logger.i(TAG, "彩铃基础业务尚未开通");
				dismissRequestDialog();
				if (ChinaTelecomUtils.getInstance().getOpenStatus(phoneNum).equals(ChinaTelecomUtils.CailingStatus.wait_open)) {
					ToastUtils.showToast("正在为您开通业务，请耐心等待一会儿.");
				} else {
					// 显示彩铃会员开通对话框
					showCailingTypeDialog(data, from, Carrier.ct, phoneNum, false);
				}
			}

			@Override
			public void onSuccess(BaseResult result) {
				super.onSuccess(result);
				dismissRequestDialog();
				Logger.i(TAG, "基础业务开通状态");
			}
		});
	}

	private void setCailingByCarrier(final RingData data, final String from, final String phoneNum, CommonUtils.Carrier carrier) {
		// Any carrier value other than cu, ct or cm does nothing here and opens no dialog.
		if (carrier.equals(CommonUtils.Carrier.cu)) {
			setCuCailing(data, from, phoneNum);
		} else if (carrier.equals(CommonUtils.Carrier.ct)) {
			setCtCailing(data, from, phoneNum);
		} else if (carrier.equals(CommonUtils.Carrier.cm)) {
			setCmCailing(data, from);
		}
	}

	private void setCmCailing(RingData data, String from) {
		// The checking dialog stays up until CmccManager.checkUserInfo answers. The user info is
		// read before the call and changed inside the callback, with its stored phone number
		// passed along.
		showCheckingUserDialog();
		final UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();

		CmccManager.getInstance().checkUserInfo(new OnResultListener() {

			@Override
			public void onFailure(BaseResult failResult) {
				ToastUtils.showToast("检查用户信息失败");
				dismissCheckDialog();
				// On failure the VIP type is cleared, saved and announced as 0, and no attempt is
				// made to set the ring.
				info.setVipType(0);
				ModuleManager.getUserInfoManager().setUserInfo(info);

				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverCenter.ObserverCallback<IndexListener>() {
					@Override
					public void call() {
						observer.onIndexChanged(0);
					}
				});
			}

			@Override
			public void onSuccess(BaseResult result) {
				dismissCheckDialog();
				// A success result of any other type skips the user-info update but still reaches
				// setCailingDirect below.
				if (result instanceof BooleanPairResult) {
					BooleanPairResult booleanResult = (BooleanPairResult) result;

					// The first result drives the VIP flag and the second the cailing type. setVipState saves
					// and notifies on its own, and info is saved again once the type fields are
					// set.
					if (booleanResult.isFirstSuccess()) {
						setVipState(true, Carrier.cm);
					} else {
						setVipState(false, Carrier.cm);
					}

					if (booleanResult.isSecondSuccess()) {
						info.setCailingType(1);
					} else {
						info.setCailingType(0);
					}
					// Login type 1 is set on every BooleanPairResult, whatever its two flags say.
					info.setLoginType(1);

					// 保存 userinfo
					ModuleManager.getUserInfoManager().setUserInfo(info);
					ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
							new ObserverCenter.ObserverCallback<ResultListener>() {
								@Override
								public void call() {
									observer.onResultReceived(1, true, "", "");
								}
							});
				}

				// 设置彩铃
				setCailingDirect(data, from);
			}
		}, info.getPhoneNum(), true);
	}

	private void setCtCailing(final RingData data, final String from, final String phoneNum) {
		// The request dialog stays up until queryAllStatus answers. onSuccess then splits on two
		// inputs: isCodeOk, and whether either flag is set. These give four mutually exclusive
		// branches that cover every combination, and each one closes the dialog.
		showRequestDialog("请稍候...");
		ChinaTelecomUtils.getInstance().queryAllStatus(phoneNum, new OnResultListener() {
			@Override
			public void onFailure(BaseResult failResult) {
				super.onFailure(failResult);
				dismissRequestDialog();
				new MessageDialog.DialogBuilder(context).setTitle("设置彩铃").setMessage(failResult.getResMsg())
						.setPositiveButton("确定", null).create().show();
			}

			@Override
			public void onSuccess(BaseResult result) {
				super.onSuccess(result);
				if (result instanceof CheckResult) {
					final CheckResult checkResult = (CheckResult) result;
					// Either flag counts as VIP. For example, code ok with only the second flag
					// set takes this branch and offers the free set.
					if (checkResult.isCodeOk() && (checkResult.isFirstFlagSet() || checkResult.isSecondFlagSet())) {
						//有彩铃会员
                        dismissRequestDialog();
						Logger.i(TAG, "均开通，直接订购");
						setVipState(true, Carrier.ct);

						// createInfoView receives false, so the cost reminder stays hidden on the
						// ct path.
						new MessageDialog.DialogBuilder(context).setTitle("设置彩铃(免费)")
								.setView(createInfoView(data, Carrier.ct, false)).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
                                        // Reopened because the request dialog was dismissed above;
                                        // orderCtccVip closes it in both of its callbacks and on
                                        // an empty ctcid.
                                        showRequestDialog("请稍候...");
										// Passing false means failure codes 0574, 0015 and 9001
										// show an error dialog instead of the waiting toast.
										orderCtccVip(data, from, phoneNum, false);
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).create().show();
					} else if (checkResult.isCodeOk() && !checkResult.isFirstFlagSet() && !checkResult.isSecondFlagSet()) {
						//彩铃已开通，会员功能关闭，进行会员订购
						Logger.i(TAG, "彩铃开，vip关，提示开通vip");
                        dismissRequestDialog();
						showVipOrderDialog(data, from, phoneNum, Carrier.ct, false);
					} else if (!checkResult.isCodeOk() && (checkResult.isFirstFlagSet() || checkResult.isSecondFlagSet())) {
                        //彩铃关闭，会员功能开启，进行彩铃订购
						setVipState(true, Carrier.ct);
						// setVipState runs before the open-status check, so the user is marked ct
						// VIP even when only a toast follows.
						Logger.i(TAG, "彩铃关，vip开，提示开通彩铃");
                        dismissRequestDialog();
						// When getOpenStatus reports wait_open, only a toast is shown and no
						// opening dialog is offered.
						if (ChinaTelecomUtils.getInstance().getOpenStatus(phoneNum).equals(ChinaTelecomUtils.CailingStatus.wait_open)) {
							//正在开通
							ToastUtils.showToast("正在为您开通彩铃业务，请耐心等待一会儿...");
						} else {
							showCailingTypeDialog(data, from, Carrier.ct, phoneNum, true);
						}
					} else if (!checkResult.isCodeOk() && !checkResult.isFirstFlagSet() && !checkResult.isSecondFlagSet()) {
						//彩铃和会员均未开通
                        dismissRequestDialog();
						if (ChinaTelecomUtils.getInstance().getOpenStatus(phoneNum).equals(ChinaTelecomUtils.CailingStatus.wait_open)) {
							//正在开通
							ToastUtils.showToast("正在为您开通彩铃业务，请耐心等待一会儿...");
						} else {
							// 是否使用一键开通功能( 默认开启)
							String statusString = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(),
									"ctcc_one_key_open");
							// A missing parameter counts as enabled; only the exact string "false"
							// selects the two-step path, so values such as "FALSE" or "0" still
							// take the one-key path.
							if (statusString == null || !statusString.equals("false")) {
								Logger.i(TAG, "均关闭，调用一键开通");
								// The one-key path passes true as isCailingOpen to the VIP order
								// dialog.
								showVipOrderDialog(data, from, phoneNum, Carrier.ct, true);
							} else {
								// 先开通彩铃再订购彩铃会员
								Logger.i(TAG, "均关闭，先开通彩铃基础功能");
								showCailingTypeDialog(data, from, Carrier.ct, phoneNum, false);
							}
						}
					}
				} else {
                    // Reached for a success whose result is not a CheckResult; a null result shows
                    // a generic failure text.
                    dismissRequestDialog();
					new MessageDialog.DialogBuilder(context).setTitle("设置彩铃")
							.setMessage(result != null ? result.getResMsg() : "设置失败").setPositiveButton("确定", null).create().show();
					Logger.e(TAG, "checkCailingAndVip failed");
				}

			}
		});
	}

	// 订购电信vip彩铃
	final void orderCtccVip(final RingData data, final String from, final String phoneNum, final boolean afterVipOpen) {
		// An empty ctcid ends the order after closing the progress dialog, with no message to the
		// user.
		if (StringUtils.isEmpty(data.ctcid)) {
			Logger.i(TAG, "ctcc 包月订购, but ctcid is null, quit order");
			dismissRequestDialog();
			return;
		}
		// Only the info value is URL-encoded; rid, ctcid, from and phoneNum are appended as given.
		String params = "&rid=" + data.rid + "&ctcid=" + data.ctcid + "&from=" + from + "&phone=" + phoneNum + "&info="
				+ StringUtils.urlEncode("ringname:" + data.name);
		ChinaTelecomUtils.getInstance().orderRingNoFee(phoneNum, data.ctcid, params, new OnResultListener() {
			@Override
			public void onFailure(BaseResult failResult) {
				dismissRequestDialog();
				Logger.i(TAG, "vipOrder onFailure:" + failResult.toString());
				// Failure codes 0536, 0538, 0531 and 10407 skip every message and go straight to
				// setCtccDefaultCailing.
				if (!failResult.getResCode().equals("0536") && !failResult.getResCode().equals("0538")
						&& !failResult.getResCode().equals("0531") && !failResult.getResCode().equals("10407")) {
					// Code 0703 hands over to openBasicService, which checks the basic service
					// again.
					if (failResult.getResCode().equals("0703")) {
						// 彩铃基础业务未开通
						openBasicService(data, from, phoneNum);
					} else if (!failResult.getResCode().equals("0574") && !failResult.getResCode().equals("0015")
							&& !failResult.getResCode().equals("9001") || !afterVipOpen) {
						// This branch is reached when the code is not 0574, 0015 or 9001, or when
						// afterVipOpen is false, because && binds tighter than ||. For example,
						// 0015 with afterVipOpen false shows a dialog, while 0015 with true shows
						// the waiting toast. Inside, codes 0556 and 10406 get a fixed limit
						// message and any other code gets the server's text.
						if (!failResult.getResCode().equals("0556") && !failResult.getResCode().equals("10406")) {
							new MessageDialog.DialogBuilder(context).setTitle("设置彩铃").setMessage(failResult.getResMsg())
									.setPositiveButton("确定", null).create().show();
						} else {
							new MessageDialog.DialogBuilder(context).setTitle("设置彩铃")
									.setMessage("铃音数量已经达到最大限制, 请到我的彩铃里删除部分彩铃后再购买")
									.setPositiveButton("确定", null).create().show();
						}
					} else {
						// Only codes 0574, 0015 and 9001 on an order made after a VIP opening
						// reach this toast.
						ToastUtils.showToastWithDuration("正在为您开通会员业务，请稍等一会儿... ", 1);
					}
				} else {
					// 已订购过该铃声，直接设为默认彩铃
					setCtccDefaultCailing(data, phoneNum);
				}
				// The superclass handler runs after the branch above, even after
				// setCtccDefaultCailing or openBasicService has started its own request.
				super.onFailure(failResult);
			}

			@Override
			public void onSuccess(BaseResult result) {
				super.onSuccess(result);
				Logger.i(TAG, "ctcc vipOrder onSuccess:" + result.toString());
				// The ctcid is stored as DEFAULT_CAILING_ID and NeedUpdateCaiLingLib is set to 1.
				// Ring-change and cailing-library observers are posted before the success dialog
				// appears.
				dismissRequestDialog();
				// 记录默认彩铃id
				PrefsUtils.putStringPref(context, "DEFAULT_CAILING_ID", data.ctcid);
				PrefsUtils.putIntPref(context, "NeedUpdateCaiLingLib", 1);
				// 修改播放器铃声信息
				ObserverCenter.getInstance().post(ObserverType.OBSERVER_RING_CHANGE,
						new ObserverCenter.ObserverCallback<RingChangeListener>() {
							@Override
							public void call() {
								observer.onRingChanged(16, data);
							}
						});
				// 通知彩铃库发生变化
				ObserverCenter.getInstance().post(ObserverType.OBSERVER_CAILING,
						new ObserverCenter.ObserverCallback<RingItemListener>() {
							@Override
							public void call() {
								observer.onItemClick(Carrier.ct);
							}
						});
				new MessageDialog.DialogBuilder(context).setTitle("设置彩铃")
						.setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
						.setPositiveButton("确定", null).create().show();
			}
		});
	}

	private void setCuCailing(final RingData data, final String from, final String phoneNum) {
		showRequestDialog("请稍候...");
		// Looks up the number's province first; only a ProvinceResult continues, to
		// checkCuVipStatus. The request dialog stays open across both requests because
		// checkCuVipStatus closes it on each of its paths.
		ChinaUnicomUtils.getInstance().queryUserLocation(phoneNum, new OnResultListener() {
			@Override
			public void onFailure(BaseResult failResult) {
				super.onFailure(failResult);
				dismissRequestDialog();
				new MessageDialog.DialogBuilder(context).setTitle("设置彩铃")
						.setMessage("获取当前手机号信息失败，请稍候再试试。").setPositiveButton("确定", null).create().show();
			}

			@Override
			public void onSuccess(BaseResult result) {
				super.onSuccess(result);
				if (result instanceof ProvinceResult) {
					ProvinceResult provinceResult = (ProvinceResult) result;
					Logger.i(TAG, "user location, provinceid:" + provinceResult.provinceId + ", province name:"
							+ provinceResult.provinceName);

					// The province flag is only consulted for non-VIP users, to decide whether VIP
					// ordering is offered at all.
					boolean isCailingProvince = ChinaUnicomUtils.getInstance().isCailingProvince(provinceResult.provinceId);
					checkCuVipStatus(data, from, phoneNum, isCailingProvince);
				} else {
					dismissRequestDialog();
					ToastUtils.showToast("查询手机号信息失败");
				}
			}
		});
	}

	/**
	 * 检查联通会员状态，已开通则直接订购，否则提示开通会员或提示当前区域不支持
	 */
	private void checkCuVipStatus(final RingData data, final String from, final String phoneNum, final boolean isCailingProvince) {
		// checkCailingAndVip takes no phone number; phoneNum is only passed on to the later
		// dialogs and orders.
		ChinaUnicomUtils.getInstance().checkCailingAndVip(new OnResultListener() {

			@Override
			public void onSuccess(BaseResult result) {
				super.onSuccess(result);
				if (result instanceof NetworkStateResult) {
					NetworkStateResult networkResult = (NetworkStateResult) result;
					// 需要输入手机号时只显示手机号输入对话框，不再弹下面的对话框
					if (networkResult.orderResult.getResCode().equals("40307")
					        || networkResult.orderResult.getResCode().equals("40308")) {
					    // Codes 40307 and 40308 on orderResult divert to showPhoneInputDialog with
					    // the current number and skip both VIP branches.
					    dismissRequestDialog();
						showPhoneInputDialog(data, from, phoneNum);
						return;
					}
					// isFreeVrbtFlag alone decides the VIP path; isCuccFreeStatus only controls
					// the cost reminder, which appears when that status is false.
					if (networkResult.isFreeVrbtFlag()) {
						// 有vip
                        dismissRequestDialog();
						Logger.i(TAG, "会员开通，直接订购, 未开通炫铃会订购时自动开通， 炫铃：" + networkResult.isCuccFreeStatus());

						// The user is marked cu VIP before confirming, so cancelling the dialog
						// still leaves the VIP state saved.
						setVipState(true, Carrier.cu);
						new MessageDialog.DialogBuilder(context).setTitle("设置彩铃(免费)")
								.setView(createInfoView(data, Carrier.cu, !networkResult.isCuccFreeStatus()))
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
                                        // Reopened because the request dialog was dismissed above;
                                        // orderCuCailing closes it in both of its callbacks.
                                        showRequestDialog("请稍候...");
										orderCuccVip(data, from, phoneNum, false);
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).create().show();
					} else {
						// 非会员开通状态
					    Logger.i(TAG, "会员关闭，提示开通会员, 炫铃功能：" + networkResult.isCuccFreeStatus());
						// 提示开通会员
                        dismissRequestDialog();
                        // The unsupported-region message needs both a non-cailing province and
                        // isCuccAll4gOpen false; either one true is enough to offer VIP ordering.
                        // For example, a province outside the list with all-4G open still gets the
                        // VIP order dialog.
                        if (!isCailingProvince && !networkResult.isCuccAll4gOpen()) {
                            new MessageDialog.DialogBuilder(context).setTitle("设置彩铃")
                                    .setMessage("抱歉，您所在的当前区域不支持铃声多多的彩铃功能！").setPositiveButton("确定", null).create().show();
                        } else {
                            showVipOrderDialog(data, from, phoneNum, Carrier.cu, false);
                        }
					}
				} else {
                    dismissRequestDialog();
					new MessageDialog.DialogBuilder(context).setTitle("设置彩铃")
							.setMessage(result != null ? result.getResMsg() : "设置失败").setPositiveButton("确定", null).create().show();
					Logger.e(TAG, "checkCailingAndVip failed");
				}
			}

			@Override
			public void onFailure(BaseResult failResult) {
                super.onFailure(failResult);
                dismissRequestDialog();
				new MessageDialog.DialogBuilder(context).setTitle("设置彩铃").setMessage(failResult.getResMsg())
						.setPositiveButton("确定", null).create().show();
			}
		});

	}

	private void orderCuCailing(final RingData data, final String from, String params) {
		// Orders the cucid ring with the prepared parameters. Success closes progress, confirms,
		// logs the action, stores cucid as DEFAULT_CAILING_ID, posts a ring-change event, sets
		// NeedUpdateCaiLingLib and posts a cailing-library event; failure shows the server's
		// message.
		ChinaUnicomUtils.getInstance().orderOnePointMonthRing(data.cucid, params, new OnResultListener() {

			@Override
			public void onSuccess(BaseResult result) {
				super.onSuccess(result);
				dismissRequestDialog();
				Logger.i(TAG, "订购成功");

				new MessageDialog.DialogBuilder(context).setTitle("设置彩铃")
						.setMessage("已成功设置为您的当前彩铃.赶快试试吧！").setPositiveButton("确定", null).create().show();

				// This parameter string differs from the one sent with the order: it carries only
				// the source and cucid.
				String paramString = "&from=" + from + "&cucid=" + data.cucid;
                UserActionLog.logSetRing(data.rid, 6, paramString);

				// 记录默认彩铃id
				PrefsUtils.putStringPref(context, "DEFAULT_CAILING_ID", data.cucid);
				// 修改播放器铃声信息
				ObserverCenter.getInstance().post(ObserverType.OBSERVER_RING_CHANGE,
						new ObserverCenter.ObserverCallback<RingChangeListener>() {
							@Override
							public void call() {
								observer.onRingChanged(16, data);
							}
						});
				// 有可能会更新
				PrefsUtils.putIntPref(context, "NeedUpdateCaiLingLib", 1);
				// 通知彩铃库发生变化
				ObserverCenter.getInstance().post(ObserverType.OBSERVER_CAILING,
						new ObserverCenter.ObserverCallback<RingItemListener>() {
							@Override
							public void call() {
								observer.onItemClick(Carrier.cu);
							}
						});
			}

			@Override
			public void onFailure(BaseResult failResult) {
				super.onFailure(failResult);
                dismissRequestDialog();
				Logger.i(TAG, "订购失败，" + failResult.toString());

				new MessageDialog.DialogBuilder(context).setTitle("设置彩铃").setMessage(failResult.getResMsg())
						.setPositiveButton("确定", null).create().show();
			}
		});
	}

	// 是否联通彩铃需要客户进行二次确认
	private boolean isCuccSecondConfirm() {
		// Reads cucc_second_confirm from ServerConfig on every call; showVipOpenDialog uses it to
		// skip its follow-up prompt for cu.
		return ServerConfig.getInstance().getBoolean("cucc_second_confirm");
	}

	// 订购联通vip彩铃
	final void orderCuccVip(RingData data, String from, String phoneNum, boolean isWithFreeCall) {
		// Builds the query string appended to the cu order. For example, rid r1 and from list
		// start it as &rid=r1&from=list&cucid=, followed by cucid, phone and info.
		StringBuilder params = new StringBuilder();
		params.append("&rid=").append(data.rid);
		params.append("&from=").append(from);
		params.append("&cucid=").append(data.cucid);
		params.append("&phone=").append(phoneNum);
		// Only the info value is URL-encoded, and it combines the ring name with cusid, which is a
		// different field from cucid.
		params.append("&info=").append(StringUtils.urlEncode("ringname:" + data.name + ", cusid:" + data.cusid));
		// All the network work happens in orderCuCailing; this method only prepares the
		// parameters.
		orderCuCailing(data, from, params.toString());
	}


	/**
	 * 生成对话框View
	 */
	final View createInfoView(RingData data, Carrier type, boolean showCostRemind) {
		// Inflated without a parent so it can serve as the body view of a MessageDialog.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_cailing_info, null, false);
		ListView listView = view.findViewById(R.id.cailing_info_list);

		// Only ever turned visible here; otherwise the reminder keeps whatever visibility the
		// layout gives it.
		if (showCostRemind) {
			View tv_costRemind = view.findViewById(R.id.tv_cost_remind);
			tv_costRemind.setVisibility(View.VISIBLE);
		}

		// The key array and the view-id array are matched by position, so each row's description,
		// divider and content land in cailing_info_des, devider and cailing_info_content.
		SimpleAdapter adapter = new SimpleAdapter(context, buildInfoList(data, type), R.layout.listitem_cailing_info, new String[] {
				"cailing_info_des", "divider", "cailing_info_content" }, new int[] { R.id.cailing_info_des, R.id.devider,
				R.id.cailing_info_content });
		listView.setAdapter(adapter);
		return view;
	}

    /**
     * A missing phone number or a logged-out user goes to showPhoneInputDialog with an empty
     * number. Otherwise the device's carrier from CommonUtils.getCarrier, not the stored number's,
     * picks the path, and cu and ct go through setCailingByCarrier with the stored number.
     */
    public void setCailing(RingData data, final String from) {
        UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
        String phoneNum = info.getPhoneNum();
        if (TextUtils.isEmpty(phoneNum) || !info.isLogin()) {
            showPhoneInputDialog(data, from, "");
        } else {
            switch(CommonUtils.getCarrier()) {
                case cm:
                    // With a bound phone, cm authorization alone chooses the direct set over the
                    // check flow.
                    if (CmccManager.getInstance().isPhoneBound()) {
                        if (CmccManager.getInstance().isCmccAuthorized()) {
                            setCailingDirect(data, from);
                        } else {
                            setCmCailing(data, from);
                        }
                    } else {
                        if (CmccManager.getInstance().isCmccAuthorized()) {
                            // Without a bound phone, the direct set also needs the user manager to
                            // report both logged-in and an active VIP. For example, authorized but
                            // not VIP falls back to setCmCailing.
                            if (ModuleManager.getUserInfoManager().isLoggedIn()
                                    && ModuleManager.getUserInfoManager().isVipActive()) {
                                setCailingDirect(data, from);
                            } else {
                                setCmCailing(data, from);
                            }
                        } else {
                            setCmCailing(data, from); // 本机登录
                        }
                    }
                    break;
                case cu:
                    setCailingByCarrier(data, from, phoneNum, Carrier.cu);
                    break;
                case ct:
                    setCailingByCarrier(data, from, phoneNum, Carrier.ct);
                    break;
                // Any other device carrier value does nothing, so no dialog appears.
                default:
                    break;
            }
        }
    }
}

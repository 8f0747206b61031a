/*
 * Bottom sheet showing a user's profile from a UserData passed in fragment arguments, with follow
 * or unfollow, blacklist, report and an optional chat action. The static show helpers pack the
 * arguments, onCreate unpacks them and creates a FollowHandler, and onViewCreated binds the views
 * and fills them through refreshUserInfo. HttpClient2 callbacks post their outcomes to
 * FollowHandler, which applies them on the main thread by updating follow state or dismissing the
 * sheet. mRequesting blocks further follow clicks until a pending follow or unfollow result
 * arrives.
 */
package com.soldaren.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.tim.AppContext;
import com.soldaren.ringtone.tim.MessageTypeHelper;
import com.soldaren.ringtone.tim.ResultCallback;
import com.soldaren.ui.utils.SimpleTipDialogFragment;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.LevelUtils;
import com.soldaren.util.ValueUtils;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.module.ModuleManager;

import java.lang.ref.WeakReference;

public class UserInfoDialog extends BottomSheetDialogFragment {
	/**
	 * Also used as the log tag in addToBlacklist.
	 */
	public static final String FRAGMENT_TAG="user_info_dialog";
	
	private static final String EXTRA_USER_DATA="extra_user_data";
	private static final String SHOW_CHAT_BUTTON="show_chat_button";
	
	/**
	 * Read from arguments in onCreate; stays null without arguments, in which case refreshUserInfo
	 * shows nothing and several actions return early.
	 */
	private UserData userData;
	private boolean showChatButton;
	
	private View verifySign;
	private ImageView userHeadImage;
	private TextView userNameText;
	private TextView fansNumText;
	private TextView followNumText;
	private TextView duoIdText;
	private TextView followButton;
	private TextView starText;
	private TextView birthdayText;
	private View dividerTop;
	private View dividerBottom;
	private TextView descText;
	private TextView blackButton;
	private View reportButton;
	private ImageView userSexImage;
	private ImageView levelImage;
	
	private Handler mHandler;
	/**
	 * Local follow state, first computed from the current user's following list and then flipped
	 * by successful results; it decides both the button look and whether a click follows or asks
	 * to unfollow.
	 */
	private boolean followed;
	/**
	 * Set before a follow or unfollow request is sent and cleared when its result, success or
	 * failure, is handled; while it is true, follow clicks are ignored.
	 */
	private boolean mRequesting;
	
	public static void showUserInfo(FragmentManager fragmentManager,UserData userData){
		showUserInfoWithChat(fragmentManager,userData,false);
	}
	
	/**
	 * Arguments travel in a Bundle so they are restored when the fragment is re-created; userData
	 * must therefore be Parcelable.
	 */
	public static void showUserInfoWithChat(FragmentManager fragmentManager,UserData userData,boolean showChat){
		UserInfoDialog dialog=new UserInfoDialog();
		Bundle b=new Bundle();
		b.putParcelable(EXTRA_USER_DATA,userData);
		b.putBoolean(SHOW_CHAT_BUTTON,showChat);
		dialog.setArguments(b);
		dialog.show(fragmentManager);
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Bundle args=getArguments();
		if(args!=null){
			userData=args.getParcelable(EXTRA_USER_DATA);
			showChatButton=args.getBoolean(SHOW_CHAT_BUTTON);
		}
		// Created with no explicit looper, so it takes the looper of the thread running onCreate,
		// which is the main thread for fragment callbacks.
		mHandler=new FollowHandler(this);
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		return new BottomSheetDialog(requireActivity(),R.style.melnodex_bottom_sheet_dialog_theme);
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState){
		// Inflated without a parent; the BottomSheetDialog from onCreateDialog hosts the returned
		// view.
		View view=inflater.inflate(R.layout.dialog_user_info,null);
		return view;
	}
	
	@Override
	public void onDestroyView(){
		// Drops queued follow, unfollow and dismiss messages so they are not applied once the
		// views are torn down.
		if(mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}
	
	@Override
	public void onViewCreated(@NonNull View view,@Nullable Bundle savedInstanceState){
		super.onViewCreated(view,savedInstanceState);
		
		Space buttonSpace=(Space)view.findViewById(R.id.buttonSpace);
		TextView chatButton=(TextView)view.findViewById(R.id.chatButton);
		// The chat button and its spacer are shown or hidden together.
		if(showChatButton){
			buttonSpace.setVisibility(View.VISIBLE);
			chatButton.setVisibility(View.VISIBLE);
			chatButton.setOnClickListener(this::onChatClicked);
		}
		else{
			buttonSpace.setVisibility(View.GONE);
			chatButton.setVisibility(View.GONE);
		}
		
		verifySign=view.findViewById(R.id.verifySign);
		reportButton=view.findViewById(R.id.reportButton);
		blackButton=(TextView)view.findViewById(R.id.blackButton);
		
		dividerTop=view.findViewById(R.id.divider1);
		dividerBottom=view.findViewById(R.id.divider2);
		
		userSexImage=(ImageView)view.findViewById(R.id.userSex);
		
		starText=(TextView)view.findViewById(R.id.star);
		birthdayText=(TextView)view.findViewById(R.id.birthday);
		descText=(TextView)view.findViewById(R.id.desc);
		duoIdText=(TextView)view.findViewById(R.id.duoid);
		followButton=(TextView)view.findViewById(R.id.followButton);
		fansNumText=(TextView)view.findViewById(R.id.fansNum);
		followNumText=(TextView)view.findViewById(R.id.followNum);
		userNameText=(TextView)view.findViewById(R.id.userName);
		userHeadImage=(ImageView)view.findViewById(R.id.userHead);
		levelImage=(ImageView)view.findViewById(R.id.levelImg);
		
		// Must run after every findViewById above, because it writes to those fields.
		refreshUserInfo();
		
		followButton.setOnClickListener(this::onFollowClicked);
		blackButton.setOnClickListener(this::onBlacklistClicked);
		reportButton.setOnClickListener(this::onReportClicked);
	}
	
	private void refreshUserInfo(){
		if(userData!=null){
			// Only bit 0 of verify controls the verified badge, so 3 shows it and 2 hides it.
			if((userData.verify&1)!=0){
				verifySign.setVisibility(View.VISIBLE);
			}
			else{
				verifySign.setVisibility(View.GONE);
			}
			userNameText.setText(userData.userName);
			fansNumText.setText(userData.followerNum+"粉丝");
			followNumText.setText(userData.followingNum+"关注");
			if(StringUtils.isEmpty(userData.ddid)){
				duoIdText.setVisibility(View.GONE);
			}
			else{
				duoIdText.setText("多多ID: "+userData.ddid);
			}
			if(!TextUtils.isEmpty(userData.userName)){
				ImageLoader.loadAvatar(requireActivity(),userData.headUrl,userHeadImage);
			}
			// Example: followings "12|34" and uid "3" give "|12|34|", which does not contain
			// "|3|", so the 3 inside 34 does not count as a follow.
			String followMyUids=ModuleManager.getUserInfoManager().getUserInfo().getFollowings();
			// The uid is matched as a whole "|"-separated entry of the follow-uid string; an empty
			// or null string means not followed.
			followed=!TextUtils.isEmpty(followMyUids)&&("|"+followMyUids+"|").contains("|"+userData.uid+"|");
			updateFollowButton();
			String sex=userData.sex;
			// Only these two exact values show an icon; any other value, including null, hides it.
			if("男".equals(sex)){
				userSexImage.setVisibility(View.VISIBLE);
				userSexImage.setImageResource(R.drawable.ic_user_sex_man);
			}
			else if("女".equals(sex)){
				userSexImage.setVisibility(View.VISIBLE);
				userSexImage.setImageResource(R.drawable.ic_user_sex_woman);
			}
			else{
				userSexImage.setVisibility(View.GONE);
			}
			// Each optional field shows its text together with its divider only when the value is
			// non-empty.
			if(!StringUtils.isEmpty(userData.horoscope)){
				starText.setVisibility(View.VISIBLE);
				dividerTop.setVisibility(View.VISIBLE);
				starText.setText(userData.horoscope);
			}
			if(!StringUtils.isEmpty(userData.area)){
				birthdayText.setVisibility(View.VISIBLE);
				dividerBottom.setVisibility(View.VISIBLE);
				birthdayText.setText(userData.area);
			}
			if(!StringUtils.isEmpty(userData.mood)){
				descText.setText(userData.mood);
			}
			
			// A non-positive resource id means this level has no icon, and the image is hidden.
			int resId=LevelUtils.getLevelIcon(userData.level);
			if(resId>0){
				levelImage.setVisibility(View.VISIBLE);
				levelImage.setImageResource(resId);
			}
			else{
				levelImage.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Mutual follow applies when both userData.followed and userData.following are true. In that
	 * case an ImageSpan replaces the first character "+" (span 0 to 1), with plain text if there
	 * is no context or drawable. setBounds is needed because ImageSpan draws the drawable at its
	 * bounds. Otherwise text, background and colour follow the followed field.
	 */
	private void updateFollowButton(){
		if(userData!=null&&userData.followed&&userData.following){
			Context context=getContext();
			if(context!=null){
				Drawable drawable=ContextCompat.getDrawable(context,R.drawable.ic_follow_eachother);
				if(drawable!=null){
					drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
					SpannableStringBuilder builder=new SpannableStringBuilder();
					builder.append("+ 好友");
					ImageSpan imageSpan=new ImageSpan(drawable);
					builder.setSpan(imageSpan,0,1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					followButton.setText(builder);
				}
				else{
					followButton.setText("好友");
				}
			}
			else{
				followButton.setText("好友");
			}
			followButton.setBackgroundResource(R.drawable.shape_radius_20_stroke_fa3a70_bkg);
			followButton.setTextColor(Color.parseColor("#fa3a70"));
		}
		else{
			followButton.setText(followed?"已关注":"关注TA");
			followButton.setBackgroundResource(followed?R.drawable.shape_radius_20_stroke_fa3a70_bkg:R.drawable.shape_radius_20_fa3a70_bkg);
			followButton.setTextColor(followed?Color.parseColor("#fa3a70"):Color.parseColor("#FFFFFF"));
		}
	}
	
	/**
	 * When already followed, a confirmation is shown and its positive button starts the unfollow;
	 * otherwise the follow request is sent at once.
	 */
	private void onFollowClicked(View view){
		if(mRequesting)return;
		if(followed){
			SimpleTipDialogFragment.newInstance("确定要取消关注TA 吗？").setPositiveButton("确定",dialogFragment->{
				onUnfollowConfirmed(dialogFragment);
			}).show(getFragmentManager());
		}else{
			mRequesting=true;
			requestFollow();
		}
	}
	
	/**
	 * Needs an IM id converted from uid; if the conversion returns null, nothing happens. The
	 * confirmation uses the activity's FragmentManager because this sheet dismisses itself
	 * immediately, and addToBlacklist touches no views.
	 */
	private void onBlacklistClicked(View view){
		FragmentActivity activity=getActivity();
		if(activity!=null&&userData!=null&&userData.uid!=null){
			String txId=MessageTypeHelper.toImId(userData.uid);
			if(txId!=null){
				SimpleTipDialogFragment.newInstance("加入黑名单后将不会收到该用户发送的消息，确定要将该用户加入黑名单吗？").setMessageGravity(Gravity.START).setPositiveButton("确定",dialogFragment->{
					addToBlacklist(txId,dialogFragment);
				}).show(activity.getSupportFragmentManager());
				dismiss();
			}
		}
	}
	
	/**
	 * The outcome is only logged; no UI changes either way.
	 */
	private void addToBlacklist(String txId,DialogFragment fragment){
		AppContext.getInstance().addToBlackList(txId,new ResultCallback(){
			@Override
			public void onError(int code,String msg){
				Logger.log(FRAGMENT_TAG,"onError: "+msg);
			}
			
			@Override
			public void onSuccess(){
				Logger.log(FRAGMENT_TAG,"onSuccess: ");
			}
		});
	}
	
	/**
	 * Sends nothing unless the current user's uid is non-empty. The request carries the IM id, the
	 * reported uid and the reporter uid. Success and failure both post MSG_DISMISS so the sheet
	 * closes on the main thread, and success also shows a toast.
	 */
	private void reportUser(){
		if(userData==null)return;
		String uid=ModuleManager.getUserInfoManager().getUid();
		String userId=userData.uid;
		String txId=MessageTypeHelper.toImId(userId);
		
		if(!TextUtils.isEmpty(uid)){
			HttpClient2.requestWithUserCallback("chatReportUser","&txid="+txId+"&tuid="+userId+"&uid="+uid,new HttpClient2.StringResultCallback(){
				private void notifyDone(){
					if(mHandler!=null)mHandler.sendEmptyMessage(FollowHandler.MSG_DISMISS);
				}
				
				@Override
				public void onFailure(String code,String msg){
					notifyDone();
				}
				
				@Override
				public void onSuccess(String response){
					ToastUtils.show("举报成功");
					notifyDone();
				}
			});
		}
	}
	
	/**
	 * Opens the chat screen with the IM id converted from uid and the display name.
	 */
	private void openChat(){
		if(userData==null)return;
		String txId=MessageTypeHelper.toImId(userData.uid);
		String userName=userData.userName;
		Context context=getContext();
		if(context!=null){
			SimpleChatActivity.start(context,txId,userName,1);
		}
	}
	
	private void openCustomerService(){
		FragmentActivity activity=getActivity();
		if(activity!=null){
			CommonUtils.showQqGroupDialog(activity);
		}
	}
	
	/**
	 * Opens the chat first, then closes this sheet.
	 */
	private void onChatClicked(View view){
		openChat();
		dismiss();
	}
	
	private void onReportClicked(View view){
		FragmentActivity activity=getActivity();
		if(activity!=null){
			SimpleTipDialogFragment.newInstance("若该用户存在‘刷屏’、‘不文明发言’、‘违法违规’等行为，您可以选择举报或联系官方紧急处理",true)
					.setPositiveButton("举报",this::onReportConfirmed)
					.setNegativeButton("联系官方",this::onContactOfficialConfirmed)
					.show(activity.getSupportFragmentManager());
		}
	}
	
	private void onReportConfirmed(DialogFragment dialog){
		reportUser();
		dialog.dismiss();
	}
	
	/**
	 * Closes the prompt before opening the contact dialog.
	 */
	private void onContactOfficialConfirmed(DialogFragment dialog){
		dialog.dismiss();
		openCustomerService();
	}
	
	/**
	 * Sends the target uid with the current user's URL-encoded name and avatar. A reply counts as
	 * success only if it parses and its result equals "success"; the uid is then added to the
	 * local following list. Any other reply shows the server message if one was parsed and posts
	 * false. Failure also posts false, so mRequesting is always cleared through FollowHandler.
	 */
	private void requestFollow(){
		final String uid=userData.uid;
		final UserInfo userInfo=ModuleManager.getUserInfoManager().getUserInfo();
		String userName=userInfo.getUserName();
		String headPic=userInfo.getHeadPic();
		String body="&tuid="+uid+"&username="+ValueUtils.urlEncode(userName)+"&headurl="+ValueUtils.urlEncode(headPic);
		HttpClient2.requestWithUserCallback("follow",body,new HttpClient2.StringResultCallback(){
			private void postResult(boolean success){
				if(mHandler!=null){
					Message message=mHandler.obtainMessage(FollowHandler.MSG_FOLLOW);
					message.obj=success;
					mHandler.sendMessage(message);
				}
			}
			
			@Override
			public void onFailure(String code,String msg){
				postResult(false);
				ToastUtils.show("关注失败");
			}
			
			@Override
			public void onSuccess(String response){
				try{
					HttpJsonRes res=new Gson().fromJson(response,HttpJsonRes.class);
					if(res!=null&&"success".equals(res.getResult())){
						postResult(true);
						ModuleManager.getUserInfoManager().addFollowing(uid);
						return;
					}
					if(res!=null)ToastUtils.show(res.getMsg());
				}
				catch(JsonSyntaxException e){
					e.printStackTrace();
				}
				postResult(false);
			}
		});
	}
	
	/**
	 * Same request body as requestFollow. Success posts true and removes the uid from the local
	 * following list; failure posts false and shows a toast.
	 */
	private void requestUnfollow(){
		final String uid=userData.uid;
		final UserInfo userInfo=ModuleManager.getUserInfoManager().getUserInfo();
		String userName=userInfo.getUserName();
		String headPic=userInfo.getHeadPic();
		String body="&tuid="+uid+"&username="+ValueUtils.urlEncode(userName)+"&headurl="+ValueUtils.urlEncode(headPic);
		HttpClient2.requestWithUserCallback("unfollow",body,new HttpClient2.JsonResultCallback(){
			private void postResult(boolean success){
				if(mHandler!=null){
					Message message=mHandler.obtainMessage(FollowHandler.MSG_UNFOLLOW);
					message.obj=success;
					mHandler.sendMessage(message);
				}
			}
			
			@Override
			public void onFailure(String code,String msg){
				postResult(false);
				ToastUtils.show("取消失败");
			}
			
			@Override
			public void onSuccess(String response){
				// 服务端返回 success 才会走到这里，标记为取消关注成功
				postResult(true);
				ModuleManager.getUserInfoManager().removeFollowing(uid);
			}
		});
	}
	
	/**
	 * Marks a request as in flight before sending, so further follow clicks are ignored until the
	 * result arrives.
	 */
	private void onUnfollowConfirmed(DialogFragment dialogFragment){
		mRequesting=true;
		requestUnfollow();
	}
	
	/**
	 * Runs on the main thread via FollowHandler. The flag is always cleared, but follow state
	 * changes only on success. Setting userData.followed can switch the button to the mutual look
	 * when userData.following is already true.
	 */
	private void onFollowResult(boolean success){
		mRequesting=false;
		if(success){
			followed=true;
			if(userData!=null){
				userData.followed=true;
			}
			updateFollowButton();
		}
	}
	
	/**
	 * Mirror of onFollowResult; clearing userData.followed takes the button out of the mutual
	 * look.
	 */
	private void onUnfollowResult(boolean success){
		mRequesting=false;
		if(success){
			followed=false;
			if(userData!=null){
				userData.followed=false;
			}
			updateFollowButton();
		}
	}
	
	/**
	 * Holds the dialog weakly so queued results do not keep it reachable; messages that arrive
	 * after it is collected are dropped.
	 */
	private static class FollowHandler extends Handler{
		private final WeakReference<UserInfoDialog> dialogRef;
		private static final int MSG_FOLLOW=1;
		private static final int MSG_UNFOLLOW=2;
		private static final int MSG_DISMISS=3;
		
		@Override
		public void handleMessage(@NonNull android.os.Message msg){
			super.handleMessage(msg);
			UserInfoDialog dialog=dialogRef.get();
			if(dialog!=null){
				switch(msg.what){
					case MSG_FOLLOW:
						// obj is the Boolean set by postResult; the cast unboxes it.
						dialog.onFollowResult((boolean)msg.obj);
						break;
					case MSG_UNFOLLOW:
						dialog.onUnfollowResult((boolean)msg.obj);
						break;
					case MSG_DISMISS:
						dialog.dismissDialog();
						break;
				}
			}
		}
		
		private FollowHandler(UserInfoDialog dialog){
			this.dialogRef=new WeakReference<>(dialog);
		}
	}
	
	private void dismissDialog(){
		dismiss();
	}
	
	/**
	 * Always uses FRAGMENT_TAG, so the sheet can be found by that tag.
	 */
	public void show(FragmentManager manager){
		show(manager,FRAGMENT_TAG);
	}
}

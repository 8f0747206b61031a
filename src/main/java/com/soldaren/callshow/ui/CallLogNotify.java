/*
 * Shows a post-call card in a window overlay and routes its buttons to dial, message, call log,
 * change video and add or edit contact actions. show() stores the number, call style and time,
 * then hands the view to the overlay. Attaching slides the card in and starts a CallShowInfoTask,
 * whose result fills the name, location and mark labels through onInfoLoaded. Each button click
 * logs an event tagged with the call style and closes the overlay, while a tap outside the card
 * animates it out first. Detaching resets the views and cancels the lookup, so the same instance
 * can be shown again.
 */
package com.soldaren.callshow.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.callshow.R;
import com.soldaren.callshow.f.ConfigManager;
import com.soldaren.callshow.model.CallShowItem;
import com.soldaren.callshow.service.CallEventLogger;
import com.soldaren.core.permissioncompat.guide.WindowOverlay;
import com.soldaren.ringtone.analytics.StatisticsHelper;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Pop-down card shown after a call ends. It offers dial, message, call log, change video and add
 * or edit contact. It lives inside a WindowOverlay and starts a contact lookup each time it is
 * attached.
 */
public class CallLogNotify extends FrameLayout implements View.OnClickListener, CallShowInfoTask.InfoCallback {

    /**
     * Card panel that slides in and out; the root around it is transparent and catches outside
     * taps.
     */
    private View notifyContentView;
    private ImageView logTagView;
    private ImageView addContactView;
    private TextView callTimeView;
    private TextView nickNameView;
    private TextView phoneLocationView;
    private TextView userPhoneView;

    /**
     * Lets the user stop future cards; its state is persisted through
     * CallShowUtils.setOnLongerNotify.
     */
    private CheckBox noLongerTipBox;

    /**
     * Number of the current call, set by show() and cleared by resetViews; it is both the lookup
     * key and the target of the dial, message and contact actions.
     */
    private String phoneNumber;
    /**
     * Lookup result, kept only while attached; a non-empty label means the number is a saved
     * contact and switches the contact button to edit.
     */
    private CallShowItem contactInfo;
    /**
     * In-flight lookup; only one is kept, since queryContact cancels the previous task first.
     */
    private CallShowInfoTask contactQueryTask;

    public static final int STYLE_DEFAULT = 0;

    public static final int STYLE_ACCEPT = 1;

    public static final int STYLE_OUTGOING = 2;

    public static final int STYLE_MISSED = 3;

    public static final int STYLE_REJECT = 4;

    /**
     * Kept only in source, it marks ints meant to hold one of the STYLE_ constants; nothing checks
     * the value at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallLogStyle {
    }

    /**
     * Style of the current call, sent with every click event and reset to STYLE_DEFAULT on detach.
     */
    private int callType = STYLE_DEFAULT;

    /**
     * True between attach and detach; onInfoLoaded drops results while it is false, so a late
     * lookup cannot refill the reset views.
     */
    private boolean attached;
    /**
     * Duration in milliseconds of both the slide-in and the slide-out animation.
     */
    private long animDuration = 250L;

    private WindowOverlay popup;

    public CallLogNotify(@NonNull Context context) {
        this(context, null);
    }

    public CallLogNotify(@NonNull final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallLogNotify(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A top padding of the status bar height plus 4 dp keeps the card below the status bar;
        // clipToPadding false lets the card be drawn inside that padding while it slides down from
        // above.
        setPadding(0, CallShowUtils.getStatusBarHeight(context) + CallShowUtils.dpToPx(
                context, 4f), 0, 0);
        setClipToPadding(false);

        FrameLayout.inflate(context, R.layout.callshow_layout_call_log_notify, this);

        nickNameView = (TextView) findViewById(R.id.nickName);
        userPhoneView = (TextView) findViewById(R.id.userPhone);
        callTimeView = (TextView) findViewById(R.id.callTime);
        logTagView = (ImageView) findViewById(R.id.logTag);
        notifyContentView = findViewById(R.id.notifyContent);
        addContactView = (ImageView) findViewById(R.id.addContact);
        phoneLocationView = (TextView) findViewById(R.id.phoneLocation);

        noLongerTipBox = (CheckBox) findViewById(R.id.nolongerTip);
        noLongerTipBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton,
                                         boolean isChecked) {
                // Persists the choice at once; CallStateMonitor reads it before any later card is
                // shown.
                CallShowUtils.setOnLongerNotify(context, isChecked);
            }
        });

        // The transparent root takes clicks, so a tap outside the card reaches onClick with v ==
        // this and hides the card.
        setBackgroundColor(Color.parseColor("#00000000"));
        setOnClickListener(this);
        // The overlay is created here, so isShowing, dismiss and show can use popup without null
        // checks.
        initPopup(context);

        findViewById(R.id.callLogButton).setOnClickListener(this);
        findViewById(R.id.dialButton).setOnClickListener(this);
        findViewById(R.id.messageButton).setOnClickListener(this);
        findViewById(R.id.changeVideoButton).setOnClickListener(this);
        addContactView.setOnClickListener(this);
    }

    /**
     * Outgoing or answered calls (isOut) show the seconds elapsed since startTime through
     * DurationFormatter, e.g. a start 95,000 ms ago gives 95; incoming calls show the start as
     * HH:mm. A start of 0 or less gives an empty string, and the text is computed once, when show
     * runs.
     */
    private String formatCallTime(boolean isOut, long startTime) {
        if (startTime <= 0L) {
            return "";
        }

        if (isOut) {
            return DurationFormatter.formatElapsed((System.currentTimeMillis() - startTime) / 1000L);
        } else {
            // A new SimpleDateFormat per call formats in the device's default locale and time
            // zone.
            DateFormat format = new SimpleDateFormat("HH:mm");
            return format.format(new Date(startTime));
        }
    }

    @DrawableRes
    private int getCallLogIcon(@CallLogStyle int accept) {
        if (accept == STYLE_ACCEPT) {
            return R.drawable.callshow_ic_call_log_accept;
        } else if (accept == STYLE_OUTGOING) {
            return R.drawable.callshow_ic_call_log_state_out;
        } else if (accept == STYLE_MISSED) {
            return R.drawable.callshow_ic_call_log_missed;
        }
        return R.drawable.callshow_ic_call_log_state_reject;
    }

    /**
     * Sizes the overlay to the smaller by the larger screen dimension, a portrait-shaped window,
     * and only when both are positive; otherwise the overlay keeps its own size.
     */
    private void initPopup(Context context) {
        if (popup == null) {
            popup = new WindowOverlay(context)
                    .setGravity(Gravity.CENTER)
                    .setFlags(CallShowUtils.getWindowFlags());

            final int width = CallShowUtils.getSmallerScreenSize(context);
            final int height = CallShowUtils.getLargerScreenSize(context);
            if (width > 0 && height > 0) {
                popup.setSize(width, height);
            }
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    /**
     * Closes the overlay at once, without the slide-out animation; CallStateMonitor calls it when
     * the call state changes.
     */
    public void dismiss() {
        popup.detach();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (notifyContentView != null) {
            // Starts transparent so the card does not flash in place before it is moved
            // off-screen.
            notifyContentView.setAlpha(0);
            // Posting waits for layout so getHeight is real, e.g. a 300 px card with 80 px of top
            // padding starts at -380 and slides down to 0.
            notifyContentView.post(new Runnable() {
                @Override
                public void run() {
                    notifyContentView.setTranslationY(-(notifyContentView.getHeight()
                            + getPaddingTop()));
                    notifyContentView.animate().alpha(1).translationY(0f)
                            .setInterpolator(new AccelerateInterpolator())
                            .setDuration(animDuration).start();
                }
            });
        }

        // Set before the lookup starts so its callback is accepted.
        attached = true;

        // Reads phoneNumber, which show() stores before handing this view to the overlay.
        queryContact();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the transparent root animates the card out and closes the overlay when the
        // animation ends, so the immediate detach at the end of this method is skipped.
        if (v == this) {
            hideNotify();
            return;
        } else if (id == R.id.dialButton) {
            // Each action branch logs its own event code together with callType and reports a
            // matching label before the overlay is closed.
            NotifyActions.dial(getContext(), phoneNumber);
            CallEventLogger.logEventFrom(3, callType);
            StatisticsHelper.reportEventWithLabel(getContext(),
                    "callshow_call_event_notifier_click", "dial");
        } else if (id == R.id.messageButton) {
            NotifyActions.message(getContext(), phoneNumber);
            CallEventLogger.logEventFrom(4, callType);
            StatisticsHelper.reportEventWithLabel(getContext(),
                    "callshow_call_event_notifier_click", "message");
        } else if (id == R.id.callLogButton) {
            NotifyActions.callLog(getContext());
            CallEventLogger.logEventFrom(5, callType);
            StatisticsHelper.reportEventWithLabel(getContext(),
                    "callshow_call_event_notifier_click", "calllog");
        } else if (id == R.id.changeVideoButton) {
            NotifyActions.changeVideo(getContext());
            CallEventLogger.logEventFrom(6, callType);
            StatisticsHelper.reportEventWithLabel(getContext(),
                    "callshow_call_event_notifier_click", "change");
        } else if (id == R.id.addContact) {
            // A known contact (non-empty label) gets the edit action with the record's timestamp;
            // with no lookup result yet, or a number without a name, the add action is used.
            if (contactInfo != null && !TextUtils.isEmpty(contactInfo.getLabel())) {
                NotifyActions.editContact(getContext(), phoneNumber, contactInfo.getTimestamp());
                CallEventLogger.logEventFrom(8,
                        callType);
                StatisticsHelper.reportEventWithLabel(getContext(),
                        "callshow_call_event_notifier_click", "editcontact");
            } else {
                NotifyActions.addContact(getContext(), phoneNumber);
                CallEventLogger.logEventFrom(7, callType);
                StatisticsHelper.reportEventWithLabel(getContext(),
                        "callshow_call_event_notifier_click", "addcontact");
            }
        }
        // Every button closes the card at once, without the slide-out animation.
        popup.detach();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resetting here lets the single instance kept by CallStateMonitor start from clean
        // defaults next time.
        resetViews();
        // Cleared before the task is cancelled, so any result delivered after detach is ignored by
        // onInfoLoaded.
        attached = false;

        cancelContactQuery();
        releaseContactInfo();

        super.onDetachedFromWindow();
    }

    public boolean show(String phoneNumber, @CallLogStyle int callType, long startTime,
                        boolean isOut) {
        // The show count is persisted. The opt-out box is shown, and the count raised, for the
        // first five cards: e.g. count 4 shows the box and stores 5, and from then on count 5
        // hides it and stops counting.
        int count = CallShowUtils.getNotifyCount(getContext());

        if (count >= 5) {
            noLongerTipBox.setVisibility(GONE);
        } else {
            noLongerTipBox.setVisibility(VISIBLE);
            CallShowUtils.setNotifyCount(getContext(), count + 1);
        }
        // Mirrors the stored opt-out value; if this changes the checked state, the listener writes
        // the same value back.
        noLongerTipBox.setChecked(CallShowUtils.isOnLongerNotify(getContext()));

        this.callType = callType;
        this.phoneNumber = phoneNumber;
        // Set before showing so the icon and time are right from the first frame; the contact
        // details come later from the lookup.
        logTagView.setImageResource(getCallLogIcon(callType));
        callTimeView.setVisibility(View.VISIBLE);
        callTimeView.setText(formatCallTime(isOut, startTime));
        // Returns the overlay's result, which CallStateMonitor uses to decide whether to log the
        // show.
        return popup.show(this);
    }

    private void cancelContactQuery() {
        // Only a task that is not already cancelled is cancelled and its reference dropped.
        if (contactQueryTask != null && !contactQueryTask.isCancelled()) {
            contactQueryTask.cancel(true);
            contactQueryTask = null;
        }
    }

    private void releaseContactInfo() {
        // Recycles the item and nulls the field, so a second release does nothing.
        if (contactInfo != null) {
            contactInfo.recycle();
            contactInfo = null;
        }
    }

    /**
     * Restores the placeholder state: reject icon, hidden time, unknown-number text, empty phone
     * and location lines, and the add-contact icon.
     */
    private void resetViews() {
        callType = STYLE_DEFAULT;
        phoneNumber = null;
        logTagView.setImageResource(R.drawable.callshow_ic_call_log_state_reject);
        callTimeView.setVisibility(GONE);
        nickNameView.setText(R.string.callshow_unknow_number);
        userPhoneView.setText("");
        addContactView.setImageResource(R.drawable.callshow_ic_call_log_notify_add_contact);
        phoneLocationView.setText("");
    }

    private void reportContactFilter(boolean hasContact) {
        // Reports only when number filtering is enabled in ConfigManager; it is called for numbers
        // without a mark type, with the label telling whether they matched a contact.
        if (!ConfigManager.getInstance().isFilterEnabled()) {
            return;
        }
        CallEventLogger.logCallEvent(hasContact ? 12 :
                11, "");
        StatisticsHelper.reportEventWithLabel(getContext(),
                "callshow_call_event_number_filter", hasContact ? "contact" : "fail");
    }

    private void reportMarkType(String type, boolean trad) {
        if (!ConfigManager.getInstance().isFilterEnabled()) {
            return;
        }

        // Defaults to empty, so a failed encoding still sends the event with an empty markType
        // parameter.
        String encodeType = "";
        try {
            // URL-encoded because the value is appended as a query-style parameter.
            encodeType = URLEncoder.encode(type, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The event code depends on trad, so traditional mark types and the user's own mark types
        // are logged separately.
        CallEventLogger.logCallEvent(trad ? 9 : 10,
                "&markType=" + encodeType);
        StatisticsHelper.reportEventWithLabel(getContext(),
                "callshow_call_event_number_filter", trad ? "trad" : "mark");
    }

    private void queryContact() {
        // Cancels the previous task and recycles its result, so only the newest lookup can fill
        // the views.
        cancelContactQuery();
        releaseContactInfo();

        // This view is the callback, so results come back through onInfoLoaded.
        contactQueryTask = new CallShowInfoTask(this, getContext());
        contactQueryTask.execute(phoneNumber);
    }


    private void setContactsView(@NonNull CallShowItem localCallShowInfo) {
        // CallShowInfoTask fills the item: label = contact name, configPath = formatted number,
        // viewPath = location, description / iconPath = the number's PersonalRingInfo.
        String nickName = localCallShowInfo.getConfigPath();
        String name = localCallShowInfo.getLabel();
        String location = localCallShowInfo.getViewPath();
        String traditionMarkType = localCallShowInfo.getIconPath();
        String myMarkType = localCallShowInfo.getDescription();
        // A saved contact is recognised only by a non-empty label.
        boolean isContact = !TextUtils.isEmpty(name);

        userPhoneView.setText(nickName);
        // The formatted number line starts hidden and is shown only when a mark type takes the
        // name line, so the number never appears twice.
        userPhoneView.setVisibility(GONE);

        // The location line collapses when it is empty.
        if (TextUtils.isEmpty(location)) {
            phoneLocationView.setText("");
            phoneLocationView.setVisibility(GONE);
        } else {
            phoneLocationView.setText(location);
            phoneLocationView.setVisibility(View.VISIBLE);
        }

        // The icon matches onClick, which edits when the label is non-empty and adds otherwise.
        addContactView.setImageResource(isContact ? R.drawable
                .callshow_ic_call_log_notify_edit_contact : R.drawable
                .callshow_ic_call_log_notify_add_contact);

        // 显示的优先级：联系人 -> 我的标记类型 -> 传统标记类型 -> 电话号码
        if (isContact) {
            nickNameView.setText(name);
        } else if (!TextUtils.isEmpty(myMarkType)) {
            nickNameView.setText(myMarkType);
            userPhoneView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(traditionMarkType)) {
            nickNameView.setText(traditionMarkType);
            userPhoneView.setVisibility(View.VISIBLE);
        } else {
            nickNameView.setText(nickName);
        }

        // 运营统计
        if (!TextUtils.isEmpty(myMarkType)) {
            reportMarkType(myMarkType, false);
        }
        if (!TextUtils.isEmpty(traditionMarkType)) {
            reportMarkType(traditionMarkType, true);
        }
        if (TextUtils.isEmpty(myMarkType) && TextUtils.isEmpty(traditionMarkType)) {
            reportContactFilter(isContact);
        }
    }

    @Override
    public void onInfoLoaded(CallShowItem localCallShowInfo) {
        // Results that arrive after detach are dropped, neither stored nor recycled here.
        if (attached) {
            contactInfo = localCallShowInfo;
            setContactsView(contactInfo);
        }
    }

    public void setAnimDuration(long animDuration) {
        this.animDuration = animDuration;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }


    /**
     * Slides the card up by its height plus the top padding while it fades, mirroring the entry
     * animation, then closes the overlay.
     */
    private void hideNotify() {
        if (notifyContentView != null) {
            final ViewPropertyAnimator animator = notifyContentView.animate();
            animator.alpha(0f)
                    .translationY(-(notifyContentView.getHeight() + getPaddingTop()))
                    .setDuration(animDuration)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {

                        // Cancel also closes the overlay, so a card whose exit animation is
                        // interrupted still goes away.
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            popup.detach();
                            // Cleared because ViewPropertyAnimator keeps its listener for later
                            // animations on the same view, such as the next slide-in.
                            animator.setListener(null);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            popup.detach();
                            animator.setListener(null);
                        }
                    })
                    .start();
        }
    }
}

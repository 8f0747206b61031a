/*
 * Settings screen for the charge tones, with a master switch, four per-event switches and four
 * preview buttons, all backed by values stored through DuoChargeReceiver. initViews loads the
 * stored state into the views before bindListeners attaches listeners, so the initial setChecked
 * calls do not write back. Previews share one lazily created MediaPlayer tracked by playingType.
 * While a preview runs, PlayerService is paused and its earlier state is kept in serviceStatus.
 * onDestroy releases the player and resumes the service only if it had been playing.
 */
package com.soldaren.ui.charge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.charge.DuoChargeReceiver;
import com.soldaren.charge.ChargeRingtoneHelper;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.DuoAppBar;
import com.soldaren.util.widget.PlayStateView;
import com.soldaren.util.CommonUtils;

import java.io.IOException;

public class MyChargeRingtoneActivity extends SwipeBackActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Switch connectSwitch,unconnectSwitch,fullSwitch,lowSwitch,chargeSwitch;
    private TextView connectRingName,unconnectRingName,fullRingName,lowRingName,tipText;
    private PlayStateView connectState,unconnectState,fullState,lowState;
    private View chargeItemContainer;

    /**
     * Flag of the event whose tone is previewing or preparing; -1 means none. togglePlay sets it,
     * and onCompletion, onError and a second tap on the same button clear it.
     */
    private int playingType = -1;

    // state of the player service read before pausing it for a preview
    private int serviceStatus = PlayerService.STATUS_PAUSED;

    /**
     * Created on the first preview and reused afterwards; it is reset before each new source and
     * released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Maps an event flag to its play-state view. -1 or any unmatched value yields null, which
     * every caller checks.
     */
    private PlayStateView getStateView(int type){
        PlayStateView view = null;
        if(type == ChargeRingtoneHelper.FLAG_CHARGE){
            view = connectState;
        }else if(type == ChargeRingtoneHelper.FLAG_UNCHARGE){
            view = unconnectState;
        }else if(type == ChargeRingtoneHelper.FLAG_MASK_8){
            view = lowState;
        }else if(type == ChargeRingtoneHelper.FLAG_BATTERY_OK){
            view = fullState;
        }
        return view;
    }

    private String getRingtoneName(int type){
        String name = DuoChargeReceiver.getRingtoneName(this, type);
        // Falls back to a placeholder label when no name is stored for that event.
        return StringUtils.isEmpty(name)?"暂未设置提示音":name;
    }

    private void initMediaPlayer(){
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this::onPrepared);
        mediaPlayer.setOnCompletionListener(this::onCompletion);
        mediaPlayer.setOnErrorListener(this::onError);
    }

    private void initViews() {
        chargeItemContainer = findViewById(R.id.chargeItemContainer);
        chargeSwitch = findViewById(R.id.switchButton);
        tipText = findViewById(R.id.tipText);
        connectRingName = findViewById(R.id.connectRingName);
        connectSwitch = findViewById(R.id.connectSwitch);
        connectState = findViewById(R.id.connectState);

        unconnectRingName = findViewById(R.id.unconnectRingName);
        unconnectState = findViewById(R.id.unconnectState);
        unconnectSwitch = findViewById(R.id.unconnectSwitch);


        fullRingName = findViewById(R.id.fullRingName);
        fullState = findViewById(R.id.fullState);
        fullSwitch = findViewById(R.id.fullSwitch);

        lowRingName = findViewById(R.id.lowRingName);
        lowState = findViewById(R.id.lowState);
        lowSwitch = findViewById(R.id.lowSwitch);

        String textContent ="充电提示音很快失效？立刻查看教程";
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(textContent);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#2b83e5"));
        // Same layout as the header text: nine characters, a question mark at index 9, and the
        // six-character link phrase at 10..15, which span 10..16 colours.
        stringBuilder.setSpan(blueSpan,10,16, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tipText.setText(stringBuilder);

        // The item container follows the stored master flag; tipText visibility is changed only
        // later, by animateTipVisibility.
        boolean chargeFlag = DuoChargeReceiver.isChargeEnabled(this);
        chargeSwitch.setChecked(chargeFlag);
        chargeItemContainer.setVisibility(chargeFlag?View.VISIBLE:View.GONE);

        connectSwitch.setChecked(DuoChargeReceiver.isTypeEnabled(this, ChargeRingtoneHelper.FLAG_CHARGE));
        unconnectSwitch.setChecked(DuoChargeReceiver.isTypeEnabled(this, ChargeRingtoneHelper.FLAG_UNCHARGE));
        fullSwitch.setChecked(DuoChargeReceiver.isTypeEnabled(this, ChargeRingtoneHelper.FLAG_BATTERY_OK));
        lowSwitch.setChecked(DuoChargeReceiver.isTypeEnabled(this, ChargeRingtoneHelper.FLAG_MASK_8));

        connectRingName.setText(getRingtoneName(ChargeRingtoneHelper.FLAG_CHARGE));
        unconnectRingName.setText(getRingtoneName(ChargeRingtoneHelper.FLAG_UNCHARGE));
        fullRingName.setText(getRingtoneName(ChargeRingtoneHelper.FLAG_BATTERY_OK));
        lowRingName.setText(getRingtoneName(ChargeRingtoneHelper.FLAG_MASK_8));
    }

    /**
     * Skips start when playingType was cleared while preparation was pending; otherwise starts
     * playback and sets that event's view to state 0.
     */
    private void onPrepared(MediaPlayer mediaPlayer){
        if(playingType == -1){
            return;
        }
        mediaPlayer.start();
        PlayStateView stateView = getStateView(playingType);
        if(stateView != null){
            stateView.setState(0);
        }
    }

    /**
     * Returns the view to state 1 and clears playingType, so the next tap on any button starts a
     * fresh preview.
     */
    private void onCompletion(MediaPlayer mediaPlayer){
        PlayStateView stateView = getStateView(playingType);
        if(stateView != null){
            stateView.setState(1);
        }
        playingType = -1;
    }

    /**
     * Returning false lets MediaPlayer also call onCompletion. By then playingType is -1, so
     * getStateView returns null and the state 2 set here is kept.
     */
    private boolean onError(MediaPlayer mediaPlayer,int what,int extra){
        PlayStateView stateView = getStateView(playingType);
        if(stateView != null){
            stateView.setState(2);
        }
        playingType = -1;
        return false;
    }

    /**
     * Tapping the button of the event already playing stops that preview; tapping any other event
     * switches the preview to it.
     */
    private void togglePlay(int type){
        if(playingType == type){
            PlayStateView preStateView = getStateView(playingType);
            if(preStateView != null){
                preStateView.setState(1);
            }
            if(mediaPlayer != null){
                mediaPlayer.stop();
            }
            playingType = -1;
            return;
        }

        String path = DuoChargeReceiver.getRingtonePath(this, type);
        // With no stored path for the event, the tap does nothing and any preview in progress
        // keeps playing.
        if(TextUtils.isEmpty(path)){
            return;
        }

        // Resets the previous event's view to state 1; the reset() call below stops its audio
        // before the new source is loaded.
        PlayStateView preStateView = getStateView(playingType);
        if(preStateView != null){
            preStateView.setState(1);
        }

        playingType = type;

        if(mediaPlayer == null){
            initMediaPlayer();
        }

        // prepareAsync returns at once, and playback begins in onPrepared. The player service is
        // paused here, right after the request, not when audio actually starts.
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
            if(service != null){
                // Overwritten on each preview that gets this far until a playing state has been
                // read, so music paused by an earlier preview is still remembered.
                if(serviceStatus != PlayerService.STATUS_PLAYING){
                    serviceStatus = service.getPlayState();
                }
                service.pause();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A source that cannot be opened goes through the same path as a player error: the
            // view is set to state 2 and playingType is cleared.
            onError(mediaPlayer, 0, 0);
        }

    }

    /**
     * Sets the master switch immediately, then fades the item container and the tip text over 300
     * ms. When showing, it makes both views VISIBLE before fading their alpha to 1. When hiding,
     * it fades to 0 and sets GONE only when the animation ends or is cancelled, so the views stay
     * laid out during the fade.
     */
    private void animateTipVisibility(boolean visible){
        ViewPropertyAnimator containerAnimator = chargeItemContainer.animate();
        ViewPropertyAnimator textAnimator = tipText.animate();
        chargeSwitch.setChecked(visible);
        if(visible){
            chargeItemContainer.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            containerAnimator.alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    chargeItemContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    chargeItemContainer.setVisibility(View.VISIBLE);
                }
            }).start();
            textAnimator.alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    tipText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    tipText.setVisibility(View.VISIBLE);
                }
            }).start();
        }else{
            containerAnimator.alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    chargeItemContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    chargeItemContainer.setVisibility(View.GONE);
                }
            }).start();
            textAnimator.alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    tipText.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    tipText.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    /**
     * The master switch itself gets no listener. Its row, chargeSwitchButton, takes the click, and
     * animateTipVisibility then updates the switch.
     */
    private void bindListeners() {
        findViewById(R.id.chargeSwitchButton).setOnClickListener(this);
        findViewById(R.id.connectButton).setOnClickListener(this);
        findViewById(R.id.unconnectButton).setOnClickListener(this);
        findViewById(R.id.fullButton).setOnClickListener(this);
        findViewById(R.id.lowButton).setOnClickListener(this);


        // Attached only after initViews set the checked states, so loading the stored values does
        // not trigger setTypeEnabled.
        connectSwitch.setOnCheckedChangeListener(this);

        unconnectSwitch.setOnCheckedChangeListener(this);

        fullSwitch.setOnCheckedChangeListener(this);

        lowSwitch.setOnCheckedChangeListener(this);

        tipText.setOnClickListener(this);

        DuoAppBar appBar = (DuoAppBar)findViewById(R.id.appBar);
        appBar.setOnBackClickListener(this::finish);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each per-event switch writes only its own flag through DuoChargeReceiver; no preview or
        // view state changes here.
        if(buttonView == connectSwitch){
            DuoChargeReceiver.setTypeEnabled(this, ChargeRingtoneHelper.FLAG_CHARGE,isChecked);
        }else if(buttonView == unconnectSwitch){
            DuoChargeReceiver.setTypeEnabled(this, ChargeRingtoneHelper.FLAG_UNCHARGE,isChecked);
        }else if(buttonView == fullSwitch){
            DuoChargeReceiver.setTypeEnabled(this, ChargeRingtoneHelper.FLAG_BATTERY_OK,isChecked);
        }else if(buttonView == lowSwitch){
            DuoChargeReceiver.setTypeEnabled(this, ChargeRingtoneHelper.FLAG_MASK_8,isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.chargeSwitchButton:
                // The new state is the opposite of the stored value returned by isChargeEnabled, not the
                // Switch's own checked state. setChargeEnabled receives the new state, and the animation then
                // sets the switch to match.
                boolean checked = DuoChargeReceiver.isChargeEnabled(this);
                if(checked){
                    DuoChargeReceiver.setChargeEnabled(this,false);
                    animateTipVisibility(false);
                }else{
                    DuoChargeReceiver.setChargeEnabled(this,true);
                    animateTipVisibility(true);
                }
                break;
            // The preview buttons pass the same flags as the matching switches, so the file played
            // is the one stored for that row.
            case R.id.connectButton:
                togglePlay(ChargeRingtoneHelper.FLAG_CHARGE);
                break;
            case R.id.unconnectButton:
                togglePlay(ChargeRingtoneHelper.FLAG_UNCHARGE);
                break;
            case R.id.fullButton:
                togglePlay(ChargeRingtoneHelper.FLAG_BATTERY_OK);
                break;
            case R.id.lowButton:
                togglePlay(ChargeRingtoneHelper.FLAG_MASK_8);
                break;
            case R.id.tipText:
                ChargeRingtoneHelper.openTeachPage(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the status bar white, switched to dark icons on API 23+ outside dark mode, as in
        // the other activities of this package.
        StatusBarUtil.setColor(this, ResourceUtil.getColor(R.color.white), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CommonUtils.isDarkMode(this)) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_my_charge_ringtone);
        // initViews must run before bindListeners, which dereferences the switches and tipText
        // that initViews looks up.
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // reset() stops any running preview before release() frees the player.
        if(mediaPlayer != null){
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
        // Resumes the player service only if a state recorded before a preview was STATUS_PLAYING. The
        // initial STATUS_PAUSED means nothing resumes when no preview ran or no service was found at the time.
        if(service != null && serviceStatus == PlayerService.STATUS_PLAYING){
            service.resume();
        }
    }
}

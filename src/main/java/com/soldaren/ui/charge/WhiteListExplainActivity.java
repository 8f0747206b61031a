/*
 * Shows step-by-step text and a screenshot explaining how to lock the app in the system's
 * recent-tasks screen, with the image chosen by device manufacturer. onCreate styles the status
 * bar, looks up the two views and wires the app bar's back action; only then does showTaskGuide
 * fill the views, since it needs both of them.
 */
package com.soldaren.ui.charge;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.util.widget.DuoAppBar;
import com.soldaren.util.CommonUtils;

public class WhiteListExplainActivity extends SwipeBackActivity {
    private ImageView guideImage;
    private TextView guideTipText;

    /**
     * Sets the default two-step text first. Only one branch replaces it with a longer variant; the
     * other branches change just the image.
     */
    private void showTaskGuide(){
        String textContent = "1.屏幕下边缘向上滑动并短暂停留或点击‘多任务’按键打开手机任务栈管理界面，如下图\n" +
                "2.找到铃声多多 -> 锁定铃声多多";

        guideTipText.setText(textContent);

        // Build.MANUFACTURER is compared, ignoring case, against three names. Any other
        // manufacturer, including an empty value, gets the image in the final else.
        String brand = Build.MANUFACTURER;
        if("huawei".equalsIgnoreCase(brand)){
            guideImage.setImageResource(R.drawable.img_huawei_task_guide);
        }else if("vivo".equalsIgnoreCase(brand)){
            guideImage.setImageResource(R.drawable.img_vivo_task_guide);
        }else if("xiaomi".equalsIgnoreCase(brand)){
            guideTipText.setText("1.屏幕下边缘向上滑动并短暂停留或点击‘多任务’按键打开手机任务栈管理界面，如下图；\n" +
                    "2.找到铃声多多 -> 长按铃声多多选项卡 -> 锁定铃声多多");
            guideImage.setImageResource(R.drawable.img_xiaomi_task_guide);
        }else{
            guideImage.setImageResource(R.drawable.img_oppo_task_guide);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, ResourceUtil.getColor(R.color.white), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CommonUtils.isDarkMode(this)) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_white_list_explain);
        guideImage = (ImageView)findViewById(R.id.guideImage);
        guideTipText = (TextView)findViewById(R.id.guideTip);
        DuoAppBar appBar = (DuoAppBar)findViewById(R.id.appBar);
        appBar.setOnBackClickListener(this::finish);
        showTaskGuide();
    }
}

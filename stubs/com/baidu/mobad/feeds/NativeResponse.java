// A stand-in for the Baidu Mobads (百度联盟) ad SDK, which no registry serves. Holds only what the app
// calls.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * One loaded native ad.
 */
public interface NativeResponse {

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImageUrl();

    List<String> getMultiPicUrls();

    /**
     * False once the ad has expired.
     */
    boolean isAdAvailable(Context context);

    /**
     * Reports that the ad is shown in view.
     */
    void recordImpression(View view);

    void handleClick(View view);
}

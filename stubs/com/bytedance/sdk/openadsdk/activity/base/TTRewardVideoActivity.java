// A stand-in for the Pangle (ByteDance 穿山甲) ad SDK, which no registry serves. Holds only what the
// app calls.
package com.bytedance.sdk.openadsdk.activity.base;

import android.app.Activity;

/**
 * The screen that plays a reward video.
 */
public class TTRewardVideoActivity extends Activity {
}

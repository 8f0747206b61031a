package com.soldaren.ui.utils;

import android.app.Activity;

/**
 * Base of the app's plain screens (no fragments).
 */
public class BaseActivity extends Activity {
}

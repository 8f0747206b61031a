/*
 * Returns false for one manufacturer's two listed models, matched case-insensitively, and true for
 * every other device.
 */
package com.soldaren.ui.video.callshow;

import android.os.Build;

/*
 * vivo x7 / vivo x9 机型不支持来电秀
 */
 public class VivoCallShowChecker {

    private VivoCallShowChecker() {
    }

    public static boolean isCallShowSupported() {
        boolean forbidden = "vivo".equalsIgnoreCase(Build.MANUFACTURER)
                && ("vivo x7".equalsIgnoreCase(Build.MODEL)
                || "vivo x9".equalsIgnoreCase(Build.MODEL));
        return !forbidden;
    }

}

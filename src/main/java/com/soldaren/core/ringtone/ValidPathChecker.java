/*
 * Tries each mirror URL of a request as a ringtone name through the dispatcher and records which
 * ones were accepted.
 */
package com.soldaren.core.ringtone;

import android.support.annotation.NonNull;

import java.util.ArrayList;

class ValidPathChecker extends RingtoneTask {

    @Override
    protected boolean applyRingtone(@NonNull RingtoneRequest request, @NonNull TaskResult result) {
        String[] urls = request.getMirrorUrls();
        // No mirror URLs marks the result unsuccessful without recording URLs or files.
        if (urls == null || urls.length <= 0) {
            result.setSuccess(false);
            return false;
        }

        result.setUrls(urls);

        ArrayList<String> validPaths = new ArrayList<>();
        for (String url : urls) {
            if (RingtoneDispatcher.getInstance().setRingtoneByName(request.getContext(), url, request.getUri())) {
                validPaths.add(url);
            }
        }
        result.setFiles(validPaths);

        // Success needs at least one accepted URL; only then is action code 8 set.
        boolean success = !validPaths.isEmpty();
        if (success)
            result.setActionCode(8);

        return success;
    }


}

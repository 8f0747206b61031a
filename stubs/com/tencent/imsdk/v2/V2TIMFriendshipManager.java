// A stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk), which no registry this project uses
// serves. Only what the project's code calls is here; blocking a user succeeds for each id.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMFriendshipManager {
    V2TIMFriendshipManager() {
    }

    public void addToBlackList(List<String> userIDList,
                               V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        List<V2TIMFriendOperationResult> results = new java.util.ArrayList<>();
        for (String id : userIDList) {
            results.add(new V2TIMFriendOperationResult(id));
        }
        V2TIMManager.done(callback, results);
    }
}

// A stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk), which no registry this project uses
// serves. Only what the project's code calls is here.
package com.tencent.imsdk.v2;

public class V2TIMFriendOperationResult {
    private String userID;
    private int resultCode;

    V2TIMFriendOperationResult(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    public int getResultCode() {
        return resultCode;
    }
}

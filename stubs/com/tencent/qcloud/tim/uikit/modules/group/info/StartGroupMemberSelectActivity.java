// A stand-in for the Tencent TUIKit UI kit (com.tencent.qcloud.tim.uikit, shipped with the Tencent IM
// SDK as source), which no registry this project uses serves. Only what the project's code calls is here.
package com.tencent.qcloud.tim.uikit.modules.group.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView;

/**
 * Lets the user pick one member of the group in the "groupInfo" extra. The pick is returned with
 * result code 3 and the extras "user_id_select" and "user_namecard_select".
 */
public class StartGroupMemberSelectActivity extends Activity {
    public static final int RESULT_MEMBER_SELECTED = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContactListView memberList = new ContactListView(this);
        setContentView(memberList);
        GroupInfo groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        if (groupInfo == null) {
            finish();
            return;
        }
        setTitle(groupInfo.getChatName());
        memberList.setGroupInfo(groupInfo);
        memberList.setOnItemClickListener((position, contact) -> {
            Intent data = new Intent();
            data.putExtra("user_id_select", contact.getId());
            data.putExtra("user_namecard_select", contact.getNickname());
            setResult(RESULT_MEMBER_SELECTED, data);
            finish();
        });
        memberList.loadDataSource(0);
    }
}

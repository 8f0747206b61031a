/*
 * Callback that receives a group id and an attribute string.
 */
package com.soldaren.ui.chat;

interface GroupMessageListener extends BaseChatListener{
	void onGroupMessage(String groupId,String attribute);
}

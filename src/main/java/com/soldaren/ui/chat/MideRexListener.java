/*
 * Callback that receives a MideRexInfo together with its RingData.
 */
package com.soldaren.ui.chat;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexInfo;

interface MideRexListener extends BaseChatListener{
	void onMideRex(MideRexInfo mideRexInfo,RingData ringData);
}

/*
 * Base for reward ad loaders. The init call inherited from BaseAdData is turned into configure
 * with orientation 1 and the possibly null user id, and subclasses use configure to prepare their
 * request.
 */
package e.o.c.a.reward;

import android.support.annotation.Nullable;

import ad.feed.BaseAdData;

/**
 * 激励广告加载器的基类
 */
abstract class RewardAdBase extends BaseAdData {

    RewardAdBase(String tag) {
        super(tag);
    }

    /**
     * @param userId 激励回调用户Id
     */
    @Override
    public void init(String slotId, @Nullable String userId) {
        configure(slotId, 1, userId);
    }

    protected abstract void configure(String slotId, int orientation, String userId);

}

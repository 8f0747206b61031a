package e.o.c.a.reward;

/**
 * Receives close, video-error and reward events from a shown reward video ad.
 */
public interface RewardVideoCallback {

    void onAdClose();

    /**
     * 视频播放出错
     */
    void onVideoError();

    /**
     * 广告达到激励条件
     *
     * @param rewardVerify true - 有效激励
     * @param rewardAmount 奖励数目
     * @param rewardName  奖励名称
     */
    void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

}

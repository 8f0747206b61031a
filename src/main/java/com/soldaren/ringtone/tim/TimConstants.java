package com.soldaren.ringtone.tim;

class TimConstants {

    static class StatusCodes {
        public static final int CODE_1 = 1;
        public static final int CODE_2 = 2;
        public static final int CODE_3 = 3;
        public static final int CODE_4 = 4;
        public static final int CODE_5 = 5;
    }
    /**
     * Each message has the same numeric suffix as a code in StatusCodes, so add new entries to
     * both lists together.
     */
    static class ErrorMessages {
        public static final String ERROR_1 = "未获取Uid";
        public static final String ERROR_2 = "TIM 登录出错";
        public static final String ERROR_3 = "获取用户信息出错";
        public static final String ERROR_4 = "同步用户信息出错";
        public static final String ERROR_5 = "获取用户安全信息失败";
    }
}

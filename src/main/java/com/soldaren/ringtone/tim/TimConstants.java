package com.soldaren.ringtone.tim;

class TimConstants {

    static class StatusCodes {
        public static final int CODE_NO_UID = 1;
        public static final int CODE_LOGIN_FAILED = 2;
        public static final int CODE_USER_INFO_FAILED = 3;
        public static final int CODE_SYNC_INFO_FAILED = 4;
        public static final int CODE_USER_SIG_FAILED = 5;
    }
    /**
     * Each message has the same suffix as a code in StatusCodes, so add new entries to
     * both lists together.
     */
    static class ErrorMessages {
        public static final String ERROR_NO_UID = "未获取Uid";
        public static final String ERROR_LOGIN_FAILED = "TIM 登录出错";
        public static final String ERROR_USER_INFO_FAILED = "获取用户信息出错";
        public static final String ERROR_SYNC_INFO_FAILED = "同步用户信息出错";
        public static final String ERROR_USER_SIG_FAILED = "获取用户安全信息失败";
    }
}

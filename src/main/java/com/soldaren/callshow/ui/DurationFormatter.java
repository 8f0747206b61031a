/*
 * Turns a number of seconds into a short Chinese elapsed-time string. It picks one unit from
 * seconds up to years by comparing against fixed thresholds. A month is counted as 30 days and a
 * year as 365 days.
 */
package com.soldaren.callshow.ui;

class DurationFormatter {
    public static final long SECONDS_PER_MINUTE = 60;
    public static final long SECONDS_PER_HOUR = 60 * 60;
    public static final long SECONDS_PER_DAY = 24 * 60 * 60;
    public static final long SECONDS_PER_MONTH = 30 * 24 * 60 * 60 ; //乘30,大致吧
    public static final long SECONDS_PER_YEAR = 365 * 24 * 60 * 60;
    public static String formatElapsed(long durationInSeconds) {
        StringBuffer sb = new StringBuffer();
        // 45 seconds gives "45秒", and 3700 seconds gives "1小时1分钟", because 3700 / 3600 = 1 and
        // (3700 % 3600) / 60 = 1. Negative input falls into the first branch.
        if (durationInSeconds < SECONDS_PER_MINUTE) {
            sb.append(durationInSeconds);
            sb.append("秒");
        } else if (durationInSeconds < SECONDS_PER_HOUR) {
            sb.append(durationInSeconds / SECONDS_PER_MINUTE);
            sb.append("分钟");
        } else if (durationInSeconds < SECONDS_PER_DAY) {
            sb.append(durationInSeconds / SECONDS_PER_HOUR);
            sb.append("小时");
            sb.append(durationInSeconds % SECONDS_PER_HOUR / SECONDS_PER_MINUTE);
            sb.append("分钟");
        }else if(durationInSeconds < SECONDS_PER_MONTH){
            sb.append(durationInSeconds / SECONDS_PER_DAY);
            sb.append("天");
        }else if(durationInSeconds < SECONDS_PER_YEAR){
            sb.append(durationInSeconds / SECONDS_PER_MONTH);
            sb.append("月");
        }else{
            sb.append(durationInSeconds / SECONDS_PER_YEAR);
            sb.append("年");
        }
        return sb.toString();
    }
}

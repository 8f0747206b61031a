// Stand-in for the Aliyun short-video SDK's com.aliyun.common.httpfinal.QupaiHttpFinal (not served).
// The recorder and editor are not available, so there is no HTTP client to set up.
package com.aliyun.common.httpfinal;

public class QupaiHttpFinal {
    private static final QupaiHttpFinal instance = new QupaiHttpFinal();

    public static QupaiHttpFinal getInstance() {
        return instance;
    }

    public void initOkHttpFinal() {
    }
}

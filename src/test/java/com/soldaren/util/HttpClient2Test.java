package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ringserver.AppServer;

/** How HttpClient2 builds its requests, with the query encryption (NativeDES) on and off. */
@RunWith(RobolectricTestRunner.class)
public class HttpClient2Test {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void requestsGoEncryptedToTheServerAndPlainWhenTheSwitchIsOff() {
        String host = DnsDetector.getInstance().getDdServerHost();
        assertEquals("http://" + host + "/ring_enc.php?cmd=getlist&q=", HttpClient2.getActionUrl("getlist"));
        assertEquals("http://" + host + "/ring_enc_mgr.php?cmd=delvideo&q=", HttpClient2.getActionUrl(HttpClient2.DEL_VIDEO));
        // an address that is not a domain is asked for searches too
        assertEquals("http://" + host + "/ring_enc.php?cmd=search&q=", HttpClient2.getSearchBaseUrl("search"));

        String params = "&listid=3&page=0&pagesize=25";
        assertNotEquals(params, HttpClient2.encryptParam(params));
        // the server reads what the app encrypted: list 3 alone comes back
        String answer = HttpClient2.requestWithUser("getlist", params);
        assertTrue(answer.contains("Morning Bell"));
        assertFalse(answer.contains("清晨的鸟鸣"));

        System.setProperty("ringdd.des", "false");
        try {
            assertEquals(params, HttpClient2.encryptParam(params));
            assertEquals(HttpClient2.RING_PHP_URL, HttpClient2.getActionUrl("getlist"));
            assertEquals(HttpClient2.RING_PHP_URL, HttpClient2.getSearchBaseUrl("search"));
        } finally {
            System.clearProperty("ringdd.des");
        }
    }
}

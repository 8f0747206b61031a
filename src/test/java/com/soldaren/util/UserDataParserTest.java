package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserData;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDataParserTest {
    private static final String RING_LIST = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<list hasmore=\"1\" baseurl=\"http://cdn.example/\" page=\"2\" sig=\"s1\" expire=\"3600\">"
            + "<ring rid=\"101\" name=\"Rain\" artist=\"Lin\" duration=\"30\" mp3url=\"a/101.mp3\" hurl=\"a/101.aac\" tags=\"7|9\"/>"
            + "<ring rid=\"102\" name=\"Wind\" artist=\"Wu\" mp3url=\"http://other.example/102.mp3\"/>"
            + "</list>";

    private static InputStream stream(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void ringListAnswerGivesPagingAndRings() {
        ListContent<RingData> content = UserDataParser.parseRingList(stream(RING_LIST));

        assertTrue(content.hasMore);
        assertEquals(2, content.page);
        assertEquals(3600, content.expire);
        assertEquals(2, content.data.size());
        RingData first = content.data.get(0);
        assertEquals("101", first.rid);
        assertEquals("Rain", first.name);
        assertEquals(30, first.duration);
        assertEquals(List.of(7L, 9L), first.getTags());
        // relative urls are joined to the list's base url, absolute ones are kept
        assertEquals("http://cdn.example/a/101.mp3", first.getPlayMp3Url());
        assertEquals("http://other.example/102.mp3", content.data.get(1).getPlayMp3Url());
    }

    @Test
    public void filteredRingListSkipsKnownRids() {
        HashSet<String> seen = new HashSet<>();
        seen.add("101");
        ListContent<RingData> content = UserDataParser.parseRingListFiltered(stream(RING_LIST), seen, null);

        assertEquals(1, content.data.size());
        assertEquals("102", content.data.get(0).rid);
    }

    @Test
    public void brokenAnswersGiveNull() {
        assertNull(UserDataParser.parseRingList(stream("<list><ring rid=")));
        assertNull(UserDataParser.parseUserData("{\"username\":\"no uid\"}"));
        assertNull(UserDataParser.parseUserData("not json"));
    }

    @Test
    public void userAnswerGivesProfile() {
        UserData user = UserDataParser.parseUserData(
                "{\"uid\":\"u9\",\"username\":\"Mei\",\"fansnum\":\"12\",\"followed\":\"1\"}");

        assertEquals("u9", user.uid);
        assertEquals("Mei", user.userName);
        assertEquals(12, user.followerNum);
    }
}

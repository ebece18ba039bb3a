/*
 * Exercises WomediaApplication, taken from Womedia.getInstance, with ROOT_API_URL and DB_VALUE set
 * before each test. It covers getUrl's query building, initData and loadNewsClassify filling the
 * NewsClassify table from a start.ashx reply served by FakeServer, getLoginUser reading what
 * SPCommonUtil.saveUserInfo stored, and JsonParser on reply shapes. initData and the load finish
 * asynchronously, so the helpers pump the main looper and poll. shownChannelIds reads the table
 * the same way for every check.
 */
package com.ralnoro.wlmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.db.sqlite.Selector;
import com.ralnoro.wlmq.model.Comments;
import com.ralnoro.wlmq.model.News;
import com.ralnoro.wlmq.model.NewsClassify;
import com.ralnoro.wlmq.model.NewsesSet;
import com.ralnoro.wlmq.model.User;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.JsonParser;
import com.ralnoro.wlmq.utils.SPCommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.collection.ArrayMap;

/**
 * The application's own jobs: URLs, the logged-in user, and the channel table that the news tab
 * reads after initData.
 */
@RunWith(RobolectricTestRunner.class)
public class WomediaApplicationTest {
    /**
     * Three channels: 12 and 797 have isshow "1" and 5 has "0", so the shown list expected from
     * this reply is 12 then 797.
     */
    private static final String START_REPLY = "{\"bg\":\"0\",\"ad\":{\"video\":\"\",\"gif\":\"\",\"pic\":\"http://img.example/a.jpg\",\"time\":\"3\"},"
            + "\"keys\":\"a#b\",\"cart\":[{\"id\":\"12\",\"cart\":\"要闻\",\"isshow\":\"1\"},"
            + "{\"id\":\"797\",\"cart\":\"县区\",\"isshow\":\"1\"},{\"id\":\"5\",\"cart\":\"停用\",\"isshow\":\"0\"}]}";

    private WomediaApplication app;
    private FakeServer server;

    @Before
    public void setUp() {
        app = Womedia.getInstance(null).getApp();
        // These are static fields, so they are set again in every test and a value left by other
        // code does not carry over.
        WomediaConstants.ROOT_API_URL = "http://api.example/";
        WomediaConstants.DB_VALUE = "wlmq";
        // GET replies are cached by URL across tests; each test here serves its own
        HttpUtilsClient.getHttpClient(app).configDefaultHttpCacheExpiry(0);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs initData and returns the callbacks it made, waiting for late extra calls. */
    private List<String> initData() throws Exception {
        // A copy-on-write list is used because the callbacks may arrive on another thread while
        // the loop below reads the list.
        final List<String> calls = new CopyOnWriteArrayList<>();
        app.initData(new WomediaApplication.InitNewsClassifyDataCallback() {
            @Override
            public void initdataHttpException() {
                calls.add("http");
            }

            @Override
            public void initdataException() {
                calls.add("json");
            }

            @Override
            public void initdataEnd() {
                calls.add("end");
            }
        });
        // The loop runs until 10 s have passed or until 300 ms after the first callback, whichever
        // comes first: a first call at 120 ms ends it near 420 ms, leaving time for a second call
        // to show up; with no call it runs the full 10 s.
        long end = System.currentTimeMillis() + 10000;
        long quietUntil = Long.MAX_VALUE;
        while (System.currentTimeMillis() < Math.min(end, quietUntil)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            if (!calls.isEmpty() && quietUntil == Long.MAX_VALUE) {
                quietUntil = System.currentTimeMillis() + 300;
            }
        }
        return calls;
    }

    private List<String> shownChannelIds() throws Exception {
        // A channel is shown when it is subscribed and has isshow "1", ordered by orderId; findAll
        // can return null when there are no rows, hence the null check below.
        List<NewsClassify> list = app.getDb().findAll(Selector.from(NewsClassify.class)
                .where("subscription", "is", true).and("isshow", "=", "1").orderBy("orderId"));
        List<String> ids = new ArrayList<>();
        if (list != null) {
            for (NewsClassify c : list) {
                ids.add(c.getId());
            }
        }
        return ids;
    }

    @Test
    public void getUrlAppendsParamsInOrderEachValueEncoded() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("db", "wlmq");
        params.put("title", "新闻 &#+%");
        params.put("page", 2);
        params.put("location", null);
        String url = app.getUrl(WomediaConstants.ROOT_API_URL + "api/d/search.ashx", params);
        // Parameters keep insertion order and each value is percent-encoded as UTF-8: a space
        // becomes %20 rather than +, & becomes %26, # %23, + %2B and % %25; the number 2 is
        // written as 2 and null as the text null.
        assertEquals("http://api.example/api/d/search.ashx?db=wlmq&title=%E6%96%B0%E9%97%BB%20%26%23%2B%25&page=2&location=null", url);
        // With an empty map no "?" is added, yet the space in the base URL is still encoded.
        assertEquals("http://api.example/a%20b.ashx", app.getUrl("http://api.example/a b.ashx", new ArrayMap<String, String>()));
    }

    @Test
    public void initDataSubscribesNewChannelsInReplyOrderAndCallsBackOnce() throws Exception {
        server = new FakeServer(START_REPLY);
        // Exactly one "end" and no error callback, even with the 300 ms grace period.
        assertEquals(Arrays.asList("end"), initData());
        assertEquals(1, server.requests.size());
        String sent = server.requests.get(0);
        // The assertion message is the URL sent, and the check requires start.ashx with both the
        // db and action parameters.
        assertTrue(sent, sent.startsWith("http://api.example/api/d/start.ashx?") && sent.contains("db=wlmq") && sent.contains("action=list"));
        assertEquals(Arrays.asList("12", "797"), shownChannelIds());

        // a filled table answers at once, without the network
        assertEquals(Arrays.asList("end"), initData());
        assertEquals(1, server.requests.size());
    }

    @Test
    public void initDataReportsHttpAndBadReplies() throws Exception {
        // nothing listens on the proxy port
        assertEquals(Arrays.asList("http"), initData());
        server = new FakeServer("<html>busy</html>");
        // A non-JSON body gives only "json" and saves no channel.
        assertEquals(Arrays.asList("json"), initData());
        assertEquals(new ArrayList<String>(), shownChannelIds());
    }

    @Test
    public void loadNewsClassifyRenamesKnownChannelsAndKeepsTheUsersChoice() throws Exception {
        // the user had unsubscribed channel 12
        NewsClassify mine = JsonParser.parseJsonStrToBean("{\"id\":\"12\",\"cart\":\"旧名\",\"isshow\":\"1\"}", NewsClassify.class);
        mine.setSubscription(false);
        mine.setOrderId(0);
        app.getDb().save(mine);

        server = new FakeServer(START_REPLY);
        app.loadNewsClassify();
        long end = System.currentTimeMillis() + 10000;
        // The poll stops at the first shown channel or after 10 s; the 200 ms sleep that follows
        // gives later writes from the same load time to land before the checks.
        while (shownChannelIds().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(200);
        // Only 797 is shown: 12 keeps the user's unsubscription and 5 has isshow "0".
        assertEquals(Arrays.asList("797"), shownChannelIds());
        List<NewsClassify> unsubscribed = app.getDb().findAll(Selector.from(NewsClassify.class).where("subscription", "is", false));
        assertEquals(1, unsubscribed.size());
        // The stored channel 12 takes the reply's new name but stays unsubscribed.
        assertEquals("要闻", unsubscribed.get(0).getCart());
    }

    @Test
    public void getLoginUserReadsTheUserThatLoginSaved() {
        assertNull(app.getLoginUser());
        // as LoginActivity: parse the login.ashx data, save, add the cookies, save again
        User user = JsonParser.parseJsonStrToBean("{\"user_id\":\"42\",\"user_head\":\"http://img.example/h.png\",\"display_name\":\"阿依\",\"level\":\"3\"}", User.class);
        SPCommonUtil.saveUserInfo(app, user);
        user.setCookies(new ArrayList<>(Arrays.asList("sid=1; Path=/")));
        SPCommonUtil.saveUserInfo(app, user);

        // An instance taken again with the application reads the same stored user.
        User read = Womedia.getInstance(app).getApp().getLoginUser();
        assertEquals("42", read.getUser_id());
        assertEquals("阿依", read.getDisplay_name());
        assertEquals("http://img.example/h.png", read.getUser_head());

        // logout
        SPCommonUtil.saveUserInfo(app, null);
        // Saving null clears the stored user, so getLoginUser returns null again.
        assertNull(app.getLoginUser());
    }

    @Test
    public void repliesParseAsTheServerShapesThem() {
        NewsesSet set = JsonParser.parseJsonStrToBean("{\"error\":\"0\",\"data\":[{\"type\":\"news\",\"tname\":\"\","
                + "\"list\":[{\"id\":\"881\",\"title\":\"标题\",\"label\":\"0\",\"iscomment\":true,\"pic\":\"http://img.example/w_1.jpg\"}]}]}", NewsesSet.class);
        assertEquals("0", set.getError());
        // The list is typed as News at the call, since getList is generic.
        News news = set.getData().get(0).<News>getList().get(0);
        assertEquals("881", news.getId());
        assertEquals("标题", news.getTitle());

        // comments carry error as a number; a string "0" must read the same
        assertEquals(0, JsonParser.parseJsonStrToBean("{\"error\":0,\"data\":[]}", Comments.class).getError());
        // The numeric and the string form of error both read as the int 0.
        assertEquals(0, JsonParser.parseJsonStrToBean("{\"error\":\"0\",\"data\":[]}", Comments.class).getError());

        // an error page, or no body, gives null rather than an exception
        assertNull(JsonParser.parseJsonStrToBean("<html>502</html>", NewsesSet.class));
        assertNull(JsonParser.parseJsonStrToBean("", NewsesSet.class));
        assertNull(JsonParser.parseJsonStrToBean(null, NewsesSet.class));
    }
}

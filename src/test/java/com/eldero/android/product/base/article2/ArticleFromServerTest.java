/*
 * Fetches infocontent.do and pic.do answers from the content server over HTTP and feeds them to
 * ArticleParser. It checks the title, the web page link, the attachment link inside the content, a
 * positive time, the error answer for an unknown id and a three-picture set. The server is started
 * in the @Before method so that get can reach it.
 */
package com.eldero.android.product.base.article2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.eldero.android.product.AppTestSupport;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ContentServer;

/** The content-server replacement's infocontent.do and pic.do answers, read by the app's own ArticleParser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArticleFromServerTest {
    /**
     * The title id comes last in the query, so appending an id selects the article. Swapping
     * infocontent.do for pic.do keeps every other parameter unchanged.
     */
    private static final String URL = "http://www.customer.example/jmportal/interfaces/infocontent.do"
            + "?siteid=1&clienttype=3&version=1.0.1&uuid=&uniquecode=1&tokenuuid=x&resourceid=14&titleid=";
    private ContentServer server;

    @Before
    public void startServer() {
        // The expected links are built from this same server's filesUrl.
        server = AppTestSupport.server();
    }

    @Test
    public void articleWithAttachmentIsReadAndUnknownIdIsAnError() throws Exception {
        ArticleParser parser = new ArticleParser(RuntimeEnvironment.getApplication());
        ArticleContent article = parser.parseDetail(get(URL + "1401"));
        assertEquals("政务服务开放日活动报名开始", article.getTitleText());
        assertEquals(server.filesUrl() + "/web/info1401.html", article.getDownUrl());
        String pdf = server.filesUrl() + "/att/guide1401.pdf";
        assertTrue(article.getTitleContent().contains("href=\"" + pdf + "\""));
        // Fetching the attachment shows that the link in the content is really served, and that it
        // begins with the PDF header.
        assertTrue(get(pdf).startsWith("%PDF"));
        assertTrue(Long.parseLong(article.getTime()) > 0);

        // For an unknown id the parser still returns an object, but its title stays null.
        assertNull(parser.parseDetail(get(URL + "nope")).getTitleText());

        ArticleContent set = parser.parseDetailWithPics(get(URL.replace("infocontent.do", "pic.do") + "1404"));
        // Index 1 is the second of the three pictures.
        assertEquals(3, set.getPics().size());
        assertEquals("志愿者合影", set.getPics().get(1).getTitleSubText());
    }

    /**
     * Reads the whole response body as UTF-8, and try-with-resources closes the stream. An HTTP
     * error status makes getInputStream throw, which fails the test.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

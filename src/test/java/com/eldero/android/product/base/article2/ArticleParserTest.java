/*
 * Parses two small JSON strings. From the plain one, title and source are read and the missing url
 * comes back as an empty string. From the one carrying modecode and message, the title is left
 * null even though the JSON contains one.
 */
package com.eldero.android.product.base.article2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArticleParserTest {

    @Test
    public void readsArticleFieldsAndIgnoresThemOnError() {
        ArticleParser parser = new ArticleParser(RuntimeEnvironment.getApplication());
        ArticleContent ok = parser.parseDetail("{\"titleid\":\"7\",\"titletext\":\"标题\",\"source\":\"本站\"}");
        assertEquals("标题", ok.getTitleText());
        assertEquals("本站", ok.getSource());
        assertEquals("", ok.getUrl());

        ArticleContent failed = parser.parseDetail("{\"modecode\":\"1\",\"message\":\"没有数据\",\"titletext\":\"x\"}");
        assertNull(failed.getTitleText());
    }
}

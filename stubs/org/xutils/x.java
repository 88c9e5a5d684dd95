// Small replacement for xUtils (org.xutils) written for this project: entry point to http, db, view and image parts.
package org.xutils;

import android.app.Application;

public final class x {

    private static Application app;
    /**
     * This field is set but never read, since unlike xUtils there is no x.isDebug(), so setDebug
     * changes nothing in this stub.
     */
    private static boolean debug;
    private static HttpManager httpManager;
    private static ImageManager imageManager;
    private static ViewInjector viewInjector;

    private x() {
    }

    public static Application app() {
        if (app == null) {
            throw new IllegalStateException("please invoke x.Ext.init(app) on Application#onCreate()");
        }
        return app;
    }

    public static synchronized HttpManager http() {
        if (httpManager == null) {
            httpManager = new HttpManager();
        }
        return httpManager;
    }

    public static synchronized ImageManager image() {
        if (imageManager == null) {
            imageManager = new ImageManager();
        }
        return imageManager;
    }

    public static synchronized ViewInjector view() {
        if (viewInjector == null) {
            viewInjector = new ViewInjector();
        }
        return viewInjector;
    }

    public static DbManager getDb(DbManager.DaoConfig daoConfig) {
        return DbManager.getInstance(daoConfig);
    }

    public static class Ext {

        private Ext() {
        }

        public static void init(Application app) {
            x.app = app;
        }

        public static void setDebug(boolean debug) {
            x.debug = debug;
        }
    }
}

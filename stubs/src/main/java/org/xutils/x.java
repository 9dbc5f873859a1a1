package org.xutils;

import android.app.Application;

import org.xutils.db.DbManagerImpl;

/**
 * Stand-in for the xUtils entry point (org.xutils.x): the members this program calls. HTTP goes through
 * HttpURLConnection on a worker thread with callbacks on the main looper; the database is SQLite through
 * android.database.
 */
public final class x {
    private static Application app;
    private static final HttpManager HTTP = new HttpManager();
    private static final ImageManager IMAGE = new ImageManager();

    private x() {
    }

    public static Application app() {
        // Null before Ext.init runs; xUtils throws instead.
        return app;
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static ImageManager image() {
        return IMAGE;
    }

    public static DbManager getDb(DbManager.DaoConfig daoConfig) {
        return DbManagerImpl.getInstance(daoConfig);
    }

    public static class Ext {
        private Ext() {
        }

        public static void init(Application application) {
            app = application;
        }

        /**
         * Does nothing here; xUtils stores the flag.
         */
        public static void setDebug(boolean debug) {
        }
    }
}

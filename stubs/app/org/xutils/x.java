// Stand-in for the xUtils 3 library (org.xutils): written from this app's callers.
package org.xutils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Entry point: x.Ext.init(app) once in Application.onCreate, then view(), http(), image(), getDb(config). */
public final class x {
    private static Application app;
    private static final Map<String, DbManager> dbs = new HashMap<>();
    private static final ViewInjector viewInjector = new ViewInjector();
    private static final HttpManager httpManager = new HttpManager();
    private static final ImageManager imageManager = new ImageManager();
    private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils");
            t.setDaemon(true); // never keeps the JVM (a test run) alive
            return t;
        }
    });

    private x() {
    }

    public static class Ext {
        /** Keeps the application (for the database) and forgets databases opened for an earlier one. */
        public static void init(Application application) {
            synchronized (dbs) {
                app = application;
                dbs.clear();
            }
        }
    }

    public static ViewInjector view() {
        return viewInjector;
    }

    public static HttpManager http() {
        return httpManager;
    }

    public static ImageManager image() {
        return imageManager;
    }

    /** One DbManager per database name, opened in the application's database directory. */
    public static DbManager getDb(DbManager.DaoConfig config) {
        synchronized (dbs) {
            if (app == null) {
                throw new IllegalStateException("x.Ext.init(Application) has not been called");
            }
            DbManager db = dbs.get(config.getDbName());
            if (db == null) {
                db = new DbManager(app, config);
                dbs.put(config.getDbName(), db);
            }
            return db;
        }
    }

    static void background(Runnable r) {
        pool.execute(r);
    }

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

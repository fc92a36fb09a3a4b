// Stand-in for the xUtils 3 library (org.xutils): written from this app's callers.
package org.xutils.ex;

/** Checked exception thrown by the DbManager calls (wraps SQLite and mapping failures). */
public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}

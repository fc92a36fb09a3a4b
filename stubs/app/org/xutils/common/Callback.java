// Stand-in for the xUtils 3 library (org.xutils): written from this app's callers.
package org.xutils.common;

/** Callback types of x.http(). */
public interface Callback {

    /** Answers of one request, all called on the main thread: onSuccess or onError, then onFinished; nothing cancels. */
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        /** isOnCallback is true when the error was thrown by onSuccess itself. */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    class CancelledException extends RuntimeException {
    }
}

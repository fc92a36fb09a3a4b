// Stand-in for the xUtils 3 library (org.xutils): written from this app's callers.
package org.xutils.common;

/** Callback types of x.http(). */
public interface Callback {

    /** Answers of one request, all called on the main thread: onSuccess or onError or onCancelled, then onFinished. */
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        /** isOnCallback is true when the error was thrown by onSuccess itself. */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    /** Returned by get/post. */
    interface Cancelable {
        /** The answer then comes as onCancelled (then onFinished) instead of onSuccess/onError. */
        void cancel();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String message) {
            super(message);
        }
    }
}

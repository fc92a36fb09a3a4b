// Stand-in for the xUtils 3 library (org.xutils): written from this app's callers.
package org.xutils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * x.http(): sends the request on a background thread over HttpURLConnection and answers on the main
 * thread (a Handler on the main looper): onSuccess(body as UTF-8) for 2xx, onError(ex, false) for any
 * other status or an exception, onError(ex, true) when onSuccess throws; then onFinished().
 */
public class HttpManager {

    /**
     * Unlike xUtils, whose get and post are generic in the callback's result type and return a
     * Callback.Cancelable, this stub takes only String callbacks, returns nothing and has no way
     * to cancel, so onCancelled is never called.
     */
    public void get(RequestParams params, Callback.CommonCallback<String> callback) {
        send("GET", params, callback);
    }

    public void post(RequestParams params, Callback.CommonCallback<String> callback) {
        send("POST", params, callback);
    }

    private void send(final String method, final RequestParams params,
                      final Callback.CommonCallback<String> callback) {
        x.background(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Throwable error = null;
                try {
                    body = request(method, params);
                } catch (Throwable t) {
                    error = t;
                }
                final String result = body;
                final Throwable failure = error;
                x.onMain(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (failure != null) {
                                callback.onError(failure, false);
                            } else {
                                try {
                                    callback.onSuccess(result);
                                } catch (Throwable t) {
                                    callback.onError(t, true);
                                }
                            }
                        } finally {
                            callback.onFinished();
                        }
                    }
                });
            }
        });
    }

    private static String request(String method, RequestParams params) throws IOException {
        List<String[]> query = new ArrayList<>(params.getQueryStringParams());
        boolean post = "POST".equals(method);
        if (!post) {
            query.addAll(params.getBodyParams());
        }
        String url = params.getUri();
        String qs = encode(query);
        if (!qs.isEmpty()) {
            url += (url.indexOf('?') < 0 ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&") + qs;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setUseCaches(false);
            conn.setRequestMethod(method);
            for (String[] h : params.getHeaders()) {
                if (h[0] != null && h[1] != null) {
                    conn.addRequestProperty(h[0], h[1]);
                }
            }
            if (post) {
                byte[] body = encode(params.getBodyParams()).getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + method + " " + url);
            }
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String encode(List<String[]> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : pairs) {
            if (p[0] == null || p[1] == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
        }
        return sb.toString();
    }
}

// Stand-in for the xUtils 3 library (org.xutils): written from this app's callers.
package org.xutils.http;

import java.util.ArrayList;
import java.util.List;

/**
 * One request for x.http(). On GET the body and query-string parameters all go URL-encoded into the
 * query string; on POST the query-string ones go in the URL and the body ones form a UTF-8
 * application/x-www-form-urlencoded body. Parameters and headers with a null value are left out.
 */
public class RequestParams {
    private final String uri;
    private final List<String[]> headers = new ArrayList<>();
    private final List<String[]> queryParams = new ArrayList<>();
    private final List<String[]> bodyParams = new ArrayList<>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** No effect: the app sets it only on GET requests, whose parameters travel in the query string. */
    public void setAsJsonContent(boolean asJsonContent) {
    }

    public String getUri() {
        return uri;
    }

    /** {name, value} pairs in the order added (also for the next two getters). */
    public List<String[]> getHeaders() {
        return headers;
    }

    public List<String[]> getQueryStringParams() {
        return queryParams;
    }

    public List<String[]> getBodyParams() {
        return bodyParams;
    }
}

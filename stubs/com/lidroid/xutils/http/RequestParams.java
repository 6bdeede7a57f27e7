// Stand-in for the xUtils 2 HTTP client (com.lidroid.xutils, not served by any registry):
// form fields (body) and query string fields of one request, sent as UTF-8.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private final List<String[]> queryParams = new ArrayList<String[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    /** The body fields as application/x-www-form-urlencoded text. */
    public String getBodyString() {
        return encode(bodyParams);
    }

    /** The query fields as url-encoded text, without the leading '?'. */
    public String getQueryString() {
        return encode(queryParams);
    }

    private static String encode(List<String[]> pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] pair : pairs) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=');
                if (pair[1] != null) {
                    sb.append(URLEncoder.encode(pair[1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        String query = getQueryString();
        String body = getBodyString();
        return query.isEmpty() ? body : (body.isEmpty() ? query : query + "&" + body);
    }
}

// Stand-in for the xUtils 2 HTTP client (com.lidroid.xutils.HttpUtils, not served by any registry):
// a real client on java.net.HttpURLConnection. POST sends the body fields as a UTF-8 form, GET
// sends only the query string; the request runs on a worker thread and the callbacks come on the
// Android main looper. Each HttpUtils keeps the cookies its servers set (the login session) in its
// own CookieManager and sends them back on its later requests. It caches nothing.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    private static final int TIMEOUT = 15000;

    // xUtils 2 runs its requests on a small shared pool (3 threads).
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private long currentCacheExpiry = 60 * 1000;

    /** Kept for the callers; the stand-in never serves an answer from a cache. */
    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        this.currentCacheExpiry = currRequestExpiry;
        return this;
    }

    /**
     * This returns nothing, so a request cannot be cancelled; xUtils's send returns an HttpHandler
     * for that.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url,
                         final RequestParams params, final RequestCallBack<T> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseInfo<T> info = execute(method, url, params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (final HttpException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> ResponseInfo<T> execute(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        HttpURLConnection conn = null;
        try {
            String query = params == null ? "" : params.getQueryString();
            String fullUrl = url;
            if (!query.isEmpty()) {
                fullUrl = url + (url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?") + query;
            }
            URI uri = new URI(fullUrl);
            conn = (HttpURLConnection) new URL(fullUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod(method.toString());
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            addCookies(conn, uri);

            if (method == HttpRequest.HttpMethod.POST) {
                byte[] body = (params == null ? "" : params.getBodyString()).getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            int code = conn.getResponseCode();
            cookieManager.put(uri, conn.getHeaderFields());
            if (code >= 300) {
                throw new HttpException(code, conn.getResponseMessage());
            }
            String text = readAll(conn.getInputStream(), charsetOf(conn.getContentType()));
            return new ResponseInfo<T>((T) text, code);
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void addCookies(HttpURLConnection conn, URI uri) throws IOException {
        Map<String, List<String>> cookies =
                cookieManager.get(uri, Collections.<String, List<String>>emptyMap());
        for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            for (String cookie : entry.getValue()) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(cookie);
            }
            conn.setRequestProperty(entry.getKey(), sb.toString());
        }
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (Exception ignored) {
                        break;
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    private static String readAll(InputStream in, Charset charset) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), charset);
        } finally {
            in.close();
        }
    }
}

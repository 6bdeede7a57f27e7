// Stand-in for the xUtils 2 HTTP client (com.lidroid.xutils, not served by any registry):
// only the HttpMethod enum the app's code passes to HttpUtils.send.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only GET and POST are here; xUtils also has PUT, DELETE and others.
         */
        GET("GET"), POST("POST");

        private final String value;

        HttpMethod(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}

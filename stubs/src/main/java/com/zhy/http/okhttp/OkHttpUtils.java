// Stand-in for the okhttputils library (com.zhy.http.okhttp): hands every call on to okhttp3.
package com.zhy.http.okhttp;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The synchronous request builders the app calls: get(), post() (a form body, empty when no
 * parameter is added) and postString() (a text body, text/plain;charset=utf-8 unless a media type
 * is given). build().execute() runs the request on the calling thread.
 */
public class OkHttpUtils {

    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private static OkHttpUtils instance;

    private final OkHttpClient client;

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    public static synchronized OkHttpUtils initClient(OkHttpClient client) {
        instance = new OkHttpUtils(client);
        return instance;
    }

    private static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils(new OkHttpClient());
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /**
     * Takes only a URL, unlike okhttputils' GetBuilder, which also takes headers and query
     * parameters.
     */
    public static class GetBuilder {
        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(url, new LinkedHashMap<String, String>(), null);
        }
    }

    public static class PostFormBuilder {
        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final FormBody.Builder form = new FormBody.Builder();

        public PostFormBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostFormBuilder addParams(String key, String value) {
            form.add(key, value);
            return this;
        }

        public PostFormBuilder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public RequestCall build() {
            return new RequestCall(url, headers, form.build());
        }
    }

    public static class PostStringBuilder {
        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String content;
        private MediaType mediaType = TEXT_PLAIN;

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public PostStringBuilder headers(Map<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public PostStringBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(url, headers, RequestBody.create(mediaType, content));
        }
    }

    /** One built request; execute() sends it and returns okhttp3's response. */
    public static class RequestCall {
        private final String url;
        private final Map<String, String> headers;
        private final RequestBody body;

        RequestCall(String url, Map<String, String> headers, RequestBody body) {
            this.url = url;
            this.headers = headers;
            this.body = body;
        }

        public Response execute() throws IOException {
            Request.Builder builder = new Request.Builder().url(url);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            if (body == null) {
                builder.get();
            } else {
                builder.post(body);
            }
            return getInstance().client.newCall(builder.build()).execute();
        }
    }
}

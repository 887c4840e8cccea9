/*
 * Offers two GET helpers built on different HTTP stacks. download opens a fresh HttpURLConnection
 * per call and returns raw bytes. doGet reuses one shared Apache client and returns text decoded
 * in the given charset. Both turn a rejected status into an IOException.
 */
package com.kuaike.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP calls.
 */
public final class HttpClientUtils {

    /**
     * Created once and shared by every doGet call.
     */
    private static final CloseableHttpClient CLIENT = HttpClients.createDefault();

    private HttpClientUtils() {
    }

    /** The body of a GET of the url; an answer other than 2xx is an IOException. */
    public static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Allows 10 s to connect and 60 s to read; with the default of 0, a stalled server would
        // block the call forever.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(60000);
        try {
            int status = conn.getResponseCode();
            // Integer division accepts the whole 200-299 range: 204 / 100 = 2 passes, while 304
            // gives 3 and throws.
            if (status / 100 != 2) {
                throw new IOException("GET " + url + " answered " + status);
            }
            try (InputStream in = conn.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            // Runs on both success and failure, so the connection is always released.
            conn.disconnect();
        }
    }

    /**
     * GETs the url with the parameters added to its query and returns the body read in the charset.
     */
    public static String doGet(String url, Map<String, String> params, String charset) throws Exception {
        URIBuilder builder = new URIBuilder(url);
        if (params != null) {
            // Each entry is appended as an encoded query parameter after any query the url already
            // has.
            params.forEach(builder::addParameter);
        }
        // Try-with-resources closes the response, which hands the connection back to the shared
        // client.
        try (CloseableHttpResponse response = CLIENT.execute(new HttpGet(builder.build()))) {
            // Only exactly 200 passes, which is stricter than download; a 204 would throw here.
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new IOException("GET " + url + " answered " + response.getStatusLine());
            }
            return EntityUtils.toString(response.getEntity(), charset);
        }
    }
}

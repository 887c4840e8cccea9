package com.kuaike.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls.
 */
public final class HttpClientUtils {

    private HttpClientUtils() {
    }

    /** The body of a GET of the url; an answer other than 2xx is an IOException. */
    public static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(60000);
        try {
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("GET " + url + " answered " + status);
            }
            try (InputStream in = conn.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            conn.disconnect();
        }
    }
}

/*
 * Uploads files to object storage with an HTTP PUT through the JDK client. Spring fills the
 * endpoint and bucket through instance setters that write static fields. The static uploadFile
 * therefore works only after Spring has created this component.
 */
package com.kuaike.scrm.common.utils;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Object storage: a file is PUT under {endpoint}/{bucket}/{dir}/{uuid}/{name} and read back
 * from that URL.
 */
@Slf4j
@Component
public class AliyunOssUtils {

    /**
     * One shared client serves all uploads.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private static String endpoint;

    private static String bucket;

    @Value("${aliyun.oss.endpoint}")
    public void setEndpoint(String endpoint) {
        AliyunOssUtils.endpoint = endpoint;
    }

    @Value("${aliyun.oss.bucket}")
    public void setBucket(String bucket) {
        AliyunOssUtils.bucket = bucket;
    }

    /**
     * Stores the file under dir with the given name (the file's own name when blank) and returns
     * its URL, or null when the upload fails.
     */
    public static String uploadFile(String dir, File file, String name) {
        String fileName = StringUtils.isBlank(name) ? file.getName() : name;
        // The random UUID segment keeps two uploads with the same name from overwriting each
        // other; dir "img" and name "a b.png" give {endpoint}/{bucket}/img/<uuid>/a%20b.png.
        String url = endpoint + "/" + bucket + "/" + encode(dir) + "/" + UUID.randomUUID() + "/" + encode(fileName);
        try {
            HttpResponse<Void> response = CLIENT.send(HttpRequest.newBuilder(URI.create(url))
                    .PUT(HttpRequest.BodyPublishers.ofFile(file.toPath())).build(), HttpResponse.BodyHandlers.discarding());
            // Any 2xx status counts as success: 200 / 100 is 2, while 404 / 100 is 4.
            if (response.statusCode() / 100 == 2) {
                return url;
            }
            log.error("upload {} failed with status {}", url, response.statusCode());
        } catch (Exception e) {
            log.error("upload {} failed", url, e);
            // The interrupt flag is restored so the caller can still see that the thread was
            // interrupted.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    private static String encode(String part) {
        // URLEncoder turns spaces into "+", which a path would read as a literal plus, so they
        // become %20; a slash also gets encoded, so dir "a/b" becomes one segment "a%2Fb", and a
        // null part becomes an empty segment.
        return URLEncoder.encode(StringUtils.defaultString(part), StandardCharsets.UTF_8).replace("+", "%20");
    }
}

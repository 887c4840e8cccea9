/*
 * Uploads a local file with an HTTP PUT to a URL built from the configured endpoint and bucket
 * plus the corp id and key, and answers that URL once the store replies with a 2xx status.
 */
package com.kuaike.scrm.common.component;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The object storage: puts a file at <endpoint>/<bucket>/<corpId>/<key> and answers its URL.
 */
@Component
public class AliyunOss {

    private final HttpClient http = HttpClient.newHttpClient();

    @Value("${aliyun.oss.endpoint}")
    private String endpoint;

    @Value("${aliyun.oss.bucket}")
    private String bucket;

    public String uploadFile(String corpId, File file, String key) throws IOException, InterruptedException {
        String url = endpoint + "/" + bucket + "/" + corpId + "/" + key;
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .PUT(HttpRequest.BodyPublishers.ofFile(file.toPath())).build();
        HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
        // Integer division by 100 accepts every status from 200 to 299; the exception message
        // carries the URL, status and body.
        if (response.statusCode() / 100 != 2) {
            throw new IOException("PUT " + url + " answered " + response.statusCode() + ": " + response.body());
        }
        return url;
    }
}

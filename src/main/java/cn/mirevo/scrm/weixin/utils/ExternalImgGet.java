/*
 * Downloads the image at a URL into a RamImageDto with its bytes, format and file name. It returns
 * null on a non-200 status, on a content type not starting with image/, or on any exception, which
 * is logged with the URL.
 */
package cn.mirevo.scrm.weixin.utils;

import cn.mirevo.scrm.weixin.material.dto.RamImageDto;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches a remote image into memory; null when it cannot be fetched or is not an image.
 */
public class ExternalImgGet {

    private static final Logger log = LoggerFactory.getLogger(ExternalImgGet.class);

    public static RamImageDto get(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are set before getContentType, the first call here that opens the
            // connection: five seconds to connect, thirty to read.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            String contentType = conn.getContentType();
            if (conn.getResponseCode() != 200 || contentType == null || !contentType.startsWith("image/")) {
                return null;
            }
            RamImageDto image = new RamImageDto();
            try (InputStream in = conn.getInputStream()) {
                image.setData(IOUtils.toByteArray(in));
            }
            // The format is the subtype with any parameters cut off: "image/png; charset=x" gives
            // "png".
            image.setFormat(StringUtils.substringBefore(contentType.substring("image/".length()), ";").trim());
            String name = FilenameUtils.getName(new URL(url).getPath());
            // A name without an extension gets the format appended, e.g. path /a/photo with
            // image/jpeg gives photo.jpeg; a path of "/" gives ".jpeg".
            image.setFileName(StringUtils.isBlank(FilenameUtils.getExtension(name)) ? name + "." + image.getFormat() : name);
            return image;
        } catch (Exception e) {
            log.error("获取图片失败, url={}", url, e);
            return null;
        }
    }
}

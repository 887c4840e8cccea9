/*
 * Downloads the content at a URL into a new file and returns that file. The file sits in a fresh
 * random directory under a relative tmp folder.
 */
package cn.mirevo.scrm.weixin.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.tomcat.util.http.fileupload.IOUtils;

import ws.schild.jave.FfmpegUtils;

public class DownloadUtils {

    public static File loadFile(String url, String ext) throws IOException {
        URL url1 = new URL(url);
        URLConnection conn = url1.openConnection();
        // Each call gets its own directory, resolved against the working directory.
        Path dir = Paths.get("tmp", UUID.randomUUID().toString());
        Files.createDirectories(dir);

        String fileName = UUID.randomUUID().toString();
        // A blank ext falls back to a suffix taken from the url. If that is also blank, the name
        // stays a bare UUID. Otherwise ext "mp4" gives "<uuid>.mp4".
        if (StringUtils.isBlank(ext)) {
            ext = FfmpegUtils.getSuffix(url);
        }
        if (StringUtils.isNoneBlank(ext)) {
            fileName = fileName + "." + ext;
        }

        Path filePath = dir.resolve(fileName);
        // Both streams close even if the copy fails. Nothing here deletes the file or directory
        // afterwards.
        try (InputStream in = conn.getInputStream();  OutputStream out = Files.newOutputStream(filePath)) {
            IOUtils.copy(in, out);
        }

        return filePath.toFile();
    }

}

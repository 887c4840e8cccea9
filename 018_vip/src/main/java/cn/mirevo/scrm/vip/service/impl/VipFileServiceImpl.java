/*
 * Transcodes a stored voice message file to mp3 on demand and saves the result on the file's row.
 * manualConvertAmr2Mp3 looks up the row by message id and returns an existing transcode url at
 * once. Otherwise it calls downloadAmrFileAndUploadMp3File, which downloads the source, writes it
 * to the working directory, runs converter.sh through convert, uploads the mp3 to OSS and deletes
 * both local files. A 40-second in-memory cache keyed by source url stops two requests from
 * converting the same file at the same time. The second request gets the "processed" marker, which
 * the caller turns into an in-progress error.
 */
package cn.mirevo.scrm.vip.service.impl;

import cn.mirevo.scrm.vip.service.VipFileService;

import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.HttpClientUtils;
import com.kuaike.scrm.common.component.AliyunOss;
import com.kuaike.scrm.common.dto.StopWatchDto;
import com.kuaike.scrm.common.enums.FileStatus;
import com.kuaike.scrm.dal.vip.entity.VipWeworkFile;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkFileMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class VipFileServiceImpl implements VipFileService {
    private static final Logger log = LoggerFactory.getLogger(VipFileServiceImpl.class);

    @Autowired
    private VipWeworkFileMapper vipWeworkFileMapper;
    /**
     * Directory that holds converter.sh; it is joined directly to the script name, so it must end
     * with a separator. It defaults to empty, which fails the basePath precondition.
     */
    @Value("${silk-v3-decoder.path:}")
    private String basePath;
    @Autowired
    private AliyunOss aliyunOss;

    /**
     * Holds the source urls currently being converted; entries expire 40 seconds after they are
     * written.
     */
    private static final Cache<String, Object> FILE_CONVERT_RECORDER = CacheBuilder.newBuilder()
        .expireAfterWrite(40, TimeUnit.SECONDS)
        .initialCapacity(1000)
        .build();

    private static final String FILE_TYPE_MP3_SUFFIX = ".mp3";

    /**
     * Returned in place of a url when the same source is already being converted.
     */
    private static final String FILE_PROCESSED = "processed";


    @Override
    public String manualConvertAmr2Mp3(String corpId, String msgId) {
        log.info("manualConvertAmr2Mp3 with msgId={}", msgId);
        VipWeworkFile weworkFile = new VipWeworkFile();
        weworkFile.setUniqueId(msgId);
        weworkFile = vipWeworkFileMapper.selectOne(weworkFile);
        if (weworkFile == null) {
            log.info("找不到消息文件");
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "找不到消息文件");
        }
        // A row that already has a transcode url is answered without converting again.
        if (StringUtils.isNotBlank(weworkFile.getTranscodeFileUrl())) {
            return weworkFile.getTranscodeFileUrl();
        }
        String transferPatch = downloadAmrFileAndUploadMp3File(weworkFile, corpId);
        // A blank result means the download, write, conversion or upload failed; the row is marked
        // as failed before the error is thrown.
        if (StringUtils.isBlank(transferPatch)){
            //转码失败
            weworkFile.setStatus(FileStatus.CONVERT_TO_MP3_FAIL.getStatus());
            vipWeworkFileMapper.updateByPrimaryKeySelective(weworkFile);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,"转码失败");
        }
        // This must be checked after the blank check and before saving, or the marker would be
        // stored as the transcode url.
        if (transferPatch.equals(FILE_PROCESSED)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "正在处理中");
        }
        weworkFile.setStatus(FileStatus.HAVE_CONVERT_TO_MP3.getStatus());
        weworkFile.setTranscodeFileUrl(transferPatch);
        vipWeworkFileMapper.updateByPrimaryKeySelective(weworkFile);
        return transferPatch;
    }

    /**
     * 下载amr文件、进行转码、上传转码好的mp3文件到oss
     *
     * @param weworkFile          文件url
     * @param corpId corpId
     * @return 转码后的url；失败时返回null，正在处理中时返回processed
     */
    private String downloadAmrFileAndUploadMp3File(VipWeworkFile weworkFile, String corpId) {
        String amrPath = weworkFile.getFileUrl();
        // These preconditions throw IllegalArgumentException rather than BusinessException for a
        // blank url, a url that yields no file key, or an unset basePath.
        Preconditions.checkArgument(StringUtils.isNotBlank(amrPath), "amrPath is not blank");
        log.info("downloadAmrFileAndUploadMp3File amrPath:{}", amrPath);
        String extName = FilenameUtils.getExtension(amrPath);
        String fileName = FilenameUtils.getBaseName(amrPath);
        String fileKey = getFileKey(amrPath);
        log.info("basePath:{}, extName: {}, fileName:{}, fileKey:{}", basePath, extName, fileName, fileKey);
        Preconditions.checkArgument(StringUtils.isNotBlank(fileKey), "fileKey is not null; amrPath is illegal");
        Preconditions.checkArgument(StringUtils.isNotBlank(basePath), "basePath is not null");

        // putIfAbsent is atomic on the cache's map, so for each url only one caller goes on; a
        // second request within the entry's life gets FILE_PROCESSED.
        Object presentObject = FILE_CONVERT_RECORDER.asMap().putIfAbsent(amrPath, new Object());
        if (Objects.nonNull(presentObject)) {
            log.warn("request is already processed, amrPath={}", amrPath);
            return FILE_PROCESSED;
        }

        String aliYunUrl = null;
        boolean errorFlag = false;
        StopWatchDto watch = new StopWatchDto("downloadAmrFileAndUploadMp3File", true, log);
        watch.start("下载文件");
        byte[] bytes = new byte[0];
        try {
            bytes = HttpClientUtils.download(amrPath);
        } catch (Exception e) {
            errorFlag = true;
            log.error("downloadAmrFileAndUploadMp3File download error; amrPath:{}, e", amrPath, e);
        }
        watch.stop();
        log.info("amrPath:{}", amrPath);
        if (errorFlag) {
            return null;
        }

        watch.start("写入arm文件");
        String localPath = FilenameUtils.getName(amrPath);
        File source = new File(localPath);
        try (FileOutputStream out = new FileOutputStream(source)) {
            IOUtils.write(bytes, out);
        } catch (IOException e) {
            errorFlag = true;
            log.error("downloadAmrFile and UploadMp3File write error; amrPath:{}", amrPath, e);
        }
        watch.stop();
        log.info("写入arm文件,fileName:{}", fileName);
        if (errorFlag) {
            return null;
        }

        // 音频转码
        watch.start("arm转码mp3");
        // convert returns the expected mp3 path whether or not the script succeeded, so the
        // existence check below is what detects failure.
        File target = convert(basePath, source.getAbsolutePath());
        watch.stop();
        log.info("amr转码mp3文件, fileName:{}", fileKey);

        watch.start("上传mp3文件");
        if (target.exists()) {
            try {
                // The OSS key is the url's last segment plus ".mp3", for example "a.amr.mp3"; an
                // upload exception is logged and leaves the url null.
                aliYunUrl = aliyunOss.uploadFile(corpId, target, fileKey);
                log.info("uploadFile success, url:{}", aliYunUrl);
            } catch (Exception e) {
                log.error("uploadFile amrPath:{}", amrPath, e);
            }
        } else {
            log.error("convert error, target file not exists, fileName:{}", fileName);
        }
        watch.stop();
        log.info("上传mp3文件,fileName:{}", fileName);

        //删除本地临时文件
        FileUtils.deleteQuietly(source);
        FileUtils.deleteQuietly(target);
        watch.print();
        // Clearing the marker lets the next request for this url convert again at once.
        FILE_CONVERT_RECORDER.invalidate(amrPath);
        return aliYunUrl;
    }

    /**
     * 调用本地脚本converter.sh进行格式转码，目前只支持mp3的转换
     *
     * @param basePath        脚本所在目录
     * @param fileName        待转码文件的路径
     */
    private File convert(String basePath, String fileName) {
        log.info("convert basePath:{}, fileName:{}", basePath, fileName);
        // As an array, the script path and its two arguments (the input path and the target
        // format) are passed as separate arguments, so spaces in the path are not split.
        String[] command = {basePath + "converter.sh", fileName, "mp3"};
        String line;
        try {
            Process ps = Runtime.getRuntime().exec(command);

            // stderr is drained on its own thread while stdout is read here, so a full pipe cannot
            // block the script.
            BufferedReader errReader = new BufferedReader(new InputStreamReader(ps.getErrorStream()));
            Thread errThread = new Thread(() -> {
                try {
                    String errLine;
                    while ((errLine = errReader.readLine()) != null) {
                        log.error("{}", errLine);
                    }
                } catch (IOException e) {
                    log.error("read stderr error fileName:{}", fileName, e);
                }
            });
            errThread.start();

            BufferedReader stdReader = new BufferedReader(new InputStreamReader(ps.getInputStream()));
            while ((line = stdReader.readLine()) != null) {
                log.info("{}", line);
            }
            // Joining before waitFor makes sure every stderr line is logged before the exit code
            // is checked.
            errThread.join();

            int exitValue = ps.waitFor();
            // A non-zero exit code is only logged; the caller detects failure by checking whether
            // the mp3 file exists.
            if (0 != exitValue) {
                if (log.isErrorEnabled()) {
                    log.error("call shell failed. error code is :{}", exitValue);
                }
            }
        } catch (Exception e) {
            log.error("convert error fileName:{}", fileName, e);
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
        }

        // The output path is derived from the input path, not reported by the script: "/w/a.amr"
        // becomes "/w/a.mp3".
        String mp3LocalPath = FilenameUtils.removeExtension(fileName) + FILE_TYPE_MP3_SUFFIX;
        log.info("convert mp3LocalPath:{}", mp3LocalPath);
        return new File(mp3LocalPath);
    }

    private static String getFileKey(String armPath) {
        String[] split = armPath.split("/");
        if (split.length > 2) {
            return split[split.length - 1] + FILE_TYPE_MP3_SUFFIX;
        }
        return null;
    }
}

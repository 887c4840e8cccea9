/*
 * Uploads material files (multipart uploads, local files and images fetched from an external URL)
 * to object storage, and records them as OfficialMaterialFile rows keyed by the SHA-1 of their
 * bytes. Each public entry point reads the content fully into memory, hashes it and looks up an
 * existing row with that hash. Only when no row exists does it write a temp file under a relative
 * "temp" directory, upload it and insert a row tagged with the current user's bizId and corpId.
 * The transcoding path also derives a cover image or alternate audio encodings and stores their
 * URLs as url2 and url3. All paths push files through the private upload(File) helper and delete
 * their temp files in finally blocks.
 */
package cn.mirevo.scrm.weixin.material.service.impl;

import cn.mirevo.scrm.weixin.material.dto.RamImageDto;
import cn.mirevo.scrm.weixin.material.dto.req.ExternalImageReq;
import cn.mirevo.scrm.weixin.material.dto.resp.ExternalImageResp;
import cn.mirevo.scrm.weixin.material.dto.resp.MyStorage;
import cn.mirevo.scrm.weixin.material.enums.MaterialFileLimit;
import cn.mirevo.scrm.weixin.material.service.MaterialUploadService;
import cn.mirevo.scrm.weixin.utils.ExternalImgGet;

import com.google.common.base.Preconditions;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.MD5Utils;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.AliyunOssUtils;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterialFile;
import com.kuaike.scrm.dal.official.material.mapper.OfficialMaterialFileMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StopWatch;
import org.springframework.web.multipart.MultipartFile;

import ws.schild.jave.FfmpegUtils;

@Service
public class MaterialUploadServiceImpl implements MaterialUploadService {

    private static final Logger log = LoggerFactory.getLogger(MaterialUploadServiceImpl.class);

    @Resource
    private OfficialMaterialFileMapper materialFileMapper;
    /**
     * Width passed to getVideoImage when an mp4 cover is generated. The initializer repeats the
     * property default of 160, so the field has a value even if it is never injected.
     */
    @Value("${skynet.material.cover.maxWidth:160}")
    private Integer maxCoverWidth = 160;

    /**
     * Returns a MyStorage with the main URL plus any derived url2/url3 and duration. rollbackFor =
     * Exception means the row insert or update is rolled back on any exception, including the
     * BusinessException this method throws itself.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public MyStorage upload(MultipartFile multipartFile, String fileName) {
        // The format comes from the client-supplied name's suffix, not from the content. It is
        // rejected before any bytes are read.
        String format = FfmpegUtils.getSuffix(fileName);
        if (!MaterialFileLimit.contains(format)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "未识别的格式");
        }

        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        StopWatch watch = new StopWatch();

        // 写成字节数组
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The whole upload is buffered in memory because both the SHA-1 and the temp file need the
        // same bytes. The stream is closed by try-with-resources, and an IOException surfaces only
        // as a generic BusinessException.
        try (InputStream input = multipartFile.getInputStream()) {
            IOUtils.copy(input, output, 4096);
        } catch (IOException e) {
            e.printStackTrace();
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR);
        }

        byte[] data = output.toByteArray();

        // A Spring StopWatch throws IllegalStateException if started while running, so every start
        // below is paired with a stop before the next start.
        watch.start("计算文件指纹");
        String sha1 = FfmpegUtils.getSha1(data);
        log.info("sha1 str: {}", sha1);
        watch.stop();
        log.info("计算文件指纹耗时：{}", watch.getLastTaskTimeMillis());
        watch.start();
        OfficialMaterialFile materialFile = materialFileMapper.getBySha1Str(sha1);
        watch.stop();
        log.info("查询文件指纹耗时：{}", watch.getLastTaskTimeMillis());

        if (materialFile != null) {
            String existSuffix = FfmpegUtils.getSuffix(materialFile.getUrl());
            // The same bytes are accepted again only if the stored URL's suffix matches
            // case-insensitively. For example, stored "…x.mp4" with a new upload "a.MP4" passes,
            // while "a.mov" fails. This IllegalArgumentException is raised before the try block,
            // so it is not replaced by the generic BusinessException.
            Preconditions.checkArgument(format.equalsIgnoreCase(existSuffix), "该素材文件已存在，但文件格式为" + existSuffix + "，与本次上传的文件不一致。");
        }

        File source = null;
        File target = null;
        File target2 = null;
        try {
            watch.start();
            // A random UUID name keeps uploads with the same original name from sharing a temp
            // path. The extension is kept because FfmpegUtils and the stored URL suffix rely on
            // it.
            String newFileName = buildNewFileName(fileName);
            source = new File("temp", newFileName).getAbsoluteFile();
            if (!source.getParentFile().exists()) {
                // mkdir creates only the single "temp" level, which is enough because its parent
                // is the process working directory.
                source.getParentFile().mkdir();
            }

            FileUtils.writeByteArrayToFile(source, data);
            watch.stop();
            log.info("写文件耗时：{}", watch.getLastTaskTimeMillis());

            // 文件已存在，检查并更新url3，返回
            if (materialFile != null) {
                // For a duplicate, the temp file is still written only so checkAndUpdateUrl3 can
                // probe it. The main file is not uploaded again, and the response is built from
                // the stored row.
                checkAndUpdateUrl3(materialFile, source);
                MyStorage s = build(materialFile, fileName);
                return s;
            }

            materialFile = new OfficialMaterialFile();

            // 上传主文件
            watch.start();
            MyStorage mainStorage = upload(source);
            watch.stop();
            log.info("主文件上传耗时：{}", watch.getLastTaskTimeMillis());
            mainStorage.setFileName(fileName);
            String url = mainStorage.getUrl();

            boolean isAudio = false;
            // 如果是视频，生成预览图
            if (FfmpegUtils.hasVideo(source)) {
                if ("mp4".equals(format)) {
                    watch.start();
                    target = FfmpegUtils.getVideoImage(source, maxCoverWidth);
                    watch.stop();
                    log.info("转码mp4耗时：{}", watch.getLastTaskTimeMillis());
                }
            } else if (FfmpegUtils.hasAudio(source))   {
                isAudio = true;
                // 音频的时候生成mp3格式的文件
                if ("amr".equalsIgnoreCase(format)) {
                    watch.start();
                    target = FfmpegUtils.getAudioMp3(source);
                    watch.stop();
                    log.info("转码mp3耗时：{}", watch.getLastTaskTimeMillis());
                } else if ("mp3".equals(format) || "wma".equals(format) || "wav".equals(format)) {
                    // 如果不是amr格式的，则转换成amr格式的
                    watch.start();
                    target = FfmpegUtils.getAudioAmr(source);
                    watch.stop();
                    log.info("转码amr耗时：{}", watch.getLastTaskTimeMillis());
                    if (!"mp3".equals(format)) {
                        target2 = FfmpegUtils.getAudioMp3(source);
                    }
                }
            }

            if (target != null) {
                watch.start();
                MyStorage childStorage = upload(target);
                watch.stop();
                log.info("副文件上传耗时：{}", watch.getLastTaskTimeMillis());
                // upload(File) throws instead of returning null, so this check never skips a
                // successful upload.
                if (childStorage != null) {
                    String url2 = childStorage.getUrl();
                    materialFile.setUrl2(url2);
                    materialFile.setUrl2Md5(MD5Utils.MD5Encode8(url2));
                    mainStorage.setUrl2(childStorage.getUrl());
                }
            }

            if (target2 != null) {
                watch.start();
                MyStorage childStorage = upload(target2);
                watch.stop();
                log.info("副文件上传耗时：{}", watch.getLastTaskTimeMillis());
                if (childStorage != null) {
                    String url3 = childStorage.getUrl();
                    materialFile.setUrl3(url3);
                    materialFile.setUrl3Md5(MD5Utils.MD5Encode8(url3));
                    mainStorage.setUrl3(childStorage.getUrl());
                }
            }

            // The size is stored in whole KiB with truncation. For example, 1500 bytes stores 1,
            // and any file under 1024 bytes stores 0.
            materialFile.setFileSize((int)(source.length() / 1024));
            materialFile.setSha1Str(sha1);
            materialFile.setFileFormat(format);
            if (materialFile.getDuration() == null) {
                // The duration is probed from the temp source file and mirrored into the response.
                materialFile.setDuration(FfmpegUtils.getDuration(source));
                mainStorage.setDuration(materialFile.getDuration());
            }
            materialFile.setUrl(url);
            materialFile.setUrlMd5(MD5Utils.MD5Encode8(url));

            // handleUrl3 fills url3 for mp3 and amr, whose mp3 URL already exists as url or url2.
            // It also sets size on the response, so only audio responses carry a size.
            if (isAudio) {
                handleUrl3(format, materialFile, mainStorage);
            }

            materialFile.setBizId(userInfo.getBizId());
            materialFile.setCorpId(userInfo.getCorpId());
            // The row is inserted only after every upload has succeeded. Any failure before this
            // point throws, so no partial row is written.
            materialFileMapper.insertSelective(materialFile);

            return mainStorage;
        } catch (Exception e) {
            log.error("素材上传失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR);
        } finally {
            if (source != null && source.exists()) {
                source.delete();
            }
            if (target != null && target.exists()) {
                target.delete();
            }
            if (target2 != null && target2.exists()) {
                target2.delete();
            }
        }
    }

    /**
     * 上传素材文件，不做转码
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public MyStorage uploadFile(MultipartFile multipartFile, String fileName) {
        // Uses the same format gate, hashing and dedup lookup as the transcoding upload. It skips
        // probing, transcoding, url2/url3 and duration.
        String format = FfmpegUtils.getSuffix(fileName);
        if (!MaterialFileLimit.contains(format)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "未识别的格式");
        }

        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        StopWatch watch = new StopWatch();

        // 写成字节数组
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream input = multipartFile.getInputStream()) {
            IOUtils.copy(input, output, 4096);
        } catch (IOException e) {
            e.printStackTrace();
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR);
        }

        byte[] data = output.toByteArray();

        watch.start("计算文件指纹");
        String sha1 = FfmpegUtils.getSha1(data);
        log.info("sha1 str: {}", sha1);
        watch.stop();
        log.info("计算文件指纹耗时：{}", watch.getLastTaskTimeMillis());
        watch.start();
        OfficialMaterialFile materialFile = materialFileMapper.getBySha1Str(sha1);
        watch.stop();
        log.info("查询文件指纹耗时：{}", watch.getLastTaskTimeMillis());

        // 文件已存在，直接返回
        if (materialFile != null) {
            // A duplicate returns only the file name and the stored main URL, not url2, url3 or
            // duration. The suffix check runs after the response object is built but before it is
            // returned.
            MyStorage s = new MyStorage();
            s.setFileName(fileName);
            s.setUrl(materialFile.getUrl());
            String existSuffix = FfmpegUtils.getSuffix(materialFile.getUrl());
            Preconditions.checkArgument(format.equalsIgnoreCase(existSuffix), "该素材文件已存在，但文件格式为" + existSuffix + "，与本次上传的文件不一致。");
            return s;
        }

        File source = null;
        try {
            watch.start();
            String newFileName = buildNewFileName(fileName);
            source = new File("temp", newFileName).getAbsoluteFile();
            if (!source.getParentFile().exists()) {
                source.getParentFile().mkdir();
            }

            FileUtils.writeByteArrayToFile(source, data);
            watch.stop();
            log.info("写文件耗时：{}", watch.getLastTaskTimeMillis());

            watch.start();
            MyStorage mainStorage = upload(source);
            watch.stop();
            log.info("主文件上传耗时：{}", watch.getLastTaskTimeMillis());
            mainStorage.setFileName(fileName);
            String url = mainStorage.getUrl();

            // The new row records size, hash, format and URL only. Duration is left unset here.
            materialFile = new OfficialMaterialFile();
            materialFile.setFileSize((int)(source.length() / 1024));
            materialFile.setSha1Str(sha1);
            materialFile.setFileFormat(format);
            materialFile.setUrl(url);
            materialFile.setUrlMd5(MD5Utils.MD5Encode8(url));

            materialFile.setBizId(userInfo.getBizId());
            materialFile.setCorpId(userInfo.getCorpId());
            materialFileMapper.insertSelective(materialFile);

            return mainStorage;
        } catch (Exception e) {
            log.error("素材上传失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR);
        } finally {
            if (source != null && source.exists()) {
                source.delete();
            }
        }
    }

    /**
     * Points url3 at an existing mp3 URL so no extra upload is needed. For mp3 that is the main
     * URL; for amr it is url2, which upload filled with the mp3 transcode. For other formats url3
     * keeps whatever target2 set. Duration and size are copied into the response for every format.
     */
    private void handleUrl3(String format, OfficialMaterialFile materialFile, MyStorage mainStorage) {
        if ("mp3".equals(format)) {
            materialFile.setUrl3(materialFile.getUrl());
            materialFile.setUrl3Md5(materialFile.getUrlMd5());
            mainStorage.setUrl3(materialFile.getUrl());
        } else if ("amr".equalsIgnoreCase(format) ) {
            materialFile.setUrl3(materialFile.getUrl2());
            materialFile.setUrl3Md5(materialFile.getUrl2Md5());
            mainStorage.setUrl3(materialFile.getUrl2());
        }

        mainStorage.setDuration(materialFile.getDuration());
        mainStorage.setSize(materialFile.getFileSize());
    }

    /**
     * Back-fills url3 on an existing row using the newly written temp copy. It acts only when the
     * source has no video and the stored url3 is blank, since negating isNoneBlank on one argument
     * means blank. The stored format drives the branch, not the new upload's suffix.
     */
    private void checkAndUpdateUrl3(OfficialMaterialFile materialFile, File source) {
        // 本地文件不包含视频，且还没有url3
        String format = materialFile.getFileFormat();
        if (!FfmpegUtils.hasVideo(source) && !StringUtils.isNoneBlank(materialFile.getUrl3())) {

            // 包含音频
            if (FfmpegUtils.hasAudio(source)) {
                if ("mp3".equalsIgnoreCase(format)) {
                    materialFile.setUrl3(materialFile.getUrl());
                    materialFile.setUrl3Md5(materialFile.getUrlMd5());
                } else if ("amr".equalsIgnoreCase(format)) {
                    materialFile.setUrl3(materialFile.getUrl2());
                    materialFile.setUrl3Md5(materialFile.getUrl2Md5());
                } else {
                    // Formats other than mp3 and amr are transcoded to mp3 and uploaded. The
                    // transcode is deleted right away; on failure upload(File) has already deleted
                    // it and thrown.
                    File mp3File = FfmpegUtils.getAudioMp3(source);
                    MyStorage storage = upload(mp3File);
                    FileUtils.deleteQuietly(mp3File);
                    if (storage != null) {
                        materialFile.setUrl3(storage.getUrl());
                        materialFile.setUrl3Md5(MD5Utils.MD5Encode8(storage.getUrl()));
                    }
                }

            }
            // The row is written back whenever the outer condition holds, even when the source has
            // no audio and url3 is unchanged.
            materialFileMapper.updateByPrimaryKeySelective(materialFile);
        }
    }

    /**
     * The extension keeps its case, and a name without one gets a bare UUID. For example,
     * "clip.MP4" becomes "<uuid>.MP4" and "README" becomes "<uuid>".
     */
    private String buildNewFileName(final String fileName) {
        String extension = FilenameUtils.getExtension(fileName);
        if (StringUtils.isNotBlank(extension)) {
            return UUID.randomUUID().toString() + "." + extension;
        } else {
            return UUID.randomUUID().toString();
        }
    }

    @Override
    public ExternalImageResp uploadExternalImage2OSS(ExternalImageReq param) {
        Preconditions.checkArgument(param != null, "参数为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(param.getUrl()), "图片地址为空");
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        ExternalImageResp resp = null;
        RamImageDto image = ExternalImgGet.get(param.getUrl());
        Preconditions.checkArgument(image != null, "获取图片失败");
        byte[] data = image.getData();
        String sha1 = FfmpegUtils.getSha1(data);
        OfficialMaterialFile materialFile = materialFileMapper.getBySha1Str(sha1);
        if (materialFile != null) {
            resp = new ExternalImageResp();
            resp.setFileName(image.getFileName());
            resp.setUrl(materialFile.getUrl());
            return resp;
        }

        String fileName = image.getFileName();
        String format = FfmpegUtils.getSuffix(fileName);
        // When the fetched file name has no usable suffix, the format reported with the image data
        // is used instead. The result must pass the WEIXIN_IMAGE format check.
        if (format == null) {
            format = image.getFormat();
        }
        if (!MaterialFileLimit.WEIXIN_IMAGE.checkFormat(format)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "未识别的格式");
        }

        File source = null;
        try {
            // The original file name is kept after the UUID prefix, so the stored object name
            // still shows it.
            String newFileName = UUID.randomUUID().toString() + "-" + fileName;
            source = new File("temp", newFileName).getAbsoluteFile();
            if (!source.getParentFile().exists()) {
                source.getParentFile().mkdir();
            }

            FileUtils.writeByteArrayToFile(source, data);
            MyStorage mainStorage = upload(source);
            String url = mainStorage.getUrl();

            resp = new ExternalImageResp();
            resp.setFileName(fileName);
            resp.setUrl(url);

            materialFile = new OfficialMaterialFile();
            materialFile.setFileSize((int)(source.length() / 1024));
            materialFile.setSha1Str(sha1);
            materialFile.setFileFormat(format);
            // 图片没有时长，记为0
            materialFile.setDuration(0L);
            materialFile.setUrl(url);
            materialFile.setUrlMd5(MD5Utils.MD5Encode8(url));
            materialFile.setBizId(userInfo.getBizId());
            materialFile.setCorpId(userInfo.getCorpId());
            materialFileMapper.insertSelective(materialFile);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("上传图片失败", e);
        } finally {
            if (source != null) {
                source.delete();
                source = null;
            }

        }

        return resp;
    }

    /**
     * Uploads under the current user's corpId, using the local file name as the object name.
     * storageId is always 0. On any failure it deletes the local file before throwing, which is
     * why callers check exists() in their finally blocks.
     */
    private MyStorage upload(File file) {
        try {
            CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
            String url = AliyunOssUtils.uploadFile(userInfo.getCorpId(), file, file.getName());
            MyStorage storage = new MyStorage();
            storage.setStorageId(0L);
            storage.setUrl(url);
            storage.setFileName(file.getName());
            return storage;
        } catch (Exception e) {
            log.error("上传素材失败", e);
            FileUtils.deleteQuietly(file);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR);
        }
    }

    /**
     * Builds the response for a duplicate from the stored row: main URL, url2, url3 and duration,
     * but not size.
     */
    private MyStorage build(OfficialMaterialFile file, String fileName) {
        MyStorage s = new MyStorage();
        s.setFileName(fileName);
        s.setUrl(file.getUrl());
        s.setUrl2(file.getUrl2());
        s.setUrl3(file.getUrl3());
        s.setDuration(file.getDuration());
        return s;
    }

    /**
     * Wraps the hash lookup in an Optional so callers can supply a fallback when no row matches.
     */
    private Optional<OfficialMaterialFile> selectByFileSha1(String sha1) {
        OfficialMaterialFile file = materialFileMapper.getBySha1Str(sha1);
        return Optional.ofNullable(file);
    }

    /**
     * Inserts a row with the format fixed to mp4 and the duration probed from source. If the
     * insert hits a DuplicateKeyException, it re-reads the row by hash instead. If that read also
     * finds nothing, it returns an empty entity.
     */
    private OfficialMaterialFile saveMaterialFile(String sha1, File source, String ossUrl) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        OfficialMaterialFile materialFile = new OfficialMaterialFile();
        materialFile.setFileSize((int)(source.length() / 1024));
        materialFile.setSha1Str(sha1);
        materialFile.setFileFormat("mp4");
        materialFile.setDuration(FfmpegUtils.getDuration(source));
        materialFile.setUrl(ossUrl);
        materialFile.setUrlMd5(MD5Utils.MD5Encode8(ossUrl));

        materialFile.setBizId(userInfo.getBizId());
        materialFile.setCorpId(userInfo.getCorpId());

        try {
            materialFileMapper.insertSelective(materialFile);
        }catch(DuplicateKeyException e) {
            log.warn("duplicate key :{}", sha1);
            materialFile = selectByFileSha1(sha1).orElse(new OfficialMaterialFile());
        }

        return materialFile;
    }

    /**
     * Produces 32 hex characters, a UUID with its four dashes removed, followed by ".mp4".
     */
    private String buildVideoName() {
        return UUID.randomUUID().toString().replace("-", "") + ".mp4";
    }

    /**
     * Stores an existing local file and returns only its URL, with the dedup lookup returning the
     * stored URL directly. There is no format whitelist check, and the duration is probed for
     * every format.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String upload(File file, String fileName) {
        String format = FfmpegUtils.getSuffix(fileName);
        StopWatch watch = new StopWatch();
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        // 写成字节数组
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (FileInputStream input = new FileInputStream(file)) {
            IOUtils.copy(input, output, 4096);
        } catch (IOException e) {
            e.printStackTrace();
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR);
        }

        byte[] data = output.toByteArray();

        watch.start("计算文件指纹");
        String sha1 = FfmpegUtils.getSha1(data);
        log.info("sha1 str: {}", sha1);
        watch.stop();
        log.info("计算文件指纹耗时：{}", watch.getLastTaskTimeMillis());
        watch.start();
        OfficialMaterialFile materialFile = materialFileMapper.getBySha1Str(sha1);
        watch.stop();
        log.info("查询文件指纹耗时：{}", watch.getLastTaskTimeMillis());
        if (materialFile != null) {
            return materialFile.getUrl();
        }
        File source = null;
        try {
            watch.start();
            // The temp path uses the caller's fileName as is, without a UUID, and the parent
            // directory is not created here. The format stored below is derived from the same
            // name.
            source = new File("temp", fileName).getAbsoluteFile();
            FileUtils.writeByteArrayToFile(source, data);
            watch.stop();
            log.info("写文件耗时：{}", watch.getLastTaskTimeMillis());
            watch.start();
            // An empty object name is passed, and the corp id comes from getCurrentUserCorpId
            // rather than the userInfo fetched above.
            String url = AliyunOssUtils.uploadFile(LoginUtils.getCurrentUserCorpId(), source, "");
            watch.stop();
            log.info("文件上传耗时：{}", watch.getLastTaskTimeMillis());

            materialFile = new OfficialMaterialFile();
            materialFile.setBizId(userInfo.getBizId());
            materialFile.setCorpId(userInfo.getCorpId());
            materialFile.setFileSize((int)(source.length() / 1024));
            materialFile.setSha1Str(sha1);
            materialFile.setFileFormat(format);
            materialFile.setDuration(FfmpegUtils.getDuration(source));
            materialFile.setUrl(url);
            materialFile.setUrlMd5(MD5Utils.MD5Encode8(url));

            materialFileMapper.insertSelective(materialFile);

            return url;
        } catch (Exception e) {
            log.error("素材上传失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR);
        } finally {
            // Only the temp copy is deleted. The caller's input file is left untouched.
            if (source != null && source.exists()) {
                source.delete();
            }
        }
    }
}

/*
 * Stores uploaded or fetched media as material records. It reads the bytes and fingerprints them
 * with a SHA-1 helper. When that fingerprint is already in the table, it reuses the stored record;
 * otherwise it writes a temporary local file, pushes it to Aliyun OSS and inserts a new
 * OfficialMaterialFile. The multipart upload path also derives companion files for audio and mp4
 * input, stores their URLs as url2 and url3, and mirrors them into the returned MyStorage. The
 * current login user supplies the corp and biz ids used for both the OSS upload and the inserted
 * row, and each path deletes its temporary files in a finally block.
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
import com.kuaike.scrm.common.component.AliyunOss;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterialFile;
import com.kuaike.scrm.dal.official.material.mapper.OfficialMaterialFileMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StopWatch;
import org.springframework.web.multipart.MultipartFile;

import ws.schild.jave.FfmpegUtils;

@Service
public class MaterialUploadServiceImpl implements MaterialUploadService {
    private static final Logger log = LoggerFactory.getLogger(MaterialUploadServiceImpl.class);

    @Autowired
    private AliyunOss aliyunOss;

    @Resource
    private OfficialMaterialFileMapper materialFileMapper;

    // 用以控制生成mp4视频封面的大小，使用宽高比来计算高度
    @Value("${skynet.material.cover.maxWidth:160}")
    private Integer maxCoverWidth;


    /**
     * Main upload path; the order of steps matters. It checks the format, reads the bytes,
     * fingerprints them and looks them up, then writes the temp file before the duplicate branch,
     * because checkAndUpdateUrl3 needs a local copy to probe and transcode. Any exception inside
     * the try is logged and rethrown as a generic BusinessException, so with rollbackFor =
     * Exception.class an update or insert made earlier in this call is rolled back. The
     * unknown-format and format-mismatch failures happen before the try and keep their own
     * messages.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public MyStorage upload(MultipartFile multipartFile, String fileName) {
        // 文件格式是否属于许可的范畴
        String format = FfmpegUtils.getSuffix(fileName);
        // Acceptance is decided by the suffix of the caller-supplied name, not by inspecting the
        // bytes.
        if (!MaterialFileLimit.contains(format)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "未识别的格式");
        }
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        // One StopWatch times every step. Spring's StopWatch throws IllegalStateException if start
        // is called while a task is running, so each start below must be matched by a stop before
        // the next start.
        StopWatch watch = new StopWatch();
        // 读取multipartFile的数据
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The whole upload is buffered into data, and that one array is both hashed and written to
        // disk, so the full file is held in heap at once.
        try (InputStream input = multipartFile.getInputStream()) {
            IOUtils.copy(input, output, 4096);
        } catch (IOException e) {
            log.error("读取数据失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR);
        }
        byte[] data = output.toByteArray();

        // 计算sha1码
        watch.start("计算文件指纹");
        String sha1 = FfmpegUtils.getSha1(data);
        log.info("sha1 str: {}", sha1);
        watch.stop();
        log.info("计算文件指纹耗时：{}", watch.getLastTaskTimeMillis());

        // 依据sha1码,去库中查询是否已经存在
        // 如果已经存在,直接获取该数据, 做后续处理,否则需要将其上传到文件服务器,获得其地址给到客户端
        watch.start();
        OfficialMaterialFile materialFile = materialFileMapper.getBySha1Str(sha1);
        watch.stop();
        log.info("查询文件指纹耗时：{}", watch.getLastTaskTimeMillis());
        // A duplicate by content must also match by format. The stored URL's suffix is compared
        // case-insensitively, so "MP4" against "mp4" passes. The same bytes sent as "x.mov" fail
        // with IllegalArgumentException before any temp file is written.
        if (materialFile != null) {
            // 格式校验
            String existSuffix = FfmpegUtils.getSuffix(materialFile.getUrl());
            Preconditions.checkArgument(format.equalsIgnoreCase(existSuffix), "该素材文件已存在，但文件格式为" + existSuffix + "，与本次上传的文件不一致。");
        }

        File source = null;
        File target = null;
        File target2 = null;
        try {
            // 写入本地
            watch.start();
            // A random UUID name keeps concurrent uploads with the same original name apart in the
            // shared temp directory. mkdir creates only the last level, which is enough for "temp"
            // under the working directory.
            String newFileName = buildNewFileName(fileName);
            source = new File("temp", newFileName).getAbsoluteFile();
            if (!source.getParentFile().exists()) {
                source.getParentFile().mkdir();
            }
            FileUtils.writeByteArrayToFile(source, data);
            watch.stop();
            log.info("写文件耗时：{}", watch.getLastTaskTimeMillis());

            // 该文件在库中已存在, 判断其url3(可能是老素材，url3为空), 不为空即已经做过处理, 直接返回,为空则处理
            if (materialFile != null) {
                // A known file inserts no new row. url3 may be back-filled on the existing record,
                // and the response is rebuilt from that record under the new display name. The
                // finally block still deletes the temp file.
                checkAndUpdateUrl3(materialFile, source);
                MyStorage s = build(materialFile, fileName);
                return s;
            }
            materialFile = new OfficialMaterialFile();
            // 上传
            watch.start();
            // The original bytes are uploaded first, and their URL becomes url and the base for
            // urlMd5. The display name is then replaced with the caller's name, because
            // upload(File) reports the UUID name.
            MyStorage mainStorage = upload(source);
            watch.stop();
            log.info("主文件上传耗时：{}", watch.getLastTaskTimeMillis());
            // 文件浏览器名称
            mainStorage.setFileName(fileName);

            String url = mainStorage.getUrl();
            // 判断是否是音频
            boolean isAudio = false;
            // 如果视频，就是视频
            if (FfmpegUtils.hasVideo(source)) {
                // mp4 生成第一帧
                if ("mp4".equals(format)) {
                    watch.start();
                    // Only an mp4 with a video stream gets a cover frame, scaled to maxCoverWidth.
                    // Other video formats leave target null and so get no url2.
                    target = FfmpegUtils.getVideoImage(source, maxCoverWidth);
                    watch.stop();
                    log.info("转码mp4耗时：{}", watch.getLastTaskTimeMillis());
                }
            } else if (FfmpegUtils.hasAudio(source)) {
                // amr input gets an mp3 as target (url2). mp3, wma and wav get an amr as target,
                // and wma and wav also get an mp3 as target2 (url3). The mp3/wma/wav test is
                // case-sensitive while the amr test is not; any audio format not matched here
                // produces no derived file.
                isAudio = true;
                if ("amr".equalsIgnoreCase(format)) {
                    // u2 要 mp3
                    watch.start();
                    target = FfmpegUtils.getAudioMp3(source);
                    watch.stop();
                    log.info("转码mp3耗时：{}", watch.getLastTaskTimeMillis());
                } else if ("mp3".equals(format) || "wma".equals(format) || "wav".equals(format)) {
                    watch.start();
                    target = FfmpegUtils.getAudioAmr(source);
                    watch.stop();
                    log.info("转码amr耗时：{}", watch.getLastTaskTimeMillis());
                    // An mp3 source needs no mp3 copy; handleUrl3 later points its url3 at the
                    // original url.
                    if (!"mp3".equals(format)) {
                        target2 = FfmpegUtils.getAudioMp3(source);
                    }
                }
            }

            // 上传副文件
            if (target != null) {
                // url2 and url2Md5 come from whichever derived file target holds: the cover image
                // for mp4, an mp3 for amr, or an amr for mp3, wma and wav.
                watch.start();
                MyStorage childStorage = upload(target);
                watch.stop();
                log.info("副文件上传耗时：{}", watch.getLastTaskTimeMillis());
                String url2 = childStorage.getUrl();
                materialFile.setUrl2(url2);
                materialFile.setUrl2Md5(MD5Utils.MD5Encode8(url2));
                mainStorage.setUrl2(childStorage.getUrl());
            }

            if (target2 != null) {
                watch.start();
                MyStorage childStorage2 = upload(target2);
                watch.stop();
                log.info("副文件上传耗时：{}", watch.getLastTaskTimeMillis());
                // target2 exists only for wma and wav, so only those get url3 from an upload here.
                // mp3 and amr get url3 from handleUrl3 instead.
                String url3 = childStorage2.getUrl();
                materialFile.setUrl3(url3);
                materialFile.setUrl3Md5(MD5Utils.MD5Encode8(url3));
                mainStorage.setUrl3(childStorage2.getUrl());
            }

            // 封装素材对象
            materialFile.setFileSize((int) (source.length() / 1024));
            // The file size set just above is stored in whole kilobytes, truncated: 2047 bytes
            // gives 1, and anything under 1024 bytes gives 0.
            materialFile.setSha1Str(sha1);
            materialFile.setFileFormat(format);
            // Duration is read from the local file only when the record has none yet. It is copied
            // into the response so the caller gets it too.
            if (materialFile.getDuration() == null) {
                materialFile.setDuration(FfmpegUtils.getDuration(source));
                mainStorage.setDuration(materialFile.getDuration());
            }
            materialFile.setUrl(url);
            // urlMd5 is computed from the URL string with MD5Utils.MD5Encode8, not from the file
            // bytes; content identity is kept in sha1Str.
            materialFile.setUrlMd5(MD5Utils.MD5Encode8(url));

            // handleUrl3 must run after url, urlMd5, url2 and duration are set, because it copies
            // those into url3 and into the response.
            if (isAudio) {
                // 处理url3
                handleUrl3(format, materialFile, mainStorage);
            }

            // Ownership comes from the login user read at the start of the call.
            materialFile.setBizId(userInfo.getBizId());
            materialFile.setCorpId(userInfo.getCorpId());
            // 入库
            materialFileMapper.insertSelective(materialFile);
            return mainStorage;
        } catch (Exception e) {
            log.error("素材上传失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR);
        } finally {
            // Runs on every exit, including the early return for a duplicate and every failure, so
            // local copies of the source and derived files are removed after the request.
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
     * Variant for a file already on disk. Unlike the multipart path, it skips the format whitelist
     * and the duplicate format match, returns only the URL, and never derives url2 or url3. A
     * duplicate returns the stored url with no write and no upload.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String upload(File file, String fileName) {
        // 文件格式
        String format = FfmpegUtils.getSuffix(fileName);

        StopWatch watch = new StopWatch();
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        // 读取文件的数据
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (FileInputStream input = new FileInputStream(file)) {
            IOUtils.copy(input, output, 4096);
        } catch (IOException e) {
            log.error("上传失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR);
        }
        byte[] data = output.toByteArray();

        // 计算sha1码
        watch.start("计算文件指纹");
        String sha1 = FfmpegUtils.getSha1(data);
        log.info("sha1 str: {}", sha1);
        watch.stop();
        log.info("计算文件指纹耗时：{}", watch.getLastTaskTimeMillis());

        // 依据sha1码,去库中查询是否已经存在
        // 如果已经存在,直接获取该数据返回Url,否则需要将其上传到文件服务器,获得其地址给到客户端
        watch.start();
        OfficialMaterialFile materialFile = materialFileMapper.getBySha1Str(sha1);
        watch.stop();
        log.info("查询文件指纹耗时：{}", watch.getLastTaskTimeMillis());
        if (materialFile != null) {
            return materialFile.getUrl();
        }


        File source = null;
        try {
            // 写入本地
            watch.start();
            // The temp copy is written under the classpath root resolved from this class's
            // resource location, not the working-directory temp folder used by the other methods.
            String path = getClass().getResource(File.separator).getPath();
            source = new File(path + File.separator + buildNewFileName(fileName));
            FileUtils.writeByteArrayToFile(source, data);
            watch.stop();
            log.info("写文件耗时：{}", watch.getLastTaskTimeMillis());

            // 上传
            watch.start();
            // Uploads directly through AliyunOss with the corp id and an empty third argument,
            // whereas upload(File) passes the file name. Failures here are wrapped by the catch
            // below.
            String url = aliyunOss.uploadFile(LoginUtils.getCurrentUserCorpId(), source, "");
            watch.stop();
            log.info("文件上传耗时：{}", watch.getLastTaskTimeMillis());

            // 封装素材对象
            materialFile = new OfficialMaterialFile();
            materialFile.setBizId(userInfo.getBizId());
            materialFile.setCorpId(userInfo.getCorpId());
            materialFile.setFileSize((int) (source.length() / 1024));
            materialFile.setSha1Str(sha1);
            materialFile.setFileFormat(format);
            // Duration is probed here for every format.
            materialFile.setDuration(FfmpegUtils.getDuration(source));
            materialFile.setUrl(url);
            materialFile.setUrlMd5(MD5Utils.MD5Encode8(url));
            // 入库
            materialFileMapper.insertSelective(materialFile);
            return url;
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
     * Shared OSS helper: uploads under the current user's corp id and returns a MyStorage with
     * storageId 0 and the local UUID file name. On failure it deletes the file before throwing, so
     * the caller's finally block finds it already gone.
     */
    private MyStorage upload(File file) {
        try {
            CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
            String url = aliyunOss.uploadFile(userInfo.getCorpId(), file, file.getName());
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
     * Same whitelist, fingerprint and format-match rules as the main multipart upload, but with no
     * media probing: no duration, url2 or url3 is produced. A duplicate returns its stored url
     * under the new display name without changing the record.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public MyStorage uploadFile(MultipartFile multipartFile, String fileName) {
        // 文件格式是否属于许可的范畴
        String format = FfmpegUtils.getSuffix(fileName);
        if (!MaterialFileLimit.contains(format)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "未识别的格式");
        }
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        StopWatch watch = new StopWatch();
        // 读取multipartFile的数据
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream input = multipartFile.getInputStream()) {
            IOUtils.copy(input, output, 4096);
        } catch (IOException e) {
            log.error("上传文件失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR);
        }
        byte[] data = output.toByteArray();
        // 计算sha1码
        watch.start("计算文件指纹");
        String sha1 = FfmpegUtils.getSha1(data);
        log.info("sha1 str: {}", sha1);
        watch.stop();
        log.info("计算文件指纹耗时：{}", watch.getLastTaskTimeMillis());

        // 依据sha1码,去库中查询是否已经存在
        // 如果已经存在,直接获取该数据返回Url,否则需要将其上传到文件服务器,获得其地址给到客户端
        watch.start();
        OfficialMaterialFile materialFile = materialFileMapper.getBySha1Str(sha1);
        watch.stop();
        log.info("查询文件指纹耗时：{}", watch.getLastTaskTimeMillis());

        if (materialFile != null) {
            MyStorage s = new MyStorage();
            s.setFileName(fileName);
            s.setUrl(materialFile.getUrl());
            // 格式校验
            String existSuffix = FfmpegUtils.getSuffix(materialFile.getUrl());
            Preconditions.checkArgument(format.equalsIgnoreCase(existSuffix), "该素材文件已存在，但文件格式为" + existSuffix + "，与本次上传的文件不一致。");
            return s;
        }
        File source = null;
        try {
            // 写入本地
            watch.start();
            String newFileName = buildNewFileName(fileName);
            source = new File("temp", newFileName).getAbsoluteFile();
            if (!source.getParentFile().exists()) {
                source.getParentFile().mkdir();
            }
            FileUtils.writeByteArrayToFile(source, data);
            watch.stop();
            log.info("写文件耗时：{}", watch.getLastTaskTimeMillis());

            // 上传
            watch.start();
            MyStorage mainStorage = upload(source);
            watch.stop();
            log.info("主文件上传耗时：{}", watch.getLastTaskTimeMillis());

            mainStorage.setFileName(fileName);
            String url = mainStorage.getUrl();
            // 封装素材对象
            materialFile = new OfficialMaterialFile();
            // Only size, fingerprint, format, URL and ownership are filled on this path.
            materialFile.setFileSize((int) (source.length() / 1024));
            materialFile.setSha1Str(sha1);
            materialFile.setFileFormat(format);
            materialFile.setUrl(url);
            materialFile.setUrlMd5(MD5Utils.MD5Encode8(url));
            materialFile.setBizId(userInfo.getBizId());
            materialFile.setCorpId(userInfo.getCorpId());
            // 入库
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
     * 可得到文件格式、url、url2
     * url3需要单独处理
     */
    private void handleUrl3(String format, OfficialMaterialFile materialFile, MyStorage mainStorage) {
        // Called only for audio. mp3 reuses its own url for url3, and amr reuses url2, which holds
        // the mp3 made from it. wma and wav already have url3 from target2, and other audio
        // formats keep url3 unset. Duration and size are copied to the response in every case.
        if ("mp3".equals(format)) {
            //原文件就是mp3，填充两个字段即可
            materialFile.setUrl3(materialFile.getUrl());
            materialFile.setUrl3Md5(materialFile.getUrlMd5());
            mainStorage.setUrl3(materialFile.getUrl());
        } else if ("amr".equalsIgnoreCase(format)) {
            //此处是amr原文件，取url2
            materialFile.setUrl3(materialFile.getUrl2());
            materialFile.setUrl3Md5(materialFile.getUrl2Md5());
            mainStorage.setUrl3(materialFile.getUrl2());
        }


        mainStorage.setDuration(materialFile.getDuration());
        mainStorage.setSize(materialFile.getFileSize());
    }


    /**
     * 检测url3是否存在，如果不存在则进行生成，生成后更新素材记录
     */
    private void checkAndUpdateUrl3(OfficialMaterialFile materialFile, File source) {
        // Back-fill for records stored without url3. An audio record's url3 ends up pointing to an
        // mp3: url for mp3, url2 for amr, or a fresh transcode uploaded now for any other audio
        // format.
        String format = materialFile.getFileFormat();
        // 如果是视频类，或者url3不空，则有值可用，不再处理
        if (!FfmpegUtils.hasVideo(source) && !StringUtils.isNoneBlank(materialFile.getUrl3())) {
            // Without an audio stream no field changes, but the selective update below still runs.
            if (FfmpegUtils.hasAudio(source)) {
                if ("mp3".equalsIgnoreCase(format)) {
                    //原文件就是mp3，url3直接填充
                    materialFile.setUrl3(materialFile.getUrl());
                    materialFile.setUrl3Md5(materialFile.getUrlMd5());
                } else if ("amr".equalsIgnoreCase(format)) {
                    //此处是amr原文件，取url2
                    materialFile.setUrl3(materialFile.getUrl2());
                    materialFile.setUrl3Md5(materialFile.getUrl2Md5());
                } else {
                    // The transcode is deleted right after upload, because the caller's finally
                    // block only removes its own source, target and target2 files.
                    File mp3File = FfmpegUtils.getAudioMp3(source);
                    MyStorage storage = upload(mp3File);
                    FileUtils.deleteQuietly(mp3File);
                    materialFile.setUrl3(storage.getUrl());
                    materialFile.setUrl3Md5(MD5Utils.MD5Encode8(storage.getUrl()));
                }
            }
            // 更新数据
            materialFileMapper.updateByPrimaryKeySelective(materialFile);
        }
    }

    /**
     * Keeps only the extension of the caller's name. "clip.MP4" becomes a random UUID plus ".MP4",
     * and "notes" becomes a bare UUID.
     */
    private String buildNewFileName(final String fileName) {
        String extension = FilenameUtils.getExtension(fileName);
        if (StringUtils.isNotBlank(extension)) {
            return UUID.randomUUID().toString() + "." + extension;
        }
        return UUID.randomUUID().toString();
    }

    /**
     * Copies an image from an external URL into OSS. A null parameter, a blank URL or a failed
     * fetch is rejected with IllegalArgumentException. A duplicate fingerprint returns the stored
     * url with the fetched name before any format check runs.
     */
    @Override
    public ExternalImageResp uploadExternalImage2OSS(ExternalImageReq param) {
        Preconditions.checkArgument(param != null, "参数为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(param.getUrl()), "图片地址为空");
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();

        ExternalImageResp resp = null;
        RamImageDto image = ExternalImgGet.get(param.getUrl());
        Preconditions.checkArgument(image != null, "获取图片失败");

        byte[] data = image.getData();

        // 计算sha1码
        String sha1 = FfmpegUtils.getSha1(data);
        // 依据sha1码,去库中查询是否已经存在
        // 如果已经存在,直接获取该数据返回Url,否则需要将其上传到文件服务器,获得其地址给到客户端
        OfficialMaterialFile materialFile = materialFileMapper.getBySha1Str(sha1);
        if (materialFile != null) {
            resp = new ExternalImageResp();
            resp.setFileName(image.getFileName());
            resp.setUrl(materialFile.getUrl());
            return resp;
        }
        String fileName = image.getFileName();
        String format = FfmpegUtils.getSuffix(fileName);
        // A null suffix falls back to the format carried with the fetched image, and the result
        // must then pass the WEIXIN_IMAGE check.
        if (format == null) {
            format = image.getFormat();
        }
        if (!MaterialFileLimit.WEIXIN_IMAGE.checkFormat(format)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "未识别的格式");
        }
        File source = null;
        try {
            // 写入本地
            String newFileName = UUID.randomUUID().toString() + "-" + fileName;
            source = new File("temp", newFileName).getAbsoluteFile();
            if (!source.getParentFile().exists()) {
                source.getParentFile().mkdir();
            }
            FileUtils.writeByteArrayToFile(source, data);

            // 上传
            MyStorage mainStorage = upload(source);
            String url = mainStorage.getUrl();
            resp = new ExternalImageResp();
            resp.setFileName(fileName);
            resp.setUrl(url);

            // 封装素材对象,视频类字段忽略
            materialFile = new OfficialMaterialFile();
            materialFile.setFileSize((int) (source.length() / 1024));
            materialFile.setSha1Str(sha1);
            materialFile.setFileFormat(format);
            // Images have no duration, so 0 is stored instead of probing the file.
            materialFile.setDuration(0L);
            materialFile.setUrl(url);
            materialFile.setUrlMd5(MD5Utils.MD5Encode8(url));
            materialFile.setBizId(userInfo.getBizId());
            materialFile.setCorpId(userInfo.getCorpId());
            // 入库
            materialFileMapper.insertSelective(materialFile);
        } catch (IOException e) {
            // Only IOException from writing the temp file lands here, and it is logged, not
            // rethrown. resp is still null at that point, so the caller receives null, while a
            // BusinessException from upload(File) propagates.
            log.error("上传图片失败", e);
        } finally {
            // Runs on every exit; delete does nothing when the write never created the file.
            if (source != null) {
                source.delete();
            }
        }
        return resp;
    }


    /**
     * Builds the response for a duplicate upload: URLs and duration come from the stored record
     * and the display name from this call, and size is left unset.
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
}

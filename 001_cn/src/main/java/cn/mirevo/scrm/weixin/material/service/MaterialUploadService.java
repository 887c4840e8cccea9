/*
 * Upload operations that send a local file or a multipart file to object storage, and that copy an
 * external image into that storage.
 */
package cn.mirevo.scrm.weixin.material.service;

import cn.mirevo.scrm.weixin.material.dto.req.ExternalImageReq;
import cn.mirevo.scrm.weixin.material.dto.resp.ExternalImageResp;
import cn.mirevo.scrm.weixin.material.dto.resp.MyStorage;

import com.kuaike.common.upload.Storage;

import java.io.File;

import org.springframework.web.multipart.MultipartFile;

public interface MaterialUploadService {
    String upload(File file, String path);

    /**
     * 文件上传至oss
     *
     * @return Storage对象
     */
    Storage upload(MultipartFile file, String prefix);

    /**
     * Takes the same input as upload but returns MyStorage, whose type has room for extra URLs,
     * duration and size.
     */
    MyStorage uploadFile(MultipartFile file, String prefix);

    /**
     * 上传外部用image到oss
     * @param req
     * @return
     */
    ExternalImageResp uploadExternalImage2OSS(ExternalImageReq req);

}

/*
 * Pushes locally stored materials (images, voice clips, videos, multi-article news and temporary
 * images) to a WeChat official account and records the returned media IDs. Each sync first looks
 * in the database for an earlier upload by URL MD5 and media type, and uploads only when none is
 * found or the local material has changed since. Mapping rows (material to mediaId) and file rows
 * (URL MD5 to mediaId and WeChat URL) are written through the mappers, so later calls can reuse
 * them. News sync uploads every cover and inline image in parallel on a shared thread pool,
 * rewrites the article HTML to use WeChat image URLs, and creates the news item. It then refreshes
 * the stored child articles from what WeChat returns.
 */
package cn.mirevo.scrm.weixin.material.service.impl;

import cn.mirevo.scrm.weixin.material.service.OfficalMaterialSyncService;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.sdk.api.WxMediaAPI;
import cn.mirevo.scrm.weixin.sdk.api.material.MaterialApi;
import cn.mirevo.scrm.weixin.sdk.entity.material.dto.ArticleDto;
import cn.mirevo.scrm.weixin.sdk.entity.material.dto.NewsContent;
import cn.mirevo.scrm.weixin.sdk.entity.material.req.AddNewsReq;
import cn.mirevo.scrm.weixin.sdk.entity.material.req.AddVideoReq;
import cn.mirevo.scrm.weixin.sdk.entity.material.resp.AddMaterialResp;
import cn.mirevo.scrm.weixin.sdk.entity.material.resp.AddNewsResp;
import cn.mirevo.scrm.weixin.sdk.entity.material.resp.GetMaterialResp;
import cn.mirevo.scrm.weixin.sdk.entity.material.resp.UploadImgResp;
import cn.mirevo.scrm.weixin.sdk.entity.media.MediaResult;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.Article;
import cn.mirevo.scrm.weixin.sdk.enums.WxMediaType;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.token.OfficialTokenService;
import cn.mirevo.scrm.weixin.utils.DownloadUtils;
import cn.mirevo.scrm.weixin.utils.NewMaterialUtils;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.DateUtil;
import com.kuaike.common.utils.MD5Utils;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMaterial;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMaterialFile;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMaterialNews;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMaterialFileMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMaterialMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMaterialNewsMapper;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterial;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterialFile;
import com.kuaike.scrm.dal.official.material.mapper.OfficialMaterialFileMapper;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton service; apart from the shared executor it keeps no per-call state, and each
 * sync method works only on its arguments and the database.
 */
@Service
public class OfficalMaterialSyncServiceImpl implements OfficalMaterialSyncService {

    private static final Logger log = LoggerFactory.getLogger(OfficalMaterialSyncServiceImpl.class);
    /**
     * Static pool of four threads shared by every news sync on this JVM, so parallel image uploads
     * from concurrent requests queue behind each other here.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(4);
    @Autowired
    private OfficialTokenService officialTokenService;
    @Autowired
    private MaterialApi materialApi;
    @Autowired
    private WxMediaAPI mediaApi;
    @Resource
    private OfficialMaterialFileMapper materialFileMapper;
    @Resource
    private OfficialAccountMaterialMapper officialAccountMaterialMapper;
    @Resource
    private OfficialAccountMaterialFileMapper officialAccountMaterialFileMapper;
    @Resource
    private OfficialAccountMaterialNewsMapper officialAccountMaterialNewsMapper;
    @Resource
    private OfficialAccountMapper officialAccountMapper;

    /**
     * A cover URL starting with this prefix is treated as an image that is already hosted by
     * WeChat, so a news item whose cover matches does not need re-uploading.
     */
    private static final String WECHAT_NEW_COVER_PIC_PREFIX = "http://mmbiz.qpic.cn/mmbiz_jpg";

    /**
     * Flow: reuse a known mediaId if possible; otherwise download the file, upload it as permanent
     * Image material, record the file mapping and the material mapping, and return the message
     * data.
     */
    @Override
    public MsgData syncImageMaterial(OfficialMaterial imageM, String appId) {
        Preconditions.checkArgument(imageM != null, "material is null!");
        Preconditions.checkArgument(appId != null, "appId is null!");
        // Mapping row for this material and account, or null if it was never synced; it decides
        // reuse and is later updated in place or replaced by an insert.
        OfficialAccountMaterial officialAccountMaterial = officialAccountMaterialMapper.getByMaterialId(imageM.getId(), appId);
        String mediaId = getMediaIdFromDB(officialAccountMaterial, imageM, appId);
        // A non-null mediaId means either the mapping is newer than the material or another
        // material with the same URL was already uploaded.
        if (mediaId != null) {
            return buildMsgData(mediaId, imageM);
        }
        // The same MD5 key finds the local file row (for its format, bizId and corpId) and is
        // stored on the new account file row.
        String urlMd5 = MD5Utils.MD5Encode8(imageM.getUrl());
        OfficialMaterialFile materialFile = materialFileMapper.getByUrlMd5(urlMd5);
        File file = null;
        try {
            // The downloaded file gets the extension from the stored file format; the file and its
            // folder are removed in the finally block.
            file = DownloadUtils.loadFile(imageM.getUrl(), materialFile.getFileFormat());
            String accessToken = officialTokenService.getOfficialAccessToken(appId);
            AddMaterialResp resp = materialApi.addMaterial(accessToken, WxMediaType.Image, file);
            // 添加微信素材和本地的映射关系
            addOfficialAccountMaterialFile(urlMd5, resp.getMediaId(), resp.getUrl(), appId, WxMediaType.Image.getValue(), materialFile.getBizId(), materialFile.getCorpId());
            // 新增或修改公众号素材
            addorModOfficialAccountMaterial(officialAccountMaterial, imageM.getId(), resp.getMediaId(), appId);
            // The returned mediaId comes from the fresh upload, which was also just written to
            // both mapping tables.
            return buildMsgData(resp.getMediaId(), imageM);
        } catch (WeixinException e) {
            e.printStackTrace();
            log.error("素材同步到公众号失败", e);
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            log.error("素材同步到公众号失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材同步到公众号失败");
        } finally {
            // Runs on success and failure alike; file stays null if the download itself threw, and
            // deleteFile ignores null.
            deleteFile(file);
        }
    }

    /**
     * Deletes the temporary file, then tries to delete its parent folder; java.io.File.delete
     * removes a directory only when it is empty, so a folder that still holds other files is kept.
     */
    private void deleteFile(File file) {
        if (file != null) {
            file.delete();
            // 删除UUID文件夹
            File parentUuidDir = file.getParentFile();
            if (parentUuidDir != null) {
                parentUuidDir.delete();
            }
        }
    }

    /**
     * Builds the reply payload from the local material's title, digest, URL and type plus the
     * WeChat mediaId; only mediaId comes from WeChat.
     */
    private MsgData buildMsgData(String mediaId, OfficialMaterial material) {
        MsgData msgData = new MsgData();
        msgData.setMediaId(mediaId);
        msgData.setTitle(material.getTitle());
        msgData.setDescription(material.getDigest());
        msgData.setMediaUrl(material.getUrl());
        msgData.setMediaType(material.getmType());
        return msgData;
    }

    /**
     * Same flow as image sync, except the upload and the recorded file type use WxMediaType.Voice.
     */
    @Override
    public MsgData syncVoiceMaterial(OfficialMaterial voiceM, String appId) {
        Preconditions.checkArgument(voiceM != null, "material is null!");
        Preconditions.checkArgument(appId != null, "appId is null!");
        OfficialAccountMaterial officialAccountMaterial = officialAccountMaterialMapper.getByMaterialId(voiceM.getId(), appId);
        String mediaId = getMediaIdFromDB(officialAccountMaterial, voiceM, appId);
        if (mediaId != null) {
            return buildMsgData(mediaId, voiceM);
        }
        String urlMd5 = MD5Utils.MD5Encode8(voiceM.getUrl());
        OfficialMaterialFile materialFile = materialFileMapper.getByUrlMd5(urlMd5);
        File file = null;
        try {
            file = DownloadUtils.loadFile(voiceM.getUrl(), materialFile.getFileFormat());
            String accessToken = officialTokenService.getOfficialAccessToken(appId);
            AddMaterialResp resp = materialApi.addMaterial(accessToken, WxMediaType.Voice, file);
            // 添加微信素材和本地的映射关系
            addOfficialAccountMaterialFile(urlMd5, resp.getMediaId(), resp.getUrl(), appId, WxMediaType.Voice.getValue(), materialFile.getBizId(), materialFile.getCorpId());
            // 新增或修改公众号素材
            addorModOfficialAccountMaterial(officialAccountMaterial, voiceM.getId(), resp.getMediaId(), appId);
            return buildMsgData(resp.getMediaId(), voiceM);
        } catch (WeixinException e) {
            e.printStackTrace();
            log.error("素材同步到公众号失败", e);
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            log.error("素材同步到公众号失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材同步到公众号失败");
        } finally {
            deleteFile(file);
        }
    }

    /**
     * Same flow as image sync, except video goes through addVideo, which also carries a title and
     * introduction.
     */
    @Override
    public MsgData syncVideoMaterial(OfficialMaterial videoM, String appId) {
        Preconditions.checkArgument(videoM != null, "material is null!");
        Preconditions.checkArgument(appId != null, "appId is null!");
        OfficialAccountMaterial officialAccountMaterial = officialAccountMaterialMapper.getByMaterialId(videoM.getId(), appId);
        String mediaId = getMediaIdFromDB(officialAccountMaterial, videoM, appId);
        if (mediaId != null) {
            return buildMsgData(mediaId, videoM);
        }
        String urlMd5 = MD5Utils.MD5Encode8(videoM.getUrl());
        OfficialMaterialFile materialFile = materialFileMapper.getByUrlMd5(urlMd5);
        File file = null;
        try {
            file = DownloadUtils.loadFile(videoM.getUrl(), materialFile.getFileFormat());
            // WeChat stores the video's title and introduction taken from the local title and
            // digest.
            AddVideoReq req = new AddVideoReq();
            req.setTitle(videoM.getTitle());
            req.setIntroduction(videoM.getDigest());

            String accessToken = officialTokenService.getOfficialAccessToken(appId);
            // Only the video upload call differs from the other types; the mapping steps after it
            // are the same.
            AddMaterialResp resp = materialApi.addVideo(accessToken, file, req);
            // 添加微信素材和本地的映射关系
            addOfficialAccountMaterialFile(urlMd5, resp.getMediaId(), resp.getUrl(), appId, WxMediaType.Video.getValue(), materialFile.getBizId(), materialFile.getCorpId());
            // 新增或修改公众号素材
            addorModOfficialAccountMaterial(officialAccountMaterial, videoM.getId(), resp.getMediaId(), appId);
            return buildMsgData(resp.getMediaId(), videoM);
        } catch (WeixinException e) {
            e.printStackTrace();
            log.error("素材同步到公众号失败", e);
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            log.error("素材同步到公众号失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材同步到公众号失败");
        } finally {
            deleteFile(file);
        }
    }

    /**
     * newsM is the parent news material whose id keys the mapping row; news holds its sub-articles
     * in order, and each one supplies a title, cover, HTML content, digest and author for the
     * WeChat request.
     */
    @Override
    public MsgData syncNewsMaterial(List<OfficialMaterial> news, OfficialMaterial newsM, String appId) {
        Preconditions.checkArgument(newsM != null, "material is null!");
        Preconditions.checkArgument(appId != null, "appId is null!");
        OfficialAccountMaterial officialAccountMaterial = officialAccountMaterialMapper.getByMaterialId(newsM.getId(), appId);
        if (officialAccountMaterial != null) {
            // The mapping was written after the material's last edit, so the WeChat copy is
            // current; only the child-article rows are refreshed, and no upload happens.
            if (officialAccountMaterial.getUpdateTime().after(newsM.getUpdateTime())) {
                // 如果本地的更新日志比图文素材的更新日期大，说明是修改完图文后同步到公众号素材库，刷新子图文
                refreshOfficialNews(officialAccountMaterial, true);
                return buildNewsMsgData(news, newsM, officialAccountMaterial.getMediaId());
            } else {
                // 图文的封面不是我们自己上传到微信的，后期的消息和图文合并需要判断这一点，故此判断封面是否合法
                String cover = newsM.getCover();
                if (StringUtils.isNoneBlank(cover)) {
                    boolean needSync = true;
                    // Example: "a.jpg;;b.jpg" splits into [a.jpg, b.jpg], since empty pieces are
                    // dropped; if either piece starts with the WeChat prefix, the existing mediaId
                    // is reused.
                    List<String> coverUrls = Splitter.on(";").omitEmptyStrings().splitToList(cover);
                    for (String coverUrl : coverUrls) {
                        if (coverUrl.startsWith(WECHAT_NEW_COVER_PIC_PREFIX)) {
                            needSync = false;
                            break;
                        }
                    }
                    // No cover piece starts with the prefix, so the code falls through and uploads
                    // a fresh copy, even though a mapping row exists.
                    if (!needSync) {
                        return buildNewsMsgData(news, newsM, officialAccountMaterial.getMediaId());
                    }
                }
            }
        }
        // From here the news is rebuilt: every cover and inline image is uploaded, or looked up if
        // already uploaded, then a new WeChat news item is created.
        Set<String> covers = Sets.newHashSet();
        Set<String> images = Sets.newHashSet();
        Map<String, String> md5Map = Maps.newHashMap();
        // 找出所有封面和图片
        for (OfficialMaterial m : news) {
            if (StringUtils.isNotBlank(m.getCover())) {
                // Example: two articles with the same cover URL add one key to covers, and both
                // point to the same Thumb entry later.
                md5Map.put(m.getCover(), MD5Utils.MD5Encode8(m.getCover()));
                covers.add(md5Map.get(m.getCover()));
            }
            if (StringUtils.isNoneBlank(m.getContent())) {
                String[] imagesArr = NewMaterialUtils.getImgs(m.getContent());
                for (String image : imagesArr) {
                    md5Map.put(image, MD5Utils.MD5Encode8(image));
                    images.add(md5Map.get(image));
                }
            }
        }
        // 便利图片，根据md5分批去找公众号的素材文件表
        List<String> urlMd5List = Lists.newArrayList();
        // Covers and images go into one list for a single database lookup per table; a URL used
        // both as cover and inline image appears twice.
        urlMd5List.addAll(covers);
        urlMd5List.addAll(images);
        Map<String, Map<String, OfficialAccountMaterialFile>> offmFileMap = Maps.newHashMap();
        // Skipped when there are no pictures, since an empty IN list is not sent to the mapper.
        if (CollectionUtils.isNotEmpty(urlMd5List)) {
            // Rows are grouped by URL MD5 and then keyed by media type. When two stored rows share
            // the same MD5 and type, the later one is kept.
            offmFileMap.putAll(
                    officialAccountMaterialFileMapper.getListByUrlMd5(urlMd5List, appId).stream()
                            // groupingBy out(key(md5) value(map(type, file) obj))
                            .collect(Collectors.groupingBy(a -> a.getUrlMd5(),
                                    // toMap out(key(type) value(obj))
                                    Collectors.toMap(a -> a.getmType(), Function.identity(), (a, b) -> b))));
        }
        // 便利图片，根据md5一次找出没有找到的素材文件，装换成微信素材
        Map<String, OfficialMaterialFile> fileMap = materialFileMapper.getListByUrlMd5(urlMd5List).stream()
                .collect(Collectors.toMap(a -> a.getUrlMd5(), Function.identity()));

        // The outer ConcurrentHashMap and synchronized inner maps let upload tasks add entries
        // from pool threads while others read. fileMap, built just above with a plain toMap, would
        // throw IllegalStateException if two local file rows shared one MD5.
        Map<String, Map<String, OfficialAccountMaterialFile>> syncOffmFileMap = new ConcurrentHashMap<>();
        offmFileMap.forEach((k, v) -> syncOffmFileMap.put(k, Collections.synchronizedMap(v)));
        // One task per distinct cover (Thumb) and per distinct inline image (News); each returns a
        // constant and reports its outcome only through syncOffmFileMap.
        List<Callable<Long>> tasks = Lists.newArrayList();
        for (String cover : covers) {
            // Covers become permanent thumbnail material, because a news article needs a thumb
            // mediaId.
            tasks.add(() -> {
                syncNewsImageToOfficial(cover, appId, md5Map, WxMediaType.Thumb, fileMap, syncOffmFileMap);
                return 1L;
            });
        }
        for (String image : images) {
            // Inline images go through uploadImg, which gives back a URL only, and that URL
            // replaces the image in the HTML.
            tasks.add(() -> {
                syncNewsImageToOfficial(image, appId, md5Map, WxMediaType.News, fileMap, syncOffmFileMap);
                return 1L;
            });
        }
        try {
            // Blocks until every task ends; the returned futures are not read, so task exceptions
            // do not surface here, and a failed upload shows up later as a missing entry in
            // buildAddNewsReq.
            executorService.invokeAll(tasks);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag; the method still goes on to build the request from
            // whatever entries were recorded.
            Thread.currentThread().interrupt();
        }
        // 已经把所有照片上传到微信公众号服务器中了，按需转换成素材
        // 组装，并同步到微信素材库
        AddNewsReq req = buildAddNewsReq(news, syncOffmFileMap, fileMap);
        String accessToken = officialTokenService.getOfficialAccessToken(appId);
        // Creates the permanent news material from the rewritten articles; a blank mediaId in the
        // response is treated as failure.
        AddNewsResp resp = materialApi.addNews(accessToken, req);
        if (!StringUtils.isNotBlank(resp.getMediaId())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "同步图文素材到素材库失败" + resp.getMediaId());
        }
        // 新增或修改公众号素材
        officialAccountMaterial = addorModOfficialAccountMaterial(officialAccountMaterial, newsM.getId(), resp.getMediaId(), appId);
        // compensateFresh false, so child rows are always reloaded from the newly created WeChat
        // news item and replace any old ones.
        refreshOfficialNews(officialAccountMaterial, false);
        return buildNewsMsgData(news, newsM, resp.getMediaId());
    }

    /**
     * Adds one Article per sub-material, in list order, to the parent's message data; the picture
     * URL is the original local cover, not the WeChat copy.
     */
    private MsgData buildNewsMsgData(List<OfficialMaterial> news, OfficialMaterial newsM, String mediaId) {
        MsgData data = buildMsgData(mediaId, newsM);
        data.setArticles(Lists.newArrayList());
        for (OfficialMaterial m : news) {
            Article a = new Article();
            a.setTitle(m.getTitle());
            a.setPicUrl(m.getCover());
            data.getArticles().add(a);
        }
        return data;
    }

    /**
     * 根据微信的图文素材更新本地
     * @param officialAccountMaterial
     * @param compensateFresh 补偿刷新，如果子图文数据缺失，是否刷新
     */
    private void refreshOfficialNews(OfficialAccountMaterial officialAccountMaterial, boolean compensateFresh) {
        try {
            // Existing child rows for this mapping, used both for the early exit and for the later
            // delete.
            List<OfficialAccountMaterialNews> officialNewsList = officialAccountMaterialNewsMapper.getByOfficialMaterialId(officialAccountMaterial.getId());
            // Compensating refresh stops as soon as any child row exists; a full refresh always
            // continues.
            if (CollectionUtils.isNotEmpty(officialNewsList) && compensateFresh) {
                return;
            }
            String mediaId = officialAccountMaterial.getMediaId();
            String token = officialTokenService.getOfficialAccessToken(officialAccountMaterial.getAppId());
            GetMaterialResp material = materialApi.getMaterial(token, mediaId);
            // A missing response or a type other than 1 is logged and ignored, leaving the current
            // child rows untouched.
            if (material == null || material.getType() != 1) {
                log.warn("mediaId={} 在微信素材库不存在", mediaId);
                return;
            }
            NewsContent news = material.getNews();
            if (news == null || !CollectionUtils.isNotEmpty(news.getNewsItem())) {
                return;
            }
            List<ArticleDto> articles = news.getNewsItem();
            if (CollectionUtils.isEmpty(articles)) {
                // 图文不能没有内容，如果为空，则什么都不操作
                return;
            }
            // 清理已经存在的子图文
            if (CollectionUtils.isNotEmpty(officialNewsList)) {
                // Old child rows are deleted only after WeChat returned a non-empty article list,
                // so a failed fetch never leaves the material with no children.
                List<Long> officialNewsIds = officialNewsList.stream().map(a -> a.getId()).collect(Collectors.toList());
                officialAccountMaterialNewsMapper.delByIds(officialNewsIds);
            }
            // 保存新的子图文
            saveOfficialNews(articles, officialAccountMaterial.getId(), officialAccountMaterial.getBizId(), officialAccountMaterial.getCorpId());
        } catch (WeixinException we) {
            // Both failure kinds become BusinessException: WeChat errors report that the news no
            // longer exists in WeChat, and others report a save failure.
            log.error("get material from wechat error", we);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "图文在公众号后台不存在或已删除");
        } catch (Exception e) {
            log.error("get material from wechat error", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "保存公众号图文失败");
        }
    }

    /**
     * Stores one child row per WeChat article with its published URL; num records position, e.g.
     * three articles get 0, 1 and 2 in WeChat's order.
     */
    private void saveOfficialNews(List<ArticleDto> articles, Long officialAccountMaterialId, Long bizId, String corpId) {
        List<OfficialAccountMaterialNews> newsList = Lists.newArrayList();
        int num = 0;
        for (ArticleDto article : articles) {
            OfficialAccountMaterialNews news = new OfficialAccountMaterialNews();
            news.setBizId(bizId);
            news.setCorpId(corpId);
            news.setNum(num++);
            news.setOfficialAccountMaterialId(officialAccountMaterialId);
            news.setUrl(article.getUrl());
            newsList.add(news);
        }
        officialAccountMaterialNewsMapper.batchInsert(newsList);
    }

    /**
     * Uploads a temporary image and caches its mediaId per URL MD5, account and type, reusing it
     * while the stored row is recent enough.
     */
    @Override
    public String syncTmpImageMaterial(String url, String appId, String mType) {
        Preconditions.checkArgument(StringUtils.isNotEmpty(url), "url is null");
        Preconditions.checkArgument(StringUtils.isNotEmpty(appId), "appId is null");
        Preconditions.checkArgument(StringUtils.isNotEmpty(mType), "mType is null");
        //查找数据库中是否存在
        String urlMD5 = MD5Utils.MD5Encode8(url);
        // Lookup is by URL MD5, appId and the passed mType; the cache is used only if the row's
        // type is tmp_image and DateUtil.getDateDiff from its creation to now is below 3.
        OfficialAccountMaterialFile oamFile = officialAccountMaterialFileMapper.getByUrlMd5(urlMD5, appId, mType);
        // 如果数据库中存在，且未过期，则直接返回mediaId
        if (oamFile != null && "tmp_image".equalsIgnoreCase(oamFile.getmType())
                && DateUtil.getDateDiff(oamFile.getCreateTime(), new Date()) < 3) {
            return oamFile.getMediaId();
        }
        // The account row supplies bizId and corpId for the new mapping, because no local file row
        // is read on this path.
        OfficialAccount account = officialAccountMapper.getByAppId(appId);
        File file = null;
        try {
            String type = url.substring(url.lastIndexOf(".") + 1);
            file = DownloadUtils.loadFile(url, type);
            String accessToken = officialTokenService.getOfficialAccessToken(appId);
            // Uses the temporary media upload API with the Image type rather than permanent
            // material.
            MediaResult resp = mediaApi.upload(accessToken, WxMediaType.Image, file);
            // 添加微信素材和本地的映射关系
            addOfficialAccountMaterialFile(urlMD5, resp.getMediaId(), "", appId, WxMediaType.Tmp_image.getValue(), account.getBizId(), account.getCorpId());
            // The mapping is stored as Tmp_image with an empty URL, so the cache check above
            // matches it on the next call.
            return resp.getMediaId();
        } catch (WeixinException e) {
            e.printStackTrace();
            log.error("素材同步到公众号失败", e);
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            log.error("素材同步到公众号失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材同步到公众号失败");
        } finally {
            deleteFile(file);
        }
    }

    /**
     * Converts each local sub-material into a WeChat article, swapping the cover for its thumb
     * mediaId and inline image URLs for WeChat URLs; any missing upload fails the whole request.
     */
    private AddNewsReq buildAddNewsReq(List<OfficialMaterial> news, Map<String, Map<String, OfficialAccountMaterialFile>> syncOffmFileMap, Map<String, OfficialMaterialFile> fileMap) {
        AddNewsReq req = new AddNewsReq();
        req.setArticles(Lists.newArrayList());
        for (OfficialMaterial m : news) {
            ArticleDto article = new ArticleDto();
            article.setTitle(m.getTitle());
            if (StringUtils.isNotBlank(m.getCover())) {
                // Looks up by MD5 of the cover and Thumb type; the empty default map turns a
                // missing key into a null result, not an exception.
                OfficialAccountMaterialFile coverFile = syncOffmFileMap.getOrDefault(MD5Utils.MD5Encode8(m.getCover()), Maps.newHashMap())
                        .get(WxMediaType.Thumb.getValue());
                // Null means the cover upload failed or never ran, and creating the news without
                // its thumbnail is refused.
                if (coverFile == null) {
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "图片同步到微信公众号失败");
                }
                article.setThumbMediaId(coverFile.getMediaId());
            }
            if (StringUtils.isNoneBlank(m.getContent())) {
                String[] images = NewMaterialUtils.getImgs(m.getContent());
                String newContent = m.getContent();
                for (String image : images) {
                    String imageUrl = MD5Utils.MD5Encode8(image);
                    // Inline images must have an entry of type News, which the uploadImg tasks
                    // record; a Thumb entry for the same picture does not count.
                    OfficialAccountMaterialFile imageFile = syncOffmFileMap.getOrDefault(imageUrl, Maps.newHashMap())
                            .get(WxMediaType.News.getValue());
                    if (imageFile == null) {
                        throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "图片同步到微信公众号失败");
                    }
                    // String.replace swaps every occurrence, so an image repeated in one article
                    // is rewritten everywhere with the same WeChat URL.
                    newContent = newContent.replace(image, imageFile.getUrl());
                }
                article.setContent(newContent);
            }
            // Digest and author are copied unchanged; the news request takes no other local
            // fields.
            article.setDigest(m.getDigest());
            article.setAuthor(m.getAuthor());
            req.getArticles().add(article);
        }
        return req;
    }

    /**
     * Runs on a pool thread; url here is the MD5 key from covers or images, not a real URL, and
     * the real address comes from fileMap.
     */
    private void syncNewsImageToOfficial(String url, String appId, Map<String, String> md5Map, WxMediaType wxMediaType, Map<String, OfficialMaterialFile> fileMap, Map<String, Map<String, OfficialAccountMaterialFile>> syncOffmFileMap) {
        File file = null;
        // Read before the try block, so its bizId and corpId tag the file row written for this
        // upload.
        OfficialAccount account = officialAccountMapper.getByAppId(appId);
        try {
            // An entry already loaded from the database (or added by another task) for this MD5
            // and type means no upload is needed.
            OfficialAccountMaterialFile officialFile = syncOffmFileMap.getOrDefault(url, Maps.newHashMap())
                    .get(wxMediaType.getValue());
            OfficialMaterialFile materialFile = fileMap.get(url);
            // Download uses the local file row's real URL and format; the upload path depends on
            // the media type.
            if (officialFile == null) {
                file = DownloadUtils.loadFile(materialFile.getUrl(), materialFile.getFileFormat());
                if (wxMediaType == WxMediaType.Thumb) {
                    String accessToken = officialTokenService.getOfficialAccessToken(appId);
                    // Thumbnails become permanent material; the new row is inserted into the
                    // database right away and also added to the shared map for buildAddNewsReq.
                    AddMaterialResp resp = materialApi.addMaterial(accessToken, WxMediaType.Thumb, file);
                    OfficialAccountMaterialFile tmpOfficialFile = buildOfficialAccountMaterialFile(url, resp.getMediaId(), resp.getUrl(), appId, wxMediaType.getValue(), account.getBizId(), account.getCorpId());
                    // 添加微信素材和本地的映射关系
                    syncOffmFileMap.computeIfAbsent(url, k -> Collections.synchronizedMap(Maps.newHashMap()))
                            .put(wxMediaType.getValue(), tmpOfficialFile);
                } else {
                    String accessToken = officialTokenService.getOfficialAccessToken(appId);
                    // uploadImg returns a URL and no mediaId, so the stored row keeps a null
                    // mediaId and only the URL is used later.
                    UploadImgResp resp = mediaApi.uploadImg(accessToken, file);
                    OfficialAccountMaterialFile tmpOfficialFile = buildOfficialAccountMaterialFile(url, null, resp.getUrl(), appId, WxMediaType.News.getValue(), account.getBizId(), account.getCorpId());
                    // 添加微信素材和本地的映射关系
                    syncOffmFileMap.computeIfAbsent(url, k -> Collections.synchronizedMap(Maps.newHashMap()))
                            .put(wxMediaType.getValue(), tmpOfficialFile);
                }
            }
        } catch (WeixinException e) {
            // Inside a pool task this rethrow ends up only in the unread future; the caller sees
            // the failure as a missing map entry.
            e.printStackTrace();
            log.error("素材同步到公众号失败", e);
            throw e;
        } catch (Exception e) {
            // Other errors are logged and swallowed, with the same effect: no map entry, and
            // buildAddNewsReq then rejects the news.
            e.printStackTrace();
            log.error("同步公众号素材失败", e);
        } finally {
            // The temporary download is removed whether or not the upload succeeded.
            deleteFile(file);
        }
    }

    /**
     * Returns a reusable mediaId or null. First choice is a mapping newer than the material;
     * second is an existing file row with the same URL MD5, account and type, which is then linked
     * to this material.
     */
    private String getMediaIdFromDB(OfficialAccountMaterial officialAccountMaterial, OfficialMaterial material, String appId) {
        // 不存在或者需要重新同步则同步
        if (officialAccountMaterial != null && officialAccountMaterial.getUpdateTime().after(material.getUpdateTime())) {
            return officialAccountMaterial.getMediaId();
        } else {
            String urlMd5 = MD5Utils.MD5Encode8(material.getUrl());
            // Matching is by URL content key, so different materials pointing at the same URL
            // share one WeChat upload.
            OfficialAccountMaterialFile materialFile = officialAccountMaterialFileMapper.getByUrlMd5(urlMd5, appId, material.getmType());
            // 远端不存在，说明微信公众平台不存在这个素材
            if (materialFile != null) {
                // 新增或修改公众号素材
                addorModOfficialAccountMaterial(officialAccountMaterial, material.getId(), materialFile.getMediaId(), appId);
                return materialFile.getMediaId();
            }
        }
        // Null tells the caller to download and upload the file.
        return null;
    }

    /**
     * Inserts a file row linking URL MD5, account and type to the WeChat mediaId and URL; nothing
     * is returned.
     */
    private void addOfficialAccountMaterialFile(String urlMd5, String mediaId, String url, String appId, String mType, Long bizId, String corpId) {
        OfficialAccountMaterialFile file = new OfficialAccountMaterialFile();
        file.setBizId(bizId);
        file.setCorpId(corpId);
        file.setAppId(appId);
        file.setMediaId(mediaId);
        file.setmType(mType);
        file.setUrl(url);
        file.setUrlMd5(urlMd5);
        officialAccountMaterialFileMapper.insertSelective(file);
    }

    /**
     * Same insert as addOfficialAccountMaterialFile, but it returns the entity so the news upload
     * task can place it in the shared map.
     */
    private OfficialAccountMaterialFile buildOfficialAccountMaterialFile(String urlMd5, String mediaId, String url, String appId, String mType, Long bizId, String corpId) {
        OfficialAccountMaterialFile file = new OfficialAccountMaterialFile();
        file.setBizId(bizId);
        file.setCorpId(corpId);
        file.setAppId(appId);
        file.setMediaId(mediaId);
        file.setmType(mType);
        file.setUrl(url);
        file.setUrlMd5(urlMd5);
        officialAccountMaterialFileMapper.insertSelective(file);
        return file;
    }

    /**
     * Inserts a mapping for the material and account when none exists, otherwise updates the given
     * row's mediaId, and returns the row for further use, such as refreshOfficialNews.
     */
    private OfficialAccountMaterial addorModOfficialAccountMaterial(OfficialAccountMaterial officialAccountMaterial, Long materialId, String mediaId, String appId) {
        OfficialAccount account = officialAccountMapper.getByAppId(appId);
        // The insert path sets only createTime; the time fields set here are what later reuse
        // checks compare with the material's update time.
        if (officialAccountMaterial == null) {
            officialAccountMaterial = new OfficialAccountMaterial();
            officialAccountMaterial.setBizId(account.getBizId());
            officialAccountMaterial.setCorpId(account.getCorpId());
            officialAccountMaterial.setMaterialId(materialId);
            officialAccountMaterial.setAppId(appId);
            officialAccountMaterial.setMediaId(mediaId);
            officialAccountMaterial.setCreateTime(new Date());
            officialAccountMaterialMapper.insertSelective(officialAccountMaterial);
        } else {
            // Stamping updateTime with now makes the mapping newer than the material, so the next
            // sync of an unchanged material reuses this mediaId.
            officialAccountMaterial.setMediaId(mediaId);
            officialAccountMaterial.setUpdateTime(new Date());
            // 新增或修改公众号素材
            officialAccountMaterialMapper.updateByPrimaryKeySelective(officialAccountMaterial);
        }
        return officialAccountMaterial;
    }
}

/*
 * Pushes SCRM materials (image, voice, video, news articles and temporary images) into a WeChat
 * official account's material library and returns message data carrying the resulting media id.
 * Each single-file sync first looks for a reusable media id in the database. On a miss it
 * downloads the source to a local file, uploads it through MaterialApi or WxMediaAPI, records the
 * upload in the account file and account material tables, and deletes the local file. News sync
 * deduplicates cover and body images by URL digest and uploads the missing ones in parallel on a
 * shared pool that writes into a concurrent map. It then submits the article request built from
 * that map and stores the returned article URLs.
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
 * Spring service holding no per-request state; everything shared between steps of one call is
 * passed as arguments or kept in the database.
 */
@Service
public class OfficalMaterialSyncServiceImpl implements OfficalMaterialSyncService {

    private static final Logger log = LoggerFactory.getLogger(OfficalMaterialSyncServiceImpl.class);

    /**
     * Static, so every news sync in the JVM shares these four threads, and concurrent requests
     * queue their image uploads behind each other.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(4);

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
     * A cover URL with this prefix is taken to be on WeChat servers already, and syncNewsMaterial
     * then skips re-uploading an existing news item.
     */
    private static final String WECHAT_NEW_COVER_PIC_PREFIX = "http://mmbiz.qpic.cn/mmbiz_jpg";

    @Override
    public MsgData syncImageMaterial(OfficialMaterial imageM, String appId) {
        Preconditions.checkArgument(imageM != null, "material is null!");
        Preconditions.checkArgument(appId != null, "appId is null!");

        OfficialAccountMaterial officialAccountMaterial = officialAccountMaterialMapper.getByMaterialId(imageM.getId(), appId);


        // This lookup may write: on a file-table hit it links the material to that media id before
        // returning it.
        String mediaId = getMediaIdFromDB(officialAccountMaterial, imageM, appId);
        if (mediaId != null) {
            return buildMsgData(mediaId, imageM);
        }

        // The MD5Encode8 digest of the URL is the cache key shared by both file tables, so every
        // material pointing at the same URL reuses one upload.
        String urlMd5 = MD5Utils.MD5Encode8(imageM.getUrl());
        OfficialMaterialFile materialFile = materialFileMapper.getByUrlMd5(urlMd5);
        File file = null;
        try {
            // The stored file format is passed as the extension for the downloaded file.
            file = DownloadUtils.loadFile(imageM.getUrl(), materialFile.getFileFormat());
            String accessToken = officialTokenService.getOfficialAccessToken(appId);
            AddMaterialResp resp = materialApi.addMaterial(accessToken, WxMediaType.Image, file);
            // Recorded per digest, app id and type "image", which is exactly what getMediaIdFromDB
            // queries on the next call.
            addOfficialAccountMaterialFile(urlMd5, resp.getMediaId(), resp.getUrl(),
                    appId, WxMediaType.Image.getValue(), materialFile.getBizId(), materialFile.getCorpId());
            // Links the SCRM material to the new media id, inserting or updating so the
            // update-time check short-circuits later syncs.
            addorModOfficialAccountMaterial(officialAccountMaterial, imageM.getId(), resp.getMediaId(), appId);
            return buildMsgData(resp.getMediaId(), imageM);
        } catch (WeixinException e) {
            log.error("素材同步到公众号失败", e);
            throw e;
        } catch (Exception e) {
            log.error("素材同步到公众号失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材同步到公众号失败");
        } finally {
            // Runs on success and on failure, so the download never outlives the call; file is
            // still null if loading itself failed.
            deleteFile(file);
        }
    }

    /**
     * Deletes the downloaded file, then tries its parent directory; File.delete on a directory
     * succeeds only when it is empty, and both return values are ignored.
     */
    private void deleteFile(File file) {
        if (file != null) {
            file.delete();
            File parentUuidDir = file.getParentFile();
            if (parentUuidDir != null) {
                parentUuidDir.delete();
            }
        }
    }

    /**
     * Title comes from the material title, description from its digest and media type from its
     * mType.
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
            addOfficialAccountMaterialFile(urlMd5, resp.getMediaId(), resp.getUrl(), appId, WxMediaType.Voice.getValue(), materialFile.getBizId(), materialFile.getCorpId());
            addorModOfficialAccountMaterial(officialAccountMaterial, voiceM.getId(), resp.getMediaId(), appId);
            return buildMsgData(resp.getMediaId(), voiceM);
        } catch (WeixinException e) {
            log.error("素材同步到公众号失败", e);
            throw e;
        } catch (Exception e) {
            log.error("素材同步到公众号失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材同步到公众号失败");
        } finally {
            deleteFile(file);
        }
    }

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
            AddVideoReq req = new AddVideoReq();
            req.setTitle(videoM.getTitle());
            req.setIntroduction(videoM.getDigest());
            String accessToken = officialTokenService.getOfficialAccessToken(appId);
            AddMaterialResp resp = materialApi.addVideo(accessToken, file, req);
            addOfficialAccountMaterialFile(urlMd5, resp.getMediaId(), resp.getUrl(), appId, WxMediaType.Video.getValue(), materialFile.getBizId(), materialFile.getCorpId());
            addorModOfficialAccountMaterial(officialAccountMaterial, videoM.getId(), resp.getMediaId(), appId);
            return buildMsgData(resp.getMediaId(), videoM);
        } catch (WeixinException e) {
            log.error("素材同步到公众号失败", e);
            throw e;
        } catch (Exception e) {
            log.error("素材同步到公众号失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材同步到公众号失败");
        } finally {
            deleteFile(file);
        }
    }


    @Override
    public MsgData syncNewsMaterial(List<OfficialMaterial> news, OfficialMaterial newsM, String appId) {

        Preconditions.checkArgument(newsM != null, "material is null!");
        Preconditions.checkArgument(appId != null, "appId is null!");

        OfficialAccountMaterial officialAccountMaterial = officialAccountMaterialMapper.getByMaterialId(newsM.getId(), appId);
        // 数据库已存在
        if (officialAccountMaterial != null) {
            // An account record updated after the SCRM material means nothing changed since the
            // last push; the refresh only fetches article URLs if none are stored yet.
            if (officialAccountMaterial.getUpdateTime().after(newsM.getUpdateTime())) {
                // 公众号素材的更新时间晚于SCRM素材的更新时间，无需重新同步
                refreshOfficialNews(officialAccountMaterial, true);
                return buildNewsMsgData(news, newsM, officialAccountMaterial.getMediaId());
            }

            // 封面图是否需要同步
            String cover = newsM.getCover();
            if (StringUtils.isNoneBlank(cover)) {
                boolean needSync = true;
                List<String> coverUrls = Splitter.on(";").omitEmptyStrings().splitToList(cover);
                for (String coverUrl : coverUrls) {
                    if (coverUrl.startsWith(WECHAT_NEW_COVER_PIC_PREFIX)) {
                        needSync = false;
                        break;
                    }
                }
                if (!needSync) {
                    return buildNewsMsgData(news, newsM, officialAccountMaterial.getMediaId());
                }
            }
        }

        // 需要同步的封面图
        Set<String> covers = Sets.newHashSet();
        // 需要同步的图文中图片
        Set<String> images = Sets.newHashSet();
        // url和urlMd5的映射，防止重复计算urlMd5
        Map<String, String> md5Map = Maps.newHashMap();
        // 1、去重文章中的所有图片
        for (OfficialMaterial material : news) {
            if (StringUtils.isNotBlank(material.getCover())) {
                md5Map.put(material.getCover(), MD5Utils.MD5Encode8(material.getCover()));
                covers.add(md5Map.get(material.getCover()));
            }
            if (StringUtils.isNoneBlank(material.getContent())) {
                // Every URL returned here must later resolve in syncOffmFileMap, or
                // buildAddNewsReq throws.
                String[] imagesArr = NewMaterialUtils.getImgs(material.getContent());
                for (String image : imagesArr) {
                    md5Map.put(image, MD5Utils.MD5Encode8(image));
                    images.add(md5Map.get(image));
                }
            }
        }

        // 2、查询officialAccountMaterialFileMapper已经同步到公众号的图片
        List<String> urlMd5List = Lists.newArrayList();
        urlMd5List.addAll(covers);
        urlMd5List.addAll(images);

        // Groups by digest, then keys by mType, keeping the later row when two share both.
        // Example: rows (d, thumb) and (d, news) give {d: {thumb: row1, news: row2}}.
        Map<String, Map<String, OfficialAccountMaterialFile>> offmFileMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(urlMd5List)) {
            // 获取urlMd5 -> Map<OfficialAccountMaterialFile>的数据
            offmFileMap.putAll(
                    officialAccountMaterialFileMapper.getListByUrlMd5(urlMd5List, appId).stream()
                            .collect(Collectors.groupingBy(OfficialAccountMaterialFile::getUrlMd5,
                                    Collectors.toMap(OfficialAccountMaterialFile::getmType, Function.identity(), (a, b) -> b)))
            );
        }

        // 获取素材的urlMd5 -> OfficialMaterialFile数据，为同步公众号素材准备
        Map<String, OfficialMaterialFile> fileMap = materialFileMapper.getListByUrlMd5(urlMd5List).stream()
                .collect(Collectors.toMap(OfficialMaterialFile::getUrlMd5, Function.identity()));

        // 构建同步数据
        Map<String, Map<String, OfficialAccountMaterialFile>> syncOffmFileMap = new ConcurrentHashMap<>(offmFileMap);
        // The Long result only satisfies Callable; outcomes are read from syncOffmFileMap, not
        // from the futures.
        List<Callable<Long>> tasks = Lists.newArrayList();
        for (String cover : covers) {
            tasks.add(() -> {
                syncNewsImageToOfficial(cover, appId, WxMediaType.Thumb, fileMap, syncOffmFileMap);
                return 1L;
            });
        }

        for (String image : images) {
            tasks.add(() -> {
                syncNewsImageToOfficial(image, appId, WxMediaType.News, fileMap, syncOffmFileMap);
                return 1L;
            });
        }

        try {
            // invokeAll blocks until every task finishes. Exceptions stay inside the discarded
            // futures, so a failed upload surfaces only when buildAddNewsReq finds no entry.
            EXECUTOR_SERVICE.invokeAll(tasks);
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the method carries on, so missing images fail
            // later in buildAddNewsReq.
            Thread.currentThread().interrupt();
        }


        // 构建准备增加的图文素材
        AddNewsReq req = buildAddNewsReq(news, syncOffmFileMap);
        String accessToken = officialTokenService.getOfficialAccessToken(appId);
        AddNewsResp resp = materialApi.addNews(accessToken, req);
        // A blank media id is treated as failure even if the API call itself raised nothing.
        if (!StringUtils.isNotBlank(resp.getMediaId())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "同步图文素材到素材库失败" + resp.getMediaId());
        }
        // The returned record, whether new or existing, is what refreshOfficialNews reads the id,
        // app id and tenant fields from.
        officialAccountMaterial = addorModOfficialAccountMaterial(officialAccountMaterial, newsM.getId(), resp.getMediaId(), appId);

        // false forces a refetch that replaces any stored article rows with the URLs WeChat
        // assigned to this new media id.
        refreshOfficialNews(officialAccountMaterial, false);
        return buildNewsMsgData(news, newsM, resp.getMediaId());
    }

    /**
     * One Article per input item, in input order, using the SCRM title and cover rather than
     * WeChat URLs.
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
     * Reads the news item back from WeChat by media id and replaces the stored article rows with
     * the article URLs. With compensateFresh true it does nothing when rows already exist.
     */
    private void refreshOfficialNews(OfficialAccountMaterial officialAccountMaterial, boolean compensateFresh) {
        try {
            // 1、获取公众号的图文
            List<OfficialAccountMaterialNews> officialNewsList = officialAccountMaterialNewsMapper.getByOfficialMaterialId(officialAccountMaterial.getId());
            if (CollectionUtils.isNotEmpty(officialNewsList) && compensateFresh) {
                // 已有图文且只是补偿刷新，则直接返回
                return;
            }

            String mediaId = officialAccountMaterial.getMediaId();
            String token = officialTokenService.getOfficialAccessToken(officialAccountMaterial.getAppId());
            GetMaterialResp material = materialApi.getMaterial(token, mediaId);
            // A null response or any type other than 1 is logged and treated as absent, leaving
            // stored rows untouched.
            if (material == null || material.getType() != 1) {
                log.warn("mediaId={} 在微信素材库不存在", mediaId);
                return;
            }

            NewsContent news = material.getNews();
            if (news == null || !CollectionUtils.isNotEmpty(news.getNewsItem())) {
                // news为空，或者NewsItem为空，不需要修复
                return;
            }

            List<ArticleDto> articles = news.getNewsItem();
            if (!CollectionUtils.isEmpty(articles)) {
                // 删除公众号已存在的图文
                if (CollectionUtils.isNotEmpty(officialNewsList)) {
                    List<Long> officialNewsIds = officialNewsList.stream().map(OfficialAccountMaterialNews::getId).collect(Collectors.toList());
                    officialAccountMaterialNewsMapper.delByIds(officialNewsIds);
                }
                saveOfficialNews(articles, officialAccountMaterial.getId(), officialAccountMaterial.getBizId(), officialAccountMaterial.getCorpId());
            }
        } catch (WeixinException we) {
            log.error("get material from wechat error", we);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "图文在公众号后台不存在或已删除");
        } catch (Exception e) {
            log.error("get material from wechat error", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "保存公众号图文失败");
        }
    }

    /**
     * num is the zero-based position in WeChat's order; three articles are stored as 0, 1 and 2 in
     * one batch insert.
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

    @Override
    public String syncTmpImageMaterial(String url, String appId, String mType) {
        Preconditions.checkArgument(StringUtils.isNotEmpty(url), "url is null");
        Preconditions.checkArgument(StringUtils.isNotEmpty(appId), "appId is null");
        Preconditions.checkArgument(StringUtils.isNotEmpty(mType), "mType is null");
        String urlMD5 = MD5Utils.MD5Encode8(url);
        OfficialAccountMaterialFile oamFile = officialAccountMaterialFileMapper.getByUrlMd5(urlMD5, appId, mType);
        // The lookup uses the caller's mType, but reuse also requires that type to equal
        // "tmp_image" ignoring case.
        if (null != oamFile && "tmp_image".equalsIgnoreCase(oamFile.getmType()) && DateUtil.getDateDiff(oamFile.getCreateTime(), new Date()) < 3 ) {
            return oamFile.getMediaId();
        }

        // The account supplies bizId and corpId for the record written after upload.
        OfficialAccount account = officialAccountMapper.getByAppId(appId);

        File file = null;
        try {
            String type = url.substring(url.lastIndexOf('.') + 1);
            file = DownloadUtils.loadFile(url, type);
            String accessToken = officialTokenService.getOfficialAccessToken(appId);
            MediaResult resp = mediaApi.upload(accessToken, WxMediaType.Image, file);
            // Temporary uploads store an empty URL, so only the media id is ever read back from
            // these records.
            addOfficialAccountMaterialFile(urlMD5, resp.getMediaId(), "",
                    appId, WxMediaType.Tmp_image.getValue(), account.getBizId(), account.getCorpId());
            return resp.getMediaId();
        } catch (WeixinException e) {
            log.error("素材同步到公众号失败", e);
            throw e;
        } catch (Exception e) {
            log.error("素材同步到公众号失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材同步到公众号失败");
        } finally {
            deleteFile(file);
        }
    }

    /**
     * 构建新增图文请求
     *
     * @param news           同步到公众号的图文
     * @param syncOffmFileMap 已经同步到公众号的图片Map
     * @return AddNewsReq
     */
    private AddNewsReq buildAddNewsReq(List<OfficialMaterial> news,
                                       Map<String, Map<String, OfficialAccountMaterialFile>> syncOffmFileMap) {
        AddNewsReq req = new AddNewsReq();
        req.setArticles(Lists.newArrayList());
        for (OfficialMaterial m : news) {
            ArticleDto article = new ArticleDto();
            article.setTitle(m.getTitle());
            // 设置封面图
            if (StringUtils.isNotBlank(m.getCover())) {
                OfficialAccountMaterialFile coverFile =
                        syncOffmFileMap.getOrDefault(MD5Utils.MD5Encode8(m.getCover()), Maps.newHashMap()).get(WxMediaType.Thumb.getValue());
                if (coverFile == null) {
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "图片同步到微信公众号失败");
                }
                article.setThumbMediaId(coverFile.getMediaId());
            }
            // 设置正文 & 解析正文中的图片
            if (StringUtils.isNoneBlank(m.getContent())) {
                String[] images = NewMaterialUtils.getImgs(m.getContent());
                String newContent = m.getContent();
                for (String image : images) {
                    String imageUrl = MD5Utils.MD5Encode8(image);
                    OfficialAccountMaterialFile imageFile =
                            syncOffmFileMap.getOrDefault(imageUrl, Maps.newHashMap()).get(WxMediaType.News.getValue());
                    if (imageFile == null) {
                        throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "图片同步到微信公众号失败");
                    }
                    // String.replace swaps every occurrence, so an image repeated in one body is
                    // rewritten everywhere with the WeChat URL.
                    newContent = newContent.replace(image, imageFile.getUrl());
                }
                article.setContent(newContent);
            }
            article.setDigest(m.getDigest());
            article.setAuthor(m.getAuthor());
            req.getArticles().add(article);
        }
        return req;
    }

    /**
     * 同步图文中的图片到公众号
     *
     * @param url         图片url的md5
     * @param appId       appId
     * @param wxMediaType 素材类型，news or thumb
     * @param fileMap     图片Map
     */
    private void syncNewsImageToOfficial(String url, String appId, WxMediaType wxMediaType,
                                         Map<String, OfficialMaterialFile> fileMap,
                                         Map<String, Map<String, OfficialAccountMaterialFile>> syncOffmFileMap) {
        File file = null;
        // Fetched outside the try, so a failure here escapes the task unlogged and ends up only in
        // its future.
        OfficialAccount account = officialAccountMapper.getByAppId(appId);
        try {
            OfficialAccountMaterialFile officialFile =
                    syncOffmFileMap.getOrDefault(url, Maps.newHashMap()).get(wxMediaType.getValue());
            OfficialMaterialFile materialFile = fileMap.get(url);
            if (officialFile == null) {
                // 未同步到公众号的图片，需要调用微信接口同步到公众号
                file = DownloadUtils.loadFile(materialFile.getUrl(), materialFile.getFileFormat());
                // Covers become permanent thumb material with a media id. Body images go through
                // uploadImg, which yields only a URL, so their record has a null media id.
                if (wxMediaType == WxMediaType.Thumb) {
                    String accessToken = officialTokenService.getOfficialAccessToken(appId);
                    AddMaterialResp resp = materialApi.addMaterial(accessToken, WxMediaType.Thumb, file);
                    OfficialAccountMaterialFile tmpOfficialFile = buildOfficialAccountMaterialFile(url, resp.getMediaId(), resp.getUrl(), appId, wxMediaType.getValue(), account.getBizId(), account.getCorpId());
                    // compute copies the inner map before adding, so a cover task and a body task
                    // for the same digest each keep the other's entry.
                    syncOffmFileMap.compute(url, (k, v) -> {
                        Map<String, OfficialAccountMaterialFile> m = v == null ? Maps.newHashMap() : Maps.newHashMap(v);
                        m.put(wxMediaType.getValue(), tmpOfficialFile);
                        return m;
                    });
                } else {
                    String accessToken = officialTokenService.getOfficialAccessToken(appId);
                    UploadImgResp resp = mediaApi.uploadImg(accessToken, file);
                    OfficialAccountMaterialFile tmpOfficialFile = buildOfficialAccountMaterialFile(url, null, resp.getUrl(), appId, WxMediaType.News.getValue(), account.getBizId(), account.getCorpId());
                    syncOffmFileMap.compute(url, (k, v) -> {
                        Map<String, OfficialAccountMaterialFile> m = v == null ? Maps.newHashMap() : Maps.newHashMap(v);
                        m.put(wxMediaType.getValue(), tmpOfficialFile);
                        return m;
                    });
                }
            }
        } catch (WeixinException e) {
            log.error("素材同步到公众号失败", e);
            throw e;
        } catch (Exception e) {
            log.error("同步公众号素材失败", e);
        } finally {
            deleteFile(file);
        }
    }

    /**
     * Two-level cache. First, an account record updated after the material returns its media id.
     * Second, a file row with the same URL digest, app id and the material's mType is linked to
     * the material and returned. Otherwise null triggers an upload.
     */
    private String getMediaIdFromDB(OfficialAccountMaterial officialAccountMaterial, OfficialMaterial material, String appId) {
        if (officialAccountMaterial != null && officialAccountMaterial.getUpdateTime().after(material.getUpdateTime())) {
            return officialAccountMaterial.getMediaId();
        }

        String urlMd5 = MD5Utils.MD5Encode8(material.getUrl());
        OfficialAccountMaterialFile materialFile = officialAccountMaterialFileMapper.getByUrlMd5(urlMd5, appId, material.getmType());
        if (materialFile != null) {
            addorModOfficialAccountMaterial(officialAccountMaterial, material.getId(), materialFile.getMediaId(), appId);
            return materialFile.getMediaId();
        }

        return null;
    }

    /**
     * Inserts one file row per upload without checking for an earlier row of the same key.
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
     * Same fields and insert as addOfficialAccountMaterialFile, but returns the entity so the news
     * sync can place it in its shared map.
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
     * A new record takes bizId and corpId from the account and sets only createTime. An existing
     * one keeps its tenant fields and gets the new media id with updateTime set to now, which
     * makes it newer than the source for later after() checks.
     */
    private OfficialAccountMaterial addorModOfficialAccountMaterial(OfficialAccountMaterial officialAccountMaterial, Long materialId, String mediaId, String appId) {
        OfficialAccount account = officialAccountMapper.getByAppId(appId);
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
            officialAccountMaterial.setMediaId(mediaId);
            officialAccountMaterial.setUpdateTime(new Date());
            officialAccountMaterialMapper.updateByPrimaryKeySelective(officialAccountMaterial);
        }
        return officialAccountMaterial;
    }
}

/*
 * Manages a WeChat official account's custom menu for the merchant of the logged-in user: it
 * creates a menu from a request, reads it from a local copy or from WeChat, deletes it, and
 * rebuilds a console-made menu so that every button resolves to a local record. Menu items that
 * point at local data become click buttons whose key is a business prefix, "::" and a record id,
 * and the same key format is parsed again when the stored menu is annotated with material details.
 * Creating runs in order: ownership check, key rewriting, push to WeChat, read-back of WeChat's
 * configuration, annotation, and saving that configuration as JSON. Transferring reads WeChat's
 * configuration, turns text, image, voice, video, news and media_id buttons into local replies or
 * materials, then pushes the rebuilt tree and saves it. flatAllEventMenu walks the saved or
 * fetched tree and lists each actionable button with a readable name and an index path.
 */
package cn.mirevo.scrm.weixin.menu.service.impl;

import cn.mirevo.scrm.weixin.enums.MaterialType;
import cn.mirevo.scrm.weixin.enums.PlateformType;
import cn.mirevo.scrm.weixin.enums.WechatMenuBottonType;
import cn.mirevo.scrm.weixin.enums.biz.ClickEventBizType;
import cn.mirevo.scrm.weixin.material.dto.req.MaterialCommonDtoReq;
import cn.mirevo.scrm.weixin.material.service.CommonMaterialService;
import cn.mirevo.scrm.weixin.material.service.FansMediaUploadService;
import cn.mirevo.scrm.weixin.material.service.MaterialUploadService;
import cn.mirevo.scrm.weixin.material.service.OfficalMaterialSyncService;
import cn.mirevo.scrm.weixin.menu.dto.req.AppIdReq;
import cn.mirevo.scrm.weixin.menu.dto.req.CreateMenuReq;
import cn.mirevo.scrm.weixin.menu.service.MenuManageService;
import cn.mirevo.scrm.weixin.menu.service.OfficialMenuService;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountService;
import cn.mirevo.scrm.weixin.sdk.api.menu.MenuAPI;
import cn.mirevo.scrm.weixin.sdk.emoji.WxEmojiUtils;
import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;
import cn.mirevo.scrm.weixin.sdk.entity.menu.dto.MenuButton;
import cn.mirevo.scrm.weixin.sdk.entity.menu.dto.MenuButtonConf;
import cn.mirevo.scrm.weixin.sdk.entity.menu.dto.MenuInfo;
import cn.mirevo.scrm.weixin.sdk.entity.menu.dto.NewsInfo;
import cn.mirevo.scrm.weixin.sdk.entity.menu.dto.SubButtonConf;
import cn.mirevo.scrm.weixin.sdk.entity.menu.req.MenuCreateEntity;
import cn.mirevo.scrm.weixin.sdk.entity.menu.resp.CustomizedMenuConfResp;
import cn.mirevo.scrm.weixin.sdk.entity.menu.resp.SelfMenuInfo;
import cn.mirevo.scrm.weixin.sdk.enums.menu.MenuButtonType;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.token.OfficialTokenService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.HttpClientUtils;
import com.kuaike.scrm.common.dto.StopWatchDto;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMaterial;
import com.kuaike.scrm.dal.official.base.entity.OfficialMenu;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMaterialMapper;
import com.kuaike.scrm.dal.official.material.dto.MaterialResultDto;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterial;
import com.kuaike.scrm.dal.official.material.mapper.OfficialMaterialMapper;
import com.kuaike.scrm.dal.official.reply.entity.OfficialMenuTextReply;
import com.kuaike.scrm.dal.official.reply.mapper.OfficialMenuTextReplyMapper;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MenuManageServiceImpl implements MenuManageService {

    private static final Logger log = LoggerFactory.getLogger(MenuManageServiceImpl.class);

    @Autowired
    private MenuAPI menuAPI;

    @Autowired
    private OfficialTokenService officialTokenService;

    @Autowired
    private OfficialMenuService officialMenuService;

    @Autowired
    private CommonMaterialService commonMaterialService;

    /**
     * Holds the text replies created when a console text button is turned into a click button.
     */
    @Resource
    private OfficialMenuTextReplyMapper textReplyMapper;

    /**
     * Downloads image and voice files from the account, using the button value as the media
     * reference.
     */
    @Autowired
    private FansMediaUploadService mediaUploadService;

    /**
     * Uploads a downloaded file and returns its URL, which checkAndSaveMaterial then uses to find
     * an existing material.
     */
    @Autowired
    private MaterialUploadService materialUploadService;

    @Autowired
    private OfficalMaterialSyncService materialSyncService;

    @Resource
    private OfficialMaterialMapper materialMapper;

    /**
     * Maps an appId plus WeChat mediaId to a local material id, so news articles already imported
     * are reused.
     */
    @Resource
    private OfficialAccountMaterialMapper officialAccountMaterialMapper;

    @Autowired
    private OfficialAccountService officialAccountService;

    /**
     * Separates the business prefix from the record id in click keys, e.g. the MATERIAL key
     * followed by "::42". collectMaterialIds and setMaterialInfo split on it and accept only
     * exactly two parts, so a key whose prefix contained "::" would not be parsed.
     */
    private static final String CLICK_EVENT_INTERNAL_SPLITTER = "::";

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createMenu(CreateMenuReq req) {
        log.info("createMenu with req={}", req);
        // The app must be bound to the caller's business; an unknown appId (null binding) or a
        // binding to another business is rejected before anything is uploaded or sent.
        Long bizId = LoginUtils.getCurrentUserBizId();
        Long bindBizId = officialAccountService.queryBuIdByAppId(req.getAppId());
        if (bindBizId == null || !bizId.equals(bindBizId)) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "appId参数不对或公众号不在当前商户下");
        }
        StopWatchDto timer = new StopWatchDto("createMenuTimer", true, log);
        timer.start("preUpLoad");
        // preUpLoad validates the request and rewrites its buttons in place; the same object is
        // returned.
        req = preUpLoad(req);
        timer.stop();

        timer.start("getOfficialAccessToken");
        // The token is fetched once here and handed to createWxMenu, which only fetches its own
        // when this one is blank.
        String accessToken = officialTokenService.getOfficialAccessToken(req.getAppId());
        timer.stop();

        // After the push, the configuration is read back from WeChat rather than taken from the
        // request, annotated with local material ids and types, and that version is what gets
        // stored.
        createWxMenu(req.getAppId(), req.getMenuList(), timer, accessToken);
        //同步更新本地菜单
        CustomizedMenuConfResp resp = menuAPI.queryCustomizedMenuConf(accessToken);
        //设置匹配的local素材信息
        setPlatformMatInfo(resp);
        timer.start("queryAndInsert");
        // Saved as JSON through officialMenuService, keyed by appId and operator.
        insertOrUpdateMenu(req.getAppId(), req.getOperatorId(), resp);
        timer.stop();
        timer.print();
    }

    /**
     * Pushes the menu with the given token, fetching one only if it is blank. WeChat error 40033
     * becomes a business error about unsupported emoji or characters; every other WeixinException
     * is rethrown unchanged.
     */
    private void createWxMenu(String appId, MenuCreateEntity entity, StopWatchDto timer, String accessToken) {
        if (StringUtils.isBlank(accessToken)) {
            timer.start("getOfficialAccessToken");
            accessToken = officialTokenService.getOfficialAccessToken(appId);
            timer.stop();
        }
        timer.start("createMenu");
        try {
            menuAPI.createMenu(accessToken, entity);
        } catch (WeixinException e) {
            if (e.getErrorCode() == 40033) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "菜单包含不支持的表情或字符");
            }
            throw e;
        }
        timer.stop();
    }


    /**
     * Validation runs first, so an invalid request fails before any material lookup; a menu with
     * no buttons is returned untouched.
     */
    private CreateMenuReq preUpLoad(CreateMenuReq req) {
        req.validate();
        if (CollectionUtils.isEmpty(req.getMenuList().getButton())) {
            return req;
        }
        //需要先把视频,图片素材等上传
        transfer(req.getMenuList().getButton(), req.getAppId());
        return req;
    }

    /**
     * Walks the tree depth first. A button with sub-buttons is only descended into and its own
     * type is not examined. A media_id leaf that carries a matId becomes a click button, e.g.
     * matId 42 gives key MATERIAL key + "::42" with the media type taken from convertMaterialMsg;
     * a media_id leaf without matId is left as it is.
     */
    private void transfer(List<MenuButton> buttons, String appId) {
        if (CollectionUtils.isEmpty(buttons)) {
            return;
        }
        for (MenuButton button : buttons) {
            if (CollectionUtils.isNotEmpty(button.getSubButton())) {
                transfer(button.getSubButton(), appId);
                continue;
            }
            if (MenuButtonType.media_id.getType().equals(button.getType())) {
                Long materialId = button.getMatId();
                if (materialId != null) {
                    MsgData msgData = commonMaterialService.convertMaterialMsg(materialId, appId);
                    button.setMediaType(msgData.getMediaType());
                    button.setType(MenuButtonType.click.getType());
                    button.setKey(ClickEventBizType.MATERIAL.getKey() + CLICK_EVENT_INTERNAL_SPLITTER + materialId);
                }
            }
        }
    }

    /**
     * Serializes the response with a new ObjectMapper each call. If serialization fails the stack
     * trace is printed and nothing is stored, but the response is still returned to the caller.
     */
    private CustomizedMenuConfResp insertOrUpdateMenu(String appId, Long operatorId, CustomizedMenuConfResp resp) {
        ObjectMapper objectMapper = new ObjectMapper();
        String contentJson = null;
        try {
            contentJson = objectMapper.writeValueAsString(resp);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        if (contentJson != null) {
            officialMenuService.insertOrUpdate(appId, contentJson, operatorId);
        }
        return resp;
    }


    /**
     * 把第三方创建的菜单转为本地支持的类型：文本转为菜单文本回复，素材转为素材点击事件
     */
    private void transferButtons(List<MenuButtonConf> buttons, String appId) {
        if (CollectionUtils.isEmpty(buttons)) {
            return;
        }
        // The parent is converted before its children, and each button's sub-list is read only
        // after that conversion.
        for (MenuButtonConf button : buttons) {
            transferButton(button, appId);
            //更新了button对象，那么需要使用更新后的button的subbutton操作
            transferButtons(Optional.ofNullable(button.getSubButton()).map(SubButtonConf::getList).orElse(null), appId);
        }
    }

    /**
     * The name is decoded even when the type is blank, which covers parent buttons that only hold
     * sub-buttons. Text is matched ignoring case; media types are matched by lower-casing the
     * button type and looking it up in the set. Any other type, such as click, view or
     * miniprogram, is left unchanged.
     */
    private void transferButton(MenuButtonConf button, String appId) {
        //名字进行解码
        button.setName(WxEmojiUtils.decode(button.getName()));
        if (StringUtils.isBlank(button.getType())) {
            return;
        }
        //把第三方支持的类型转为本地支持类型
        final Set<String> mediaTypes = Stream.of(WechatMenuBottonType.IMG.getType(), WechatMenuBottonType.VOICE.getType(), WechatMenuBottonType.VIDEO.getType(), WechatMenuBottonType.NEWS.getType(), MenuButtonType.media_id.getType()).collect(Collectors.toSet());
        if (button.getType().equalsIgnoreCase(WechatMenuBottonType.TEXT.getType())) {
            transferText(button, appId);
        } else if (mediaTypes.contains(button.getType().toLowerCase())) {
            transferMedia(button, appId);
        }
    }

    /**
     * Image and voice are downloaded, uploaded and saved as local materials; video becomes a view
     * button whose URL is the old value; news goes through dealNewsMenu; media_id is looked up
     * locally and, only if found, becomes a click button with its mediaId cleared. The value is
     * cleared at the end in every branch, including a media_id that was not found.
     */
    private void transferMedia(MenuButtonConf button, String appId) {
        if (WechatMenuBottonType.IMG.getType().equalsIgnoreCase(button.getType())) {
            File file = mediaUploadService.download(appId, button.getValue());
            dealImgMenu(button, appId, file);
        } else if (WechatMenuBottonType.VOICE.getType().equalsIgnoreCase(button.getType())) {
            File file = mediaUploadService.download(appId, button.getValue());
            dealVoiceMenu(button, appId, file);
        } else if (WechatMenuBottonType.VIDEO.getType().equalsIgnoreCase(button.getType())) {
            //视频转为跳转链接
            button.setType(MenuButtonType.view.getType());
            button.setUrl(button.getValue());
        } else if (WechatMenuBottonType.NEWS.getType().equalsIgnoreCase(button.getType())) {
            dealNewsMenu(button, appId);
        } else if (MenuButtonType.media_id.getType().equalsIgnoreCase(button.getType())) {
            //设置material类型
            String mediaId = button.getMediaId();
            MaterialResultDto material = commonMaterialService.getByMediaId(mediaId);
            if (material != null) {
                setButtonInfo(button, material);
                button.setMediaId(null);
            }
        }
        button.setValue(null);
    }

    /**
     * With no news items the button keeps its type; only its value is cleared afterwards. The
     * button value is passed on as the WeChat mediaId of the article group.
     */
    private void dealNewsMenu(MenuButtonConf button, String appId) {
        NewsInfo newsInfo = button.getNewsInfo();
        if (newsInfo == null || CollectionUtils.isEmpty(newsInfo.getList())) {
            return;
        }
        List<NewsInfo.NewInfoItem> newInfoItems = newsInfo.getList();
        OfficialMaterial material = buildNewsMaterial(newInfoItems, appId, button.getValue());
        setButtonInfo(button, material);
    }

    /**
     * The material is saved, or found by its upload URL, before the sync call, so the sync and the
     * click key both have its id.
     */
    private void dealVoiceMenu(MenuButtonConf button, String appId, File file) {
        String mediaUrl = materialUploadService.upload(file, file.getName());
        OfficialMaterial material = checkAndSaveMaterial(mediaUrl, MaterialType.VOICE, "公众号菜单_同步音频素材", null, null, "公众号菜单_同步音频素材", null, 0, 0L);
        materialSyncService.syncVoiceMaterial(material, appId);
        setButtonInfo(button, material);
    }

    /**
     * Same order as dealVoiceMenu: upload, save or reuse by URL, sync to the account as an image,
     * then rewrite the button.
     */
    private void dealImgMenu(MenuButtonConf button, String appId, File file) {
        String mediaUrl = materialUploadService.upload(file, file.getName());
        OfficialMaterial material = checkAndSaveMaterial(mediaUrl, MaterialType.IMAGE, "公众号菜单_同步图片素材", null, null, "公众号菜单_同步图片素材", null, 0, 0L);
        materialSyncService.syncImageMaterial(material, appId);
        setButtonInfo(button, material);
    }

    /**
     * Does nothing when either argument is null. Otherwise the button becomes a click whose key
     * ends in the material id, e.g. id 7 gives MATERIAL key + "::7", and it also carries matId and
     * media type.
     */
    private void setButtonInfo(MenuButtonConf button, OfficialMaterial material) {
        if (button == null || material == null) {
            return;
        }
        String clickKeyPrefix = ClickEventBizType.MATERIAL.getKey() + CLICK_EVENT_INTERNAL_SPLITTER;
        button.setMediaType(material.getmType());
        button.setMatId(material.getId());
        button.setType(MenuButtonType.click.getType());
        button.setKey(clickKeyPrefix + material.getId());
    }

    /**
     * 如果本地已有该素材，直接根据appId和mediaId获取素材，否则在本地保存图文素材。
     *
     * @param newInfoItems 图文列表
     * @param appId        公众号appId
     * @param mediaId      微信返回的mediaId
     * @return 素材
     */
    private OfficialMaterial buildNewsMaterial(List<NewsInfo.NewInfoItem> newInfoItems, String appId, String mediaId) {
        // An existing appId/mediaId mapping is reused only when its material row still exists;
        // otherwise a new parent and a new mapping are written. Example with two items titled "A"
        // and "B": the parent gets title "A;B", covers joined the same way, num 2 and pid 0, and
        // the children get num 0 and 1 with pid set to the parent id.
        OfficialAccountMaterial officialAccountMaterial = officialAccountMaterialMapper.getByMediaId(mediaId, appId);
        //如果之前已经引用了
        if (officialAccountMaterial != null) {
            log.info("图文素材在本地已经存在，无需同步");
            OfficialMaterial material = materialMapper.selectByPrimaryKey(officialAccountMaterial.getMaterialId());
            if (material != null) {
                return material;
            }
            log.warn("official material exists, but corresponding material miss, officialMaterial={}", officialAccountMaterial);
        }
        String parentNewsTitle = newInfoItems.stream().map(a -> a.getTitle()).collect(Collectors.joining(";"));
        String parentNewsCover = newInfoItems.stream().map(a -> a.getCoverUrl()).collect(Collectors.joining(";"));
        // A null URL skips the URL lookup in checkAndSaveMaterial, so the parent is always
        // inserted.
        OfficialMaterial parentM = checkAndSaveMaterial(null,
            MaterialType.NEWS, parentNewsTitle, "", parentNewsCover, "", "", newInfoItems.size(), 0L);
        officialAccountMaterialMapper.insertSelective(buildOfficialMaterial(parentM.getId(), appId, mediaId));
        List<OfficialMaterial> materials = Lists.newArrayList();
        for (int i = 0; i < newInfoItems.size(); i++) {
            NewsInfo.NewInfoItem item = newInfoItems.get(i);
            // Each child's body is fetched over HTTP one item after another; a failed fetch leaves
            // that child's content empty.
            materials.add(buildMaterial(null, MaterialType.NEWS, item.getTitle(), item.getAuthor(),
                item.getCoverUrl(), item.getDigest(),
                    getNewsContent(item.getContentUrl()), i, parentM.getId()));
        }
        materialMapper.insertBatch(materials);
        return parentM;
    }

    /**
     * Links a local material to the WeChat mediaId it came from within one account.
     */
    private OfficialAccountMaterial buildOfficialMaterial(Long materialId, String appId, String mediaId) {
        OfficialAccountMaterial officialAccountMaterial = new OfficialAccountMaterial();
        officialAccountMaterial.setMaterialId(materialId);
        officialAccountMaterial.setAppId(appId);
        officialAccountMaterial.setMediaId(mediaId);
        officialAccountMaterial.setCreateTime(new Date());
        officialAccountMaterial.setUpdateTime(new Date());
        return officialAccountMaterial;
    }

    /**
     * Downloads the article page and uses matches(), so the pattern must cover the whole document.
     * Group 1 is the text after the js_content div's opening tag up to the first "</div>" that
     * follows it. Anything before the first "<" is dropped, e.g. "\n  <p>hi</p>" becomes
     * "<p>hi</p>", and text with no "<" at all becomes empty. No match and any exception both give
     * "".
     */
    private static String getNewsContent(String contentUrl) {
        try {
            String htmlContent = HttpClientUtils.doGet(contentUrl, Maps.newHashMap(), "UTF-8");
            String regex = "[\\s\\S]*?<div class=\"rich_media_content \" id=\"js_content\".*>([\\s\\S]*?)</div>[\\s\\S]*?";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(htmlContent);
            if (!m.matches()) {
                return "";
            }
            String content = m.group(1);
            int index = 0;
            for (; index < content.length(); index++) {
                if (content.charAt(index) == '<') {
                    break;
                }
            }
            return content.substring(index, content.length());
        } catch (Exception e) {
            log.error("get news content error", e);
            return "";
        }
    }

    /**
     * Reuses a material only when the URL is not blank and already stored; otherwise it inserts a
     * new row. Callers use the returned object's id for click keys and pid links.
     */
    private OfficialMaterial checkAndSaveMaterial(String mediaUrl, MaterialType materialType, String title, String author, String cover, String digest, String content, int num, long pid) {
        if (StringUtils.isNoneBlank(mediaUrl)) {
            OfficialMaterial material = materialMapper.queryByUrl(mediaUrl);
            if (material != null) {
                return material;
            }
        }
        OfficialMaterial material = buildMaterial(mediaUrl, materialType, title, author, cover, digest, content, num, pid);
        materialMapper.insertSelective(material);
        return material;
    }

    /**
     * Null text fields become "", the group is -1 and the platform is the official account. Node
     * and creator ids come from the logged-in user, with the node falling back to 0, so a user
     * context is required.
     */
    private OfficialMaterial buildMaterial(String mediaUrl, MaterialType materialType, String title, String author, String cover, String digest, String content, int num, long pid) {
        OfficialMaterial material = new OfficialMaterial();
        material.setNodeId(Optional.ofNullable(LoginUtils.getCurrentUser().getUserNodeId()).orElse(0L));
        material.setUrl(Optional.ofNullable(mediaUrl).orElse(""));
        material.setmType(materialType.getValue());
        material.setGroupId(-1L);
        material.setPlatformType(PlateformType.OFFICAL_ACCOUNT.getType());
        material.setTitle(Optional.ofNullable(title).orElse(""));
        material.setAuthor(Optional.ofNullable(author).orElse(""));
        material.setCover(Optional.ofNullable(cover).orElse(""));
        material.setContent(Optional.ofNullable(content).orElse(""));
        material.setDigest(Optional.ofNullable(digest).orElse(""));
        material.setNum(num);
        material.setPid(pid);
        material.setCreatorId(LoginUtils.getCurrentUserId());
        material.setModifierId(LoginUtils.getCurrentUserId());
        material.setCreateTime(new Date());
        material.setUpdateTime(new Date());
        return material;
    }

    /**
     * The reply row is inserted first so that its id exists for the key, e.g. MENU_TEXT key + "::"
     * + reply id. Each call inserts a new row, and no existing reply is looked up.
     */
    private void transferText(MenuButtonConf button, String appId) {
        String clickKey = ClickEventBizType.MENU_TEXT.getKey();
        OfficialMenuTextReply textReply = convert2MenuTextReply(button, appId);
        textReplyMapper.insertSelective(textReply);
        button.setType(MenuButtonType.click.getType());
        button.setKey(Joiner.on(CLICK_EVENT_INTERNAL_SPLITTER).join(clickKey, textReply.getId()));
    }

    /**
     * The menu item uses the name already decoded by transferButton, and the reply text is the
     * button's value.
     */
    private OfficialMenuTextReply convert2MenuTextReply(MenuButtonConf button, String appId) {
        Objects.requireNonNull(button);
        OfficialMenuTextReply textReply = new OfficialMenuTextReply();
        textReply.setAppId(appId);
        textReply.setMenuItem(button.getName());
        textReply.setReplyMessage(button.getValue());
        return textReply;
    }


    /**
     * 先从本地获取，如果没有或已过期，则从三方取
     *
     * @throws Exception
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public CustomizedMenuConfResp getAllMenu(AppIdReq req) throws Exception {
        log.info("getAllMenu with req={}", req);
        req.validate();
        Long bizId = LoginUtils.getCurrentUserBizId();
        Long bingBizId = officialAccountService.queryBuIdByAppId(req.getAppId());
        if (bingBizId == null || !bizId.equals(bingBizId)) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "appId参数错误或者公众号没绑定在当前商户下");
        }
        // The stored copy is used only if it has content and was updated after the account's
        // authorization time. Otherwise WeChat is queried and the result stored as it comes,
        // without the local material annotation that createMenu adds.
        OfficialMenu menu = officialMenuService.queryMenu(bizId, req.getAppId());
        if (menu != null && StringUtils.isNoneEmpty(menu.getMenuContent())) {
            OfficialAccount officialAccount = officialAccountService.queryByAppId(req.getAppId());
            // Re-authorizing the account makes any older stored menu stale, forcing a fresh fetch.
            if (menu.getUpdateTime().after(officialAccount.getAuthTime())) {
                ObjectMapper objectMapper = new ObjectMapper();
                return objectMapper.readValue(menu.getMenuContent(), CustomizedMenuConfResp.class);
            }
        }

        String accessToken = officialTokenService.getOfficialAccessToken(req.getAppId());
        CustomizedMenuConfResp resp = menuAPI.queryCustomizedMenuConf(accessToken);
        return insertOrUpdateMenu(req.getAppId(), req.getOperatorId(), resp);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String deleteMenu(AppIdReq req) {
        log.info("deleteMenu with req={}", req);
        req.validate();
        Long bindBizId = officialAccountService.queryBuIdByAppId(req.getAppId());
        if (bindBizId == null || !bindBizId.equals(LoginUtils.getCurrentUserBizId())) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "appId参数错误或者公众号没绑定在当前商户下");
        }
        // The local record is deleted before WeChat is called, within the same transaction, so an
        // exception from the WeChat call rolls the database delete back.
        officialMenuService.delete(req.getAppId(), req.getOperatorId());
        String accessToken = officialTokenService.getOfficialAccessToken(req.getAppId());
        ErrorCode result = menuAPI.deleteAllMenu(accessToken);
        // Returns WeChat's error message text from the delete response.
        return result.getErrMsg();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void transferMenu(AppIdReq req) {
        String appId = req.getAppId();
        Long operatorId = req.getOperatorId();
        log.info("transfer weixin menu to api menu, appId={}, operatorId={}", appId, operatorId);
        // Checks only that appId is not blank before fetching the token.
        Preconditions.checkArgument(StringUtils.isNoneBlank(appId), "appId is null");
        StopWatchDto timer = new StopWatchDto("transferMenu", true, log);
        timer.start("getOfficialAccessToken");
        String token = officialTokenService.getOfficialAccessToken(appId);
        timer.stop();

        timer.start("queryCustomizedMenuConf");
        CustomizedMenuConfResp resp = menuAPI.queryCustomizedMenuConf(token);
        timer.stop();
        // Nothing is converted or pushed when WeChat reports no buttons.
        if (resp == null || resp.getSelfmenu_info() == null || CollectionUtils.isEmpty(resp.getSelfmenu_info().getButton())) {
            log.warn("No customized menu found.");
            return;
        }
        //设置匹配的local素材信息
        setPlatformMatInfo(resp);
        // Annotation has already run, so only keys already in MATERIAL form get matId here;
        // buttons converted next get theirs directly from setButtonInfo.
        List<MenuButtonConf> buttons = resp.getSelfmenu_info().getButton();
        timer.start("transferToApiMenuIfNecessary");
        transferButtons(buttons, appId);
        timer.stop();
        List<MenuButton> menuButtons = Lists.newArrayList();
        // Rebuilds a create-request tree from the converted configuration, keeping button order
        // and re-encoding names.
        convert2MenuButton(buttons, menuButtons);
        CreateMenuReq createMenuReq = CreateMenuReq.create(appId, menuButtons, operatorId);
        // The token fetched above is reused for the push.
        createWxMenu(appId, createMenuReq.getMenuList(), timer, token);

        timer.start("insertOrUpdateMenu");
        // Stores the converted in-memory configuration, not a fresh read-back from WeChat.
        insertOrUpdateMenu(appId, operatorId, resp);
        timer.stop();
        timer.print();
    }

    /**
     * 设置local型的素材信息，比如图片，视频等
     */
    private void setPlatformMatInfo(CustomizedMenuConfResp resp) {
        if (resp == null || resp.getSelfmenu_info() == null) {
            log.warn("No customized menu found.");
            return;
        }
        SelfMenuInfo info = resp.getSelfmenu_info();
        if (CollectionUtils.isEmpty(info.getButton())) {
            return;
        }
        //解析出素材id，然后进行匹配
        Set<Long> materialIds = Sets.newHashSet();
        // Gathers ids from the whole tree first so that all materials are loaded with one batch
        // query.
        collectMaterialIds(info.getButton(), materialIds);
        Map<Long, MaterialResultDto> materialResultDtoMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(materialIds)) {
            // Keyed by material id; toMap throws if the query returns the same id twice.
            List<MaterialResultDto> dtos = commonMaterialService.queryList(MaterialCommonDtoReq.builder().ids(materialIds).build());
            materialResultDtoMap.putAll(dtos.stream().collect(Collectors.toMap(a -> a.getId(), Function.identity())));
        }
        //将Material信息添加到Button里
        setMaterialInfo(info.getButton(), materialResultDtoMap);
    }

    /**
     * A key counts only if it starts with the MATERIAL prefix and splits on "::" into exactly two
     * parts, e.g. prefix + "::42" adds 42. A non-numeric second part makes parseLong throw.
     * Sub-buttons are visited whatever the parent's key.
     */
    private void collectMaterialIds(List<MenuButtonConf> confs, Set<Long> materialIds) {
        if (CollectionUtils.isEmpty(confs)) {
            return;
        }
        confs.forEach(a -> {
            String key;
            if (StringUtils.isNoneBlank(key = a.getKey()) && key.startsWith(ClickEventBizType.MATERIAL.getKey())) {
                String[] materialEventInfo = key.split(CLICK_EVENT_INTERNAL_SPLITTER);
                if (ArrayUtils.isNotEmpty(materialEventInfo) && materialEventInfo.length == 2) {
                    materialIds.add(Long.parseLong(materialEventInfo[1]));
                }
            }
            if (a.getSubButton() != null) {
                collectMaterialIds(a.getSubButton().getList(), materialIds);
            }
        });
    }

    /**
     * Uses the same key parsing as collectMaterialIds; an id missing from the map leaves the
     * button unchanged.
     */
    private void setMaterialInfo(List<MenuButtonConf> confs, Map<Long, MaterialResultDto> materialResultDtoMap) {
        if (CollectionUtils.isEmpty(confs)) {
            return;
        }
        confs.forEach(a -> {
            String key;
            if (StringUtils.isNoneBlank(key = a.getKey()) && key.startsWith(ClickEventBizType.MATERIAL.getKey())) {
                String[] materialEventInfo = key.split(CLICK_EVENT_INTERNAL_SPLITTER);
                if (ArrayUtils.isNotEmpty(materialEventInfo) && materialEventInfo.length == 2) {
                    MaterialResultDto dto = materialResultDtoMap.get(Long.parseLong(materialEventInfo[1]));
                    if (dto != null) {
                        a.setMatId(dto.getId());
                        a.setMediaType(dto.getmType());
                    }
                }
            }
            if (a.getSubButton() != null) {
                setMaterialInfo(a.getSubButton().getList(), materialResultDtoMap);
            }
        });
    }

    @Override
    public List<MenuInfo> flatAllEventMenu(AppIdReq req) throws Exception {
        log.info("get flat event menu with req={}, operatorId={}", req, LoginUtils.getCurrentUserId());
        Preconditions.checkArgument(StringUtils.isNoneBlank(req.getAppId()), "appId is blank");
        // Goes through getAllMenu, so the same ownership check, cache rule and possible WeChat
        // fetch and store apply.
        CustomizedMenuConfResp menuResp = getAllMenu(req);
        SelfMenuInfo selfMenuInfo;
        List<MenuButtonConf> buttons;
        if (menuResp == null || (selfMenuInfo = menuResp.getSelfmenu_info()) == null ||
                CollectionUtils.isEmpty(buttons = selfMenuInfo.getButton())) {
            return Collections.emptyList();
        }
        List<MenuInfo> result = Lists.newArrayList();
        collectAllEventMenu(buttons, "", "", result);
        return result;
    }

    /**
     * Depth first, building a readable name and an index path. Example: top-level button 1 "Shop"
     * with sub-button 0 "Cart" gives "Shop" / "1", then "Shop => Cart" / "1-0". Only click, view
     * and miniprogram buttons are listed; a typeless parent contributes only its prefix.
     */
    private void collectAllEventMenu(List<MenuButtonConf> buttons, String fullName, String path, List<MenuInfo> menuList) {
        if (CollectionUtils.isEmpty(buttons)) {
            return;
        }
        for (int i = 0; i < buttons.size(); i++) {
            MenuButtonConf button = buttons.get(i);
            // make sure fullName and path are not null;
            String newFullName = Optional.ofNullable(fullName).orElse("");
            String newPath = Optional.ofNullable(path).orElse("");
            //名称和path都存在的情况下，才加分隔符。
            if (StringUtils.isNoneBlank(fullName) && StringUtils.isNoneBlank(path)) {
                newFullName += " => ";
                newPath += "-";
            }
            newFullName += button.getName();
            newPath += String.valueOf(i);
            SubButtonConf subButton = button.getSubButton();

            if (MenuButtonType.click.getType().equals(button.getType())) {
                menuList.add(buildSingleMenuDto(newFullName, newPath, button.getType(), button.getKey()));
            }
            if (MenuButtonType.view.getType().equals(button.getType())) {
                menuList.add(buildSingleMenuDto(newFullName, newPath, button.getType(), button.getUrl()));
            }
            if (MenuButtonType.miniprogram.getType().equals(button.getType())) {
                menuList.add(buildSingleMenuDto(newFullName, newPath, button.getType(), button.getPagePath()));
            }
            if (subButton == null || CollectionUtils.isEmpty(subButton.getList())) {
                continue;
            }
            List<MenuButtonConf> subButtons = subButton.getList();

            collectAllEventMenu(subButtons, newFullName, newPath, menuList);
        }
    }

    /**
     * The key argument holds the click key, the view URL or the mini program page path, depending
     * on the type.
     */
    private MenuInfo buildSingleMenuDto(String fullName, String path, String type, String key) {
        MenuInfo dto = new MenuInfo();
        dto.setFullName(fullName);
        dto.setPath(path);
        dto.setKey(key);
        dto.setType(type);
        return dto;
    }

    /**
     * Keeps the input order; a button without children gets a null sub-button list rather than an
     * empty one.
     */
    private void convert2MenuButton(List<MenuButtonConf> buttonConfs, List<MenuButton> menuButtons) {
        if (CollectionUtils.isEmpty(buttonConfs)) {
            return;
        }
        for (MenuButtonConf conf : buttonConfs) {
            List<MenuButton> subMenuButtons = null;
            SubButtonConf subButton = conf.getSubButton();
            if (subButton != null && CollectionUtils.isNotEmpty(subButton.getList())) {
                subMenuButtons = Lists.newArrayList();
                convert2MenuButton(subButton.getList(), subMenuButtons);
            }
            menuButtons.add(newMenuButton(conf, subMenuButtons));
        }
    }

    /**
     * Only type, key, encoded name, mediaId, URL, appId and page path are carried over; the matId
     * and media type set on the configuration stay only in the stored JSON. The name encoding
     * reverses the decoding done in transferButton.
     */
    private MenuButton newMenuButton(MenuButtonConf menuButtonConf, List<MenuButton> menuButtons) {
        MenuButton menuButton = new MenuButton();
        menuButton.setType(menuButtonConf.getType());
        menuButton.setKey(menuButtonConf.getKey());
        menuButton.setName(WxEmojiUtils.encode(menuButtonConf.getName()));
        menuButton.setMediaId(menuButtonConf.getMediaId());
        menuButton.setUrl(menuButtonConf.getUrl());
        menuButton.setAppId(menuButtonConf.getAppId());
        menuButton.setPagePath(menuButtonConf.getPagePath());
        menuButton.setSubButton(menuButtons);
        return menuButton;
    }
}

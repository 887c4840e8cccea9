/*
 * Checks that materials are pushed to an official account when turned into messages. An image gets
 * a media id that later calls reuse and that can be looked up back to the material. A news article
 * is pushed with its body image address replaced. A temporary image gets its own reusable id. A
 * material limited to another platform is refused. All pushes go to one fresh account bound to
 * business 7, the staff user's business set by MaterialTest.
 */
package cn.mirevo.scrm.weixin.material;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.weixin.material.dto.NewsMaterialDto;
import cn.mirevo.scrm.weixin.material.dto.req.AddCommonMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.req.AddNewsMaterialReq;
import cn.mirevo.scrm.weixin.material.enums.PlatformType;
import cn.mirevo.scrm.weixin.material.service.CommonMaterialService;
import cn.mirevo.scrm.weixin.material.service.NewsMaterialService;
import cn.mirevo.scrm.weixin.material.service.NormalMaterialService;
import cn.mirevo.scrm.weixin.material.service.OfficalMaterialSyncService;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.sdk.enums.WxMsgType;

import com.google.common.collect.Lists;
import com.kuaike.common.exception.BusinessException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class MaterialSyncTest extends MaterialTest {

    @Autowired
    private NormalMaterialService materialService;

    @Autowired
    private NewsMaterialService newsService;

    @Autowired
    private CommonMaterialService commonMaterialService;

    @Autowired
    private OfficalMaterialSyncService syncService;

    /**
     * Adds an image material for the given platform type and returns its id, created by the
     * logged-in staff user.
     */
    private Long image(String url, int platformType) {
        AddCommonMaterialReq req = new AddCommonMaterialReq();
        req.setTitle("海报");
        req.setMaterialType("image");
        req.setPlatformType(platformType);
        req.setUrl(url);
        return materialService.addMaterial(req, staff.getId());
    }

    @Test
    void pushesMaterialsToAnAccount() throws Exception {
        String appId = "wxmat" + System.nanoTime();
        officialAccessToken(appId);
        jdbc.update("update official_account set biz_id = 7, corp_id = 'corp7' where app_id = ?", appId);

        String picture = upload("poster.png", png()).getUrl();
        Long imageId = image(picture, PlatformType.OFFICAL_ACCOUNT.getType());
        // The first conversion pushes the image and returns a media id. Converting again must give
        // the same id, not a second push.
        MsgData image = commonMaterialService.convertMaterialMsg(imageId, appId);
        assertThat(image.getMediaId()).isNotBlank();
        assertThat(commonMaterialService.convertMaterialMsg(imageId, appId).getMediaId()).isEqualTo(image.getMediaId());
        assertThat(commonMaterialService.getByMediaId(image.getMediaId()).getId()).isEqualTo(imageId);
        assertThat(commonMaterialService.toWxMsgType("image")).isEqualTo(WxMsgType.Image);

        NewsMaterialDto article = new NewsMaterialDto();
        article.setTitle("春季上新");
        article.setCover(upload("cover.jpg", image("jpg")).getUrl());
        article.setContent("<p>新品</p><img src=\"" + picture + "\">");
        AddNewsMaterialReq add = new AddNewsMaterialReq();
        add.setNews(Lists.newArrayList(article));
        Long newsId = newsService.addNews(add, staff.getId());
        MsgData news = commonMaterialService.convertMaterialMsg(newsId, appId);
        assertThat(news.getMediaId()).isNotBlank();
        // The news table is cleared before each test, so this single-row query reads the article
        // just pushed.
        String articleUrl = jdbc.queryForObject("select url from official_account_material_news", String.class);
        // The pushed article page keeps its text but no longer refers to the uploaded picture's
        // address.
        assertThat(new String(fetch(articleUrl), "UTF-8")).contains("新品").doesNotContain(picture);

        // A temporary image push gets an id distinct from the permanent one above, and the same id
        // on a repeat call.
        String tmp = syncService.syncTmpImageMaterial(picture, appId, "tmp_image");
        assertThat(tmp).isNotBlank().isNotEqualTo(image.getMediaId());
        assertThat(syncService.syncTmpImageMaterial(picture, appId, "tmp_image")).isEqualTo(tmp);

        // addMaterial can set a wider platform value for a small PNG than the one requested
        // (NormalMaterialTest expects 7), so the row is forced to 1 in the database before
        // converting.
        Long weixinOnly = image(upload("chat.png", png()).getUrl(), PlatformType.WEIXIN.getType());
        jdbc.update("update official_material set platform_type = 1 where id = ?", weixinOnly);
        assertThatThrownBy(() -> commonMaterialService.convertMaterialMsg(weixinOnly, appId))
                .isInstanceOf(BusinessException.class).hasMessageContaining("不适用于公众号");
    }
}

/*
 * Takes one mini-program through the code-management API in the order its steps depend on. Code is
 * committed with an ext JSON that declares two privacy keys, and a privacy setting is given for
 * only one of them. An audit is then submitted and read back, and the build is released. Every
 * call uses one access token fetched for the account, and the test ends with media upload by file
 * name.
 */
package cn.mirevo.scrm.weixin.sdk;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.sdk.api.applet.AppletCodeManageAPI;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto.AuditItemListDto;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto.PrivacyOwnerSettingDto;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto.PrivacySettingListDto;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.req.CommitCodeReq;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.req.SetPrivacySettingReq;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.req.SubmitAuditReq;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.resp.GetCodePrivacyInfoResp;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class AppletCodeManageApiTest extends StandInTest {

    @Autowired
    private AppletCodeManageAPI api;

    @Test
    void commitConfigurePrivacyAuditAndRelease() throws Exception {
        String token = officialAccessToken("wxapplet01");
        CommitCodeReq commit = new CommitCodeReq();
        commit.setTemplateId("7");
        commit.setUserVersion("1.0.1");
        commit.setExtJson("{\"privacy_keys\":[\"UserInfo\",\"Location\"]}");
        api.commitCode(token, commit);
        api.getQrCode(token, "pages/index?x=1");

        PrivacySettingListDto setting = new PrivacySettingListDto();
        setting.setPrivacyKey("UserInfo");
        setting.setPrivacyText("登录");
        PrivacyOwnerSettingDto owner = new PrivacyOwnerSettingDto();
        owner.setContactEmail("owner@example.com");
        SetPrivacySettingReq privacy = new SetPrivacySettingReq();
        privacy.setSettingList(List.of(setting));
        privacy.setOwnerSetting(owner);
        api.setPrivacySetting(token, privacy);
        GetCodePrivacyInfoResp info = api.getCodePrivacyInfo(token);
        // The ext JSON declares UserInfo and Location, but only UserInfo gets a setting, so
        // Location is the one key reported as left without configuration.
        assertThat(info.getWithoutConfList()).containsExactly("Location");

        AuditItemListDto item = new AuditItemListDto();
        item.setAddress("pages/index");
        item.setTag("学习");
        SubmitAuditReq audit = new SubmitAuditReq();
        audit.setItemList(List.of(item));
        Long auditId = api.submitAudit(token, audit).getAuditid();
        // The latest audit is the one just submitted, and its status reads as zero right after
        // submitting.
        assertThat(api.getLatestAuditStatus(token).getAuditid()).isEqualTo(auditId);
        assertThat(api.getLatestAuditStatus(token).getStatus()).isZero();
        api.release(token);
        // Releasing again once the audited build is out fails with WeixinException.
        assertThatThrownBy(() -> api.release(token)).isInstanceOf(WeixinException.class);

        File png = File.createTempFile("cover", ".png");
        Files.write(png.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        assertThat(api.uploadMedia(token, "cover.png", png).getType()).isEqualTo("image");
        // The same bytes under a .txt name throw IllegalArgumentException while a .png name is
        // accepted as type image, so the name given, not the content, decides acceptance.
        assertThatThrownBy(() -> api.uploadMedia(token, "cover.txt", png)).isInstanceOf(IllegalArgumentException.class);
    }
}

/*
 * Tests channel QR codes from creation to scan. Staff make a code on a free channel, which uses
 * the channel up, and list it with a URL. A fan's scan of the code's mark id is counted, tags the
 * fan and starts a scan-triggered push rule that welcomes the fan by nickname.
 */
package cn.mirevo.scrm.weixin.recommend;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.weixin.channel.dto.req.ChannelQrcodeReqDto;
import cn.mirevo.scrm.weixin.channel.dto.resp.ChannelQrCodeRespDto;
import cn.mirevo.scrm.weixin.channel.service.ChannelQrcodeService;
import cn.mirevo.scrm.weixin.enums.biz.recommend.BehaviorType;
import com.kuaike.common.exception.BusinessException;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Channel QR codes made by staff and scanned by fans, with the push rule a scan starts. */
class ChannelQrcodeTest extends RecommendTestSupport {

    @Autowired
    private ChannelQrcodeService channelQrcodeService;

    @Test
    void channelCodeIsMadeListedAndScanned() throws Exception {
        // Only channel C61 exists for business 61, so it is the sole available channel.
        jdbc.update("delete from channel where biz_id = 61");
        jdbc.update("insert into channel (biz_id, name, num, is_deleted) values (61, '地推', 'C61', 0)");
        assertThat(channelQrcodeService.availableChannels(appId)).extracting("id").containsExactly("C61");

        ChannelQrcodeReqDto req = new ChannelQrcodeReqDto();
        req.setAppId(appId);
        req.setQrCodeName("门店码");
        req.setChannelId("C61");
        req.setTagIds(List.of("tag61"));
        channelQrcodeService.addOrMod(req);
        // A channel with an active code is no longer offered, and a second code for it is refused.
        assertThat(channelQrcodeService.availableChannels(appId)).isEmpty();
        assertThatThrownBy(() -> channelQrcodeService.addOrMod(req)).isInstanceOf(BusinessException.class)
                .hasMessage("存在生效的相同公众号渠道二维码");

        ChannelQrcodeReqDto listReq = new ChannelQrcodeReqDto();
        listReq.setAppId(appId);
        ChannelQrCodeRespDto code = channelQrcodeService.list(listReq).get(0);
        assertThat(code.getUrl()).startsWith("http://127.0.0.1:");

        // The condition limits the rule to scans of this code's id.
        recommendService.addOrMod(rule("扫码推送", BehaviorType.SCAN_QR, "{\"ids\":[" + code.getId() + "]}", "欢迎${nickname}", null, 0));
        String fan = seedFan("Bo");
        // Scans name the code by its stored mark_id after the "channel_qr::" prefix, not by its
        // numeric id.
        String markId = jdbc.queryForObject("select mark_id from official_channel_qrcode where id = ?", String.class, code.getId());
        assertThat(channelQrcodeService.onScan(account, fan, "channel_qr::" + markId, true)).isTrue();
        // An unknown mark id returns false.
        assertThat(channelQrcodeService.onScan(account, fan, "channel_qr::nosuch", false)).isFalse();

        code = channelQrcodeService.list(listReq).get(0);
        assertThat(code.getScanNum()).isEqualTo(1);
        assertThat(code.getSubscribePeopleNum()).isEqualTo(1);
        // The fan-tag row is keyed by md5 of app id, underscore and openId.
        assertThat(jdbc.queryForObject("select count(*) from official_account_fans_tag where official_account_fans_id = md5(?)"
                + " and official_account_tag_id = 'tag61'", Integer.class, appId + "_" + fan)).isEqualTo(1);
        assertThat(textsSentTo(fan)).containsExactly("欢迎Bo");
    }
}

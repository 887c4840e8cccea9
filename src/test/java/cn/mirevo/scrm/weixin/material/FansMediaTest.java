/*
 * Checks that media a fan sent is copied in the background. A message row holding only the media
 * id is inserted and asyncUpload is called. The test then polls until the row's sync status is
 * set. On success the stored content gains a media URL serving the original bytes; with a media id
 * WeChat cannot find, the status becomes FAILED.
 */
package cn.mirevo.scrm.weixin.material;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mirevo.scrm.weixin.enums.MsgSyncStatus;
import cn.mirevo.scrm.weixin.material.service.FansMediaUploadService;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.sdk.api.WxMediaAPI;
import cn.mirevo.scrm.weixin.sdk.enums.WxMediaType;

import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMessage;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMessageMapper;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class FansMediaTest extends MaterialTest {

    @Autowired
    private FansMediaUploadService fansMediaService;

    @Autowired
    private WxMediaAPI mediaApi;

    @Autowired
    private OfficialAccountMessageMapper messageMapper;

    /**
     * The row is inserted before asyncUpload runs, and syncStatus later polls the row id returned
     * on this message.
     */
    private OfficialAccountMessage received(String appId, String mediaId) {
        MsgData data = MsgData.builder().mediaId(mediaId).build();
        OfficialAccountMessage message = new OfficialAccountMessage();
        message.setBizId(7L);
        message.setAppId(appId);
        message.setOpenId("fan-m");
        message.setMsgType("image");
        message.setContent(JacksonUtil.obj2Str(data));
        message.setCreateTime(new Date());
        messageMapper.insertSelective(message);
        fansMediaService.asyncUpload(message, data);
        return message;
    }

    /**
     * Waits up to 100 tries of 100 ms while the status is still null. It returns whatever is
     * stored then, which is null on timeout and fails the caller's assertion.
     */
    private Integer syncStatus(Long id) throws InterruptedException {
        for (int i = 0; i < 100 && messageMapper.selectByPrimaryKey(id).getSyncStatus() == null; i++) {
            Thread.sleep(100);
        }
        return messageMapper.selectByPrimaryKey(id).getSyncStatus();
    }

    @Test
    void storesWhatAFanSent() throws Exception {
        String appId = "wxfan" + System.nanoTime();
        // The token returned here is what the media upload below is made with.
        String token = officialAccessToken(appId);
        jdbc.update("update official_account set biz_id = 7, corp_id = 'corp7' where app_id = ?", appId);
        byte[] photo = png();
        File file = Files.write(Files.createTempFile("fan", ".png"), photo).toFile();
        // what the fan sent, held by WeChat as a temporary media
        String mediaId = mediaApi.upload(token, WxMediaType.Image, file).getMediaId();
        // Image messages need copying and text messages do not.
        assertThat(fansMediaService.needSync("image")).isTrue();
        assertThat(fansMediaService.needSync("text")).isFalse();

        OfficialAccountMessage message = received(appId, mediaId);
        assertThat(syncStatus(message.getId())).isEqualTo(MsgSyncStatus.SUCCESS.getValue());
        MsgData stored = JacksonUtil.str2Obj(messageMapper.selectByPrimaryKey(message.getId()).getContent(), MsgData.class);
        // The rewritten content's media URL must serve the very bytes the fan sent.
        assertThat(fetch(stored.getMediaUrl())).isEqualTo(photo);
        // the downloaded copy is not left on disk
        assertThat(new File(FansMediaUploadService.class.getResource("/").getPath(), file.getName())).doesNotExist();

        // Replacing every occurrence of the first character with '_' gives an id no upload
        // produced, so the download fails.
        OfficialAccountMessage lost = received(appId, mediaId.replace(mediaId.charAt(0), '_'));
        assertThat(syncStatus(lost.getId())).isEqualTo(MsgSyncStatus.FAILED.getValue());
    }
}

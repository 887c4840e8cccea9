/*
 * Tests the QR code service, which creates scene QR codes for an authorised account. seedPlatform
 * must run before any call so tokens can be issued. Temporary codes carry the requested expiry,
 * and permanent codes carry none. The ticket of a created code is turned into a URL, which is
 * fetched over HTTP and must return a PNG image.
 */
package cn.mirevo.scrm.weixin.officialAccount;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.CreateQrcodeReqDto;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialQrcodeService;
import cn.mirevo.scrm.weixin.sdk.entity.account.CreateQrcodeResult;

import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class OfficialQrcodeServiceTest extends StandInTest {

    @Autowired
    private OfficialQrcodeService qrcodeService;

    private static CreateQrcodeReqDto req(String appId, Integer sceneId, String sceneStr) {
        CreateQrcodeReqDto req = new CreateQrcodeReqDto();
        req.setAppId(appId);
        req.setSceneId(sceneId);
        req.setSceneStr(sceneStr);
        return req;
    }

    @Test
    void temporaryAndPermanentCodesAreCreatedAndTheirUrlServesTheImage() throws Exception {
        seedPlatform();
        seedAccount("wxa3qr01");
        CreateQrcodeReqDto temp = req("wxa3qr01", 3101, null);
        temp.setExpireSeconds(600);

        // The requested 600 seconds comes back unchanged on the temporary code.
        assertThat(qrcodeService.createTemp(temp).getExpireSeconds()).isEqualTo(600);
        CreateQrcodeResult permanent = qrcodeService.create(req("wxa3qr01", null, "a3-scene"));
        assertThat(permanent.getExpireSeconds()).isNull();

        // The URL built from the ticket is fetched with a plain HTTP client; its body must decode
        // as an image of positive width.
        HttpResponse<byte[]> image = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(qrcodeService.getQrcodeUrl(permanent.getTicket()))).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertThat(image.headers().firstValue("Content-Type")).hasValue("image/png");
        assertThat(ImageIO.read(new ByteArrayInputStream(image.body())).getWidth()).isPositive();
    }

    @Test
    void unauthorisedAccountsAndMissingScenesAreRefused() throws Exception {
        seedPlatform();
        OfficialAccount account = seedAccount("wxa3qr02");
        // A blank scene string with no scene id is refused with IllegalArgumentException while the
        // account is still authorised.
        assertThatThrownBy(() -> qrcodeService.create(req("wxa3qr02", null, " ")))
                .isInstanceOf(IllegalArgumentException.class);
        // Setting authStatus to 0 de-authorises the account, so the next call fails with the same
        // message an unknown app id gets.
        account.setAuthStatus(0);
        officialAccountMapper.updateByPrimaryKeySelective(account);

        assertThatThrownBy(() -> qrcodeService.createTemp(req("wxa3qr02", 1, null)))
                .isInstanceOf(BusinessException.class).hasMessage("该公众号未授权给本平台");
        assertThatThrownBy(() -> qrcodeService.create(req("wxa3nobody", 1, null)))
                .isInstanceOf(BusinessException.class).hasMessage("该公众号未授权给本平台");
    }
}

/*
 * Covers a pay configuration round trip. Before opening, the selectable app ids come from the
 * business's authorised official account. Opening stores the merchant id and that app id. Closing
 * clears the pay id and the pay apps, and a request to open without app ids is refused while the
 * configuration stays closed.
 */
package cn.mirevo.scrm.payconfig;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.pay.business.dto.response.PayAppResp;
import cn.mirevo.scrm.payconfig.dto.PayConfigDto;

import java.util.List;

import org.junit.jupiter.api.Test;

class PayConfigServiceTest extends PaymentTestBase {

    @Test
    void setGetAppIdsAndPayApps() {
        // No config exists yet, yet the authorised official account seeded by the base class is
        // already offered.
        assertThat(payConfigService.getAppIds(user.getBizId())).containsExactly(appId);
        openPay();

        PayConfigDto config = payConfigService.getConfig(user.getBizId());
        assertThat(config.getOpen()).isEqualTo(1);
        assertThat(config.getPayId()).isEqualTo("mch001");
        assertThat(config.getAppIds()).containsExactly(appId);
        assertThat(jdbc.queryForObject("select app_id from pay_config where biz_id = ?", String.class, user.getBizId()))
                .isEqualTo(appId);
        List<PayAppResp> apps = payConfigService.getPayApps();
        assertThat(apps).extracting(PayAppResp::getAppId).containsExactly(appId);

        config.setOpen(0);
        payConfigService.setConfig(config);
        // Saving with open set to 0 drops the merchant id, and the pay app list becomes empty too.
        assertThat(payConfigService.getConfig(user.getBizId()).getPayId()).isNull();
        assertThat(payConfigService.getPayApps()).isEmpty();
    }

    @Test
    void openingWithoutAnAppIdIsRefused() {
        PayConfigDto config = new PayConfigDto();
        config.setOpen(1);
        config.setPayId("mch001");
        config.setPaySecret("secret001");
        assertThatThrownBy(() -> payConfigService.setConfig(config)).isInstanceOf(IllegalArgumentException.class)
                .hasMessageContaining("appId");
        // The refused call leaves the business's configuration closed.
        assertThat(payConfigService.getConfig(user.getBizId()).getOpen()).isEqualTo(0);
    }
}

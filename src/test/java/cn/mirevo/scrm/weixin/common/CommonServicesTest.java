/*
 * Checks user lookups by name and id, the system-user flag, and the template industry table, which
 * is cached under "officialAccount"/"industryInfo" and can be matched by class names in both
 * directions. The two tests share no state, apart from the cache the second one fills.
 */
package cn.mirevo.scrm.weixin.common;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.common.dto.UserInfoRespDto;
import cn.mirevo.scrm.weixin.common.service.TemplateIndustryService;
import cn.mirevo.scrm.weixin.common.service.UserInfoService;
import cn.mirevo.scrm.weixin.sdk.entity.template.Industry;

import com.kuaike.scrm.dal.official.base.dto.UserQueryParam;
import com.kuaike.scrm.dal.permission.entity.User;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;

/** Users and template industries (job 11); black reasons are read through the blacklist (FansServiceTest). */
class CommonServicesTest extends StandInTest {

    @Autowired
    private UserInfoService userInfoService;
    @Autowired
    private TemplateIndustryService industryService;
    @Autowired
    private CacheManager cacheManager;

    @Test
    void usersAndTheSystemUserCheck() {
        // Both users belong to business 3220. The selective update writes only the non-null
        // fields, here the system flag on root.
        User amy = seedUser(3220L, "wxb3-amy");
        User root = seedUser(3220L, "wxb3-root");
        root.setIsSystem(1);
        userMapper.updateByPrimaryKeySelective(root);

        UserQueryParam byName = new UserQueryParam();
        // "wxb3-a" appears in amy's name but not in "wxb3-root", so only amy comes back.
        byName.setQuery("wxb3-a");
        assertThat(userInfoService.queryList(byName)).extracting(UserInfoRespDto::getUsername).containsExactly("wxb3-amy");
        // The repeated id for amy collapses, leaving a map with exactly two keys.
        assertThat(userInfoService.queryUserInfoMap(List.of(amy.getId(), root.getId(), amy.getId())))
                .containsOnlyKeys(amy.getId(), root.getId());
        assertThat(userInfoService.checkIsSystemUser(root.getId())).isTrue();
        assertThat(userInfoService.checkIsSystemUser(amy.getId())).isFalse();
        // An id with no user gives false rather than an error.
        assertThat(userInfoService.checkIsSystemUser(-1L)).isFalse();
        // A query with no fields set returns nothing, not every user.
        assertThat(userInfoService.queryList(new UserQueryParam())).isEmpty();
    }

    @Test
    void templateIndustriesAreCachedAndMatchedByClassNames() {
        // Code "16" has "培训" as its second industry. This first read also fills the cache entry
        // checked next.
        assertThat(industryService.getIndustryMap().get("16").getSecondIndustry()).isEqualTo("培训");
        assertThat(cacheManager.getCache("officialAccount").get("industryInfo")).isNotNull();
        // The map holds 41 industry codes.
        assertThat(industryService.getIndustryMap()).hasSize(41);

        Industry education = new Industry();
        education.setFirstClass("教育");
        education.setSecondClass("培训");
        // "教育"/"培训" matches code 16 only. Code 17 is a different industry and 999 is not in the
        // map, so both give false; getIndustryCode looks the code up from the two class names.
        assertThat(industryService.isSameIndustry(education, "16")).isTrue();
        assertThat(industryService.isSameIndustry(education, "17")).isFalse();
        assertThat(industryService.isSameIndustry(education, "999")).isFalse();
        assertThat(industryService.getIndustryCode(education)).isEqualTo("16");
    }
}

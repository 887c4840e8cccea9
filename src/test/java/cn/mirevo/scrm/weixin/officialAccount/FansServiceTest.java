/*
 * Checks the fan services of one fixed account against four seeded fans and two enterprise tags.
 * It covers listing and editing fans, tagging them, counting and listing targeted fans, the
 * content-tag library and the blacklist. seed first deletes what earlier runs left for this app,
 * business and corp, including the tag links joined through the fans' unique ids. It then makes
 * the logged-in manager both MANAGER and SERVICE_PERSONNEL of the account. The fans differ in sex,
 * province, city and subscription, so each targeting filter picks a different subset.
 */
package cn.mirevo.scrm.weixin.officialAccount;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.customer.center.service.standin.CustomerCenterStandIn;
import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.enums.UserIdentity;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.BlacklistAddReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.BlacklistDelReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.BlacklistReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.FansModReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.FansReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.TagReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.BlacklistSimpleRespDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.FansListRespDto;
import cn.mirevo.scrm.weixin.officialAccount.service.BlacklistService;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountFansService;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountFansTagService;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountTagService;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;

import com.kuaike.common.dto.resp.IdAndNameDto;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.common.utils.MD5Utils;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFans;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialAccountFansMapper;
import com.kuaike.scrm.dal.permission.entity.User;
import com.kuaike.scrm.dal.weworkTag.WeworkTagDto;
import com.kuaike.scrm.dal.weworkTag.entity.WeworkTag;
import com.kuaike.scrm.dal.weworkTag.mapper.WeworkTagMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Fans, targeting, the content-tag library and the blacklist of one account (jobs 4, 5, 6). */
class FansServiceTest extends StandInTest {

    private static final String APP = "wxb3fans01";
    private static final long BIZ = 3201L;
    /**
     * PART and EXCLUDE choose whether the tag list selects or excludes fans, while AND and OR say
     * how several tags combine; only OR is accepted.
     */
    private static final int PART = 0, EXCLUDE = -1, AND = 0, OR = 1;

    @Autowired
    private OfficialAccountFansService fansService;
    @Autowired
    private OfficialAccountFansTagService fansTagService;
    @Autowired
    private OfficialAccountTagService tagService;
    @Autowired
    private BlacklistService blacklistService;
    @Autowired
    private OperatorService operatorService;
    @Autowired
    private OfficialAccountFansMapper fansMapper;
    @Autowired
    private WeworkTagMapper weworkTagMapper;
    /**
     * Holds the tags pushed per customer number, which the tagging test reads back.
     */
    @Autowired
    private CustomerCenterStandIn customerCentre;

    private User manager;
    /**
     * These are kept so tests can reuse their open ids, unique ids and generated row ids.
     */
    private OfficialAccountFans ann, bob, cat, dan;

    @BeforeEach
    void seed() throws Exception {
        // Tag links are keyed by the fan's unique id, not the app id, so they are deleted through
        // a join before the fans themselves.
        jdbc.update("delete t from official_account_fans_tag t join official_account_fans f"
                + " on f.unique_id = t.official_account_fans_id where f.app_id = ?", APP);
        jdbc.update("delete from official_account_fans where app_id = ?", APP);
        jdbc.update("delete from official_account_tag where biz_id = ?", BIZ);
        jdbc.update("delete from wework_tag where corp_id = ?", "corp" + BIZ);
        // The blacklist test turns on a setting here that hides blacklisted fans, so it must be
        // cleared for the other tests.
        jdbc.update("delete from system_setting where biz_id = ?", BIZ);
        seedAccount(APP);
        manager = seedUser(BIZ, "wxb3-manager");
        login(manager);
        operatorService.modify(APP, UserIdentity.MANAGER.getValue(), List.of(manager.getId()), manager.getId());
        operatorService.modify(APP, UserIdentity.SERVICE_PERSONNEL.getValue(), List.of(manager.getId()), manager.getId());
        ann = fan("ann", 2, "广东", "广州", 1);
        bob = fan("bob", 1, "北京", "北京", 1);
        cat = fan("cat", 2, "上海", "上海", 1);
        // dan is the only fan who is not subscribed. list still returns him, but the targeting
        // counts leave him out.
        dan = fan("dan", 1, "广东", "深圳", 0);
        tag("wxb3-t1", "高意向");
        tag("wxb3-t2", "已试听");
    }

    @Test
    void listDetailModAndSearchFans() {
        FansReqDto req = fansReq();
        // list also writes the total, 4, into the request's page.
        assertThat(fansService.list(req)).extracting(FansListRespDto::getNickname).containsExactlyInAnyOrder("ann", "bob", "cat", "dan");
        assertThat(req.getPageDto().getCount()).isEqualTo(4);

        FansModReqDto mod = new FansModReqDto();
        mod.setOperatorId(manager.getId());
        mod.setId(ann.getUniqueId());
        mod.setNoteName("意向强的家长");
        mod.setMobile("13800000001");
        // mod edits by unique id. The note name and mobile then show in detail and make ann
        // findable by 意向.
        fansService.mod(mod);

        req.setAppId(APP);
        req.setOpenId(ann.getOpenId());
        assertThat(fansService.detail(req)).satisfies(d -> {
            assertThat(d.getId()).isEqualTo(ann.getUniqueId());
            assertThat(d.getNoteName()).isEqualTo("意向强的家长");
            assertThat(d.getMobile()).isEqualTo("13800000001");
        });
        // searchFans matches the keyword against the note name just set, since ann's nickname does
        // not contain 意向.
        assertThat(fansService.searchFans(APP, manager.getId(), "意向", PageDto.getDefPageDto()))
                .extracting(OfficialAccountFans::getOpenId).containsExactly(ann.getOpenId());
        // queryByAppIdOpenId takes and returns keys of the form appId##openId.
        assertThat(fansService.queryByAppIdOpenId(Set.of(APP + "##" + bob.getOpenId())).get(APP + "##" + bob.getOpenId()).getNickname())
                .isEqualTo("bob");

        mod.setNoteName(null);
        mod.setMobile(null);
        // With both editable fields null, mod has nothing to write and throws.
        assertThatThrownBy(() -> fansService.mod(mod)).isInstanceOf(IllegalArgumentException.class).hasMessage("update info is blank");
    }

    @Test
    void taggingFansPushesThemToTheCustomerCentre() {
        TagReqDto tags = tagReq();
        tags.setFansIds(List.of(ann.getUniqueId(), bob.getUniqueId()));
        tags.setTagIdAndFlowIdList(List.of("wxb3-t1"));
        fansService.postTags(tags);
        // Posting the same tags twice still leaves each fan with the tag once, as the single name
        // checked below shows.
        fansService.postTags(tags);
        FansReqDto byTag = fansReq();
        byTag.setTagId("wxb3-t1");
        assertThat(fansService.list(byTag)).hasSize(2)
                .allSatisfy(f -> assertThat(f.getTagAndFlowInfoList()).extracting(WeworkTagDto::getName).containsExactly("高意向"));

        TagReqDto single = tagReq();
        single.setFansId(ann.getUniqueId());
        single.setTagIdAndFlowIdList(new ArrayList<>(List.of("wxb3-t2")));
        // singlePostTag replaces ann's tags, so afterwards she holds only wxb3-t2, locally and in
        // the customer centre.
        fansService.singlePostTag(single);

        // Tagging gave ann a customer number, which is read from the row because the in-memory ann
        // was built before it.
        String customerNum = fansMapper.selectByPrimaryKey(ann.getId()).getCustomerNum();
        assertThat(customerNum).isNotBlank();
        assertThat(customerCentre.getTags().get(customerNum).get("")).containsExactly("wxb3-t2");
        assertThat(fansTagService.queryFansTagInfo(List.of(ann.getUniqueId())).get(ann.getUniqueId()))
                .extracting(WeworkTagDto::getName).containsExactly("已试听");

        tags.setTagIdAndFlowIdList(List.of("wxb3-nosuchtag"));
        // An unknown tag id is refused for the whole request.
        assertThatThrownBy(() -> fansService.postTags(tags)).isInstanceOf(BusinessException.class).hasMessage("标签不存在");
    }

    @Test
    void targetingCountsAndListsSubscribedFansByTagAreaAndSex() {
        for (OfficialAccountFans f : List.of(ann, bob, dan)) {
            // The tag goes to ann, bob and dan, but dan is unsubscribed.
            fansTagService.buildFansTags(APP, f.getOpenId(), List.of("wxb3-t1"), manager.getId());
        }
        List<String> apps = List.of(APP), t1 = List.of("wxb3-t1");
        List<IdAndNameDto> guangdong = List.of(new IdAndNameDto(1L, "广东"));

        // Worked counts: t1 gives ann and bob, so 2. Adding 广东 leaves ann, since dan in 深圳 is
        // unsubscribed. sex 2 without tags gives ann and cat.
        assertThat(fansTagService.statFansCount(apps, t1, PART, OR, null, null)).isEqualTo(Map.of(APP, 2));
        assertThat(fansTagService.statFansCount(apps, t1, PART, OR, guangdong, null)).isEqualTo(Map.of(APP, 1));
        assertThat(fansTagService.statFansCount(apps, null, PART, OR, null, 2)).isEqualTo(Map.of(APP, 2));
        // EXCLUDE with t1 counts subscribed fans without the tag, which is only cat. EXCLUDE with
        // no tags counts every subscribed fan, 3. PART with no tags counts none and returns an
        // empty map.
        assertThat(fansTagService.statFansCount(apps, t1, EXCLUDE, OR, null, null)).isEqualTo(Map.of(APP, 1));
        assertThat(fansTagService.statFansCount(apps, null, EXCLUDE, AND, null, null)).isEqualTo(Map.of(APP, 3));
        assertThat(fansTagService.statFansCount(apps, null, PART, OR, null, null)).isEmpty();

        PageDto page = PageDto.getDefPageDto();
        // Listing follows the same rules and writes the total into page. Note that OR comes before
        // PART here, the reverse of statFansCount's argument order.
        assertThat(fansTagService.getOpenIdsByCondition(apps, t1, OR, PART, null, 2, page)).isEqualTo(Map.of(APP, List.of(ann.getOpenId())));
        assertThat(page.getCount()).isEqualTo(1);
        assertThat(fansTagService.getOpenIdsByCondition(apps, t1, OR, EXCLUDE, null, null, page)).isEqualTo(Map.of(APP, List.of(cat.getOpenId())));

        // AND is refused by both the listing and the count.
        assertThatThrownBy(() -> fansTagService.getOpenIdsByCondition(apps, t1, AND, PART, null, null, page))
                .isInstanceOf(BusinessException.class).hasMessage("暂不支持的选择类型");
        assertThatThrownBy(() -> fansTagService.statFansCount(apps, t1, PART, AND, null, null)).hasMessage("暂不支持的选择类型");
    }

    @Test
    void contentTagLibrary() {
        TagReqDto add = tagReq();
        add.setTagNames(List.of("wxb3-课程", "wxb3-活动", " "));
        // Three names are given but only two are added, because the blank one is skipped.
        assertThat(tagService.add(add)).isEqualTo(2);
        TagReqDto query = tagReq();
        query.setQuery("课程");
        query.setPageDto(PageDto.getDefPageDto());
        // list matches a fragment of the name and writes the total into the page.
        assertThat(tagService.list(query)).extracting(IdAndNameDto::getName).containsExactly("wxb3-课程");
        assertThat(query.getPageDto().getCount()).isEqualTo(1);

        fansTagService.buildFansTags(APP, ann.getOpenId(), List.of("wxb3-t2"), manager.getId());
        TagReqDto app = tagReq();
        app.setAppIds(List.of(APP));
        // appTagList returns the tags that fans of the given apps hold, not the library just
        // added.
        assertThat(tagService.appTagList(app)).extracting(WeworkTagDto::getName).containsExactly("已试听");

        add.setTagNames(List.of("wxb3-活动"));
        // A name that already exists is refused even when it is the only one in the request.
        assertThatThrownBy(() -> tagService.add(add)).isInstanceOf(BusinessException.class).hasMessage("已有该标签，请选择已有标签");
    }

    @Test
    void blacklistWithReasons() {
        // reasons as shipped with the schema: 1 发布广告, 2 辱骂客服
        long ads = 1L, abuse = 2L;
        BlacklistAddReqDto add = new BlacklistAddReqDto();
        add.setAppId(APP);
        add.setOpenId(ann.getOpenId());
        // The reasons are given as abuse before ads, and the listing keeps that order.
        add.setBlackReasonIds(List.of(abuse, ads));
        blacklistService.add(add);

        BlacklistReqDto query = new BlacklistReqDto();
        // The reason filter matches a fragment of a reason name.
        query.setReason("辱骂");
        query.setPageDto(PageDto.getDefPageDto());
        assertThat(blacklistService.list(query)).singleElement().satisfies(b -> {
            assertThat(b.getOpenId()).isEqualTo(ann.getOpenId());
            assertThat(b.getBanReasons()).extracting(cn.mirevo.scrm.weixin.common.dto.IdAndNameDto::getName).containsExactly("辱骂客服", "发布广告");
            // The ban operator is the logged-in manager, although the request names no operator.
            assertThat(b.getBanOperator().getId()).isEqualTo(manager.getId());
        });
        query.setNickName("an");
        assertThat(blacklistService.simpleList(query)).extracting(BlacklistSimpleRespDto::getOpenId).containsExactly(ann.getOpenId());
        // With black_wechat_kick_out_contact set to 1, list leaves out blacklisted fans, so ann
        // disappears.
        jdbc.update("insert into system_setting (biz_id, name, value) values (?, 'black_wechat_kick_out_contact', '1')", BIZ);
        assertThat(fansService.list(fansReq())).extracting(FansListRespDto::getNickname).containsExactlyInAnyOrder("bob", "cat", "dan");

        BlacklistDelReqDto del = new BlacklistDelReqDto();
        del.setAppId(APP);
        del.setOpenId(ann.getOpenId());
        blacklistService.remove(del);
        assertThat(blacklistService.list(new BlacklistReqDto())).isEmpty();
        // remove also clears the blacklist flag on the fan row.
        assertThat(fansMapper.selectByPrimaryKey(ann.getId()).getIsInBlacklist()).isZero();

        add.setBlackReasonIds(List.of());
        // add needs at least one reason.
        assertThatThrownBy(() -> blacklistService.add(add)).isInstanceOf(IllegalArgumentException.class).hasMessage("拉黑原因为空");
    }

    private OfficialAccountFans fan(String name, int sex, String province, String city, int subscribe) {
        OfficialAccountFans fans = new OfficialAccountFans();
        fans.setOpenId("o-wxb3-" + name);
        // The unique id is the MD5 of APP, an underscore and the open id; tag links refer to this
        // value.
        fans.setUniqueId(MD5Utils.MD5(APP + "_" + fans.getOpenId()));
        fans.setBizId(BIZ);
        fans.setAppId(APP);
        fans.setNickname(name);
        fans.setSex(sex);
        fans.setProvince(province);
        fans.setCity(city);
        fans.setSubscribe(subscribe);
        fansMapper.insertSelective(fans);
        return fans;
    }

    private void tag(String tagId, String name) {
        WeworkTag tag = new WeworkTag();
        tag.setCorpId("corp" + BIZ);
        tag.setTagId(tagId);
        tag.setName(name);
        weworkTagMapper.insertSelective(tag);
    }

    private FansReqDto fansReq() {
        FansReqDto req = new FansReqDto();
        req.setOperatorId(manager.getId());
        req.setPageDto(PageDto.getDefPageDto());
        return req;
    }

    private TagReqDto tagReq() {
        TagReqDto req = new TagReqDto();
        // Tag requests carry the manager and BIZ as login info, and the third argument is left
        // null.
        req.setLoginUserInfo(manager.getId(), BIZ, null);
        return req;
    }
}

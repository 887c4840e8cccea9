/*
 * Tests the official-account service and the operator service together, since which accounts a
 * user may see, change or delete depends on operator rows. Each test seeds its own users and
 * accounts under a separate business id and logs in as one of those users. It then calls the
 * services and checks both the returned data and the rows left in official_account. Accounts are
 * always created through the account helper, which writes the account row first and then makes the
 * logged-in manager its role-1 operator.
 */
package cn.mirevo.scrm.weixin.officialAccount;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.OfficialAccountReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.OfficialAccountSettingReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.OfficialAccountListRespDto;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountService;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;

import com.kuaike.common.dto.resp.IdAndNameDto;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.permission.entity.User;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Accounts (list, detail, settings, soft delete, cached lookups) and the operator roles they rest on. */
class OfficialAccountServiceTest extends StandInTest {

    @Autowired
    private OfficialAccountService accountService;

    @Autowired
    private OperatorService operatorService;

    /** A verified service account of the manager's business, managed by the (logged-in) manager. */
    private void account(String appId, User manager, int verifyType) throws Exception {
        // seedAccount creates the base row; the fields set below are written back with
        // updateByPrimaryKeySelective, which changes only non-null properties.
        OfficialAccount account = seedAccount(appId);
        account.setBizId(manager.getBizId());
        account.setNickName("号" + appId);
        account.setServiceType(2);
        account.setVerifyType(verifyType);
        // The detail check below expects six permission names from these seven ids, and
        // checkAuthorizedPermission is expected to report id 11, which this list lacks.
        account.setFunctionInfo(",1,2,3,4,7,15,99,");
        account.setAuthTime(new Date());
        officialAccountMapper.updateByPrimaryKeySelective(account);
        // Role 1 is the managing role. The manager is both the only operator and the acting user,
        // so later list and detail calls by that user see this account.
        operatorService.modify(appId, 1, List.of(manager.getId()), manager.getId());
    }

    private static OfficialAccountReqDto req(String appId, User operator) {
        OfficialAccountReqDto req = new OfficialAccountReqDto();
        req.setAppId(appId);
        req.setOperatorId(operator.getId());
        return req;
    }

    /**
     * The node id 3111 is fixed here, and the first test checks that supportSetting stores it on
     * the account.
     */
    private static OfficialAccountSettingReqDto setting(String appId, User operator, List<Long> managerIds) {
        OfficialAccountSettingReqDto req = new OfficialAccountSettingReqDto();
        req.setAppId(appId);
        req.setOperatorId(operator.getId());
        req.setNodeId(3111L);
        req.setManagerIds(managerIds);
        return req;
    }

    @Test
    void managerListsDetailsHandsOverAndDeletesAccount() throws Exception {
        User alice = seedUser(3111L, "a3alice");
        User bob = seedUser(3111L, "a3bob");
        // Bob is logged in while his own account is seeded, matching the helper's assumption that
        // the manager is the logged-in user.
        login(bob);
        account("wxa3acc02", bob, 0);
        login(alice);
        account("wxa3acc01", alice, 0);
        account("wxa3acc06", alice, 0);
        // Moves wxa3acc01 a day back so it is Alice's older account. With a page size of 1, the
        // default order returns wxa3acc06 alone, and the count is 2 because Bob's wxa3acc02 is not
        // Alice's.
        jdbc.update("update official_account set auth_time = now() - interval 1 day where app_id = 'wxa3acc01'");
        OfficialAccountReqDto page = req(null, alice);
        page.setPageDto(PageDto.getDefPageDto());
        page.getPageDto().setPageSize(1);
        assertThat(accountService.list(page)).extracting(OfficialAccountListRespDto::getAppId).containsExactly("wxa3acc06");
        assertThat(page.getPageDto().getCount()).isEqualTo(2);
        // A value of 0 turns the bind-time order ascending, so the older wxa3acc01 now fills the
        // single-row page.
        page.setDescendOrderByBindTime(0);
        List<OfficialAccountListRespDto> list = accountService.list(page);
        assertThat(list).extracting(OfficialAccountListRespDto::getAppId).containsExactly("wxa3acc01");
        assertThat(list.get(0).getManagers()).extracting(IdAndNameDto::getName).containsExactly("a3alice");
        assertThat(list.get(0).getAccountTypeEnum().getValue()).isEqualTo(2);
        assertThat(accountService.detail(req("wxa3acc01", alice)).getFunctionInfo())
                .extracting(IdAndNameDto::getName).containsExactly("消息管理权限", "用户管理权限", "帐号服务权限", "网页服务权限",
                        "群发与通知权限", "自定义菜单权限");
        assertThat(accountService.checkAuthorizedPermission(req("wxa3acc01", alice))).extracting(IdAndNameDto::getId, IdAndNameDto::getName)
                .containsExactly(tuple(11L, "素材管理权限"));
        // Alice is not an operator of Bob's account, so detail refuses it with the message naming
        // admins or service staff.
        assertThatThrownBy(() -> accountService.detail(req("wxa3acc02", alice)))
                .isInstanceOf(BusinessException.class).hasMessageContaining("管理员或者客服");

        // The manager list replaces Alice with Bob. Afterwards Alice's list holds only wxa3acc06,
        // and Bob manages both wxa3acc01 and his own wxa3acc02.
        accountService.supportSetting(setting("wxa3acc01", alice, List.of(bob.getId())));
        assertThat(officialAccountMapper.getByAppId("wxa3acc01").getNodeId()).isEqualTo(3111L);
        assertThat(accountService.list(req(null, alice))).extracting(OfficialAccountListRespDto::getAppId).containsExactly("wxa3acc06");
        login(bob);
        assertThat(operatorService.getCurrentManagerAppIds()).containsExactlyInAnyOrder("wxa3acc01", "wxa3acc02");

        // Deletion is soft: the row remains with auth_status 0 and a deauth time, and the account
        // drops out of Bob's managed app ids.
        accountService.del(req("wxa3acc01", bob));
        OfficialAccount deleted = officialAccountMapper.getByAppId("wxa3acc01");
        assertThat(deleted.getAuthStatus()).isZero();
        assertThat(deleted.getDeauthTime()).isNotNull();
        assertThat(operatorService.getCurrentManagerAppIds()).containsExactly("wxa3acc02");
    }

    @Test
    void settingsAreRefusedToNonManagersAndForUnverifiedAccountsOrTooManyManagers() throws Exception {
        User alice = seedUser(3112L, "a3alice2");
        User bob = seedUser(3112L, "a3bob2");
        login(alice);
        // A verify type of -1 marks the unverified account that supportSetting refuses; 0 counts
        // as verified here.
        account("wxa3acc03", alice, -1);
        account("wxa3acc04", alice, 0);

        assertThatThrownBy(() -> accountService.supportSetting(setting("wxa3acc03", alice, List.of(bob.getId()))))
                .isInstanceOf(BusinessException.class).hasMessageContaining("不是微信认证");
        // Twenty-six copies of one id are refused, so the limit of 25 counts list entries, not
        // distinct users.
        assertThatThrownBy(() -> accountService.supportSetting(setting("wxa3acc04", alice, Collections.nCopies(26, bob.getId()))))
                .isInstanceOf(BusinessException.class).hasMessageContaining("不能超过25个");
        login(bob);
        // Bob shares Alice's business but is no operator of wxa3acc04, so both settings and delete
        // refuse him.
        assertThatThrownBy(() -> accountService.supportSetting(setting("wxa3acc04", bob, List.of(bob.getId()))))
                .isInstanceOf(BusinessException.class).hasMessageContaining("非经营者");
        assertThatThrownBy(() -> accountService.del(req("wxa3acc04", bob)))
                .isInstanceOf(BusinessException.class).hasMessageContaining("非经营者");
        // The refused delete leaves the account authorised.
        assertThat(officialAccountMapper.getByAppId("wxa3acc04").getAuthStatus()).isEqualTo(1);
    }

    @Test
    void functionsAndBusinessOfAnAppIdAreServedFromTheCache() throws Exception {
        // Clears ids 91–93 first so the inserts below do not collide with rows left by an earlier
        // run.
        jdbc.update("delete from official_account_permissions where id between 91 and 93");
        jdbc.update("insert into official_account_permissions (id, description) values (91, '测试权限')");
        User alice = seedUser(3113L, "a3alice3");
        login(alice);
        account("wxa3acc05", alice, 0);

        // This first read fills the caches for the function map and for the app id's business.
        assertThat(accountService.getFunctionInfo()).containsKeys(1L, 91L).doesNotContainKey(93L);
        assertThat(accountService.queryBuIdByAppId("wxa3acc05")).isEqualTo(3113L);
        jdbc.update("insert into official_account_permissions (id, description) values (93, '测试权限')");
        jdbc.update("update official_account set biz_id = 3114 where app_id = 'wxa3acc05'");

        assertThat(accountService.getFunctionInfo()).doesNotContainKey(93L);
        assertThat(accountService.queryBuIdByAppId("wxa3acc05")).isEqualTo(3113L);
        assertThat(accountService.queryByAppId("wxa3acc05").getBizId()).isEqualTo(3114L);
        // A blank app id yields null rather than an exception.
        assertThat(accountService.queryByAppId(" ")).isNull();
    }

    @Test
    void operatorRolesGrantPermissionsAndSystemUsersSeeTheWholeBusiness() {
        User alice = seedUser(3115L, "a3op1");
        User bob = seedUser(3115L, "a3op2");
        User system = seedUser(3115L, "a3sys");
        // The system flag lets this user pass role checks and see the business's managed accounts
        // without being an operator.
        system.setIsSystem(1);
        userMapper.updateByPrimaryKeySelective(system);
        login(alice);
        // wxa3op01 gets Alice and Bob in role 1; wxa3op02 gets Bob alone in role 2.
        operatorService.modify("wxa3op01", 1, List.of(alice.getId(), bob.getId()), alice.getId());
        operatorService.modify("wxa3op02", 2, List.of(bob.getId()), alice.getId());

        assertThat(operatorService.getPermitAppIds(bob.getId(), 1)).containsExactly("wxa3op01");
        // A null role matches every role, so both app ids come back.
        assertThat(operatorService.getPermitAppIds(bob.getId(), null)).containsExactly("wxa3op01", "wxa3op02");
        assertThat(operatorService.isManager(bob.getId(), "wxa3op01")).isTrue();
        assertThat(operatorService.isManager(bob.getId(), "wxa3op02")).isFalse();
        // The list form is true only if Bob manages every app id; wxa3op02 gives him role 2 only,
        // so it is false.
        assertThat(operatorService.isManager(bob.getId(), List.of("wxa3op01", "wxa3op02"))).isFalse();
        assertThat(operatorService.hasRolePermission(bob.getId(), "wxa3op02", 2)).isTrue();
        assertThat(operatorService.hasRolePermission(system.getId(), "wxa3op02", 2)).isTrue();
        assertThat(operatorService.isManager(alice.getId(), "wxa3op02")).isFalse();

        // modify replaces the whole operator list for the role, so Bob loses wxa3op01.
        operatorService.modify("wxa3op01", 1, List.of(alice.getId()), alice.getId());
        assertThat(operatorService.isManager(bob.getId(), "wxa3op01")).isFalse();
        assertThat(operatorService.getCurrentManagerAppIds()).containsExactly("wxa3op01");
        login(system);
        // The system user is no operator, yet sees wxa3op01, which Alice manages in the same
        // business. wxa3op02 has no role-1 operator, so it is absent.
        assertThat(operatorService.getCurrentManagerAppIds()).containsExactly("wxa3op01");
        assertThatThrownBy(() -> operatorService.modify(" ", 1, List.of(alice.getId()), alice.getId()))
                .isInstanceOf(IllegalArgumentException.class);

        // An empty list clears wxa3op02's operators, and delete removes wxa3op01's. Together they
        // leave no app ids even for the system user.
        operatorService.modify("wxa3op02", 2, List.of(), alice.getId());
        operatorService.delete("wxa3op01");
        assertThat(operatorService.getPermitAppIds(system.getId(), null)).isEmpty();
    }
}

/*
 * Base of the message tests. Before each test it empties the message, session, mass-message and
 * material tables, creates a new appId with an access token, logs in a user of business 7, names
 * the account after gh_ plus the appId and makes the user its MANAGER. seedFan adds fans under the
 * current appId, and await lets subclasses wait for work the services finish on their own threads.
 */
package cn.mirevo.scrm.weixin.message;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.enums.UserIdentity;

import com.kuaike.common.utils.MD5Utils;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountOperator;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountOperatorMapper;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFans;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialAccountFansMapper;
import com.kuaike.scrm.dal.permission.entity.User;

import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * An authorised account with a managing staff member and following fans; each test uses its own
 * appId, so the message index keeps no documents another run could see.
 */
abstract class MessagingTest extends StandInTest {

    @Autowired
    protected OfficialAccountFansMapper fansMapper;

    @Autowired
    private OfficialAccountOperatorMapper operatorMapper;

    protected String appId;

    protected User staff;

    @BeforeEach
    void seedAccountAndStaff() throws Exception {
        // The fixed table names are concatenated into SQL; clearing them lets subclasses count
        // rows and use queryForObject without meeting another test's data.
        for (String table : new String[] {"official_account_fans", "official_account_message", "official_account_client_session",
                "official_account_servant_session", "official_account_mass_message", "official_account_mass_message_detail",
                "official_account_mass_message_log", "official_material", "official_material_file", "official_account_material",
                "official_account_material_file"}) {
            jdbc.update("delete from " + table);
        }
        appId = "wxmsg" + System.nanoTime();
        staff = seedUser(7L, "agent");
        login(staff);
        officialAccessToken(appId);
        // gh_ plus appId as user_name is what MassMessageTest puts in the job-finish event's
        // ToUserName.
        jdbc.update("update official_account set biz_id = 7, corp_id = 'corp7', nick_name = 'Shop', user_name = ? where app_id = ?",
                "gh_" + appId, appId);
        OfficialAccountOperator operator = new OfficialAccountOperator();
        operator.setAppId(appId);
        operator.setUserId(staff.getId());
        // The MANAGER identity links the staff member to the account; MessageHistoryTest adds a
        // SERVICE_PERSONNEL row on top of it.
        operator.setUserIdentity(UserIdentity.MANAGER.getValue());
        operator.setBizId(7L);
        operatorMapper.insertSelective(operator);
    }

    protected OfficialAccountFans seedFan(String openId, int subscribe) {
        OfficialAccountFans fan = new OfficialAccountFans();
        // uniqueId is the MD5 of appId, an underscore and openId, so the same openId under another
        // account gets a different id.
        fan.setUniqueId(MD5Utils.MD5(appId + "_" + openId));
        fan.setBizId(7L);
        fan.setAppId(appId);
        fan.setOpenId(openId);
        fan.setNickname("nick-" + openId);
        // 1 for a fan who follows and 0 for one who unfollowed, as CustomerServiceTest uses it.
        fan.setSubscribe(subscribe);
        fan.setSubscribeTime(new Date());
        fan.setIsInBlacklist(0);
        fansMapper.insertSelective(fan);
        return fan;
    }

    /** Waits up to ten seconds for work done on the services' own threads. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // At most 100 checks 100 ms apart; it returns quietly when the time runs out, so callers
        // must assert the state afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }
}

/*
 * Keeps each app's menu content in OfficialMenu rows, where isDelete 0 marks a live row and 1 a
 * soft-deleted one. insert creates a row stamped with the current login's business and corp.
 * insertOrUpdate rewrites the live rows for an app and falls back to insert when none match.
 * update and delete rewrite live rows with no such fallback, and content and queryMenu read one
 * live row. Every method except queryMenu runs in a transaction that rolls back on any exception.
 */
package cn.mirevo.scrm.weixin.menu.service.impl;

import cn.mirevo.scrm.weixin.menu.service.OfficialMenuService;

import com.google.common.base.Preconditions;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.base.entity.OfficialMenu;
import com.kuaike.scrm.dal.official.base.entity.OfficialMenuCriteria;
import com.kuaike.scrm.dal.official.base.mapper.OfficialMenuMapper;

import javax.annotation.Resource;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OfficialMenuServiceImpl implements OfficialMenuService {

    private static final Logger log = LoggerFactory.getLogger(OfficialMenuServiceImpl.class);
    @Resource
    private OfficialMenuMapper officialMenuMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insert(@NonNull String appId, @NonNull String content, @NonNull Long operatorId) {
        log.info("insert OfficialMenu with appId={},content={},operatorId={}", appId, content, operatorId);
        Preconditions.checkArgument(StringUtils.isNoneEmpty(appId,content),
                "appId,content can not be null or empty");
        Preconditions.checkArgument(operatorId != null, "operatorId can not be null");

        OfficialMenu menu = new OfficialMenu();

        // The bizId and corpId come from the logged-in user rather than the arguments, while
        // operatorId only fills creatorId.
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        menu.setBizId(userInfo.getBizId());
        menu.setCorpId(userInfo.getCorpId());
        menu.setAppId(appId);
        // New rows start live (0), which is the status every lookup in this class filters on.
        menu.setIsDelete(0);
        menu.setMenuContent(content);
        menu.setCreatorId(operatorId);
        officialMenuMapper.insertSelective(menu);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insertOrUpdate(String appId, String content, Long operatorId) {
        log.info("insetOrUpdate with appId={},content={},operatorId={}", appId, content, operatorId);
        Preconditions.checkArgument(StringUtils.isNoneEmpty(appId,content),
                "appId,content can not be null or empty");
        Preconditions.checkArgument(operatorId != null, "operatorId can not be null");

        OfficialMenuCriteria condition = new OfficialMenuCriteria();
        condition.createCriteria().andIsDeleteEqualTo(0).andAppIdEqualTo(appId);

        OfficialMenu menu = new OfficialMenu();
        menu.setMenuContent(content);
        menu.setUpdateId(operatorId);

        // Replaces menuContent and updateId on every live row for appId. The selective update leaves all other
        // columns untouched and returns the number of matched rows.
        int item = officialMenuMapper.updateByExampleSelective(menu, condition);
        // Example: with no live row for appId the update matches 0 rows and a fresh row is
        // inserted. With two live rows both get the new content, then deleteDuplicateRow is called
        // with appId and the count it returns is logged.
        if (item==0) {
            //没有找到更新的行。执行插入
            this.insert(appId, content, operatorId);
        } else {
            //成功的更新了记录。考虑是否有重复的记录
            int count = officialMenuMapper.deleteDuplicateRow(appId);
            log.info("删除了{}条重复的记录",count);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(String appId, String oldContent, String content, Long operatorId) {
        log.info("update OfficialMenu with appId={},oldContent={},content={},operatorId={}", appId, oldContent, content, operatorId);

        // oldContent is only logged. Rows are matched on appId and live status alone, and no row
        // is created when none matches.
        OfficialMenuCriteria criteria = new OfficialMenuCriteria();
        criteria.createCriteria().andAppIdEqualTo(appId).andIsDeleteEqualTo(0);

        OfficialMenu menu = new OfficialMenu();
        menu.setMenuContent(content);
        menu.setUpdateId(operatorId);
        officialMenuMapper.updateByExampleSelective(menu, criteria);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(String appId, Long operatorId) {
        log.info("delete OfficialMenu with appId={},operatorId={}", appId, operatorId);
        OfficialMenuCriteria criteria = new OfficialMenuCriteria();
        criteria.createCriteria().andAppIdEqualTo(appId).andIsDeleteEqualTo(0);

        OfficialMenu menu = new OfficialMenu();
        menu.setAppId(appId);
        // Soft delete: live rows are flagged 1 rather than removed, so content and queryMenu stop
        // seeing them.
        menu.setIsDelete(1);
        menu.setUpdateId(operatorId);
        officialMenuMapper.updateByExampleSelective(menu, criteria);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String content(String appId) {
        log.info("query OfficialMenu content with appId={}", appId);
        Preconditions.checkArgument(StringUtils.isNotEmpty(appId), "appId can not be null or empty");
        OfficialMenu condition = new OfficialMenu();
        condition.setAppId(appId);
        condition.setIsDelete(0);
        OfficialMenu menu = officialMenuMapper.selectOne(condition);
        // A missing live row yields an empty string, not null.
        if (menu == null) {
            return "";
        }
        return menu.getMenuContent();
    }

    @Override
    public OfficialMenu queryMenu(Long bizId, String appId) {
        log.info("queryMenu with appId={}", appId);
        Preconditions.checkArgument(StringUtils.isNotEmpty(appId), "appId can not be null or empty");
        // Unlike content, this also filters on bizId and returns the row itself, which callers
        // must null-check.
        OfficialMenu condition = new OfficialMenu();
        condition.setBizId(bizId);
        condition.setAppId(appId);
        condition.setIsDelete(0);
        return officialMenuMapper.selectOne(condition);
    }

}

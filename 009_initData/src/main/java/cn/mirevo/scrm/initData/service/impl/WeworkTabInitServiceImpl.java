/*
 * Seeds tab settings for a corp from a colon-separated name list. The list comes from the
 * tab.setting.list property, or from six built-in names when that property is blank. Each
 * non-blank name is stored as one row unless a row for the same corp and name already exists. A
 * repeated call therefore inserts only names still missing, and existing rows keep their stored
 * sequence.
 */
package cn.mirevo.scrm.initData.service.impl;

import cn.mirevo.scrm.initData.service.WeworkTabInitService;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.dal.wework.entity.WeworkTabSetting;
import com.kuaike.scrm.dal.wework.mapper.WeworkTabSettingMapper;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class WeworkTabInitServiceImpl implements WeworkTabInitService {
    private static final Logger log = LoggerFactory.getLogger(WeworkTabInitServiceImpl.class);
    @Resource
    private WeworkTabSettingMapper tabSettingMapper;

    /**
     * The default is an empty string, so an unset property takes the fallback branch in
     * initSystemTab.
     */
    @Value("${tab.setting.list:}")
    private String settingNames;

    @Autowired
    private IdGen idGen;

    @Override
    public void initSystemTab(final Long bizId, final String corpId) {

        // The fallback is written into the field itself, so later calls on this singleton bean
        // reuse it without checking again.
        if (StringUtils.isBlank(settingNames)) {
            settingNames = "客户详情:待办事项:直播预约:裂变活动:快捷回复:会话记录";
        }
        // Empty pieces are kept, so "a::b" splits into three entries; the blank one is skipped
        // below but still uses up a position.
        final List<String> tabSettings = Lists.newArrayList(Splitter.on(":").split(settingNames));

        for (int i = 0; i < tabSettings.size(); i++) {
            final String tabName = tabSettings.get(i);
            if (StringUtils.isNotBlank(tabName)) {
                // Existence is checked by corp id and tab name only, not by biz id.
                final WeworkTabSetting querySetting = tabSettingMapper.querySetting(corpId, tabName);
                if (Objects.isNull(querySetting)) {
                    final WeworkTabSetting weworkTabSetting = new WeworkTabSetting();
                    weworkTabSetting.setNum(idGen.getNum());
                    weworkTabSetting.setBizId(bizId);
                    weworkTabSetting.setCorpId(corpId);
                    weworkTabSetting.setTabName(tabName);
                    // The sequence is the 1-based list position, so in "a::b" the name b gets 3,
                    // not 2.
                    weworkTabSetting.setTabSeq(i + 1);
                    weworkTabSetting.setTabType(1);
                    weworkTabSetting.setStatus(1);
                    weworkTabSetting.setCreateBy(-1L);
                    weworkTabSetting.setCreateTime(new Date());
                    tabSettingMapper.insertSelective(weworkTabSetting);
                    log.info("initSystemTab insert tabName: {}, corpId: {}", tabName, corpId);
                } else {
                    log.info("initSystemTab tabName: {} is exit, corpId: {}", tabName, corpId);
                }

            }
        }

    }
}

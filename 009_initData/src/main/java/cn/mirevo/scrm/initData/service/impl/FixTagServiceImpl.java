/*
 * Moves contacts between tags for each listed user. For every user id, the mapper finds that
 * user's contacts matching the remove tag ids. Then one modifyTag call per contact sends both the
 * add and the remove lists. A WeworkException on one contact is logged and the loop goes on to the
 * next contact.
 */
package cn.mirevo.scrm.initData.service.impl;

import cn.mirevo.scrm.initData.dto.FixTagParams;
import cn.mirevo.scrm.initData.service.FixTagService;
import cn.mirevo.wework.sdk.exception.WeworkException;

import com.kuaike.scrm.dal.wework.mapper.WeworkContactRelationMapper;
import com.kuaike.scrm.wework.contact.dto.ModifyTagDto;
import com.kuaike.scrm.wework.contact.service.ContactOpService;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FixTagServiceImpl implements FixTagService {

    private static final Logger log = LoggerFactory.getLogger(FixTagServiceImpl.class);

    @Autowired
    private ContactOpService contactOpService;
    @Autowired
    private WeworkContactRelationMapper weworkContactRelationMapper;

    @Override
    public void removeTag(FixTagParams params) {
        log.info("removeTag params: {}", params);

        Long bizId = params.getBizId();
        String corpId = params.getCorpId();

        final List<String> weworkUserIds = params.getWeworkUserIds();
        // A null or empty user list ends the call with no queries and no tag changes.
        if (CollectionUtils.isEmpty(weworkUserIds)) {
            log.info("weworkUserIds is empty");
            return;
        }

        for (String weworkUserId : weworkUserIds) {
            // Contacts are selected only by the remove tag ids, so a contact holding none of them
            // gets nothing added either.
            final List<String> contactIds = weworkContactRelationMapper.queryContactIdsByTagId(
                    corpId, weworkUserId, params.getRemoveTagIds());
            // A user with no matching contacts is skipped silently.
            if (CollectionUtils.isNotEmpty(contactIds)) {
                for (String contactId : contactIds) {
                    final ModifyTagDto modifyTagDto = new ModifyTagDto();
                    modifyTagDto.setBizId(bizId);
                    modifyTagDto.setCorpId(corpId);
                    modifyTagDto.setWeworkUserId(weworkUserId);
                    modifyTagDto.setContactId(contactId);
                    // Add and remove lists travel together, so each contact is changed by a single
                    // modifyTag call.
                    modifyTagDto.setAddTagIds(params.getAddTagIds());
                    modifyTagDto.setRemoveTagIds(params.getRemoveTagIds());
                    log.info("singleAttachTag: 打标签:{}", modifyTagDto);
                    // Only WeworkException is caught here; any other exception escapes and stops
                    // the remaining users and contacts.
                    try {
                        contactOpService.modifyTag(modifyTagDto);
                    } catch (WeworkException e) {
                        log.error("fix tag error: ", e);
                    }
                }
            }
        }

    }
}

/*
 * Links WeCom contacts and group chats to digit ids reported by the VIP side. For contacts,
 * addDescription writes a "#wr<num>#" tag into the contact's WeCom remark through the remark API.
 * When a VIP contact arrives whose description carries that tag, a background task looks the
 * relation up by num, stores the digit id on the contact and in the digit-id table, and then
 * removes the tag from the remark. For chat rooms, matching runs in both directions, from a WeCom
 * room and from a VIP report row. Each direction narrows the candidates by build time, then name,
 * then notice, and writes the digit id onto the room only when exactly one candidate is left.
 */
package cn.mirevo.scrm.vip.service.impl;

import cn.mirevo.scrm.vip.service.IdTranslateService;
import cn.mirevo.wework.sdk.api.external.ExternalContactClient;
import cn.mirevo.wework.sdk.entity.external.contact.ExternalContactRemark;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.kuaike.scrm.common.constants.VipIdTranslateConstants;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.dal.vip.entity.VipWeworkContact;
import com.kuaike.scrm.dal.vip.entity.VipWeworkContactDigitId;
import com.kuaike.scrm.dal.vip.entity.VipWeworkReportChatRoom;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAuthorizeAccountMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkContactDigitIdMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkReportChatRoomMapper;
import com.kuaike.scrm.dal.wework.entity.WeworkChatRoom;
import com.kuaike.scrm.dal.wework.entity.WeworkContactRelation;
import com.kuaike.scrm.dal.wework.mapper.WeworkChatRoomMapper;
import com.kuaike.scrm.dal.wework.mapper.WeworkContactMapper;
import com.kuaike.scrm.dal.wework.mapper.WeworkContactRelationMapper;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IdTranslateServiceImpl implements IdTranslateService {

    private static final Logger log = LoggerFactory.getLogger(IdTranslateServiceImpl.class);

    @Autowired
    private IdGen idGen;
    @Autowired
    private WeworkContactMapper weworkContactMapper;
    @Autowired
    private VipWeworkContactDigitIdMapper vipWeworkContactDigitIdMapper;
    @Autowired
    private WeworkContactRelationMapper weworkContactRelationMapper;
    @Autowired
    private WeworkChatRoomMapper weworkChatRoomMapper;
    @Autowired
    private VipWeworkAuthorizeAccountMapper vipWeworkAuthorizeAccountMapper;
    @Autowired
    private VipWeworkReportChatRoomMapper vipWeworkReportChatRoomMapper;
    @Autowired
    private ExternalContactClient externalContactClient;

    /**
     * A single worker thread runs the async matches one at a time, in the order they were
     * submitted. Each task catches its own exceptions, so a failure is only logged and the next
     * task still runs.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor(
            new ThreadFactoryBuilder()
                    .setNameFormat("sync-vip-wework-contact-digit-id-%d")
                    .build());


    @Override
    public void addDescription(String corpId, String weworkUserId, String contactId) {
        // The lookup may return null; the overload logs that case and does nothing.
        WeworkContactRelation wcr = weworkContactRelationMapper.get(corpId, weworkUserId, contactId);
        addDescription(wcr);
    }

    /**
     *  修改客戶备注，格式为：#wr12345678#，wr后面为wework_contact_relation表中num的值
     *  描述字段长度为选填不超过120位
     * @param wcr wcr
     */
    @Override
    public void addDescription(WeworkContactRelation wcr) {
        if(wcr == null){
            log.warn("wework_contact_relation is null");
            return;
        }

        String desc = wcr.getDescription();
        String spec = "#wr" + wcr.getNum() + "#";

        // A description that already holds the tag needs no remote call, so calling this again for
        // the same relation does nothing. Example: num 123 gives the spec "#wr123#".
        if (desc != null && desc.contains(spec)) {
            return;
        }

        log.info("add spec num to description, corpId={}, weworkUserId={}, contactId={}", wcr.getCorpId(), wcr.getWeworkUserId(), wcr.getContactId());
        // An empty description becomes just the tag, e.g. "#wr123#". A non-empty one of at most
        // 120 characters gets the tag appended, e.g. "VIP" becomes "VIP#wr123#". A longer one is
        // left unchanged and never tagged.
        if (StringUtils.isEmpty(desc)) {
            desc = spec;
            updateDescription(wcr, desc);
        } else if (desc.length() <= 120){
            desc = desc + spec;
            updateDescription(wcr, desc);
        }
    }

    /**
     * Sends the full description text as the remark for this user and contact pair. Failures are
     * logged and not rethrown, so callers go on as if the update had happened.
     */
    private void updateDescription(WeworkContactRelation wcr, String desc) {
        String corpId = wcr.getCorpId();
        String weworkUserId = wcr.getWeworkUserId();
        String contactId = wcr.getContactId();

        ExternalContactRemark remark = new ExternalContactRemark();
        remark.setUserId(weworkUserId);
        remark.setExternalUserId(contactId);
        remark.setDescription(desc);

        try {
            externalContactClient.remark(corpId, remark);
        } catch (Exception e) {
            log.error("修改备注失败", e);
        }
    }

    @Override
    public void matchVipContact(VipWeworkContact vwc){
        String desc = vwc.getDescription();

        // A blank description cannot carry a tag, so no task is queued.
        if (StringUtils.isBlank(desc)) {
            return;
        }

        Matcher matcher = VipIdTranslateConstants.DESC_REGEX.matcher(desc);
        // find() takes the first match anywhere in the description. Capture group 1 is used as the
        // relation num.
        if (matcher.find()) {
            String num = matcher.group(1);
            executorService.submit(()->{
                try {
                    // The contact id of the VIP record is passed in as the digit id.
                    matchedContactDigitId(vwc.getContactId(), num, desc);
                } catch (Exception e) {
                    log.error("保存客户增强版ID失败, digitId={}, num={}, desc={}", vwc.getContactId(), num, desc, e);
                }
            });
        }
    }

    private void matchedContactDigitId(String digitId, String num, String desc) {
        log.info("VIP description matched, weworkDigitId={}, num={}, description={}", digitId, num, desc);
        // The relation is found by num alone, so the num taken from the tag decides which corp and
        // contact get the digit id.
        WeworkContactRelation wcr = weworkContactRelationMapper.getByNum(num);
        if (wcr == null) {
            log.warn("wework_contact_relation not found, num={}", num);
            return;
        }
        Long bizId = wcr.getBizId();
        String corpId = wcr.getCorpId();
        String contactId = wcr.getContactId();

        log.info("记录wework_digit_id,corpId={}, contactId={}, digitId={}", corpId, contactId, digitId);

        // Both database writes happen before the remark update. If the remark call fails, the
        // digit id stays saved and the tag stays in the remark.
        weworkContactMapper.setWeworkDigitId(corpId, contactId, digitId);

        // vip_wework_contact_digit_id
        Date now = new Date();
        VipWeworkContactDigitId weworkContactDigitId = new VipWeworkContactDigitId();
        // Each call draws a fresh num from idGen and writes the row with insertOrUpdate.
        weworkContactDigitId.setNum(idGen.getNum());
        weworkContactDigitId.setBizId(bizId);
        weworkContactDigitId.setCorpId(corpId);
        weworkContactDigitId.setContactId(contactId);
        weworkContactDigitId.setWeworkDigitId(digitId);
        weworkContactDigitId.setCreateTime(now);
        weworkContactDigitId.setUpdateTime(now);
        vipWeworkContactDigitIdMapper.insertOrUpdate(weworkContactDigitId);

        // 去掉#wrxxxx# description字段
        String flag = "#wr" + num + "#";
        String description = wcr.getDescription();
        // The text comes from the stored relation, not from the VIP description. replace removes
        // every copy of the tag and keeps the rest of the text.
        description = description.replace(flag, "");
        updateDescription(wcr, description);
    }

    /**
     * vip_wework_report_chat_room 和 wework_chat_room 匹配
     */
    @Override
    public String matchChatRoomDigitId(Long bizId, String corpId, String chatId) {
        // The chat room is looked up by corpId and chatId only.
        WeworkChatRoom weworkChatRoom = weworkChatRoomMapper.getWeworkChatRoom(corpId, chatId);
        if (weworkChatRoom == null) {
            log.warn("chat room not found, corpId={}, chatId={}", corpId, chatId);
            return null;
        }
        return matchChatRoomDigitId(weworkChatRoom);
    }

    @Override
    public String matchChatRoomDigitId(WeworkChatRoom weworkChatRoom) {
        if (weworkChatRoom == null) {
            log.warn("chat room is null");
            return null;
        }

        Long bizId = weworkChatRoom.getBizId();
        String corpId = weworkChatRoom.getCorpId();
        String chatId = weworkChatRoom.getWeworkRoomId();

        // A room that already has a digit id returns it at once, with no new query and no write.
        if (StringUtils.isNotBlank(weworkChatRoom.getWeworkDigitId())) {
            log.info("chat room already matched, corpId={}, chatId={}, digitId={}", corpId, chatId, weworkChatRoom.getWeworkDigitId());
            return weworkChatRoom.getWeworkDigitId();
        }

        Date buildRoomTime = weworkChatRoom.getBuildRoomTime();
        // Candidates are VIP report rows found by bizId and the room's build time.
        List<VipWeworkReportChatRoom> list = vipWeworkReportChatRoomMapper.queryByVCreateTime(bizId, buildRoomTime);
        if (CollectionUtils.isEmpty(list)) {
            log.info("chat room not found, bizId={}, buildRoomTime={}", bizId, buildRoomTime);
            return null;
        }

        List<String> chatRoomIds = list.stream()
                .map(VipWeworkReportChatRoom::getChatRoomId)
                .distinct()
                .collect(Collectors.toList());
        // Several rows that share one distinct chat room id still count as a unique match.
        // Example: ids A, A, B give [A, B], which is ambiguous, so the name filter runs next.
        if (chatRoomIds.size() == 1) {
            String digitId = chatRoomIds.get(0);
            saveRoomDigitId(digitId, weworkChatRoom);
            return digitId;
        }

        String name = weworkChatRoom.getName();
        if (StringUtils.isNotBlank(name)) {
            // A row is kept when either its nickname or its display name equals the room name. The
            // narrowed list is then what the notice filter works on.
            list = list.stream()
                    .filter(it -> name.equals(it.getNickname())
                            || name.equals(it.getDisplayName()))
                    .collect(Collectors.toList());
            chatRoomIds = list.stream()
                    .map(VipWeworkReportChatRoom::getChatRoomId)
                    .distinct()
                    .collect(Collectors.toList());
            // If a name is set but no row matches it, the search stops here and the notice is not
            // tried.
            if (CollectionUtils.isEmpty(chatRoomIds)) {
                log.info("no chat room found, corpId={}, buildTime={}, name={}", corpId, buildRoomTime, name);
                return null;
            }
            if (chatRoomIds.size() == 1) {
                String digitId = chatRoomIds.get(0);
                saveRoomDigitId(digitId, weworkChatRoom);
                return digitId;
            }
        }

        // Both notices are trimmed before comparison. StringUtils.trim turns a null row notice
        // into null, which never equals the non-blank room notice.
        if (StringUtils.isNotBlank(weworkChatRoom.getNotice())) {
            String notice = weworkChatRoom.getNotice().trim();
            list = list.stream()
                    .filter(it -> notice.equals(StringUtils.trim(it.getNotice())))
                    .collect(Collectors.toList());
            chatRoomIds = list.stream()
                    .map(VipWeworkReportChatRoom::getChatRoomId)
                    .distinct()
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(chatRoomIds)) {
                log.info("no chat room found, corpId={}, buildRoomTime={}, name={}, notice={}", corpId, buildRoomTime, name, notice);
                return null;
            }
            if (chatRoomIds.size() == 1) {
                String digitId = chatRoomIds.get(0);
                saveRoomDigitId(digitId, weworkChatRoom);
                return digitId;
            }
        }

        // The code gets here when more than one id is still left: after all the filters, or
        // because a blank name or notice skipped a filter.
        log.info("Too many digit ids, corpId={}, chatId={}, buildTime={}, digitIds={}", corpId, chatId, buildRoomTime, chatRoomIds);
        return null;

    }

    @Override
    public void matchVipChatRoom(VipWeworkReportChatRoom chatRoom) {
        // The match is queued on the same single thread as the contact matches, so the caller does
        // not wait for the database queries.
        executorService.submit(() -> {
            try {
                matchVipChatRoomDigitId(chatRoom);
            } catch (Exception e) {
                log.error("match vip chat room failed, bizId={}, digitId={}", chatRoom.getBizId(), chatRoom.getChatRoomId(), e);
            }
        });
    }

    /**
     * wework_chat_room和vip_wework_report_chat_room对应不上，
     * 可能是vip_wework_report_chat_room数据先入库或者wework_chat_room先入库，入库完成后都需要再次进行匹配。
     */
    private void matchVipChatRoomDigitId(VipWeworkReportChatRoom chatRoom) {
        String digitId = chatRoom.getChatRoomId();
        Long bizId = chatRoom.getBizId();
        Date buildRoomTime = chatRoom.getvCreateTime();

        // If any room already holds this digit id, no room is updated, so one digit id is never
        // given to a second room.
        List<WeworkChatRoom> matched = weworkChatRoomMapper.selectByWeworkDigitId(bizId, digitId);
        if (CollectionUtils.isNotEmpty(matched)) {
            log.info("chat room already matched, bizId={}, digitId={}, roomList={}", bizId, digitId, matched);
            return;
        }

        List<WeworkChatRoom> list = weworkChatRoomMapper.queryByBuildRoomTime(bizId, buildRoomTime);
        if (CollectionUtils.isEmpty(list)) {
            log.info("chat room not found, bizId={}, buildRoomTime={}", bizId, buildRoomTime);
            return;
        }
        // A single room with the same build time is accepted without checking its name.
        if (list.size() == 1) {
            WeworkChatRoom room = list.get(0);
            saveRoomDigitId(digitId, room);
            return;
        }

        // The nickname wins when it is not blank; otherwise the display name is used, even if it
        // is blank or null.
        String name;
        if (StringUtils.isBlank(chatRoom.getNickname())) {
            name = chatRoom.getDisplayName();
        } else {
            name = chatRoom.getNickname();
        }
        // Objects.equals lets a null name match rooms whose name is null. Unlike the other
        // direction, this filter always runs and ends the search when nothing matches.
        list = list.stream().filter(it -> Objects.equals(name, it.getName())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(list)) {
            log.info("chat room not found, bizId={}, buildRoomTime={}, name={}", bizId, buildRoomTime, name);
            return;
        }
        if (list.size() == 1) {
            WeworkChatRoom room = list.get(0);
            saveRoomDigitId(digitId, room);
            return;
        }

        // The notice filter is optional; a blank notice with several rooms still left falls
        // through to the log below.
        if (StringUtils.isNotBlank(chatRoom.getNotice())) {
            String notice = chatRoom.getNotice().trim();
            list = list.stream()
                    .filter(it -> Objects.equals(notice, StringUtils.trim(it.getNotice())))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(list)) {
                log.info("chat room not found, bizId={}, buildRoomTime={}, name={}, notice={}", bizId, buildRoomTime, name, notice);
                return;
            }
            if (list.size() == 1) {
                WeworkChatRoom room = list.get(0);
                saveRoomDigitId(digitId, room);
                return;
            }
        }

        log.info("Too many chatRoom ids, bizId={}, digitId={}, buildRoomTime={}", bizId, digitId, buildRoomTime);
    }

    /**
     * Writes the digit id to the room row found by corp id and room id. The room object in memory
     * is not changed.
     */
    private void saveRoomDigitId(String digitId, WeworkChatRoom room) {
        String corpId = room.getCorpId();
        String chatId = room.getWeworkRoomId();
        weworkChatRoomMapper.updateWeworkDigitId(corpId, chatId, digitId);
        log.info("matched wework chat room digitId, corpId={}, chatId={}, buildTime={}, digitId={}",
                corpId, chatId, room.getBuildRoomTime(), digitId);
    }
}

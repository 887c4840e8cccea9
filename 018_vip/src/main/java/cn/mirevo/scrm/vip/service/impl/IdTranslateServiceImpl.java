/*
 * Links internal WeCom contacts and group chats to the digit IDs reported from the VIP side. For
 * contacts, addDescription writes a "#wr<num>#" marker into the external contact's description
 * through the WeCom remark API. When a VIP contact reports that description back, matchVipContact
 * pulls each num out, resolves it to the relation, records the digit ID on the contact and in a
 * mapping table, then removes the marker. Chat rooms are matched in both directions by equal
 * build/creation time, narrowed by name and then notice, and a match is saved only when exactly
 * one candidate is left. Asynchronous work runs on one single-thread executor, so queued tasks run
 * one at a time in submission order.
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
     * Shared by matchVipContact and matchVipChatRoom; with a single worker, contact and chat-room
     * matches never run concurrently with each other. Threads are named from the format, e.g.
     * "sync-vip-wework-contact-digit-id-0".
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor(
            new ThreadFactoryBuilder().setNameFormat("sync-vip-wework-contact-digit-id-%d").build()
    );

    @Override
    public void addDescription(String corpId, String weworkUserId, String contactId) {
        // A missing relation comes back as null and is logged and ignored by the overload below.
        WeworkContactRelation wcr = weworkContactRelationMapper.get(corpId, weworkUserId, contactId);
        addDescription(wcr);
    }

    @Override
    public void addDescription(WeworkContactRelation wcr) {
        if (wcr == null) {
            log.warn("wework_contact_relation is null");
            return;
        }

        String desc = wcr.getDescription();
        // Marker built from the relation's num, e.g. num 123 gives "#wr123#". StringUtils.contains
        // returns false for a null description, so the marker is added then, and skipped on repeat
        // calls once present.
        String spec = "#wr" + wcr.getNum() + "#";
        if (StringUtils.contains(desc, spec)) {
            return;
        }

        log.info("add spec num to description, corpId={}, weworkUserId={}, contactId={}", wcr.getCorpId(),
                wcr.getWeworkUserId(), wcr.getContactId());
        // A null or empty description becomes the marker alone.
        if (StringUtils.isEmpty(desc)) {
            desc = spec;
            updateDescription(wcr, desc);
        } else if (desc.length() <= 135) {
            desc = desc + spec;
            updateDescription(wcr, desc);
        } else {
            log.info("description is too long, desc={}", desc);
            desc = desc.substring(0, 134) + spec;
            updateDescription(wcr, desc);
        }
    }

    /**
     * Sends the new description to WeCom only; neither the WeworkContactRelation object nor its
     * stored row is changed here.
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
    public void matchVipContact(VipWeworkContact vwc) {
        String desc = vwc.getDescription();
        // Blank descriptions cannot hold a marker, so nothing is queued.
        if (StringUtils.isBlank(desc)) {
            return;
        }

        Matcher matcher = VipIdTranslateConstants.DESC_REGEX.matcher(desc);
        // Each match of DESC_REGEX queues its own task using capture group 1 as the num. Several
        // markers in one description give several tasks, run in order on the single worker. The
        // VIP contact's contactId is passed on as the digit ID.
        while (matcher.find()) {
            String num = matcher.group(1);
            executorService.submit(() -> {
                try {
                    matchedContactDigitId(vwc.getContactId(), num, desc);
                } catch (Exception e) {
                    log.error("保存客户增强版ID失败, digitId={}, num={}, desc={}", vwc.getContactId(), num, desc, e);
                }
            });
        }
    }

    /**
     * 保存增强版digitId与客服企微客户联系关系ID的关系
     *
     * @param digitId 增强版管家ID
     * @param num     描述中嵌入的num
     * @param desc    描述信息
     */
    private void matchedContactDigitId(String digitId, String num, String desc) {
        log.info("VIP description matched, weworkDigitId={}, num={}, description={}", digitId, num, desc);
        // Resolves the marker's num back to the relation that addDescription tagged; an unknown
        // num ends the task without writing anything.
        WeworkContactRelation wcr = weworkContactRelationMapper.getByNum(num);
        if (wcr == null) {
            log.warn("wework_contact_relation not found, num={}", num);
            return;
        }

        Long bizId = wcr.getBizId();
        String corpId = wcr.getCorpId();
        String contactId = wcr.getContactId();
        log.info("记录wework_digit_id,corpId={}, contactId={}, digitId={}", corpId, contactId, digitId);

        /*
          1. 更新客服企微客户
         */
        weworkContactMapper.setWeworkDigitId(corpId, contactId, digitId);

        // One timestamp is used for both createTime and updateTime of the mapping row.
        Date now = new Date();
        /*
          2. 增强版管家ID与企微客户ID的对照关系记录
         */
        VipWeworkContactDigitId weworkContactDigitId = new VipWeworkContactDigitId();
        // A fresh num is generated on every call; insertOrUpdate decides how a repeated
        // contact/digit pair is stored.
        weworkContactDigitId.setNum(idGen.getNum());
        weworkContactDigitId.setBizId(bizId);
        weworkContactDigitId.setCorpId(corpId);
        weworkContactDigitId.setContactId(contactId);
        weworkContactDigitId.setWeworkDigitId(digitId);
        weworkContactDigitId.setCreateTime(now);
        weworkContactDigitId.setUpdateTime(now);
        vipWeworkContactDigitIdMapper.insertOrUpdate(weworkContactDigitId);

        /*
          3. 修改备注
         */
        // 1) 去掉描述中匹配到的num备注信息
        String flag = "#wr" + num + "#";
        // Uses the description stored on the relation row, not the VIP-side text. String.replace
        // removes every copy of the marker, e.g. "vip#wr123#" becomes "vip", and the result is
        // pushed back to WeCom.
        String description = wcr.getDescription();
        description = description.replace(flag, "");
        // 2) 更新到企微
        updateDescription(wcr, description);
    }

    @Override
    public String matchChatRoomDigitId(Long bizId, String corpId, String chatId) {
        // An unknown corpId/chatId pair returns null without any matching.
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

        // A room that already has a digit ID returns it at once and triggers no query or write.
        if (StringUtils.isNotBlank(weworkChatRoom.getWeworkDigitId())) {
            log.info("chat room already matched, corpId={}, chatId={}, digitId={}", corpId, chatId,
                    weworkChatRoom.getWeworkDigitId());
            return weworkChatRoom.getWeworkDigitId();
        }

        // Candidates are reported VIP rooms looked up by bizId and this room's build time.
        Date buildRoomTime = weworkChatRoom.getBuildRoomTime();

        //查询上报群组里，buildRoomTime的数据
        List<VipWeworkReportChatRoom> list = vipWeworkReportChatRoomMapper.queryByVCreateTime(bizId, buildRoomTime);
        if (CollectionUtils.isEmpty(list)) {
            log.info("chat room not found, bizId={}, buildRoomTime={}", bizId, buildRoomTime);
            return null;
        }
        // Report rows are reduced to distinct chat room IDs, since several rows may share one ID.
        // Rows with IDs [A, A] give [A], a match. Rows with [A, A, B] give [A, B], which goes on
        // to the filters.
        List<String> chatRoomIds = list.stream().map(VipWeworkReportChatRoom::getChatRoomId).distinct().collect(Collectors.toList());
        if (chatRoomIds.size() == 1) {
            String digitId = chatRoomIds.get(0);
            saveRoomDigitId(digitId, weworkChatRoom);
            return digitId;
        }

        // A blank name skips this filter. Otherwise rows are kept when the name equals either
        // their nickname or their displayName. None left returns null, one is saved, and more fall
        // through to the notice filter.
        String name = weworkChatRoom.getName();
        //通过群名称过滤
        if (StringUtils.isNotBlank(name)) {
            list = list.stream().filter(it -> name.equals(it.getNickname()) || name.equals(it.getDisplayName())).collect(Collectors.toList());
            chatRoomIds = list.stream().map(VipWeworkReportChatRoom::getChatRoomId).distinct().collect(Collectors.toList());
            if (CollectionUtils.isEmpty(chatRoomIds)) {
                log.info("no chat room found, corpId={}, buildTime={}, name={}", corpId, buildRoomTime, name);
                return null;
            } else if (chatRoomIds.size() == 1) {
                String digitId = chatRoomIds.get(0);
                saveRoomDigitId(digitId, weworkChatRoom);
                return digitId;
            }
        }

        //通过群公告过滤
        if (StringUtils.isNotBlank(weworkChatRoom.getNotice())) {
            String notice = weworkChatRoom.getNotice().trim();
            list = list.stream().filter(it -> notice.equals(StringUtils.trim(it.getNotice()))).collect(Collectors.toList());
            chatRoomIds = list.stream().map(VipWeworkReportChatRoom::getChatRoomId).distinct().collect(Collectors.toList());
            if (CollectionUtils.isEmpty(chatRoomIds)) {
                log.info("no chat room found, corpId={}, buildRoomTime={}, name={}, notice={}",
                        corpId, buildRoomTime, name, notice);
                return null;
            } else if (chatRoomIds.size() == 1) {
                String digitId = chatRoomIds.get(0);
                saveRoomDigitId(digitId, weworkChatRoom);
                return digitId;
            }
        }
        // Reached with two or more distinct IDs still left; the result is null and nothing is
        // saved.
        log.info("Too many digit ids, corpId={}, chatId={}, buildTime={}, digitIds={}", corpId, chatId, buildRoomTime, chatRoomIds);
        return null;
    }

    @Override
    public void matchVipChatRoom(VipWeworkReportChatRoom chatRoom) {
        // submit would otherwise keep an exception inside the unused Future, so failures are
        // caught and logged inside the task.
        executorService.submit(() -> {
            try {
                matchVipChatRoomDigitId(chatRoom);
            } catch (Exception e) {
                log.error("match vip chat room failed, bizId={}, digitId={}", chatRoom.getBizId(), chatRoom.getChatRoomId(), e);
            }
        });
    }

    private void matchVipChatRoomDigitId(VipWeworkReportChatRoom chatRoom) {
        String digitId = chatRoom.getChatRoomId();
        Long bizId = chatRoom.getBizId();
        Date buildRoomTime = chatRoom.getvCreateTime();
        // If any WeCom room in the business already carries this digit ID, the task stops and does
        // not assign it again.
        List<WeworkChatRoom> matched = weworkChatRoomMapper.selectByWeworkDigitId(bizId, digitId);
        if (CollectionUtils.isNotEmpty(matched)) {
            log.info("chat room already matched, bizId={}, digitId={}, roomList={}", bizId, digitId, matched);
            return;
        }

        // Candidates are WeCom rooms whose build time equals the reported vCreateTime.
        List<WeworkChatRoom> list = weworkChatRoomMapper.queryByBuildRoomTime(bizId, buildRoomTime);
        if (CollectionUtils.isEmpty(list)) {
            log.info("chat room not found, bizId={}, buildRoomTime={}", bizId, buildRoomTime);
            return;
        }
        // A single candidate is saved straight away with no name or notice check.
        if (list.size() == 1) {
            WeworkChatRoom room = list.get(0);
            saveRoomDigitId(digitId, room);
            return;
        }

        String name;
        // The nickname is used unless it is blank, then the displayName. Objects.equals means a
        // null name only matches rooms whose name is null.
        if (StringUtils.isBlank(chatRoom.getNickname())) {
            name = chatRoom.getDisplayName();
        } else {
            name = chatRoom.getNickname();
        }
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

        // A blank reported notice skips this filter. Candidate notices are trimmed before
        // comparing, and a null candidate notice never matches.
        if (StringUtils.isNotBlank(chatRoom.getNotice())) {
            String notice = chatRoom.getNotice().trim();
            list = list.stream().filter(it -> Objects.equals(notice, StringUtils.trim(it.getNotice())))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(list)) {
                log.info("chat room not found, bizId={}, buildRoomTime={}, name={}, notice={}", bizId, buildRoomTime,
                        name, notice);
                return;
            }
            if (list.size() == 1) {
                WeworkChatRoom room = list.get(0);
                saveRoomDigitId(digitId, room);
                return;
            }
        }

        // Two or more rooms remain after every filter that applied, so no digit ID is written.
        log.info("Too many chatRoom ids, bizId={}, digitId={}, buildRoomTime={}", bizId, digitId, buildRoomTime);
    }

    /**
     * Writes the digit ID to the stored room row identified by corpId and WeCom room ID. The
     * passed WeworkChatRoom object itself is left unchanged.
     */
    private void saveRoomDigitId(String digitId, WeworkChatRoom room) {
        String corpId = room.getCorpId();
        String chatId = room.getWeworkRoomId();
        weworkChatRoomMapper.updateWeworkDigitId(corpId, chatId, digitId);
        log.info("matched wework chat room digitId, corpId={}, chatId={}, buildTime={}, digitId={}",
                corpId, chatId, room.getBuildRoomTime(), digitId);
    }
}

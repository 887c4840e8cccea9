package cn.mirevo.scrm.vip.service;

import com.kuaike.scrm.dal.vip.entity.VipWeworkContact;
import com.kuaike.scrm.dal.vip.entity.VipWeworkReportChatRoom;
import com.kuaike.scrm.dal.wework.entity.WeworkChatRoom;
import com.kuaike.scrm.dal.wework.entity.WeworkContactRelation;

/**
 * Matches the WeChat Work API's contacts and groups to the ids the devices report.
 */
public interface IdTranslateService {

    /** Writes the relation's marker into the contact's description, for the device to report. */
    void addDescription(String corpId, String weworkUserId, String contactId);

    void addDescription(WeworkContactRelation wcr);

    /** Reads the markers in a contact the device reported and stores its digit id. */
    void matchVipContact(VipWeworkContact vwc);

    String matchChatRoomDigitId(Long bizId, String corpId, String chatId);

    String matchChatRoomDigitId(WeworkChatRoom weworkChatRoom);

    /** Matches a group a device reported to a WeChat Work group. */
    void matchVipChatRoom(VipWeworkReportChatRoom chatRoom);
}

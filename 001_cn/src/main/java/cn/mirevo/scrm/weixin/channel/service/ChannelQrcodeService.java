/*
 * Contract for managing the channel QR codes of official accounts: channel availability, listing,
 * create-or-modify, delete, lookup by id and scan handling.
 */
package cn.mirevo.scrm.weixin.channel.service;

import cn.mirevo.scrm.weixin.channel.dto.req.ChannelQrcodeReqDto;
import cn.mirevo.scrm.weixin.channel.dto.resp.ChannelQrCodeRespDto;
import cn.mirevo.scrm.weixin.channel.dto.resp.ChannelStatusDto;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.channelqrcode.entity.OfficialChannelQrcode;

import java.util.Collection;
import java.util.List;

public interface ChannelQrcodeService {

    /**
     * 基于某个公众号的信道可用状态
     */
    List<ChannelStatusDto> availableChannels(String appId);

    List<ChannelQrCodeRespDto> list(ChannelQrcodeReqDto reqDto);

    void addOrMod(ChannelQrcodeReqDto reqDto);

    void del(Long id);

    /**
     * Receives the account, scene string and scanning openId; isSubscribe tells the implementation
     * which event kind arrived.
     */
    boolean onScan(OfficialAccount officialAccount, String sceneStr, String openId, boolean isSubscribe);

    OfficialChannelQrcode queryById(Long qrcodeId);


    /**
     * Batch form of queryById that takes any collection of ids.
     */
    List<OfficialChannelQrcode> queryByIds(Collection<Long> qrcodeIds);
}

/*
 * Declares the channel QR code operations for an official account. They cover the channels still
 * available to an app, the listing, a combined create-or-update, deletion, handling a QR scan, and
 * lookup by one id or by a collection of ids.
 */
package cn.mirevo.scrm.weixin.channel.service;

import cn.mirevo.scrm.weixin.channel.dto.req.ChannelQrcodeReqDto;
import cn.mirevo.scrm.weixin.channel.dto.resp.ChannelQrCodeRespDto;
import cn.mirevo.scrm.weixin.channel.dto.resp.ChannelStatusDto;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.channelQrcode.entity.OfficialChannelQrcode;

import java.util.Collection;
import java.util.List;

public interface ChannelQrcodeService {


    /**
     * 获取可用渠道渠道码
     *
     * @param appId  公众号appId
     * @return 可用渠道
     */
    List<ChannelStatusDto> availableChannels(String appId);


    /**
     * 渠道列表
     */
    List<ChannelQrCodeRespDto> list(ChannelQrcodeReqDto params);

    /**
     * 新增 or 修改
     */
    void addOrMod(ChannelQrcodeReqDto params);

    /**
     * 删除
     * @param id   渠道码Id
     */
    void del(Long id);


    /**
     * Takes the account entity rather than a bare appId, together with the follower's openId, the
     * scanned ticket and a subscribe flag. What the boolean result means is left to
     * implementations.
     */
    boolean onScan(OfficialAccount officialAccount,String openId,String ticket,boolean isSubscribe);

    /**
     * 通过ID查询
     */
    OfficialChannelQrcode queryById(Long id);

    /**
     * 批量通过ID查询
     */
    List<OfficialChannelQrcode> queryByIds(Collection<Long> ids);
}

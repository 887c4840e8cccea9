/*
 * Full response shape for one channel QR code, adding the app, counters, url, tag ids and
 * create/update audit data to the inherited fields.
 */
package cn.mirevo.scrm.weixin.channel.dto.resp;

import cn.mirevo.scrm.weixin.common.dto.AppIdAndNameDto;
import cn.mirevo.scrm.weixin.common.dto.ModifierDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Date;
import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class ChannelQrCodeRespDto extends ChannelQrCodeSimpleDto {

    private AppIdAndNameDto app;

    private Integer scanNum;

    private Integer subscribeNum;

    private Integer subscribePeopleNum;

    private String url;

    private List<String> tagIds;

    private Date createTime;

    private ModifierDto creator;

    private Date updateTime;

    private ModifierDto updator;
}

/*
 * Minimal QR code view of id, name and channel, with Lombok-generated accessors.
 */
package cn.mirevo.scrm.weixin.channel.dto.resp;

import lombok.Data;

@Data
public class ChannelQrCodeSimpleDto {
    private Long id;

    private String qrCodeName;

    private ChannelDto channelInfo;
}

/*
 * Filter for the channel code list and count queries; appIds must hold at least one value, and a
 * null pageDto returns every row.
 */
package com.kuaike.scrm.dal.official.channelQrcode.dto;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.Collection;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ChannelQrcodeQueryParam {
    private Long bizId;
    private Collection<String> appIds;
    private String qrCodeName;
    private PageDto pageDto;
}

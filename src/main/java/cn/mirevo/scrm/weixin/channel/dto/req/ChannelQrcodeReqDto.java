package cn.mirevo.scrm.weixin.channel.dto.req;

import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

@Data
public class ChannelQrcodeReqDto {
    private Long id;
    private String appId;
    private String qrCodeName;
    /** the channel's number */
    private String channelId;
    private List<String> tagIds;
    private PageDto pageDto;

    /** A code is made for one account and one channel, under a name. */
    public void validate() {
        if (StringUtils.isBlank(appId) || StringUtils.isBlank(channelId) || StringUtils.isBlank(qrCodeName)) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "公众号、渠道和二维码名称不能为空");
        }
    }
}

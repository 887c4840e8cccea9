package cn.mirevo.scrm.vip.dto.req;

import com.google.common.base.Preconditions;
import com.kuaike.scrm.common.dto.addfriend.TelAndRemarkDto;
import java.util.List;
import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * Numbers the current member adds at once: an imported batch, or a list.
 */
@Data
public class OneClickAddReqDto {

    private String batchId;
    private List<TelAndRemarkDto> addList;

    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(batchId) || (addList != null && !addList.isEmpty()), "手机号不能为空");
    }
}

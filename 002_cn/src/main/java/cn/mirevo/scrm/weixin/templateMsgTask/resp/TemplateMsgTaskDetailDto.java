package cn.mirevo.scrm.weixin.templateMsgTask.resp;

import cn.mirevo.scrm.weixin.common.dto.AppIdAndNameDto;
import cn.mirevo.scrm.weixin.templateMsgTask.TemplateMsgTaskDto;

import com.kuaike.common.dto.resp.IdAndNameDto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 模板消息任务详情dto
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TemplateMsgTaskDetailDto extends TemplateMsgTaskDto {

    /**
     * 应用信息
     */
    private AppIdAndNameDto appInfo;
    /**
     * 标签列表
     */
    private List<IdAndNameDto> tagInfoList;

    /**
     * 附加标签列表
     */
    private List<IdAndNameDto> attachTagInfoList;


}

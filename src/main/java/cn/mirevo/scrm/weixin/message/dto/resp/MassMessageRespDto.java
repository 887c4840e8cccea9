package cn.mirevo.scrm.weixin.message.dto.resp;

import cn.mirevo.scrm.weixin.common.dto.EnumDto;
import cn.mirevo.scrm.weixin.common.dto.ModifierDto;
import cn.mirevo.scrm.weixin.material.dto.resp.NewsMaterialResultDto;

import com.kuaike.common.dto.resp.IdAndNameDto;
import com.kuaike.scrm.common.dto.StrIdAndNameDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 群发消息列表项
 */
@Data
public class MassMessageRespDto {

    private Long id;

    /**
     * the accounts it goes to
     */
    private List<StrIdAndNameDto> appInfo = new ArrayList<>();

    private EnumDto materialType;

    private String title;

    private String content;

    private List<NewsMaterialResultDto> newsMaterialInfo;

    private String sendCondition;

    private EnumDto sendStatus;

    private Date sendTime;

    private Date createTime;

    private Date updateTime;

    private ModifierDto creator;

    private ModifierDto updator;

    private List<OperateRecord> operateRecords;

    /**
     * 操作记录
     */
    @Data
    public static class OperateRecord {

        private EnumDto operateType;

        private Date operateTime;

        /**
         * Uses the shared library's IdAndNameDto, not the serializable one in this program's
         * common.dto package.
         */
        private IdAndNameDto operator;
    }
}

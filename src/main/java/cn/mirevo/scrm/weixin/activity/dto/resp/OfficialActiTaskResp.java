package cn.mirevo.scrm.weixin.activity.dto.resp;

import com.kuaike.common.annotation.FieldDesc;
import com.kuaike.scrm.dal.official.fission.dto.OfficialActiTaskDto;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 裂变任务及各阶段完成情况, a row of the campaign statistics sheet. The exported columns are declared
 * here (the exporter reads only this class's own fields); their accessors stand in for the task's.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OfficialActiTaskResp extends OfficialActiTaskDto {

    @FieldDesc(desc = "粉丝昵称")
    private String nickname;

    @FieldDesc(desc = "姓名")
    private String name;

    @FieldDesc(desc = "手机号")
    private String mobile;

    @FieldDesc(desc = "收货地址")
    private String address;

    @FieldDesc(desc = "快递单号")
    private String oddNo;

    @FieldDesc(desc = "任务开始时间", dateFormat = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;

    @FieldDesc(desc = "阶段完成情况")
    private List<OfficialActiPhaseInfo> actiPhaseInfoList;

    private Boolean hasPhysicsPhase;
}

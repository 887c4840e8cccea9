package cn.mirevo.scrm.weixin.activity.dto.resp;

import com.kuaike.scrm.dal.official.fission.dto.OfficialActiTaskDto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 裂变任务及各阶段完成情况
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OfficialActiTaskResp extends OfficialActiTaskDto {

    private List<OfficialActiPhaseInfo> actiPhaseInfoList;

    private Boolean hasPhysicsPhase;
}

/*
 * Serializable per-openId statistics row for an activity: nickname, an app id-and-name pair,
 * activity name, a numeric status with its text, and the int counters amount and global.
 */
package cn.mirevo.scrm.weixin.activity.dto.resp;

import com.kuaike.scrm.common.dto.StrIdAndNameDto;

import lombok.Data;

import java.io.Serializable;

/**
 * @ClassName ElectronicsActiStatiscResp
 * @Description 电子体验营员工明细
 */
@Data
public class ElectronicsActiStatiscResp implements Serializable {
    private static final long serialVersionUID = -8786021014113177556L;
    String openId;
    String nickName;
    StrIdAndNameDto app;
    String actiName;
    int status;
    String statusStr;
    int amount;
    int global;
}

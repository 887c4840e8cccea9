/*
 * Serializable response that carries only an oddNo string for an activity task.
 */
package cn.mirevo.scrm.weixin.activity.dto.resp;

import lombok.Data;

import java.io.Serializable;

@Data
public class ActivityTaskDto implements Serializable {
    private static final long serialVersionUID = 5600855841849896235L;
    private String oddNo;
}

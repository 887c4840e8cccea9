/*
 * A news material in full: its articles as NewsMaterialDto entries, its group, timestamps, and
 * creator and modifier as id-name pairs. Those pairs use the shared library's IdAndNameDto, not
 * this program's common.dto one.
 */
package cn.mirevo.scrm.weixin.material.dto.resp;

import cn.mirevo.scrm.weixin.material.dto.NewsMaterialDto;

import com.kuaike.common.dto.resp.IdAndNameDto;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class NewsMaterialResp {

    private IdAndNameDto creator;

    private Date createTime;

    private Date updateTime;

    private IdAndNameDto modifier;

    private Long groupId;

    private String groupName;

    private Long id;

    private List<NewsMaterialDto> news;
}

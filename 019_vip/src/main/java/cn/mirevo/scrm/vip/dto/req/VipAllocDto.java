/*
 * Request with an account's name, digit id, avatar and a list of TelAndRemarkDto entries.
 */
package cn.mirevo.scrm.vip.dto.req;

import com.kuaike.scrm.common.dto.addfriend.TelAndRemarkDto;
import lombok.Data;

import java.util.List;

@Data
public class VipAllocDto {

    private String weworkName;

    private String weworkDigitId;

    private String avatar;

    private List<TelAndRemarkDto> users;
}

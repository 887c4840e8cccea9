/*
 * Detail view of one official account: name, avatar, QR code, introduction and granted permission
 * sets.
 */
package cn.mirevo.scrm.weixin.officialAccount.dto.resp;

import com.kuaike.common.dto.resp.IdAndNameDto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Unlike the list view, it carries no appId; the caller already knows which account it asked for.
 */
@Data
public class OfficialAccountDetailRespDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String headImg;

    private String qrcodeUrl;

    /**
     * 公众号介绍
     */
    private String introduction;

    /**
     * 已授权的权限集
     */
    private List<IdAndNameDto> functionInfo;
}

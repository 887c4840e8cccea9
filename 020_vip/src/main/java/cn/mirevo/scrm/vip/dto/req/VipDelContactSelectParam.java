/*
 * Holds a contact selection: either a select-all flag with query conditions, or an explicit list
 * of selected contacts.
 */
package cn.mirevo.scrm.vip.dto.req;

import com.kuaike.scrm.dal.wework.dto.WeworkUserContactDto;
import com.kuaike.scrm.wework.contact.dto.ContactRelationListParams;

import java.util.List;

import lombok.Data;

@Data
public class VipDelContactSelectParam {

    /**
     * 默认false
     */
    private Boolean isSelectAll = false;

    /**
     * 全选 - 请求用来过滤选中客户的查询条件
     */
    private ContactRelationListParams selectParams;

    /**
     * 全选 - 选中的客户
     */
    private List<WeworkUserContactDto> selectContacts;
}

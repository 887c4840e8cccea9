/*
 * Queries and updates contract_info rows. selectListByQuery and selectCountByQuery share the WHERE
 * fragment, so a page and its total count the same rows; lookups go by bizId with id or
 * contractId, and updates change remark, status or the sign link of a row found by id alone.
 */
package com.kuaike.scrm.dal.contract.mapper;

import com.kuaike.scrm.dal.contract.dto.ContractQuery;
import com.kuaike.scrm.dal.contract.entity.ContractInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface ContractInfoMapper extends Mapper<ContractInfo> {

    /**
     * Only biz_id is required; each other filter is added when set, and empty strings count as
     * unset, so status 1 with customerName "abc" renders "biz_id = ? and status = ? and
     * customer_name like '%abc%'". Both time bounds are inclusive, and &gt;/&lt; are escaped
     * because the text is parsed as XML.
     */
    String WHERE = "<where> biz_id = #{bizId}"
            + "<if test='status != null'> and status = #{status}</if>"
            + "<if test='createTimeBegin != null'> and create_time &gt;= #{createTimeBegin}</if>"
            + "<if test='createTimeEnd != null'> and create_time &lt;= #{createTimeEnd}</if>"
            + "<if test=\"contractId != null and contractId != ''\"> and contract_id = #{contractId}</if>"
            + "<if test=\"customerName != null and customerName != ''\"> and customer_name like concat('%', #{customerName}, '%')</if>"
            + "</where>";

    /**
     * Newest first by id; offset and limit must both be set, and offset 20 with limit 10 gives the
     * 21st to 30th rows.
     */
    @Select("<script>select * from contract_info " + WHERE + " order by id desc limit #{offset}, #{limit}</script>")
    List<ContractInfo> selectListByQuery(ContractQuery query);

    @Select("<script>select count(*) from contract_info " + WHERE + "</script>")
    int selectCountByQuery(ContractQuery query);

    @Select("select * from contract_info where biz_id = #{bizId} and id = #{id}")
    ContractInfo selectByBizIdAndId(@Param("bizId") Long bizId, @Param("id") Long id);

    @Select("select * from contract_info where biz_id = #{bizId} and contract_id = #{contractId} limit 1")
    ContractInfo selectByBizIdAndContractId(@Param("bizId") Long bizId, @Param("contractId") String contractId);

    @Update("update contract_info set remark = #{remark}, update_by = #{updateBy}, update_time = now() where id = #{id}")
    int updateRemarkById(@Param("remark") String remark, @Param("updateBy") Long updateBy, @Param("id") Long id);

    @Update("update contract_info set status = #{status}, update_by = #{updateBy}, update_time = now() where id = #{id}")
    int updateStatusById(@Param("status") Integer status, @Param("updateBy") Long updateBy, @Param("id") Long id);

    /**
     * Sets the sign URL and transactionNo together and leaves update_by as it was.
     */
    @Update("update contract_info set fdd_sign_url = #{signUrl}, transaction_no = #{transactionNo}, update_time = now()"
            + " where id = #{id}")
    int updateSignUrlById(@Param("signUrl") String signUrl, @Param("transactionNo") String transactionNo, @Param("id") Long id);
}

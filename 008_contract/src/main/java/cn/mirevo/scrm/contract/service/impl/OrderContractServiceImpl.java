/*
 * Links sales orders to electronic contracts: a staff member picks a contract template and its
 * parameters for an order, the customer later submits personal details, and the service then asks
 * the contract platform service to create a signable contract instance. Each order has one
 * OrderContract row, found by business id and order number or by its generated num, and one
 * customer extension row, found by business id, customer number and order number. A sign URL is
 * created only once customer details exist, and is recreated when the details or parameters change
 * or the link is older than the configured interval. Template parameters are stored as JSON and
 * turned into a placeholder map per template type before each contract is created.
 */
package cn.mirevo.scrm.contract.service.impl;

import cn.mirevo.customer.center.dto.resp.CustomerOrderSimpleInfoResp;
import cn.mirevo.customer.center.enums.electricity.OrderStatusEnum;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.scrm.contract.ContractInfoDto;
import cn.mirevo.scrm.contract.dto.ContractParam;
import cn.mirevo.scrm.contract.dto.CustomerExtInfoDto;
import cn.mirevo.scrm.contract.dto.CustomizedOneYearContractParam;
import cn.mirevo.scrm.contract.dto.CustomizedTwoYearContractParam;
import cn.mirevo.scrm.contract.dto.NormalClassContractParam;
import cn.mirevo.scrm.contract.dto.OrderContractDto;
import cn.mirevo.scrm.contract.dto.TempContractParam;
import cn.mirevo.scrm.contract.dto.req.SetTemplateAndParamsReqDto;
import cn.mirevo.scrm.contract.dto.resp.OrderContractTemplateAndParamsRespDto;
import cn.mirevo.scrm.contract.dto.resp.OrderCustomerExtInfoResp;
import cn.mirevo.scrm.contract.enums.ContractBusinessDataTypeEnum;
import cn.mirevo.scrm.contract.enums.ContractStatusEnum;
import cn.mirevo.scrm.contract.enums.ContractTemplateNameEnum;
import cn.mirevo.scrm.contract.service.OrderContractService;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.service.ScrmContractService;
import com.kuaike.scrm.common.service.dto.req.CreateContractReqDto;
import com.kuaike.scrm.common.service.dto.resp.ContractRespDto;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.contract.entity.ContractCompany;
import com.kuaike.scrm.dal.contract.entity.ContractCustomerVerifyInfo;
import com.kuaike.scrm.dal.contract.entity.ContractOrderCustomerExtInfo;
import com.kuaike.scrm.dal.contract.entity.OrderContract;
import com.kuaike.scrm.dal.contract.mapper.ContractCompanyMapper;
import com.kuaike.scrm.dal.contract.mapper.ContractCustomerVerifyInfoMapper;
import com.kuaike.scrm.dal.contract.mapper.ContractOrderCustomerExtInfoMapper;
import com.kuaike.scrm.dal.contract.mapper.OrderContractMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class OrderContractServiceImpl implements OrderContractService {

    private static final Logger log = LoggerFactory.getLogger(OrderContractServiceImpl.class);

    @Resource
    private ScrmContractService scrmContractService;

    @Resource
    private CcCustomerOrderService ccCustomerOrderService;

    @Resource
    private IdGen idGen;

    @Resource
    private OrderContractMapper orderContractMapper;

    @Resource
    private ContractCustomerVerifyInfoMapper contractCustomerVerifyInfoMapper;

    @Resource
    private ContractOrderCustomerExtInfoMapper customerExtInfoMapper;

    @Resource
    private ContractCompanyMapper contractCompanyMapper;


    /**
     * Built from two configuration properties plus a fixed path ending in "?p=";
     * buildOrderContract appends the contract num, so each stored detail URL differs only in that
     * suffix.
     */
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}/orderCenterContract?p=")
    private String orderDetailUrl;

    /**
     * Age limit for a sign URL, in hours; the refresh checks multiply it by 3600 * 1000 to compare
     * against millisecond timestamps, so 24 becomes 86,400,000 ms.
     */
    @Value("${refresh.sign.url.interval}")
    private Integer refreshSignUrlInterval;

    /**
     * Orders in any of these four statuses may get a contract; setTemplateAndParams rejects every
     * other status, and a null status as well.
     */
    private static final List<Integer> CAN_SIGN_CONTRACT_ORDER_STATUS = Lists.newArrayList(
            OrderStatusEnum.HAD_PAY.getValue(),
            OrderStatusEnum.WAIT_DELIVERY.getValue(),
            OrderStatusEnum.SUCCESSED.getValue(),
            OrderStatusEnum.PARTIAL_PAY.getValue()
    );

    /**
     * Shared by all request threads because the service is a Spring singleton; SimpleDateFormat
     * keeps mutable state, so it is only used through the synchronized formatDate. Months and days
     * are not zero-padded by this pattern.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年M月d日", Locale.CHINESE);

    /**
     * Maps a stored template name to the class its parameter JSON is read into for display; filled
     * once in the static block below and only read afterwards.
     */
    private static final Map<String, Class<? extends ContractParam>> templateToParamClass = Maps.newHashMap();

    static {
        // The four entries here match the four cases of the switch in createContract; a template
        // added to one place needs adding to the other for both display and contract creation to
        // work.
        templateToParamClass.put(ContractTemplateNameEnum.NORMAL_CLASS_CONTRACT.getName(), NormalClassContractParam.class);
        templateToParamClass.put(ContractTemplateNameEnum.TEMP_CONTRACT.getName(), TempContractParam.class);
        templateToParamClass.put(ContractTemplateNameEnum.CUSTOMIZED_ONE_YEAR_CONTRACT.getName(), CustomizedOneYearContractParam.class);
        templateToParamClass.put(ContractTemplateNameEnum.CUSTOMIZED_TWO_YEAR_CONTRACT.getName(), CustomizedTwoYearContractParam.class);
    }


    /**
     * Returns null when the caller's business has no contract row for the order, rather than
     * throwing. For a template name not in templateToParamClass the response is still returned,
     * with params left unset.
     */
    @Override
    public OrderContractTemplateAndParamsRespDto getTemplateAndParams(String orderNo) {
        log.info("getTemplateAndParams orderNo:{}", orderNo);
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        if(StringUtils.isEmpty(orderNo) || userInfo == null){
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "参数错误");
        }
        // The lookup is scoped by the logged-in user's business id, so an order number from
        // another business finds nothing.
        OrderContract orderContract = orderContractMapper.queryByBizIdAndOrderNo(userInfo.getBizId(), orderNo);
        if (Objects.isNull(orderContract)) {
            log.info("根据bizId:{}, orderNo:{}未查询到记录", userInfo.getBizId(), orderNo);
            return null;
        }

        OrderContractTemplateAndParamsRespDto respDto = new OrderContractTemplateAndParamsRespDto();
        respDto.setOrderNo(orderNo);
        respDto.setTemplateId(orderContract.getTemplateId());
        respDto.setTemplateName(orderContract.getTemplateName());
        respDto.setOrderDetailUrl(orderContract.getOrderDetailUrl());

        Class<? extends ContractParam> paramClass = templateToParamClass.get(orderContract.getTemplateName());
        if (paramClass != null) {
            // Jackson is used here to read params for display, while createContract reads the same
            // JSON with fastjson; both read the stored paramMap string.
            ObjectMapper mapper = new ObjectMapper();
            try {
                respDto.setParams(mapper.readValue(orderContract.getParamMap(), paramClass));
            } catch (IOException e) {
                log.info("将paramMap:{}转换为{}异常", orderContract.getParamMap(), paramClass, e);
                // A stored JSON string that no longer fits the template's class surfaces as a
                // business error instead of an I/O exception.
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "参数错误");
            }
        }

        return respDto;
    }

    /**
     * Saves the template choice for an order and returns its detail URL. Checks run in this order:
     * login, request validation, corporate contract readiness, order existence, order status; only
     * then is a personal signing account looked up or registered and the row inserted or updated.
     */
    @Override
    public String setTemplateAndParams(SetTemplateAndParamsReqDto reqDto) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        if(userInfo == null){
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "用户未登录");
        }
        log.info("setTemplateAndParams reqDto:{}, operatorId:{}", reqDto, userInfo.getId());
        // Validation rules live in the request DTO; any failure there stops the call before any
        // remote or database access.
        reqDto.validateParams();
        //判断是否开通电子合同
        checkCorpCanUseContract(userInfo.getBizId());

        //查询订单状态
        CustomerOrderSimpleInfoResp orderInfoResp = ccCustomerOrderService.queryOrderSimpleInfoByOrderNo(userInfo.getBizId(), reqDto.getOrderNo());

        if(orderInfoResp == null){
            log.info("根据orderNo:{}未查询到订单信息", reqDto.getOrderNo());
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "不合法的订单编号");
        }

        if (orderInfoResp.getOrderStatus() == null || !CAN_SIGN_CONTRACT_ORDER_STATUS.contains(orderInfoResp.getOrderStatus())) {
            log.info("orderNo:{}订单状态为:{}不能签署合同", reqDto.getOrderNo(), orderInfoResp.getOrderStatus());
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "【已支付、部分支付、已成功、待发货】状态的订单才能签署合同");
        }

        //获取或者注册法大大个人customerId
        String personalCustomerId = getOrRegisterPersonalFddAccount(userInfo.getBizId(), userInfo.getCorpId(), orderInfoResp.getCustomerNum());

        // First call for an order inserts a new row with no sign URL; later calls go through
        // updateOrderContract, which may recreate the contract.
        OrderContract orderContract = orderContractMapper.queryByBizIdAndOrderNo(userInfo.getBizId(), reqDto.getOrderNo());
        if (orderContract == null) {
            orderContract = buildOrderContract(reqDto, userInfo);
            orderContract.setCustomerNum(orderInfoResp.getCustomerNum());
            // The personalCustomerId computed above is only passed on in the update branch; a
            // newly inserted row gets its contract later, from setCustomerExtInfo, once the
            // customer has supplied details.
            orderContractMapper.insertSelective(orderContract);
        } else {
            updateOrderContract(orderContract, reqDto, userInfo, orderInfoResp, personalCustomerId);
        }
        // After insertSelective the row object carries the URL built in buildOrderContract, so the
        // same value is returned for both new and existing rows.
        return orderContract.getOrderDetailUrl();
    }

    /**
     * Customer-facing lookup by contract num, with no login check. Returns null for a blank or
     * unknown num, throws when the linked order is gone, and otherwise may refresh an outdated
     * sign URL before building the response.
     */
    @Override
    public OrderCustomerExtInfoResp getOrderCustomerExtInfo(String orderContractNum) {
        log.info("getOrderCustomerExtInfo orderContractNum:{}", orderContractNum);
        if(StringUtils.isBlank(orderContractNum)){
            log.info("orderContractNum:{}不合法", orderContractNum);
            return null;
        }
        OrderContract orderContract = orderContractMapper.queryByNum(orderContractNum);
        if (Objects.isNull(orderContract)) {
            log.info("根据orderContractNum:{}未查询到记录", orderContractNum);
            return null;
        }

        CustomerOrderSimpleInfoResp orderSimpleInfo = ccCustomerOrderService.queryOrderSimpleInfoByOrderNo(orderContract.getBizId(), orderContract.getOrderNo());
        if (orderSimpleInfo == null) {
            log.info("根据orderNo:{}未查询到订单信息", orderContract.getOrderNo());
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "不合法的订单编号");
        }
        // Ext info may be null when the customer has not submitted details yet;
        // buildOrderCustomerExtInfoResp then leaves those fields empty.
        ContractOrderCustomerExtInfo customerExtInfo = customerExtInfoMapper.selectByBizIdCustomerNumAndOrderNo(orderContract.getBizId(), orderSimpleInfo.getCustomerNum(), orderSimpleInfo.getOrderNo());
        // Refresh only when the personal sign status is not 1, a sign URL was created before, and
        // it is older than the interval. Example: interval 24, URL created at time T, so a request
        // after T + 86,400,000 ms creates a new contract instance.
        if(!Objects.equals(NumberUtils.INTEGER_ONE, orderContract.getPersonalSignStatus())
                && Objects.nonNull(orderContract.getSignUrlCreateTime())
                && orderContract.getSignUrlCreateTime().getTime() + (refreshSignUrlInterval * 3600 * 1000) < System.currentTimeMillis()){
            //重新创建合同刷新合同状态及链接
            String personalCustomerId = getOrRegisterPersonalFddAccount(orderContract.getBizId(), orderContract.getCorpId(), orderContract.getCustomerNum());
            // The user id passed is -1L because no logged-in staff member triggers this path.
            ContractRespDto contractRespDto = createContract(orderContract, orderSimpleInfo, customerExtInfo, -1L, personalCustomerId);
            // When the platform returns null the old URL and ids are kept and nothing is written.
            if(contractRespDto != null){
                orderContract.setFddSignUrl(contractRespDto.getFddSignUrl());
                orderContract.setContractId(contractRespDto.getContractId());
                // Stamped with the local time here, while setCustomerExtInfo and
                // updateOrderContract take the time from the platform response.
                orderContract.setSignUrlCreateTime(new Date());
                orderContract.setDownloadUrl(contractRespDto.getDownloadUrl());
                orderContract.setViewUrl(contractRespDto.getViewUrl());
                orderContractMapper.updateByPrimaryKeySelective(orderContract);
            }
        }
        return buildOrderCustomerExtInfoResp(orderContract, orderSimpleInfo, customerExtInfo);
    }

    //构建返回值
    private OrderCustomerExtInfoResp buildOrderCustomerExtInfoResp(OrderContract orderContract, CustomerOrderSimpleInfoResp orderSimpleInfo, ContractOrderCustomerExtInfo customerExtInfo){
        // Pure mapping with no database or remote calls; contract fields come from the
        // OrderContract row and order and customer fields from the order service response.
        OrderCustomerExtInfoResp extInfoResp = new OrderCustomerExtInfoResp();
        extInfoResp.setSkuName(orderSimpleInfo.getSkuName());
        extInfoResp.setOrderContractNum(orderContract.getNum());
        extInfoResp.setOrderNo(orderContract.getOrderNo());
        extInfoResp.setOrderAmount(orderSimpleInfo.getOrderAmount());
        if (Objects.nonNull(orderSimpleInfo.getDiscountAmount())) {
            extInfoResp.setDiscountAmount(orderSimpleInfo.getDiscountAmount());
        } else {
            // A missing discount is reported as 0 so clients always receive a number.
            extInfoResp.setDiscountAmount(0L);
        }
        extInfoResp.setPaidAmount(orderSimpleInfo.getPaidAmount());
        ContractInfoDto contractInfo = new ContractInfoDto();
        extInfoResp.setContractInfo(contractInfo);
        // Reports the personal sign status, whereas getOrderContractInfoByOrderNos reports the
        // corporate one.
        contractInfo.setSignStatus(orderContract.getPersonalSignStatus());
        contractInfo.setContractId(orderContract.getContractId());
        contractInfo.setSignUrl(orderContract.getFddSignUrl());
        contractInfo.setViewUrl(orderContract.getViewUrl());
        contractInfo.setDownloadUrl(orderContract.getDownloadUrl());
        CustomerExtInfoDto extInfoDto = new CustomerExtInfoDto();
        extInfoResp.setCustomerExtInfo(extInfoDto);
        extInfoDto.setCustomerName(orderSimpleInfo.getCustomerName());
        extInfoDto.setMobile(orderSimpleInfo.getCustomerPhone());
        if(Objects.nonNull(customerExtInfo)){
            extInfoDto.setIdNo(customerExtInfo.getIdNo());
            extInfoDto.setExamTicketNumber(customerExtInfo.getExamTicketNumber());
            extInfoDto.setMail(customerExtInfo.getMail());
            extInfoDto.setWechat(customerExtInfo.getWechat());
            extInfoDto.setAddress(customerExtInfo.getAddress());
            extInfoDto.setEmergencyContactName(customerExtInfo.getEmergencyContactName());
            extInfoDto.setEmergencyContactPhone(customerExtInfo.getEmergencyContactPhone());
            extInfoDto.setEmergencyContactRelation(customerExtInfo.getEmergencyContactRelation());
            extInfoDto.setEmergencyContactAddress(customerExtInfo.getEmergencyContactAddress());
        }
        return extInfoResp;
    }

    /**
     * Saves the customer's details for a contract and, when needed, creates a new contract
     * instance with them. Throws when the num is unknown; returns the current contract info
     * whether or not a new contract was created.
     */
    @Override
    public ContractInfoDto setCustomerExtInfo(CustomerExtInfoDto reqDto) {
        log.info("setCustomerExtInfo reqDto:{}",reqDto);
        reqDto.validateParams();
        OrderContract orderContract = orderContractMapper.queryByNum(reqDto.getOrderContractNum());
        if (orderContract == null) {
            log.info("根据orderContractNum:{}未查询到记录", reqDto.getOrderContractNum());
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "请求参数不合法");
        }

        // Looked up with the customer number and order number stored on the contract row, the same
        // keys buildCustomerExtInfo writes, so a second call finds the first call's row.
        ContractOrderCustomerExtInfo customerExtInfo = customerExtInfoMapper.selectByBizIdCustomerNumAndOrderNo(orderContract.getBizId(), orderContract.getCustomerNum(), orderContract.getOrderNo());
        boolean isChanged;
        if(customerExtInfo == null){
            //创建
            customerExtInfo = buildCustomerExtInfo(reqDto, orderContract);
            customerExtInfoMapper.insertSelective(customerExtInfo);
            isChanged = true;
        }else{
            // This call copies every differing field onto customerExtInfo, so the full-row update
            // below writes the merged values.
            isChanged = checkCustomerExtInfoIsChanged(reqDto, customerExtInfo);
            if(isChanged){
                customerExtInfo.setUpdateTime(new Date());
                customerExtInfoMapper.updateByPrimaryKey(customerExtInfo);
            }
        }


        // A new contract is made unless the customer already signed (status 1), and only if
        // details changed, no sign URL exists yet, or the URL is older than the interval.
        // Short-circuiting means the creation time is read only when the URL is present and
        // nothing changed.
        boolean isNeedCreateContract = !Objects.equals(NumberUtils.INTEGER_ONE, orderContract.getPersonalSignStatus()) && (isChanged || StringUtils.isBlank(orderContract.getFddSignUrl()) ||
                orderContract.getSignUrlCreateTime().getTime() + (refreshSignUrlInterval * 3600 * 1000) < System.currentTimeMillis());
        if(isNeedCreateContract){
            //需要重新创建合同
            String personalCustomerId = getOrRegisterPersonalFddAccount(orderContract.getBizId(), orderContract.getCorpId(), orderContract.getCustomerNum());
            // The order is reloaded because createContract needs the customer name, SKU, paid
            // amount and order ids from the order service.
            CustomerOrderSimpleInfoResp orderInfoResp = ccCustomerOrderService.queryOrderSimpleInfoByOrderNo(orderContract.getBizId(), orderContract.getOrderNo());
            if (orderInfoResp == null) {
                log.info("根据orderNo:{}未查询到订单信息", orderContract.getOrderNo());
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "不合法的订单编号");
            }

            ContractRespDto contractRespDto = createContract(orderContract, orderInfoResp, customerExtInfo, -1L, personalCustomerId);
            orderContract.setFddSignUrl(contractRespDto.getFddSignUrl());
            orderContract.setSignUrlCreateTime(contractRespDto.getSignUrlCreateTime());
            orderContract.setContractId(contractRespDto.getContractId());
            orderContract.setDownloadUrl(contractRespDto.getDownloadUrl());
            orderContract.setViewUrl(contractRespDto.getViewUrl());
            // Full-row update, so every field of the in-memory row is written, including those not
            // touched here.
            orderContractMapper.updateByPrimaryKey(orderContract);
        }

        // Built from the row after any refresh, so the caller receives the new sign URL when one
        // was just created.
        ContractInfoDto contractInfoDto = new ContractInfoDto();
        contractInfoDto.setSignStatus(orderContract.getPersonalSignStatus());
        contractInfoDto.setContractId(orderContract.getContractId());
        contractInfoDto.setSignUrl(orderContract.getFddSignUrl());
        contractInfoDto.setViewUrl(orderContract.getViewUrl());
        contractInfoDto.setDownloadUrl(orderContract.getDownloadUrl());
        return contractInfoDto;
    }

    /**
     * 根据订单编号获取合同相关信息
     */
    @Override
    public List<OrderContractDto> getOrderContractInfoByOrderNos(Long bizId, List<String> orderNos) {
        // Orders with no contract row are simply absent from the result; the output has one entry
        // per row returned by the mapper, in the mapper's order.
        if (CollectionUtils.isEmpty(orderNos)) {
            return Collections.emptyList();
        }
        List<OrderContract> orderContracts = orderContractMapper.queryContractInfoByBizIdAndOrderNos(bizId, orderNos);
        if (CollectionUtils.isEmpty(orderContracts)) {
            return Collections.emptyList();
        }
        return orderContracts.stream()
                .map(orderContract -> {
                    OrderContractDto orderContractDto = new OrderContractDto();
                    orderContractDto.setOrderNo(orderContract.getOrderNo());
                    // Uses the corporate sign status, not the personal one used by the
                    // customer-facing methods.
                    orderContractDto.setSignStatus(orderContract.getCorpSignStatus());
                    orderContractDto.setContractId(orderContract.getContractId());
                    orderContractDto.setDownloadUrl(orderContract.getDownloadUrl());
                    orderContractDto.setViewUrl(orderContract.getViewUrl());
                    return orderContractDto;
                })
                .collect(Collectors.toList());
    }


    /**
     * Four checks in order, each throwing its own business error: contract feature enabled,
     * corporate auto-sign authorized, a company record exists, and a positive account balance. A
     * balance of exactly 0 is rejected.
     */
    private void checkCorpCanUseContract(Long bizId){
        boolean isOpenedContract = scrmContractService.isOpenedContract(bizId);
        if(!isOpenedContract){
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "商户未开通电子合同");
        }

        boolean isCorpAutoSignAuthorized = scrmContractService.isCorpAutoSignAuthorized(bizId);
        if(!isCorpAutoSignAuthorized){
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "商户未完成企业认证,请先完成企业认证");
        }

        // Only the first company returned for the business is used; createContract takes the same
        // first entry for the party name.
        ContractCompany company = contractCompanyMapper.selectByBizId(bizId).stream().findFirst().orElse(null);
        if(company == null){
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "甲方信息未完善");
        }

        int restMoney = scrmContractService.getAccountRestMoney(bizId);
        if(restMoney <= 0){
            log.info("商户余额不足,restMoney:{}", restMoney);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "商户余额不足");
        }
    }

    /**
     * Returns the stored customer id when a verify-info row exists for this business and customer
     * number (passed as the open-id argument); otherwise asks the contract service to register one
     * and returns its result.
     */
    private String getOrRegisterPersonalFddAccount(Long bizId, String corpId, String customerNum){
        //已有该客户的法大大个人账号则直接返回，否则先注册
        ContractCustomerVerifyInfo customerVerifyInfo = contractCustomerVerifyInfoMapper.selectByBizIdAndFddOpenId(bizId, customerNum);
        if(customerVerifyInfo != null){
            return customerVerifyInfo.getCustomerId();
        }else{
            return scrmContractService.registerCustomerAccount(bizId, corpId, customerNum);
        }
    }

    /**
     * Generates the contract num, which also ends the detail URL, and sets creator and updater to
     * the current user with one shared timestamp. The customer number is not set here;
     * setTemplateAndParams adds it before insert.
     */
    private OrderContract buildOrderContract(SetTemplateAndParamsReqDto reqDto, CurrentUserInfo userInfo) {
        String num = idGen.getNum();
        Date currentDate = new Date();
        OrderContract orderContract = new OrderContract();
        orderContract.setNum(num);
        orderContract.setBizId(userInfo.getBizId());
        orderContract.setCorpId(userInfo.getCorpId());
        orderContract.setOrderNo(reqDto.getOrderNo());
        orderContract.setTemplateId(reqDto.getTemplateId());
        orderContract.setTemplateName(reqDto.getTemplateName());
        orderContract.setParamMap(reqDto.getJsonParam());
        orderContract.setOrderDetailUrl(orderDetailUrl + num);
        orderContract.setCreateBy(userInfo.getId());
        orderContract.setCreateTime(currentDate);
        orderContract.setUpdateBy(userInfo.getId());
        orderContract.setUpdateTime(currentDate);
        return orderContract;
    }

    /**
     * Compares old and new parameter JSON by MD5 first and returns quietly when they match, before
     * the signed-status check, so resubmitting identical params on a signed contract does not
     * throw. Template id and name are not part of the comparison.
     */
    private void updateOrderContract(OrderContract orderContract, SetTemplateAndParamsReqDto reqDto, CurrentUserInfo userInfo, CustomerOrderSimpleInfoResp orderInfoResp, String personalCustomerId) {
        String oldParamsMd5 = calculateMD5Hash(orderContract.getParamMap());
        String newParamsMd5 = calculateMD5Hash(reqDto.getJsonParam());
        if(oldParamsMd5.equals(newParamsMd5)){
            log.info("修改前后的参数一致，不允许修改");
            return;
        }

        // Signed or archived contracts keep their parameters; the change is rejected before any
        // field of the row is altered.
        if(ContractStatusEnum.SIGNED.getValue() == orderContract.getStatus() || ContractStatusEnum.ARCHIVED.getValue() == orderContract.getStatus()){
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "合同已签署，不允许修改");
        }
        orderContract.setTemplateId(reqDto.getTemplateId());
        orderContract.setTemplateName(reqDto.getTemplateName());
        orderContract.setParamMap(reqDto.getJsonParam());
        orderContract.setUpdateBy(userInfo.getId());
        orderContract.setUpdateTime(new Date());

        // Only contracts that already have a sign URL are recreated here; otherwise the new params
        // are just saved and used when setCustomerExtInfo later creates the contract.
        if (StringUtils.isNotBlank(orderContract.getFddSignUrl())) {
            //重新签约
            ContractOrderCustomerExtInfo customerExtInfo = customerExtInfoMapper.selectByBizIdCustomerNumAndOrderNo(orderContract.getBizId(), orderContract.getCustomerNum(), orderContract.getOrderNo());
            ContractRespDto contractRespDto = createContract(orderContract, orderInfoResp, customerExtInfo, userInfo.getId(), personalCustomerId);
            orderContract.setFddSignUrl(contractRespDto.getFddSignUrl());
            orderContract.setSignUrlCreateTime(contractRespDto.getSignUrlCreateTime());
            orderContract.setContractId(contractRespDto.getContractId());
            orderContract.setDownloadUrl(contractRespDto.getDownloadUrl());
            orderContract.setViewUrl(contractRespDto.getViewUrl());
        }
        // Selective update writes only non-null fields of the row, including the new template,
        // params and any new contract ids.
        orderContractMapper.updateByPrimaryKeySelective(orderContract);
    }

    /**
     * Produces 32 lowercase hex characters, two per digest byte; a byte of 0x0a becomes "0a". The
     * string is encoded with the platform default charset before hashing.
     */
    private static String calculateMD5Hash(String input) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            log.info("calculateMD5Hash,input:{}发生异常", input, e);
            return "";
        }
        md.update(input.getBytes());
        byte[] digest = md.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    //根据合同模板创建合同实例
    private ContractRespDto createContract(OrderContract orderContract, CustomerOrderSimpleInfoResp orderInfoResp, ContractOrderCustomerExtInfo customerExtInfo, Long userId, String personalCustomerId) {
        // Creates one contract instance on the platform from the stored template and parameters.
        // Party, customer and order data come from the three arguments, and the placeholder map is
        // filled by the padding method that matches the template name.
        CreateContractReqDto createContractReqDto = new CreateContractReqDto();
        createContractReqDto.setBizId(orderContract.getBizId());
        createContractReqDto.setCorpId(orderContract.getCorpId());
        createContractReqDto.setUserId(userId);
        // Contract type is always 1 and the origin contract id always empty for contracts made by
        // this service.
        createContractReqDto.setContractType(NumberUtils.INTEGER_ONE);
        createContractReqDto.setOriginContractId("");
        createContractReqDto.setPersonalCustomerId(personalCustomerId);

        createContractReqDto.setTemplateId(orderContract.getTemplateId());
        createContractReqDto.setIdNo(customerExtInfo.getIdNo());
        createContractReqDto.setCustomerName(orderInfoResp.getCustomerName());
        createContractReqDto.setBusinessDateType(ContractBusinessDataTypeEnum.SCRM_ORDER_CENTER_ORDER.getValue());
        // Links the contract to the order through the business data type, the order id and the
        // order number, so the platform record can be traced back to the order.
        createContractReqDto.setBusinessDateId(orderInfoResp.getCustomerOrderId());
        createContractReqDto.setBusinessDataNo(orderInfoResp.getOrderNo());
        Map<String, Object> paramsMap = Maps.newHashMap();
        // Same first-company choice as checkCorpCanUseContract; the padding methods read its
        // company name.
        ContractCompany contractCompany = contractCompanyMapper.selectByBizId(orderContract.getBizId()).stream().findFirst().orElse(null);
        ContractTemplateNameEnum contractTemplateNameEnum = ContractTemplateNameEnum.get(orderContract.getTemplateName());

        switch (contractTemplateNameEnum){
            case NORMAL_CLASS_CONTRACT:
                NormalClassContractParam normalClassContractParam = JSONObject.parseObject(orderContract.getParamMap(), NormalClassContractParam.class);
                paddingNormalClassContractParamsMap(paramsMap, normalClassContractParam, customerExtInfo, contractCompany, orderInfoResp);
                break;
            case TEMP_CONTRACT:
                TempContractParam tempContractParam = JSONObject.parseObject(orderContract.getParamMap(), TempContractParam.class);
                paddingTempContractParamsMap(paramsMap, tempContractParam, customerExtInfo, contractCompany, orderInfoResp);
                break;
            case CUSTOMIZED_ONE_YEAR_CONTRACT:
                CustomizedOneYearContractParam customizedOneYearContractParam = JSONObject.parseObject(orderContract.getParamMap(), CustomizedOneYearContractParam.class);
                paddingOneYearContractParamsMap(paramsMap, customizedOneYearContractParam, customerExtInfo, contractCompany, orderInfoResp);
                break;
            case CUSTOMIZED_TWO_YEAR_CONTRACT:
                CustomizedTwoYearContractParam customizedTwoYearContractParam = JSONObject.parseObject(orderContract.getParamMap(), CustomizedTwoYearContractParam.class);
                paddingTwoYearContractParamsMap(paramsMap, customizedTwoYearContractParam, customerExtInfo, contractCompany, orderInfoResp);
                break;
            // A template with no matching case leaves paramsMap empty, and the contract is still
            // requested with no placeholder values.
            default:
        }
        createContractReqDto.setParams(paramsMap);

        try {
            // Only failures of the remote call are wrapped into the retry message; exceptions from
            // parsing or filling parameters above propagate as they are.
            return scrmContractService.createContract(createContractReqDto);
        } catch (Exception e) {
            log.error("createContractReqDto:{},createContract error:", createContractReqDto, e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "创建合同失败，请稍后重试");
        }
    }

    //构建常规班模板参数对象
    private void paddingNormalClassContractParamsMap(Map<String, Object> paramsMap, NormalClassContractParam normalClassContractParam,
                                                     ContractOrderCustomerExtInfo customerExtInfo, ContractCompany contractCompany,
                                                     CustomerOrderSimpleInfoResp orderInfoResp) {
        //需要具体放哪些参数到paramsMap需要看合同模板中的参数
        paramsMap.put("甲方",contractCompany.getCompanyName());
        // Paid amount is divided by 10000 to two decimals with HALF_DOWN: 1234567 gives 123.46,
        // while 1234550 gives 123.45 because an exact half rounds down.
        paramsMap.put("乙方",orderInfoResp.getCustomerName());
        paramsMap.put("商品名称",orderInfoResp.getSkuName());

        Long paidAmount = orderInfoResp.getPaidAmount();
        paramsMap.put("实际支付金额", BigDecimal.valueOf(paidAmount.longValue()).divide(BigDecimal.valueOf(10000), 2, RoundingMode.HALF_DOWN).toPlainString());
        // Six fixed service-content slots are always put, so an unset slot is passed as a null
        // value.
        paramsMap.put("服务内容1", normalClassContractParam.getServiceContent1());
        paramsMap.put("服务内容2", normalClassContractParam.getServiceContent2());
        paramsMap.put("服务内容3", normalClassContractParam.getServiceContent3());
        paramsMap.put("服务内容4", normalClassContractParam.getServiceContent4());
        paramsMap.put("服务内容5", normalClassContractParam.getServiceContent5());
        paramsMap.put("服务内容6", normalClassContractParam.getServiceContent6());
        paramsMap.put("备注", normalClassContractParam.getRemark());
        paramsMap.put("乙方电话", orderInfoResp.getCustomerPhone());
        paramsMap.put("乙方微信号", customerExtInfo.getWechat());
        paramsMap.put("乙方邮箱", customerExtInfo.getMail());
        paramsMap.put("乙方地址", customerExtInfo.getAddress());
        paramsMap.put("法定代表人",normalClassContractParam.getLegalRepresentative());
        paramsMap.put("甲方电话", normalClassContractParam.getMobile());
        paramsMap.put("身份证号", customerExtInfo.getIdNo());
        // The signing date is the time the contract instance is created, so a recreated contract
        // shows the recreation day.
        paramsMap.put("签订日期",formatDate(new Date()));
        paramsMap.put("签订地点", normalClassContractParam.getSignLocation());
    }

    //构建临时班模板对象
    private void paddingTempContractParamsMap(Map<String, Object> paramsMap, TempContractParam tempContractParam,
                                              ContractOrderCustomerExtInfo customerExtInfo, ContractCompany contractCompany, CustomerOrderSimpleInfoResp orderInfoResp) {
        // Unlike the other templates, this one puts the customer under the first-party key and the
        // company under the second.
        paramsMap.put("甲方", orderInfoResp.getCustomerName());
        paramsMap.put("乙方", contractCompany.getCompanyName());
        // Amount and its written form come straight from the staff-entered parameters, not from
        // the order's paid amount.
        paramsMap.put("服务金额", tempContractParam.getServiceAmount());
        paramsMap.put("服务金额大写", tempContractParam.getServiceAmountInWords());
        paramsMap.put("公司名称", contractCompany.getCompanyName());
        paramsMap.put("开户行及账号",tempContractParam.getReceivingBankAndAccount());
        paramsMap.put("身份证号", customerExtInfo.getIdNo());
        paramsMap.put("法定代表人",tempContractParam.getLegalRepresentative());
        paramsMap.put("甲方电话", orderInfoResp.getCustomerPhone());
        paramsMap.put("签订日期",formatDate(new Date()));
        paramsMap.put("签订地点",tempContractParam.getSignLocation());
        paramsMap.put("商品名称",orderInfoResp.getSkuName());
    }

    //构建一年定制班模板对象
    private void paddingOneYearContractParamsMap(Map<String, Object> paramsMap, CustomizedOneYearContractParam oneYearContractParam, ContractOrderCustomerExtInfo customerExtInfo, ContractCompany contractCompany, CustomerOrderSimpleInfoResp orderInfoResp) {
        // One timestamp is used for both the signing date and the separate year, month and day
        // keys, so they always agree.
        Date currDate = new Date();
        //具体参数可能需要根据电子合同中的{}占位符来确定
        paramsMap.put("考试周期", oneYearContractParam.getCycle());
        paramsMap.put("甲方", contractCompany.getCompanyName());
        paramsMap.put("乙方", orderInfoResp.getCustomerName());
        paramsMap.put("身份证号", customerExtInfo.getIdNo());
        paramsMap.put("准考证号", customerExtInfo.getExamTicketNumber());
        paramsMap.put("乙方电话", orderInfoResp.getCustomerPhone());
        paramsMap.put("微信号",customerExtInfo.getWechat());
        paramsMap.put("邮箱",customerExtInfo.getMail());
        paramsMap.put("乙方通讯地址",customerExtInfo.getAddress());
        paramsMap.put("科目", oneYearContractParam.getSubject());
        paramsMap.put("收费金额", oneYearContractParam.getServiceAmount());
        paramsMap.put("收费金额大写", oneYearContractParam.getServiceAmountInWords());
        paramsMap.put("乙方报名方式为方案", oneYearContractParam.getEnrollmentPlan());
        paramsMap.put("前期报名课程", oneYearContractParam.getPreEnrollmentCourse());
        paramsMap.put("前期收费金额", oneYearContractParam.getPreEnrollmentAmount());
        paramsMap.put("后期支付费用", oneYearContractParam.getAfterEnrollmentAmount());
        paramsMap.put("后期支付费用大写", oneYearContractParam.getAfterEnrollmentAmountInWords());
        paramsMap.put("优惠金额", oneYearContractParam.getDiscountAmount());
        paramsMap.put("课程名称", oneYearContractParam.getCourseName());
        paramsMap.put("甲方账户名",oneYearContractParam.getPartyAAccountName());
        paramsMap.put("甲方开户行",oneYearContractParam.getPartyABank());
        paramsMap.put("甲方账号", oneYearContractParam.getPartyAAccount());
        paramsMap.put("旷课不得超出", oneYearContractParam.getAbsentLimit());
        paramsMap.put("课程累加不得超出", oneYearContractParam.getAccumulateLimit());
        paramsMap.put("紧急联系人姓名",customerExtInfo.getEmergencyContactName());
        paramsMap.put("紧急联系人关系",customerExtInfo.getEmergencyContactRelation());
        paramsMap.put("紧急联系人电话",customerExtInfo.getEmergencyContactPhone());
        paramsMap.put("紧急联系人地址",customerExtInfo.getEmergencyContactAddress());
        paramsMap.put("委托代理人", oneYearContractParam.getDelegateName());
        paramsMap.put("签订日期",formatDate(currDate));
        // The course date is entered by staff in the parameters and formatted with the same
        // pattern as the signing date.
        paramsMap.put("定制班课程时间",formatDate(oneYearContractParam.getCourseDate()));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currDate);
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to get the month number shown in the contract.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        paramsMap.put("年", year);
        paramsMap.put("月", month);
        paramsMap.put("日", day);
        //甲方快递信息、联系人、地址、电话
        paramsMap.put("甲方快递信息", oneYearContractParam.getPartyAExpressInfo());
        paramsMap.put("甲方联系人", oneYearContractParam.getContactPerson());
        paramsMap.put("甲方地址", oneYearContractParam.getAddress());
        paramsMap.put("甲方电话", oneYearContractParam.getPhone());
    }

    //构建两年定制班模板对象
    private void paddingTwoYearContractParamsMap(Map<String, Object> paramsMap, CustomizedTwoYearContractParam twoYearContractParam, ContractOrderCustomerExtInfo customerExtInfo, ContractCompany contractCompany, CustomerOrderSimpleInfoResp orderInfoResp) {
        // Relies on CustomizedTwoYearContractParam being a CustomizedOneYearContractParam: all
        // one-year keys are filled first, then the refund and deadline keys are added; none of the
        // added keys overlap with the one-year ones.
        paddingOneYearContractParamsMap(paramsMap, twoYearContractParam, customerExtInfo, contractCompany, orderInfoResp);
        paramsMap.put("方案一退费金额", twoYearContractParam.getPlanOneRefundAmount());
        paramsMap.put("方案一退费金额大写", twoYearContractParam.getPlanOneRefundAmountInWords());
        paramsMap.put("方案二扣费金额", twoYearContractParam.getPlanTwoDeductAmount());
        paramsMap.put("方案二退费金额", twoYearContractParam.getPlanTwoRefundAmount());
        paramsMap.put("方案二退费金额大写", twoYearContractParam.getPlanTwoRefundAmountInWords());
        paramsMap.put("办理手续截止日期", formatDate(twoYearContractParam.getDeadlineDate()));
    }

    /**
     * Every date formatted in this class passes through here, so the shared formatter is never
     * used by two threads at once.
     */
    private String formatDate(Date date) {
        synchronized (simpleDateFormat) {
            return simpleDateFormat.format(date);
        }
    }

    //创建下单客户拓展信息
    private ContractOrderCustomerExtInfo buildCustomerExtInfo(CustomerExtInfoDto reqDto, OrderContract orderContract) {
        // Keys the row with the contract's business id, customer number and order number, not with
        // values from the request, matching the lookup in setCustomerExtInfo.
        ContractOrderCustomerExtInfo customerExtInfo = new ContractOrderCustomerExtInfo();
        customerExtInfo.setBizId(orderContract.getBizId());
        customerExtInfo.setCorpId(orderContract.getCorpId());
        customerExtInfo.setCustomerNum(orderContract.getCustomerNum());
        customerExtInfo.setOrderNo(orderContract.getOrderNo());
        customerExtInfo.setIdNo(reqDto.getIdNo());
        customerExtInfo.setExamTicketNumber(reqDto.getExamTicketNumber());
        customerExtInfo.setMail(reqDto.getMail());
        customerExtInfo.setWechat(reqDto.getWechat());
        customerExtInfo.setAddress(reqDto.getAddress());
        customerExtInfo.setEmergencyContactName(reqDto.getEmergencyContactName());
        customerExtInfo.setEmergencyContactRelation(reqDto.getEmergencyContactRelation());
        customerExtInfo.setEmergencyContactPhone(reqDto.getEmergencyContactPhone());
        customerExtInfo.setEmergencyContactAddress(reqDto.getEmergencyContactAddress());
        Date currentDate = new Date();
        customerExtInfo.setCreateTime(currentDate);
        customerExtInfo.setUpdateTime(currentDate);
        return customerExtInfo;
    }

    //判断下单客户拓展信息是否发生修改
    private boolean checkCustomerExtInfoIsChanged(CustomerExtInfoDto reqDto, ContractOrderCustomerExtInfo customerExtInfo) {
        // Compares nine fields with null-safe equality, so two nulls count as equal, and writes
        // each differing request value onto the entity as a side effect. The caller relies on that
        // mutation to persist the merged row with a full update.
        boolean isChanged = false;
        if(!StringUtils.equals(reqDto.getIdNo(), customerExtInfo.getIdNo())){
            isChanged = true;
            customerExtInfo.setIdNo(reqDto.getIdNo());
        }
        if(!StringUtils.equals(reqDto.getExamTicketNumber(), customerExtInfo.getExamTicketNumber())){
            isChanged = true;
            customerExtInfo.setExamTicketNumber(reqDto.getExamTicketNumber());
        }
        if(!StringUtils.equals(reqDto.getMail(), customerExtInfo.getMail())){
            isChanged = true;
            customerExtInfo.setMail(reqDto.getMail());
        }
        if(!StringUtils.equals(reqDto.getWechat(), customerExtInfo.getWechat())){
            isChanged = true;
            customerExtInfo.setWechat(reqDto.getWechat());
        }
        if(!StringUtils.equals(reqDto.getAddress(), customerExtInfo.getAddress())){
            isChanged = true;
            customerExtInfo.setAddress(reqDto.getAddress());
        }
        if(!StringUtils.equals(reqDto.getEmergencyContactName(), customerExtInfo.getEmergencyContactName())){
            isChanged = true;
            customerExtInfo.setEmergencyContactName(reqDto.getEmergencyContactName());
        }
        if(!StringUtils.equals(reqDto.getEmergencyContactRelation(), customerExtInfo.getEmergencyContactRelation())){
            isChanged = true;
            customerExtInfo.setEmergencyContactRelation(reqDto.getEmergencyContactRelation());
        }
        if(!StringUtils.equals(reqDto.getEmergencyContactPhone(), customerExtInfo.getEmergencyContactPhone())){
            isChanged = true;
            customerExtInfo.setEmergencyContactPhone(reqDto.getEmergencyContactPhone());
        }
        if(!StringUtils.equals(reqDto.getEmergencyContactAddress(), customerExtInfo.getEmergencyContactAddress())){
            isChanged = true;
            customerExtInfo.setEmergencyContactAddress(reqDto.getEmergencyContactAddress());
        }
        return isChanged;
    }
}

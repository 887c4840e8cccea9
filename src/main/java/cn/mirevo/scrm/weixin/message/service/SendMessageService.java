/*
 * Declares the customer-service send operations aimed at one fan: send from a request DTO, send an
 * already built response message with or without an operator id, and send a material.
 */
package cn.mirevo.scrm.weixin.message.service;

import cn.mirevo.scrm.weixin.message.dto.ConvrMsg;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.message.dto.req.SendCustomMsgReqDto;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.BaseRespMsg;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMessage;

/**
 * 客服消息: send a message or a material to one fan
 */
public interface SendMessageService {

    ConvrMsg send(SendCustomMsgReqDto params);

    /**
     * The operator-id overload returns an OfficialAccountMessage entity, while the overload at the
     * next declaration returns nothing.
     */
    OfficialAccountMessage send(BaseRespMsg msg, Long operatorId);

    void send(BaseRespMsg msg);

    Long sendMaterial(SendCustomMsgReqDto params);


}

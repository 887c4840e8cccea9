package cn.mirevo.scrm.weixin.autoreply.service;

import cn.mirevo.scrm.weixin.autoreply.dto.AutoReplyMsgDto;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyAddReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyDelReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyDto;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyListReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyModReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.KeywordAutoReplyListReq;
import cn.mirevo.scrm.weixin.autoreply.dto.resp.AutoReplyListResp;
import cn.mirevo.scrm.weixin.autoreply.dto.resp.KeywordAutoReplyListResp;
import cn.mirevo.scrm.weixin.enums.autoreply.AutoReplyType;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.message.dto.req.SendCustomMsgReqDto;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMessage;
import com.kuaike.scrm.dal.official.reply.dto.CommonAutoReplyDto;
import com.kuaike.scrm.dal.official.reply.dto.KeywordAutoReplyDto;

import java.util.Collection;
import java.util.List;

/**
 * Shared logic behind the typed services. add, modify, delete and queryCommonList take an
 * AutoReplyType to choose the kind of rule. syncMaterial is overloaded: one form takes a single
 * mediaId and returns its MsgData, the other takes a collection of ids and returns nothing. send
 * is overloaded too: the first form takes a reply dto plus appId, openId, tenant and task, and the
 * second takes a ready SendCustomMsgReqDto.
 */
public interface LogicAutoReplyService {
    /**
     * 添加
     *
     * @param req req
     * @param type type
     * @return id
     */
    Long add(AutoReplyAddReq req, AutoReplyType type);

    /**
     * 修改
     *
     * @param req req
     * @param type type
     * @return true：成功，false：失败
     */
    boolean modify(AutoReplyModReq req, AutoReplyType type);

    /**
     * 删除
     *
     * @param req req
     * @param type
     * @return true：成功，false：失败
     */
    boolean delete(AutoReplyDelReq req, AutoReplyType type);

    /**
     * 同步素材
     *
     * @param tenantId 租户id
     * @param mediaId  媒体id
     * @return 素材
     */
    MsgData syncMaterial(Long tenantId, String mediaId);

    /**
     * 查询列表数据
     *
     * @param req  req
     * @param type type
     * @return 结果列表
     */
    List<AutoReplyListResp> queryCommonList(AutoReplyListReq req, AutoReplyType type);

    /**
     * 按appId查找自动回复
     *
     * @param appId    appId
     * @param replyType replyType
     * @return 回复对象
     */
    List<CommonAutoReplyDto> getByAppId(String appId, AutoReplyType replyType);

    /**
     * 同步素材
     *
     * @param tenantId 租户id
     * @param ids      素材ids
     */
    void syncMaterial(Long tenantId, Collection<String> ids);

    /**
     * 记录自动回复的系统消息
     * @param req req
     * @return 系统消息
     */
    OfficialAccountMessage recordAutoSendSystemMsg(SendCustomMsgReqDto req);


    /**
     * 关键字列表
     *
     * @param req req
     * @return 列表
     */
    List<KeywordAutoReplyListResp> queryKeywordList(KeywordAutoReplyListReq req);


    /**
     * 转换为自动回复列表
     *
     * @param dtoList 传递进来的Dto对象
     * @return 列表
     */
    List<AutoReplyListResp> toCommonAutoReplyRespList(List<CommonAutoReplyDto> dtoList);


    /**
     * Keyword counterpart of toCommonAutoReplyRespList, whose results also carry keyword, match
     * way and question.
     */
    List<KeywordAutoReplyListResp> toKeywordAutoReplyRespList(List<KeywordAutoReplyDto> dtoList);

    /**
     * 通过自定义Dto发送消息
     *
     * @param autoReplyMsgDto autoReplyMsgDto
     * @param appId   appId
     * @param openId  openId
     * @param tenantId tenantId
     * @param task    task
     * @return true：成功，false：失败
     */
    boolean send(AutoReplyMsgDto autoReplyMsgDto, String appId, String openId, Long tenantId, String task);

    /**
     * 根据消息体发送消息
     *
     * @param req req
     * @return true：成功，false：失败
     */
    boolean send(SendCustomMsgReqDto req);

    /** 序列化自动回复Dto */
    String serialize(AutoReplyDto autoReplyDto);

    /** 解析自动回复Dto */
    AutoReplyMsgDto deserialize(String params);
    /**
     * 构建回复消息
     *
     * @param autoReplyMsgDto 消息体
     * @param appId           appId
     * @param openId          openId
     * @return msg 消息内容
     */
    SendCustomMsgReqDto buildReplyMsg(AutoReplyMsgDto autoReplyMsgDto, String appId, String openId);
}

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
 * Auto-reply operations. Methods that take an AutoReplyType apply only to replies of that type, so
 * the same request can act on different records depending on the type passed.
 */
public interface LogicAutoReplyService {

    /**
     * 新增
     * @param req {@link AutoReplyAddReq}
     * @param type 自动回复类型
     * @return 新增后的主键id
     */
    Long add(AutoReplyAddReq req, AutoReplyType type);

    /**
     * 修改
     * @param req {@link AutoReplyModReq}
     * @param type 自动回复类型
     * @return {@code true} 成功，{@code false} 数据不存在或修改失败
     */
    boolean modify(AutoReplyModReq req, AutoReplyType type);

    /**
     * 删除一条记录
     * @param req {@link AutoReplyDelReq}
     * @param type {@link AutoReplyType}
     * @return {@code true} 删除成功; {@code false} 数据库不存在或删除失败
     */
    boolean delete(AutoReplyDelReq req, AutoReplyType type);

    /**
     * 同步素材 (与微信同步), 根据id和素材id拉取从微信上拉取素材，覆盖数据库中的素材
     * @param id 数据库中的id
     * @param materialId 素材id
     * @return 返回微信拉取到的素材，方便查看同步结果
     */
    MsgData syncMaterial(Long id, String materialId);

    /**
     * 同步库中的所有素材(与微信同步)
     * @param id 数据库中的id
     * @param materialIds 微信中的素材id
     */
    void syncMaterial(Long id, Collection<String> materialIds);

    /**
     * 抽象记录，发送消息之后，需要记录消息
     * @param msgReq {@link SendCustomMsgReqDto}
     * @return {@link OfficialAccountMessage}
     */
    OfficialAccountMessage record(SendCustomMsgReqDto msgReq);

    /**
     * 查询关键词自动回复列表
     *
     * @param req {@link KeywordAutoReplyListReq}
     * @return 关键词列表
     */
    List<KeywordAutoReplyListResp> queryKeywordList(KeywordAutoReplyListReq req);

    /**
     * 拼装成自动回复
     *
     * @param list {@link KeywordAutoReplyDto}
     * @return 关键词列表
     */
    List<KeywordAutoReplyListResp> toKeywordAutoReplyRespList(List<KeywordAutoReplyDto> list);

    /**
     * 查询列表
     * @param req 入参
     * @param type autoReplyType
     * @return 返回数据
     */
    List<AutoReplyListResp> queryCommonList(AutoReplyListReq req, AutoReplyType type);

    /**
     * 拼装自动回复列表
     *
     * @param list {@link CommonAutoReplyDto}
     * @return 返回结果
     */
    List<AutoReplyListResp> toCommonAutoReplyRespList(List<CommonAutoReplyDto> list);

    /**
     * 发送消息
     * @param msgDto 消息内容
     * @param corpId 企业id
     * @param fansUserId 粉丝userId
     * @param userId 用户id
     * @param param remark
     * @return 是否发送成功
     */
    boolean send(AutoReplyMsgDto msgDto, String corpId, String fansUserId, Long userId, String param);

    /**
     * 发送自动回复
     * @param msgReqDto {@link SendCustomMsgReqDto}
     * @return {@code true}成功
     */
    boolean send(SendCustomMsgReqDto msgReqDto);

    /**
     * 获得发送消息内容
     * @param appId 公众号appId
     * @param type 自动回复类型
     * @return 自动回复列表
     */
    List<CommonAutoReplyDto> getByAppId(String appId, AutoReplyType type);

    /**
     * Produces JSON from an AutoReplyDto. deserialize returns an AutoReplyMsgDto rather than an
     * AutoReplyDto, so the two calls are not declared to be exact inverses.
     */
    String serialize(AutoReplyDto dto);

    AutoReplyMsgDto deserialize(String json);

    /**
     * Builds a custom-message request for one fan, addressed by openid. The result is the type
     * accepted by send(SendCustomMsgReqDto) and record(SendCustomMsgReqDto).
     */
    SendCustomMsgReqDto buildReplyMsg(AutoReplyMsgDto msgDto, String official, String openid);
}

/*
 * Turns stored chat records (WeworkMessage) into TalkerMessageRespDto objects for one
 * conversation, each with sender names, an avatar and a typed message body. convertMessageList
 * first resolves quoted messages through fillQuoteMsg. It then loads name and avatar lookups once
 * for the whole page: from chat-room member and alias tables when conType is 1, or from the single
 * contact record otherwise. Each message and its quote then go through convertToMsgRespDto.
 * convertMessage builds the base DTO and a ChatMsg, and decodeContentBase64 picks a per-type
 * handler by content type code, usually one that Base64-decodes a protobuf payload. Any exception
 * while decoding falls back to a placeholder text body, so one bad record does not abort the whole
 * list.
 */
package cn.mirevo.scrm.vip.service.impl;

import cn.mirevo.scrm.vip.model.PersonCard;
import cn.mirevo.scrm.weworkmessage.model.pb.EmotionMessage;
import cn.mirevo.scrm.weworkmessage.model.pb.FileMessage;
import cn.mirevo.scrm.weworkmessage.model.pb.IdSystemTipsMessage;
import cn.mirevo.scrm.weworkmessage.model.pb.IdTips;
import cn.mirevo.scrm.weworkmessage.model.pb.KfCard;
import cn.mirevo.scrm.weworkmessage.model.pb.LinkMessage;
import cn.mirevo.scrm.weworkmessage.model.pb.LocationMessage;
import cn.mirevo.scrm.weworkmessage.model.pb.PersonalCard;
import cn.mirevo.scrm.weworkmessage.model.pb.VideoMessage;
import cn.mirevo.wework.sdk.entity.chat.ChatMsg;
import cn.mirevo.wework.sdk.entity.chat.msg.Emotion;
import cn.mirevo.wework.sdk.entity.chat.msg.File;
import cn.mirevo.wework.sdk.entity.chat.msg.Image;
import cn.mirevo.wework.sdk.entity.chat.msg.Link;
import cn.mirevo.wework.sdk.entity.chat.msg.Location;
import cn.mirevo.wework.sdk.entity.chat.msg.Text;
import cn.mirevo.wework.sdk.entity.chat.msg.Video;
import cn.mirevo.wework.sdk.entity.chat.msg.Voice;
import cn.mirevo.wework.sdk.enums.ChatMsgType;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.protobuf.InvalidProtocolBufferException;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.dto.TalkerMessageRespDto;
import com.kuaike.scrm.dal.vip.entity.VipWeworkAccount;
import com.kuaike.scrm.dal.vip.entity.VipWeworkAliasInfo;
import com.kuaike.scrm.dal.vip.entity.VipWeworkContact;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAccountMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAliasInfoMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkChatRoomRelationMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkContactMapper;
import com.kuaike.scrm.vip.dto.model.WeworkMessage;
import com.kuaike.scrm.vip.service.WeworkCommonMessageService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MessageConvertSupport {
    private static final Logger log = LoggerFactory.getLogger(MessageConvertSupport.class);

    /**
     * The mappers supply account, alias, contact and chat-room member data;
     * weworkCommonMessageService loads quoted messages by request id.
     */
    @Autowired
    private VipWeworkAccountMapper vipWeworkAccountMapper;
    @Autowired
    private VipWeworkAliasInfoMapper vipWeworkAliasInfoMapper;
    @Autowired
    private VipWeworkContactMapper vipWeworkContactMapper;
    @Autowired
    private VipWeworkChatRoomRelationMapper vipWeworkChatRoomRelationMapper;
    @Autowired
    private WeworkCommonMessageService weworkCommonMessageService;



    /**
     * The list must not be empty, because the first element supplies both the corp id for the
     * quote lookup and the conversation type, and every message is treated as sharing them. The
     * output keeps the input order, with one DTO per message and any quoted message attached as a
     * nested DTO.
     */
    public List<TalkerMessageRespDto> convertMessageList(Long bizId, String weworkId, String weworkUserNum,
                                                         String conId, List<WeworkMessage> messageList) {

        // This runs before the lookups so that senders of quoted messages are added to the member
        // id set; it also attaches each found quoted message to its message in place.
        Set<String> quoteSenderIds = fillQuoteMsg(messageList.get(0).getCorpId(), messageList);

        Integer conType = messageList.get(0).getConType();
        Map<String, String> remarkMap = Maps.newHashMap();
        Map<String, String> nicknameMap = Maps.newHashMap();
        Map<String, String> avatarMap = Maps.newHashMap();

        // conType 1: chat room
        if (1 == conType.intValue()) {
            // Collected as a set so each sender is queried once, however many messages they sent.
            Set<String> memberIds =  messageList.stream().map(WeworkMessage::getSenderId).collect(Collectors.toSet());

            if (CollectionUtils.isNotEmpty(quoteSenderIds)) {
                memberIds.addAll(quoteSenderIds);
            }

            // Remarks are kept per chat room and keyed by member id; they become the displayed
            // sender name.
            Map<String, String> remarks = vipWeworkChatRoomRelationMapper.queryChatRoomMemberRemark(conId, memberIds);
            if (MapUtils.isNotEmpty(remarks)) {
                remarkMap.putAll(remarks);
            }

            // Alias rows give the original nickname and avatar; if two rows share a wework id, the
            // later one overwrites the earlier in both maps.
            List<VipWeworkAliasInfo> aliasInfoList = vipWeworkAliasInfoMapper.queryAlias(memberIds);
            if (CollectionUtils.isNotEmpty(aliasInfoList)) {
                for (VipWeworkAliasInfo aliasInfo : aliasInfoList) {
                    nicknameMap.put(aliasInfo.getWeworkId(), aliasInfo.getNickname());
                    avatarMap.put(aliasInfo.getWeworkId(), aliasInfo.getAvatar());
                }
            }
        } else {
            // In a one-to-one chat only the contact itself (conId) is looked up, so any sender
            // other than the contact and the own account ends up with null names and avatar.
            VipWeworkContact vipWeworkContact = vipWeworkContactMapper.queryByWeworkIdAndContactId(weworkId, conId, bizId);
            if (vipWeworkContact != null) {
                avatarMap.put(conId, vipWeworkContact.getAvatar());
                nicknameMap.put(conId, vipWeworkContact.getNickname());
                remarkMap.put(conId, vipWeworkContact.getRemark());
            }
        }

        // Loaded once and used for every message whose sender is weworkId itself.
        VipWeworkAccount vipWeworkAccount = vipWeworkAccountMapper.getWeworkAccount(bizId, weworkId);
        // Sized to the message count because exactly one DTO is added per message.
        List<TalkerMessageRespDto> talkerMsgList = Lists.newArrayListWithCapacity(messageList.size());


        for (WeworkMessage item : messageList) {
            TalkerMessageRespDto talkerMessageRespDto = convertToMsgRespDto(weworkId, weworkUserNum, vipWeworkAccount,
                    remarkMap, nicknameMap, avatarMap, item);

            WeworkMessage quoteWeworkMessage = item.getQuoteWeworkMessage();
            if (quoteWeworkMessage != null) {
                // The quote is resolved with the same lookup maps, which is why its sender was
                // added to memberIds above.
                TalkerMessageRespDto quoteRespDto = convertToMsgRespDto(weworkId, weworkUserNum, vipWeworkAccount,
                        remarkMap, nicknameMap, avatarMap, quoteWeworkMessage);
                talkerMessageRespDto.setQuoteMsgRespDto(quoteRespDto);
            }

            talkerMsgList.add(talkerMessageRespDto);
        }

        return talkerMsgList;
    }

    /**
     * Builds the base DTO and then overwrites the sender fields that convertMessage set. For the
     * account's own messages, weworkUserNum and the account's nickname and avatar are used. For
     * anyone else, the remark becomes senderName and the alias or contact nickname becomes
     * sendOriginName. A missing map entry leaves the field null rather than keeping the name
     * stored on the message.
     */
    private TalkerMessageRespDto convertToMsgRespDto(String weworkId, String weworkUserNum, VipWeworkAccount vipWeworkAccount,
                                                     Map<String, String> remarkMap, Map<String, String> nicknameMap,
                                                     Map<String, String> avatarMap, WeworkMessage item) {
        TalkerMessageRespDto talkerMessageRespDto = convertMessage(item);

        if (weworkId.equals(item.getSenderId())) {
            talkerMessageRespDto.setSendNum(weworkUserNum);
            talkerMessageRespDto.setSenderName(vipWeworkAccount.getNickname());
            talkerMessageRespDto.setSendOriginName(vipWeworkAccount.getNickname());
            talkerMessageRespDto.setAvatar(vipWeworkAccount.getAvatar());
        } else {
            talkerMessageRespDto.setSenderName(remarkMap.get(item.getSenderId()));
            talkerMessageRespDto.setSendOriginName(nicknameMap.get(item.getSenderId()));
            talkerMessageRespDto.setAvatar(avatarMap.get(item.getSenderId()));
        }
        return talkerMessageRespDto;
    }

    /**
     * Returns the sender ids of the quoted messages that were found. It returns an empty set when
     * no message quotes anything or when the service finds none of them. Quoted messages are
     * fetched in one call for the distinct request ids, and a request id with no match leaves that
     * message without a quote.
     */
    private Set<String> fillQuoteMsg(String corpId, List<WeworkMessage> messages) {

        Set<String> quoteMsgRequestIds = messages.stream()
                .map(WeworkMessage::getQuoteMsgRequestId)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toSet());

        // Logged and returned early, without calling the service.
        if (CollectionUtils.isEmpty(quoteMsgRequestIds)) {
            log.info("fillQuoteMsg: quoteMsgRequestIds is null");
            return Collections.emptySet();
        }

        List<WeworkMessage> quoteMsgList = weworkCommonMessageService
                .queryListByRequestIds(corpId, quoteMsgRequestIds);

        if (CollectionUtils.isEmpty(quoteMsgList)) {
            log.info("fillQuoteMsg: quoteMsgRequestIds is null");
            return Collections.emptySet();
        }

        // If the service returns two messages with the same request id, the merge function keeps
        // the later one instead of throwing.
        Map<String, WeworkMessage> requestIdAnMsgMap = quoteMsgList.stream()
                .collect(Collectors.toMap(WeworkMessage::getRequestId, a -> a, (u, v) -> v));

        Set<String> resultSet = Sets.newHashSet();

        for (WeworkMessage message : messages) {
            String quoteMsgRequestId = message.getQuoteMsgRequestId();
            if (StringUtils.isBlank(quoteMsgRequestId))  {
                continue;
            }

            WeworkMessage quoteMsg = requestIdAnMsgMap.get(quoteMsgRequestId);
            if (quoteMsg != null) {
                // This mutates the caller's message, so convertMessageList can read the quote back
                // via getQuoteWeworkMessage.
                message.setQuoteWeworkMessage(quoteMsg);

                if (StringUtils.isNotBlank(quoteMsg.getSenderId())) {
                    resultSet.add(quoteMsg.getSenderId());
                }
            }
        }

        return resultSet;
    }

    /**
     * Fills id, sender, time and file status from the record, leaving avatar and send number null
     * for a caller to supply. The body is built as a ChatMsg, filled by decodeContentBase64, and
     * then turned into a map with JacksonUtil, so the DTO carries it as generic key-value data.
     * sendTime must be non-null, because its epoch millis are read outside the decoding try block.
     */
    public TalkerMessageRespDto convertMessage(WeworkMessage weworkMessage) {
        TalkerMessageRespDto respDto = new TalkerMessageRespDto();
        respDto.setMsgId(weworkMessage.getUniqueId());
        respDto.setSenderId(weworkMessage.getSenderId());

        respDto.setSenderName(weworkMessage.getSenderName());
        respDto.setSendOriginName(weworkMessage.getSenderName());
        respDto.setAvatar(null);
        respDto.setSendNum(null);
        respDto.setRequestId(weworkMessage.getRequestId());
        respDto.setMsgTime(weworkMessage.getSendTime());
        respDto.setFileStatus(weworkMessage.getFileStatus());

        ChatMsg chatMsg = new ChatMsg();
        chatMsg.setMsgId(weworkMessage.getUniqueId());

        chatMsg.setFrom(weworkMessage.getSenderId());
        chatMsg.setMsgTime(weworkMessage.getSendTime().getTime());
        chatMsg.setFileUrl(weworkMessage.getFileUrl());
        chatMsg.setFileName(weworkMessage.getFileName());
        // Derived from the stored file name: report.pdf gives pdf, and a name without a dot gives
        // an empty string.
        chatMsg.setFileType(FilenameUtils.getExtension(chatMsg.getFileName()));
        chatMsg.setTranscodeFileUrl(weworkMessage.getTranscodeFileUrl());

        // Only the value 1 marks a message as revoked; null or any other value leaves the flag
        // unset.
        if (weworkMessage.getIsRevoke() != null && NumberUtils.INTEGER_ONE.equals(weworkMessage.getIsRevoke())) {
            chatMsg.setIsRevoked(true);
        }

        // 消息对象
        decodeContentBase64(weworkMessage, chatMsg);
        respDto.setMessage(JacksonUtil.toMap(chatMsg));
        respDto.setIsSend(weworkMessage.getIsSend());
        return respDto;
    }

    private void text(WeworkMessage wm, ChatMsg chatMsg) {
        Text text = new Text();
        text.setContent(wm.getContent());
        chatMsg.setText(text);

        chatMsg.setMsgType(ChatMsgType.TEXT.getValue());
    }

    /**
     * Base64-decodes the content and parses it as a FileMessage protobuf. Malformed Base64 or
     * protobuf throws here, and decodeContentBase64 then substitutes the placeholder body. The md5
     * bytes are read as UTF-8 text, as they are carried in the payload.
     */
    private void image(WeworkMessage wm, ChatMsg chatMsg) throws InvalidProtocolBufferException {
        byte[] data = Base64.getDecoder().decode(wm.getContentBase64());
        FileMessage message = FileMessage.parseFrom(data);
        Image image = new Image();
        image.setFileSize(message.getSize());
        image.setMd5sum(message.getMd5().toString(StandardCharsets.UTF_8));

        chatMsg.setImage(image);
        chatMsg.setMsgType(ChatMsgType.IMAGE.getValue());

        chatMsg.setFileUrl(wm.getFileUrl());
    }

    private void emotion(WeworkMessage wm, ChatMsg chatMsg) throws InvalidProtocolBufferException {
        byte[] data = Base64.getDecoder().decode(wm.getContentBase64());
        EmotionMessage message = EmotionMessage.parseFrom(data);
        Emotion emotion = new Emotion();
        emotion.setHeight(message.getHeight());
        // The long size is narrowed with a cast, here and in the voice, video and file handlers,
        // so only sizes within int range come through unchanged.
        emotion.setImageSize((int) message.getSize());
        emotion.setWidth(message.getWidth());
        emotion.setType(message.getType());

        chatMsg.setEmotion(emotion);
        chatMsg.setMsgType(ChatMsgType.EMOTION.getValue());
    }

    private void voice(WeworkMessage wm, ChatMsg chatMsg) throws InvalidProtocolBufferException {
        byte[] data = Base64.getDecoder().decode(wm.getContentBase64());
        FileMessage message = FileMessage.parseFrom(data);
        Voice voice = new Voice();
        voice.setMd5sum(message.getMd5().toString(StandardCharsets.UTF_8));
        voice.setVoiceSize((int) message.getSize());
        // The play length comes from the voice time field of the same FileMessage layout that
        // images and files use.
        voice.setPlayLength(message.getVoiceTime());

        chatMsg.setVoice(voice);
        chatMsg.setMsgType(ChatMsgType.VOICE.getValue());
    }

    private void video(WeworkMessage wm, ChatMsg chatMsg) throws InvalidProtocolBufferException {
        byte[] data = Base64.getDecoder().decode(wm.getContentBase64());
        VideoMessage message = VideoMessage.parseFrom(data);
        Video video = new Video();
        video.setFileSize((int) message.getSize());
        video.setPlayLength(message.getVideoDuration());
        video.setMd5sum(message.getMd5().toString(StandardCharsets.UTF_8));

        chatMsg.setVideo(video);
        chatMsg.setMsgType(ChatMsgType.VIDEO.getValue());
    }

    /**
     * Personal cards and kf cards share PersonCard and the CARD type, and both copy the avatar URL
     * into the ChatMsg file URL. The numeric vid and corp id are turned into strings with
     * String.valueOf.
     */
    private void personalCard(WeworkMessage wm, ChatMsg chatMsg) throws InvalidProtocolBufferException {
        byte[] data = Base64.getDecoder().decode(wm.getContentBase64());
        PersonalCard message = PersonalCard.parseFrom(data);
        PersonCard card = new PersonCard();
        card.setCorpName(message.getCorpName().toString(StandardCharsets.UTF_8));
        card.setName(message.getName().toString(StandardCharsets.UTF_8));
        card.setAvatar(message.getAvatarUrl().toString(StandardCharsets.UTF_8));
        card.setUserId(String.valueOf(message.getVid()));
        card.setCorpId(String.valueOf(message.getCorpId()));

        chatMsg.setMsgType(ChatMsgType.CARD.getValue());
        chatMsg.setFileUrl(message.getAvatarUrl().toString(StandardCharsets.UTF_8));
        chatMsg.setCard(card);
    }

    private void kfCard(WeworkMessage wm, ChatMsg chatMsg) throws InvalidProtocolBufferException {
        byte[] data = Base64.getDecoder().decode(wm.getContentBase64());
        KfCard message = KfCard.parseFrom(data);
        PersonCard card = new PersonCard();
        card.setCorpName(message.getCorpName().toString(StandardCharsets.UTF_8));
        card.setName(message.getName().toString(StandardCharsets.UTF_8));
        card.setAvatar(message.getAvatarUrl().toString(StandardCharsets.UTF_8));
        // Only this card type carries a kf URL; personalCard leaves it unset.
        card.setKfUrl(message.getKfUrl().toString(StandardCharsets.UTF_8));
        card.setUserId(String.valueOf(message.getVid()));
        card.setCorpId(String.valueOf(message.getCorpId()));

        chatMsg.setMsgType(ChatMsgType.CARD.getValue());
        chatMsg.setFileUrl(message.getAvatarUrl().toString(StandardCharsets.UTF_8));
        chatMsg.setCard(card);
    }

    private void link(WeworkMessage wm, ChatMsg chatMsg) throws InvalidProtocolBufferException {
        byte[] data = Base64.getDecoder().decode(wm.getContentBase64());
        LinkMessage message = LinkMessage.parseFrom(data);
        Link link = new Link();
        link.setDescription(message.getDescription().toString(StandardCharsets.UTF_8));
        link.setLinkUrl(message.getLinkUrl().toString(StandardCharsets.UTF_8));
        link.setTitle(message.getTitle().toString(StandardCharsets.UTF_8));

        // The link image comes from the stored file URL, not from the protobuf payload.
        link.setImageUrl(wm.getFileUrl());

        chatMsg.setMsgType(ChatMsgType.LINK.getValue());
        chatMsg.setLink(link);
    }

    private void file(WeworkMessage wm, ChatMsg chatMsg) throws InvalidProtocolBufferException {
        byte[] data = Base64.getDecoder().decode(wm.getContentBase64());
        FileMessage message = FileMessage.parseFrom(data);
        File file = new File();

        file.setFileSize((int) message.getSize());
        file.setFilename(message.getFileName().toString(StandardCharsets.UTF_8));
        // The extension is taken after the last dot of the decoded name, so a.tar.gz yields gz.
        // This is separate from the ChatMsg fileType, which comes from the stored name.
        file.setFileext(FilenameUtils.getExtension(file.getFilename()));

        chatMsg.setMsgType(ChatMsgType.FILE.getValue());
        chatMsg.setFile(file);
    }

    private void location(WeworkMessage wm, ChatMsg chatMsg) throws InvalidProtocolBufferException {
        byte[] data = Base64.getDecoder().decode(wm.getContentBase64());
        LocationMessage message = LocationMessage.parseFrom(data);
        Location location = new Location();
        location.setLatitude(message.getLatitude());
        location.setLongitude(message.getLongitude());
        location.setTitle(message.getTitle().toString(StandardCharsets.UTF_8));
        location.setAddress(message.getAddress().toString(StandardCharsets.UTF_8));
        location.setZoom((int) message.getZoom());

        chatMsg.setMsgType(ChatMsgType.LOCATION.getValue());
        chatMsg.setLocation(location);
    }

    /**
     * Concatenates the tip texts in list order with no separator, so tips A and B become AB, and
     * shows the result as a system text.
     */
    private void idSystemTips(WeworkMessage wm, ChatMsg chatMsg) throws InvalidProtocolBufferException {
        byte[] data = Base64.getDecoder().decode(wm.getContentBase64());
        IdSystemTipsMessage idSystemTipsMessage = IdSystemTipsMessage.parseFrom(data);
        StringBuilder stringBuffer = new StringBuilder();
        for (IdTips item : idSystemTipsMessage.getTipsList()) {
            stringBuffer.append(item.getTips().toString(StandardCharsets.UTF_8));
        }

        Text text = new Text();
        text.setContent(stringBuffer.toString());

        chatMsg.setText(text);
        // The system-style handlers use the literal type string system rather than a ChatMsgType
        // value.
        chatMsg.setMsgType("system");
    }

    /**
     * Parses a single IdTips from the payload, unlike idSystemTips, which reads a list of them.
     */
    private void textNotify(WeworkMessage wm, ChatMsg chatMsg) throws InvalidProtocolBufferException {
        byte[] data = Base64.getDecoder().decode(wm.getContentBase64());
        IdTips tips = IdTips.parseFrom(data);
        Text text = new Text();
        text.setContent(tips.getTips().toString(StandardCharsets.UTF_8));

        chatMsg.setText(text);
        chatMsg.setMsgType("system");
    }

    private void addRoomMember(WeworkMessage wm, ChatMsg chatMsg) {
        Text text = new Text();
        text.setContent(wm.getContent());

        chatMsg.setText(text);
        chatMsg.setMsgType("system");
    }

    /**
     * The content holds member ids separated by semicolons. Each id with an alias row contributes
     * a name, in the order the mapper returns the rows, and ids without a row are dropped. Names
     * are joined with the enumeration comma, except that the last name is preceded by the
     * connector character: A, B, C give A、B和C, two names give A和B, and one name stands alone. If
     * no alias is found, a fixed placeholder word is used instead.
     */
    private void createRoom(WeworkMessage wm, ChatMsg chatMsg) {
        Text text = new Text();
        // This content is replaced in both branches below, so it only survives if an exception
        // interrupts the method.
        text.setContent(wm.getContent());
        List<String> memberIds = Arrays.asList(wm.getContent().split(";"));
        List<VipWeworkAliasInfo> aliasList = vipWeworkAliasInfoMapper.queryAliasInfoByWeworkIds(memberIds);
        int memberSize = aliasList.size();
        String memberNames = "好友";
        if (memberSize > 0) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (VipWeworkAliasInfo alias : aliasList) {
                // The viewing account's own id is shown as the second-person word instead of its
                // nickname.
                if (Objects.equals(wm.getWeworkId(), alias.getWeworkId())) {
                    sb.append('你');
                } else {
                    sb.append(alias.getNickname());
                }
                if (i < memberSize - 1) {
                    if (i < memberSize - 2) {
                        sb.append('、');
                    } else {
                        sb.append('和');
                    }
                }
                i++;
            }
            memberNames = sb.toString();
        }
        // An external flag of 1 picks the external-group label, and any other value picks the
        // internal one. A null flag throws on unboxing and falls back to the placeholder body.
        String room = (wm.getExternalFlag().intValue()==1)?"外部群":"内部群";

        // When the viewing account owns the room, the sentence starts with the second-person form.
        // Otherwise the owner's nickname is looked up, with a generic group-owner word when no
        // alias row exists.
        if (Objects.equals(wm.getWeworkId(), wm.getOwner())) {
            text.setContent("你邀请" + memberNames + "加入了" + room);
        } else {
            VipWeworkAliasInfo owner = vipWeworkAliasInfoMapper.selectAliasInfoByWeworkId(wm.getOwner());
            String ownerName = owner == null ? "群主" : owner.getNickname();
            text.setContent(ownerName + "邀请" + memberNames + "加入了" + room);
        }

        chatMsg.setText(text);
        chatMsg.setMsgType("system");
    }

    /**
     * Chooses between two fixed sentences depending on whether the viewing account owns the room;
     * the message content is not read.
     */
    private void dismiss(WeworkMessage wm, ChatMsg chatMsg) {
        Text text = new Text();
        if (Objects.equals(wm.getWeworkId(), wm.getOwner())) {
            text.setContent("你已解散群聊，所有群成员被移出了群聊");
        } else {
            text.setContent("群主已解散该群聊");
        }

        chatMsg.setText(text);
        chatMsg.setMsgType("system");
    }

    /**
     * The new name is taken from the content and wrapped in quotation marks. The actor is the
     * viewer when the viewer owns the room, and the group owner otherwise.
     */
    private void changeRoomName(WeworkMessage wm, ChatMsg chatMsg) {
        Text text = new Text();
        if (Objects.equals(wm.getWeworkId(), wm.getOwner())) {
            text.setContent("你修改群名为\"" + wm.getContent() + "\"");
        } else {
            text.setContent("群主修改群名为\"" + wm.getContent() + "\"");
        }

        chatMsg.setText(text);
        chatMsg.setMsgType("system");
    }

    private void textControl(WeworkMessage wm, ChatMsg chatMsg) {
        Text text = new Text();
        text.setContent(wm.getContent());

        chatMsg.setText(text);
        chatMsg.setMsgType("system");
    }

    /**
     * Logs the raw payload for diagnosis and shows a fixed placeholder text typed as TEXT, so the
     * client renders it like an ordinary text message. It is also the fallback after any decoding
     * exception, where it overwrites whatever text and type a handler had already set.
     */
    private void unknown(WeworkMessage weworkMessage, ChatMsg chatMsg) {
        log.info("unknown content-type:{}, requestId:{}, contentBase64:{}, content:{}",
                weworkMessage.getContentType(), weworkMessage.getRequestId(),
                weworkMessage.getContentBase64(), weworkMessage.getContent());

        Text text = new Text();
        text.setContent("[消息暂不支持]");
        chatMsg.setMsgType(ChatMsgType.TEXT.getValue());
        chatMsg.setText(text);
    }

    /**
     * Several codes share one handler; for example, 7, 14 and 101 all go to image. A null content
     * type fails on unboxing in the switch and, like every handler exception, is caught and turned
     * into the placeholder body. Codes not listed reach default and get the same placeholder after
     * a log line.
     */
    private void decodeContentBase64(WeworkMessage weworkMessage, ChatMsg chatMsg) {
        try {
            // dispatch on the raw content type code
            switch (weworkMessage.getContentType()) {
                case 0:
                case 2:
                    text(weworkMessage, chatMsg);
                    break;
                case 5:
                case 17:
                case 23:
                case 103:
                    video(weworkMessage, chatMsg);
                    break;
                case 6:
                    location(weworkMessage, chatMsg);
                    break;
                case 7:
                case 14:
                case 101:
                    image(weworkMessage, chatMsg);
                    break;
                case 8:
                case 15:
                case 102:
                    file(weworkMessage, chatMsg);
                    break;
                case 9:
                case 16:
                    voice(weworkMessage, chatMsg);
                    break;
                case 13:
                    link(weworkMessage, chatMsg);
                    break;
                case 29:
                case 104:
                    emotion(weworkMessage, chatMsg);
                    break;
                case 41:
                    personalCard(weworkMessage, chatMsg);
                    break;
                case 148:
                    kfCard(weworkMessage, chatMsg);
                    break;
                case 1001:
                    changeRoomName(weworkMessage, chatMsg);
                    break;
                case 1002:
                    addRoomMember(weworkMessage, chatMsg);
                    break;
                case 1006:
                    createRoom(weworkMessage, chatMsg);
                    break;
                case 1011:
                    textControl(weworkMessage, chatMsg);
                    break;
                case 1023:
                    dismiss(weworkMessage, chatMsg);
                    break;
                case 1037:
                    idSystemTips(weworkMessage, chatMsg);
                    break;
                case 1054:
                    textNotify(weworkMessage, chatMsg);
                    break;
                default:
                    log.info("unsupported content-type:{}, requestId:{}",
                            weworkMessage.getContentType(), weworkMessage.getRequestId());
                    unknown(weworkMessage, chatMsg);
                    break;
            }
        } catch (Exception e) {
            log.error("消息解析失败, message:{}", weworkMessage, e);
            unknown(weworkMessage, chatMsg);
        }
    }
}

/*
 * Maps a numeric content type to one overridable hook per message kind. Several codes share a
 * hook, for example 7, 14 and 101 all go to image. The base hooks only log appInfo and return
 * false. Subclasses override dispatch to add their own gating and then call super.dispatch to
 * reach the hooks. They override the hooks they act on, and the rest keep this logging behaviour.
 */
package cn.mirevo.scrm.vip.handler;

import com.kuaike.scrm.vip.dto.model.WeworkMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractDispatcher {

    private static final Logger log = LoggerFactory.getLogger(AbstractDispatcher.class);

    /**
     * The boolean each hook returns is ignored here. It matters only to subclass code that chains
     * hooks together.
     */
    public void dispatch(WeworkMessage weworkMessage) {
        Integer contentType = weworkMessage.getContentType();
        if(contentType == null) {
            log.warn("contentType is null, requestId={}", weworkMessage.getRequestId());
            return;
        }

        // Codes 1001, 1002, 1003, 1006, 1011 and 1023 are the event types that the top-level
        // dispatcher exempts from the bot-sent filter. Codes not listed go to unknown.
        switch (contentType) {
            case 0:
            case 2:
                text(weworkMessage);
                break;
            case 7:
            case 14:
            case 101:
                image(weworkMessage);
                break;
            case 29:
            case 104:
                emotion(weworkMessage);
                break;
            case 9:
            case 16:
                voice(weworkMessage);
                break;
            case 5:
            case 17:
            case 23:
            case 103:
                video(weworkMessage);
                break;
            case 8:
            case 15:
            case 102:
                file(weworkMessage);
                break;
            case 13:
                link(weworkMessage);
                break;
            case 41:
                personalCard(weworkMessage);
                break;
            case 1001:
                changeRoomName(weworkMessage);
                break;
            case 1002:
                addRoomMember(weworkMessage);
                break;
            case 1003:
                deleteRoomMember(weworkMessage);
                break;
            case 1006:
                createRoom(weworkMessage);
                break;
            case 1023:
                dismissRoom(weworkMessage);
                break;
            case 1011:
                textControl(weworkMessage);
                break;
            default:
                unknown(weworkMessage);
                break;
        }
    }

    /**
     * Fallback for unmapped content types. It only logs the type and request id.
     */
    public void unknown(WeworkMessage weworkMessage) {
        log.info("Unknown contentType:{}, requestId:{}", weworkMessage.getContentType(), weworkMessage.getRequestId());
    }

    /**
     * Each default hook returns false, meaning no reply was produced.
     */
    public boolean text(WeworkMessage weworkMessage) {
        log.info("text:{}", weworkMessage.getAppInfo());
        return false;
    }

    public boolean image(WeworkMessage weworkMessage) {
        log.info("image:{}", weworkMessage.getAppInfo());
        return false;
    }

    public boolean emotion(WeworkMessage weworkMessage) {
        log.info("emotion:{}", weworkMessage.getAppInfo());
        return false;
    }

    public boolean voice(WeworkMessage weworkMessage) {
        log.info("voice:{}", weworkMessage.getAppInfo());
        return false;
    }

    public boolean video(WeworkMessage weworkMessage) {
        log.info("video:{}", weworkMessage.getAppInfo());
        return false;
    }

    public boolean file(WeworkMessage weworkMessage) {
        log.info("file:{}", weworkMessage.getAppInfo());
        return false;
    }

    public boolean link(WeworkMessage weworkMessage) {
        log.info("link:{}", weworkMessage.getAppInfo());
        return false;
    }

    public boolean personalCard(WeworkMessage weworkMessage) {
        log.info("personalCard:{}", weworkMessage.getAppInfo());
        return false;
    }

    public boolean changeRoomName(WeworkMessage weworkMessage) {
        log.info("changeRoomName:{}", weworkMessage.getAppInfo());
        return false;
    }

    public boolean addRoomMember(WeworkMessage weworkMessage) {
        log.info("addRoomMember:{}", weworkMessage.getAppInfo());
        return false;
    }

    public boolean deleteRoomMember(WeworkMessage weworkMessage) {
        log.info("deleteRoomMember:{}", weworkMessage.getAppInfo());
        return false;
    }

    public boolean createRoom(WeworkMessage weworkMessage) {
        log.info("createRoom:{}", weworkMessage.getAppInfo());
        return false;
    }

    public boolean dismissRoom(WeworkMessage weworkMessage) {
        log.info("dismissRoom:{}", weworkMessage.getAppInfo());
        return false;
    }

    public boolean textControl(WeworkMessage weworkMessage) {
        log.info("textControl:{}", weworkMessage.getAppInfo());
        return false;
    }

}

/*
 * Recognises system notice texts in chat messages by matching the whole string against fixed
 * regexes, pulls the added friend's nickname out of friend-added notices, and strips @-mentions
 * and quoted-reply blocks from message text. Every member is static, and getJoinFriendNickName
 * relies on match before slicing.
 */
package cn.mirevo.scrm.vip.reply.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;

public final class MsgUtils {

    private MsgUtils() {
    }

    /**
     * 好友主动发起：我通过了你的联系人验证请求，现在我们可以开始聊天了
     */
    public static final String ADD_FRIEND_FORWARDLY = "我通过了你的联系人验证请求，现在我们可以开始聊天了";

    /**
     * 好友主动发起：我已经添加了你，现在我们可以开始聊天了。
     */
    public static final String ADD_FRIEND_FORWARDLY_2 = "我已经添加了你，现在我们可以开始聊天了。";

    /**
     * 你已添加了XX，现在可以开始聊天了。
     */
    public static final Pattern FRIEND_IS_JOINED_PATTERN =
            Pattern.compile("你已添加了(.*?)，现在可以开始聊天了。");

    /**
     * XX刚刚把你添加到通讯录，现在可以开始聊天了。
     */
    public static final Pattern JOINED_BY_FRIEND_PATTERN =
            Pattern.compile("(.*?)刚刚把你添加到通讯录，现在可以开始聊天了。");

    /**
     * X 还不是你的联系人，请先发送申请验证，对方通过验证后，才能聊天。发送联系人申请
     */
    public static final Pattern NOT_FRIEND_PATTERN =
            Pattern.compile("(.*?)还不是你的联系人，请先发送申请验证，对方通过验证后，才能聊天。发送联系人申请");

    /**
     * X 开启了联系人验证，你还不是他（她）的联系人。请先发送联系人验证请求，对方验证通过后，才能聊天。 发送联系人验证
     */
    public static final Pattern NOT_FRIEND_PATTERN_MSG =
            Pattern.compile("(.*?)开启了联系人验证，你还不是他（她）的联系人。请先发送联系人验证请求，对方验证通过后，才能聊天。 发送联系人验证");

    /**
     * “你已成为新群主”
     */
    public static final Pattern GROUP_YOU_ARE_OWNER_PATTERN = Pattern.compile("你已成为新群主");

    /***
     * “你被"XXX"移出群聊”
     */
    public static final Pattern GROUP_YOU_ARE_KICKED_PATTERN = Pattern.compile("你被\"(.*?)\"移出群聊");

    /***
     * ""XXX"与群里其他人都不是微信朋友关系，请注意隐私安全"
     */
    public static final Pattern GROUP_STRANGER_PATTERN =
            Pattern.compile("\"(.*?)\"与群里其他人都不是微信朋友关系，请注意隐私安全");

    /**
     * 判断是否匹配
     */
    public static boolean match(String message, Pattern pattern) {
        if (StringUtils.isBlank(message)) {
            return false;
        }
        Matcher matcher = pattern.matcher(message);
        // matches() requires the entire message to fit the pattern, so any extra text before or
        // after makes it fail.
        return matcher.matches();
    }

    public static String getJoinFriendNickName(String text) {
        if (match(text, FRIEND_IS_JOINED_PATTERN)) {
            int begin = "你已添加了".length();
            // The nickname is cut out by the fixed prefix and suffix lengths instead of the regex
            // group: for "你已添加了abc，现在可以开始聊天了。" (19 chars), begin is 5, end is 19 - 11 = 8, giving
            // "abc".
            int end = text.length() - "，现在可以开始聊天了。".length();
            return text.substring(begin, end);
        } else if (match(text, JOINED_BY_FRIEND_PATTERN)) {
            int begin = 0;
            int end = text.length() - "刚刚把你添加到通讯录，现在可以开始聊天了。".length();
            return text.substring(begin, end);
        } else {
            // Returned when neither pattern matches, including for blank text.
            return null;
        }
    }

    public static final Pattern AT_MEMBER_PATTERN =
            Pattern.compile("@\\S+?(?:\\s+|$)");

    public static String removeAtMembers(String text) {
        // removeAll returns null for null input, and defaultIfEmpty turns that into "".
        return StringUtils.defaultIfEmpty(RegExUtils.removeAll(text, AT_MEMBER_PATTERN), "");
    }

    public static String removeReferredText(String text) {
        String head = "「";
        String eof = "」\n- - - - - - - - - - - - - - -";
        int start = text.indexOf(head);
        // The separator is searched from the end, so when several quotes exist everything up to
        // the last one is dropped.
        int end = text.lastIndexOf(eof);
        // The closing marker must come after the opening one; otherwise the text is returned
        // unchanged.
        if (start > -1 && end > start) {
            return text.substring(end + eof.length());
        } else {
            return text;
        }

    }
}

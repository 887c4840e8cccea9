/*
 * Packs a type, numeric id and openId into one QR scene string and parses it back.
 */
package cn.mirevo.scrm.weixin.activity.dto.resp;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * 二维码场景值: type::id::openId
 */
@Data
public class EventKeyDto {

    private static final String SPLITTER = "::";

    private String type;

    private Long id;

    private String openId;

    /**
     * Joins the fields with "::", e.g. type "t", id 7, openId "o" gives "t::7::o"; a null field is
     * written as "null".
     */
    public String pack() {
        return type + SPLITTER + id + SPLITTER + openId;
    }

    /**
     * Null when the key is not in the packed form.
     */
    public static EventKeyDto unpack(String eventKey) {
        String[] parts = StringUtils.splitByWholeSeparator(eventKey, SPLITTER);
        // Rejects a null key, any count other than three parts, and an id with a non-digit such as
        // a minus sign; a digit string too long for a long still makes Long.valueOf throw.
        if (parts == null || parts.length != 3 || !StringUtils.isNumeric(parts[1])) {
            return null;
        }
        EventKeyDto dto = new EventKeyDto();
        dto.setType(parts[0]);
        dto.setId(Long.valueOf(parts[1]));
        dto.setOpenId(parts[2]);
        return dto;
    }
}

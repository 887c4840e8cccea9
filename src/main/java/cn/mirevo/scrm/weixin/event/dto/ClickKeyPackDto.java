package cn.mirevo.scrm.weixin.event.dto;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * A menu button's key: type::key (ClickEventBizType and the id it points at).
 */
@Data
public class ClickKeyPackDto {
    private static final String SPLITTER = "::";
    private String type;
    private String key;

    /** Null when the key is not in the packed form. */
    public static ClickKeyPackDto unpack(String eventKey) {
        String[] parts = StringUtils.splitByWholeSeparator(eventKey, SPLITTER);
        if (parts == null || parts.length != 2) {
            return null;
        }
        ClickKeyPackDto dto = new ClickKeyPackDto();
        dto.setType(parts[0]);
        dto.setKey(parts[1]);
        return dto;
    }
}

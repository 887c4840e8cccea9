package com.kuaike.scrm.common.constants;

import java.util.regex.Pattern;

/**
 * The marker "#wr<num>#" written into an external contact's description, num being the number of
 * the contact relation: the device reports the description, and the marker names the relation.
 */
public final class VipIdTranslateConstants {

    public static final Pattern DESC_REGEX = Pattern.compile("#wr(\\d+)#");

    private VipIdTranslateConstants() {
    }
}

/*
 * Whether a message is sent at once (value 1) or delayed (value 0). A map built when the class
 * loads resolves values back to constants.
 */
package cn.mirevo.scrm.weixin.enums.message;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum SendWay {
    INSTANT(1),
    DELAY(0);
    private Integer value;
    /**
     * Collectors.toMap throws on duplicate keys, so class loading fails if two constants ever
     * share a value.
     */
    private static Map<Integer, SendWay> map = Arrays.stream(values()).
            collect(Collectors.toMap(a -> a.getValue(), Function.identity()));
    SendWay(Integer value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SendWay getByValue(Integer value){
        if(value == null) return null;
        return map.get(value);
    }
}

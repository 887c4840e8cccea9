/*
 * Tests one value of a string context map against a field, an operator code and a list of
 * configured values. match reads the field's value and dispatches on the ActExpOpType code: codes
 * 1–4, 9 and 10 compare strings, while 5–8 parse both sides as doubles. ActExpOpType also supplies
 * the operator text used by toString.
 */
package cn.mirevo.scrm.weixin.recommend.common.dto;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 表达式
 */
@Data
public class Expression implements Serializable {

    private static final long serialVersionUID = -269925685400153787L;

    /**
     * 字段
     */
    private String field;

    /**
     * 操作类型
     */
    private int op;

    /**
     * 值(允许多个)
     */
    private List<String> values;

    public boolean match(Map<String, String> context) {
        // A missing field gives false for every operator, negated ones included.
        String value = context.get(field);
        if (value == null) {
            return false;
        }

        try {
            if (op == ActExpOpType.EQ.type) {
                // EQ and NOT_EQ look only at the first configured value.
                return StringUtils.equals(String.valueOf(values.get(0)), value);
            } else if (op == ActExpOpType.NOT_EQ.type) {
                return !StringUtils.equals(String.valueOf(values.get(0)), value);
            } else if (op == ActExpOpType.IN.type) {
                return values.contains(value);
            } else if (op == ActExpOpType.NOT_IN.type) {
                return !values.contains(value);
            } else if (op == ActExpOpType.CONTAINS.type) {
                // The configured value must contain the context value, not the reverse: configured
                // "hello world" and context "world" match.
                return values.get(0).contains(value);
            } else if (op == ActExpOpType.NOT_CONTAINS.type) {
                return !values.get(0).contains(value);
            } else {
                // 处理大于或者小于场景
                Double dValue = Double.parseDouble(value);
                Double dExp = Double.parseDouble(values.get(0));

                if (op == ActExpOpType.LT.type) {
                    return dValue < dExp;
                } else if (op == ActExpOpType.LE.type) {
                    return dValue <= dExp;
                } else if (op == ActExpOpType.GT.type) {
                    return dValue > dExp;
                } else if (op == ActExpOpType.GE.type) {
                    return dValue >= dExp;
                }
            }
        } catch (Exception e) {
            return false;
        }


        // Reached by an op code outside 1–10 whose values still parse.
        return false;
    }

    public enum ActExpOpType {
        EQ(1, " == "),
        NOT_EQ(2, " != "),
        IN(3, " in "),
        NOT_IN(4, " not in "),

        LT(5, " < "),
        LE(6, " <= "),
        GT(7, " > "),
        GE(8, " >= "),
        CONTAINS(9, " contain "),
        NOT_CONTAINS(10, " not contain ");

        private int type;
        private String desc;

        /**
         * Built once at class load; getOp returns null for codes with no operator.
         */
        private static Map<Integer, ActExpOpType> map;

        static {
            map = Maps.newHashMap();
            for(ActExpOpType op : ActExpOpType.values()) {
                map.put(op.type, op);
            }
        }

        public static ActExpOpType getOp(int op) {
            return map.get(op);
        }

        ActExpOpType(int t, String s) {
            type = t;
            desc = s;
        }

        public int getType() {
            return type;
        }

        public String getDesc() {
            return desc;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Field "age", op 7 and values [18] render as "age > 18"; several values are joined by
        // commas.
        sb.append(field).append(Expression.ActExpOpType.getOp(op).desc).append(StringUtils.join(values, ","));
        return sb.toString();
    }
}

/*
 * Three fetch states, each tied to a fixed int code that getValue returns: 0, 1 and 2 in
 * declaration order.
 */
package cn.mirevo.scrm.netschool.enums;

public enum FetchStatus {
    PROCESSING(0),
    SUCCESS(1),
    FAILED(2);

    private int value;

    FetchStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

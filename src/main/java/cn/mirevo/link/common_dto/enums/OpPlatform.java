package cn.mirevo.link.common_dto.enums;

/**
 * Which side of the system asks the device platform for an operation.
 */
public enum OpPlatform {
    MANAGER(1),
    WEB(2);

    private final int type;

    OpPlatform(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

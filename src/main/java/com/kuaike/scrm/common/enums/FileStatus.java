/*
 * Codes for a message file's mp3 transcoding: 0 not yet done, 1 done, 2 failed.
 */
package com.kuaike.scrm.common.enums;

/**
 * The transcoding state of a message file.
 */
public enum FileStatus {
    NOT_CONVERT(0, "未转码"),
    HAVE_CONVERT_TO_MP3(1, "已转码为mp3"),
    CONVERT_TO_MP3_FAIL(2, "转码mp3失败");

    private final int status;
    private final String desc;

    FileStatus(int status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Linear search by code; null, or an unknown code such as 3, answers null. The null check
     * comes before the comparison because comparing it.status with a null Integer would fail on
     * unboxing.
     */
    public static FileStatus get(Integer status) {
        for (FileStatus it : values()) {
            if (status != null && it.status == status) {
                return it;
            }
        }
        return null;
    }
}

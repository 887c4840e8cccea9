/*
 * Each constant is one platform's upload rule for one file kind. Callers test a file against a
 * rule with checkFormat, checkSize and checkDuration; contains asks whether any rule accepts the
 * format at all.
 */
package cn.mirevo.scrm.weixin.material.enums;

import java.util.Arrays;
import java.util.List;

/**
 * What each platform takes for a material file: formats, size (KB, as OfficialMaterialFile.fileSize)
 * and duration (seconds, as FfmpegUtils.getDuration); 0 means no limit.
 */
public enum MaterialFileLimit {

    WEIXIN_IMAGE("jpg,jpeg,png,gif,bmp", 20 * 1024, 0),
    WEIXIN_VOICE("amr,mp3,wma,wav", 20 * 1024, 60),
    WEIXIN_VIDEO("mp4", 20 * 1024, 0),
    WEIXIN_FILE("pdf,doc,docx,xls,xlsx,ppt,pptx,txt,zip,rar", 20 * 1024, 0),
    OFFICAL_ACCOUNT_IMAGE("jpg,jpeg,png,gif,bmp", 10 * 1024, 0),
    OFFICAL_ACCOUNT_VOICE("amr,mp3,wma,wav", 2 * 1024, 60),
    OFFICAL_ACCOUNT_VIDEO("mp4", 10 * 1024, 0),
    OFFICAL_ACCOUNT_THUMB("jpg,jpeg", 64, 0),
    OFFICAL_ACCOUNT_NEWS("jpg,jpeg,png", 1024, 0),
    WECHAT_MOMENTS_IMAGE("jpg,jpeg,png,gif,bmp", 20 * 1024, 0),
    WECHAT_MOMENTS_VIDEO("mp4", 20 * 1024, 15);

    private final String format;
    private final int size;
    private final long duration;

    MaterialFileLimit(String format, int size, long duration) {
        this.format = format;
        this.size = size;
        this.duration = duration;
    }

    public String getFormat() {
        return format;
    }

    public int getSize() {
        return size;
    }

    /**
     * Splits the comma list on every call, so "jpg,jpeg" gives [jpg, jpeg]. Entries must be lower
     * case with no spaces to match.
     */
    private List<String> formats() {
        return Arrays.asList(format.split(","));
    }

    public boolean checkFormat(String fileFormat) {
        // Lower-cases the input first, so "PNG" passes OFFICAL_ACCOUNT_NEWS; a null format fails.
        return fileFormat != null && formats().contains(fileFormat.toLowerCase());
    }

    public boolean checkSize(Integer fileSize) {
        // A null size always fails. OFFICAL_ACCOUNT_THUMB accepts 64 but refuses 65.
        return fileSize != null && (size == 0 || fileSize <= size);
    }

    public boolean checkDuration(Long fileDuration) {
        // Unlike checkSize, a rule with duration 0 passes even a null duration.
        // WECHAT_MOMENTS_VIDEO passes 15 and refuses 16 or null.
        return duration == 0 || (fileDuration != null && fileDuration <= duration);
    }

    /** whether any platform takes the format */
    public static boolean contains(String fileFormat) {
        return Arrays.stream(values()).anyMatch(limit -> limit.checkFormat(fileFormat));
    }
}

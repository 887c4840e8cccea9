/*
 * Static helpers that hash bytes, probe media files for duration and audio or video streams, and
 * convert a media file into a JPEG thumbnail, a mono MP3 or a mono 8000 Hz AMR file. Each
 * conversion checks that the input is an existing file, reads its MultimediaInfo through
 * MultimediaObject, and rejects inputs lacking the needed stream with IllegalArgumentException. It
 * then resolves the output path with mkdir and encodes. Thumbnails run an ffmpeg executor with
 * hand-built arguments, while audio goes through Encoder. Encoding failures are logged and
 * returned as null instead of thrown.
 */
package ws.schild.jave;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FfmpegUtils {

    private static final Logger log = LoggerFactory.getLogger(FfmpegUtils.class);

    private FfmpegUtils() {
    }

    /**
     * 获取后缀
     *
     * @param fileName 文件全名
     * @return 文件后缀，没有后缀则返回 null
     */
    public static String getSuffix(String fileName) {
        if (StringUtils.isNotBlank(fileName)) {
            int index = fileName.lastIndexOf('.');
            // Requiring index > 0 makes a name whose only dot is its first character, such as
            // ".gitignore", return null; "a.tar.gz" yields "gz" and "a." yields an empty string.
            if (index > 0) {
                return fileName.substring(index + 1);
            }
        }
        return null;
    }

    /**
     * 获取SHA-1
     *
     * @param data 数据
     * @return SHA-1
     */
    public static String getSha1(byte[] data) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // A null array fails here with NullPointerException, because data.length is read.
            digest.update(data, 0, data.length);
            // BigInteger drops leading zero nibbles, so a digest starting with byte 0x0A prints as
            // 39 hex digits; the loop below pads it back to the fixed 40 characters of a 160-bit
            // SHA-1.
            String sha1 = new BigInteger(1, digest.digest()).toString(16);
            int length = 40 - sha1.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    sb.append(0);
                }
            }
            sb.append(sha1);
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            log.error("生成SHA-1失败", e);
            return null;
        }
    }

    /**
     * 返回音视频时长(秒)
     *
     * @param source 媒体文件
     * @return 播放时长(秒)，未知是返回0
     */
    public static long getDuration(File source) {
        long sec = 0;
        MultimediaObject mediaObj = new MultimediaObject(source);
        try {
            MultimediaInfo mediaInfo = mediaObj.getInfo();
            // The duration comes in milliseconds and is rounded to the nearest second: 1499 ms
            // gives 1, 1500 ms gives 2. If probing fails, sec stays 0, so 0 means both unknown and
            // very short.
            sec = Math.round(mediaInfo.getDuration() * 0.001);
        } catch (InputFormatException e) {
            log.error("输入的文件格式不支持", e);
        } catch (EncoderException e) {
            log.error("解码失败", e);
        }
        return sec;
    }

    /**
     * 将视频文件指定位置的内容生成一个与源文件位于同一目录缩略图
     *
     * @param input    视频文件
     * @param maxWidth 缩略图最大宽度
     * @return 新文件
     */
    public static File getVideoImage(File input, Integer maxWidth) {
        return getVideoImage(input, maxWidth, null);
    }

    /**
     * 将视频文件指定位置的内容生成一个新的图像文件
     *
     * @param input    视频文件
     * @param maxWidth 缩略图最大宽度
     * @param output   输出的图像文件
     * @return 新文件
     */
    public static File getVideoImage(File input, Integer maxWidth, File output) {
        if (input == null || !input.isFile() || !input.exists()) {
            throw new IllegalArgumentException("文件不存在:" + input);
        }
        MultimediaObject mediaObj = new MultimediaObject(input);
        MultimediaInfo mediaInfo = null;
        VideoInfo videoInfo = null;
        try {
            mediaInfo = mediaObj.getInfo();
            videoInfo = mediaInfo.getVideo();
        } catch (EncoderException e) {
            log.error("获取图像编码器失败", e);
        }
        // Reached with null both when probing threw and when the file has no video stream. Passing
        // this check also guarantees that mediaInfo is non-null where getDuration is called below.
        if (videoInfo == null) {
            throw new IllegalArgumentException("输入的不是视频文件:" + input);
        }
        output = mkdir(input, output, "jpg");

        VideoSize size = videoInfo.getSize();
        int width = size.getWidth();
        int height = size.getHeight();
        // Scales both sides by the same factor to keep the aspect ratio, with the results
        // truncated by the int cast: 1280x720 with maxWidth 640 gives scale 0.5 and 640x360. A
        // null, zero or negative maxWidth keeps the source size.
        if (maxWidth != null && maxWidth > 0 && width > maxWidth) {
            double scale = (double) maxWidth / width;
            height = (int) (height * scale);
            width = (int) (width * scale);
        }
        FFMPEGLocator locator = new DefaultFFMPEGLocator();
        FFMPEGExecutor ffmpeg = locator.createExecutor();

        ffmpeg.addArgument("-i");
        ffmpeg.addArgument(input.getAbsolutePath());
        ffmpeg.addArgument("-y");
        // 输出数据的文件类型
        ffmpeg.addArgument("-f");
        ffmpeg.addArgument("image2");
        // 从第 x 秒开始
        ffmpeg.addArgument("-ss");
        // Clips longer than one second seek to the 1 s mark; shorter ones take the frame at 0 so
        // the seek never passes the end.
        if (mediaInfo.getDuration() > 1000) {
            ffmpeg.addArgument("00:00:01");
        } else {
            ffmpeg.addArgument("00:00:00");
        }
        // 设置输出大小
        ffmpeg.addArgument("-s");
        ffmpeg.addArgument(width + "x" + height);
        // 指定要处理的帧数
        ffmpeg.addArgument("-vframes");
        ffmpeg.addArgument("1");
        // 输出文件

        ffmpeg.addArgument(output.getAbsolutePath());

        // Used only to collect ffmpeg's unrecognised stderr lines so they can be included in the
        // failure log.
        ConversionOutputAnalyzer outputAnalyzer = new ConversionOutputAnalyzer(0, null);

        try {
            ffmpeg.execute();
            // stderr is read to the end before the exit code is requested, so every diagnostic
            // line reaches the analyzer before the result is judged.
            try (RBufferedReader reader = new RBufferedReader(new InputStreamReader(ffmpeg.getErrorStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    outputAnalyzer.analyzeNewLine(line);
                }
            }

            int exitCode = ffmpeg.getProcessExitCode();
            // A non-zero exit is turned into EncoderException so it takes the same logging and
            // null-return path as an I/O failure.
            if (exitCode != 0) {
                throw new EncoderException("Exit code of ffmpeg encoding run is "+exitCode);
            }
        } catch (IOException | EncoderException e) {
            log.error("解码失败:{}", outputAnalyzer.getUnhandledMessages(), e);
            return null;
        } finally {
            // Runs on success and on failure, so the ffmpeg process is destroyed even when null is
            // returned.
            ffmpeg.destroy();
            ffmpeg = null;
        }
        return output;
    }

    /**
     * 将音视频文件转换成MP3音频文件
     *
     * @param input 媒体文件
     * @return 新文件
     */
    public static File getAudioMp3(File input) {
        return getAudioMp3(input, null);
    }

    /**
     * 将音视频文件转换成MP3音频文件
     *
     * @param input  媒体文件
     * @param output 输出的音频文件
     * @return 新文件
     */
    public static File getAudioMp3(File input, File output) {
        if (input == null || !input.isFile() || !input.exists()) {
            throw new IllegalArgumentException("文件不存在:" + input);
        }
        MultimediaObject mediaObj = new MultimediaObject(input);
        MultimediaInfo mediaInfo = null;
        AudioInfo audioInfo = null;
        try {
            mediaInfo = mediaObj.getInfo();
            audioInfo = mediaInfo.getAudio();
        } catch (InputFormatException e) {
            log.error("输入的文件格式错误", e);
        } catch (EncoderException e) {
            log.error("解析文件失败", e);
        }
        // Covers both a probing failure and a file with no audio track, so an unreadable file is
        // reported as "not audio" rather than by the original exception.
        if (audioInfo == null) {
            throw new IllegalArgumentException("输入的不是音频文件:" + input);
        }
        output = mkdir(input, output, "mp3");

        Encoder encoder = new Encoder();
        AudioAttributes audio = new AudioAttributes();
        // Only the channel count is set (mono); sample rate and bit rate are left to the encoder's
        // defaults.
        audio.setChannels(1);
        EncodingAttributes attributes = new EncodingAttributes();
        attributes.setFormat("mp3");
        attributes.setAudioAttributes(audio);
        // As in getVideoImage, an encoding failure here returns null.
        try {
            // Reuses the MultimediaObject that was already probed; output may be the derived
            // sibling path from mkdir.
            encoder.encode(mediaObj, output, attributes);
        } catch (EncoderException e) {
            log.error("解码失败", e);
            return null;
        }
        return output;
    }

    /**
     * 将音视频文件转换成amr文件
     *
     * @param input  媒体文件
     * @return 新文件
     */
    public static File getAudioAmr(File input) {
        return getAudioAmr(input, null);
    }


    /**
     * 将音视频文件转换成amr文件（单声道，采样率 8000）
     *
     * @param input  媒体文件
     * @param output 输出的音频文件
     * @return 新文件
     */
    public static File getAudioAmr(File input, File output) {
        if (input == null || !input.isFile() || !input.exists()) {
            throw new IllegalArgumentException("文件不存在:" + input);
        }
        MultimediaObject mediaObj = new MultimediaObject(input);
        MultimediaInfo mediaInfo = null;
        AudioInfo audioInfo = null;
        try {
            mediaInfo = mediaObj.getInfo();
            audioInfo = mediaInfo.getAudio();
        } catch (InputFormatException e) {
            log.error("输入的文件格式错误", e);
        } catch (EncoderException e) {
            log.error("解析文件失败", e);
        }
        if (audioInfo == null) {
            throw new IllegalArgumentException("输入的不是音频文件:" + input);
        }
        output = mkdir(input, output, "amr");

        Encoder encoder = new Encoder();
        AudioAttributes audio = new AudioAttributes();
        audio.setChannels(1);
        // AMR output is forced to mono at 8000 Hz, unlike the MP3 path, which leaves the sample
        // rate unset.
        audio.setSamplingRate(8000);
        EncodingAttributes attributes = new EncodingAttributes();
        attributes.setFormat("amr");
        attributes.setAudioAttributes(audio);
        try {
            encoder.encode(mediaObj, output, attributes);
        } catch (EncoderException e) {
            // Unlike the MP3 path, the encoder's unhandled ffmpeg messages are added to the log
            // line.
            log.error("解码失败:{}", encoder.getUnhandledMessages(), e);
            return null;
        }
        return output;
    }

    /**
     * 验证文件内是否包含视频
     *
     * @param input 媒体文件
     * @return true:包含，false:不包含
     */
    public static boolean hasVideo(File input) {
        if (input == null || !input.isFile() || !input.exists()) {
            throw new IllegalArgumentException("文件不存在:" + input);
        }
        MultimediaObject mediaSource = new MultimediaObject(input);
        MultimediaInfo mediaInfo = null;
        VideoInfo videoInfo = null;
        try {
            mediaInfo = mediaSource.getInfo();
            videoInfo = mediaInfo.getVideo();
        } catch (InputFormatException e) {
            log.error("输入的文件格式错误", e);
        } catch (EncoderException e) {
            log.error("解析文件失败", e);
        }
        // Only a missing or non-file input throws; a file that cannot be probed is reported as
        // false.
        return videoInfo != null;
    }

    /**
     * 验证文件内是否包含音频
     *
     * @param input 媒体文件
     * @return true:包含，false:不包含
     */
    public static boolean hasAudio(File input) {
        if (input == null || !input.isFile() || !input.exists()) {
            throw new IllegalArgumentException("文件不存在:" + input);
        }
        MultimediaObject mediaSource = new MultimediaObject(input);
        MultimediaInfo mediaInfo = null;
        AudioInfo audioInfo = null;
        try {
            mediaInfo = mediaSource.getInfo();
            audioInfo = mediaInfo.getAudio();
        } catch (InputFormatException e) {
            log.error("输入的文件格式错误", e);
        } catch (EncoderException e) {
            log.error("解析文件失败", e);
        }
        // Same contract as hasVideo: probe errors are logged and yield false.
        return audioInfo != null;
    }

    /**
     * Returns a caller-supplied target unchanged, apart from creating its parent directories; with
     * no target, it derives a sibling of the source that has the given suffix.
     */
    private static File mkdir(File source, File target, String suffix) {
        if (target == null) {
            String f = source.getAbsolutePath();
            // Replaces everything after the last dot of the file name (or appends one if there is
            // none), so /data/a.mp4 becomes /data/a.jpg next to the source.
            int dot = f.lastIndexOf('.');
            // The dot counts only if it lies after the last separator, so "/data/v1.0/clip"
            // becomes "/data/v1.0/clip.jpg" rather than "/data/v1.jpg".
            String name = (dot > f.lastIndexOf(File.separatorChar) ? f.substring(0, dot + 1) : f + ".") + suffix;
            // When the source already has the target suffix, such as "/data/a.mp3" (or
            // "/data/A.MP3", since case is ignored), the derived name would be the input itself.
            // It becomes "/data/a_mp3.mp3", so the source is not overwritten.
            if (name.equalsIgnoreCase(f)) {
                name = f.substring(0, dot) + "_" + suffix + "." + suffix;
            }
            target = new File(name);
        }
        // 创建父目录
        File parent = target.getParentFile();
        // Parent directories are created only when missing, so a caller-supplied output in a new
        // directory still works; a relative target with no parent component skips this step.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return target;
    }

}

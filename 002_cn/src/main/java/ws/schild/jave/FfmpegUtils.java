/*
 * Static helpers probe and convert media files through the JAVE MultimediaObject, Encoder and
 * ffmpeg executor classes, and also compute SHA-1 hex strings and file suffixes. Each probing
 * method builds a fresh MultimediaObject and reads its MultimediaInfo; a null video or audio
 * stream marks the input as the wrong kind. getVideoImage drives ffmpeg directly to grab one
 * frame, while getAudioMp3 and getAudioAmr go through Encoder. All three choose a default output
 * path through mkdir, which also creates missing parent directories. No state is shared between
 * calls except the logger.
 */
package ws.schild.jave;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FfmpegUtils {
    private static final Logger log = LoggerFactory.getLogger(FfmpegUtils.class);

    /**
     * 获取文件的后缀
     */
    public static String getSuffix(String fileName) {
        // Blank or null names return null. The dot must sit after index 0, so "a.tar.gz" gives
        // "gz", while ".bashrc" and "name" both give null, and "file." gives an empty suffix.
        if(StringUtils.isNotBlank(fileName)) {
            int index = fileName.lastIndexOf(".");
            if(index > 0) {
                return fileName.substring(index + 1);
            }
        }
        return null;
    }

    /**
     * 获取数据的 sha1
     */
    public static String getSha1(byte[] data) {
        StringBuilder sb = new StringBuilder();
        try {
            // SHA-1 is a standard JDK algorithm, so the null return after the catch is reached
            // only if the provider lacks it.
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(data, 0, data.length);
            // The signum 1 makes BigInteger treat the 20 digest bytes as unsigned. toString(16)
            // drops leading zeros, so a digest starting with byte 0x0a yields 39 hex digits, and
            // the loop below restores one "0" to reach the fixed 40.
            String sha1 = new BigInteger(1, digest.digest()).toString(16);
            int length = 40 - sha1.length();
            if(length > 0) {
                for(int i = 0; i < length; i++) {
                    sb.append("0");
                }
            }
            sb.append(sha1);
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取 sha1
     */
    public static String getSha1(File file) {
        StringBuilder sb = new StringBuilder();
        try(FileInputStream in = new FileInputStream(file);){

            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // A 10 MB buffer is allocated per call, whatever the file size.
            byte[] buffer = new byte[1024 * 1024 * 10];
            int len = 0;
            // Any read that returns no bytes ends the loop, and the file is hashed in chunks,
            // giving the same digest as hashing its whole contents at once.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            // Uses the same unsigned conversion and 40-digit zero padding as the byte-array
            // overload. A file that can't be opened or read yields null.
            String sha1 = new BigInteger(1, digest.digest()).toString(16);

            int length = 40 - sha1.length();
            if(length > 0) {
                for(int i = 0; i < length; i++) {
                    sb.append("0");
                }
            }
            sb.append(sha1);
            return sb.toString();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 音频/视频文件的时长
     */
    public static long getDuration(File source) {
        long sec = 0l;
        MultimediaObject mediaObj = new MultimediaObject(source);
        //Inspect the multimedia file
        try {
            MultimediaInfo mediaInfo = mediaObj.getInfo();
            // MultimediaInfo reports milliseconds, which are rounded to whole seconds: 1499 ms
            // gives 1 and 1500 ms gives 2. A probe failure is logged and 0 is returned.
            sec = Math.round(mediaInfo.getDuration() * 0.001d);
        } catch (InputFormatException e) {
            e.printStackTrace();
            log.error("输入的文件格式不支持", e);
        } catch (EncoderException e) {
            e.printStackTrace();
            log.error("解码失败", e);
        }
        return sec;
    }

    /**
     * 根据视频获取图片
     * @param input 视频
     * @return 图片
     */
    public static File getVideoImage(File input) {
        return getVideoImage(input, null, null);
    }

    public static File getVideoImage(File input, Integer maxWidth) {
        return getVideoImage(input, maxWidth, null);
    }

    /**
     * 根据视频获取图片
     * @param input 视频
     * @param maxWidth 最大宽度
     * @param output 输出
     * @return 图片
     */
    public static File getVideoImage(File input, Integer maxWidth, File output) {
        // A null, missing or non-regular input fails fast, before ffmpeg is ever started.
        if(input == null || !input.isFile() || !input.exists())
            throw new IllegalArgumentException("文件不存在:" + input);

        MultimediaObject mediaObj = new MultimediaObject(input);

        //Inspect the multimedia file
        MultimediaInfo mediaInfo = null;
        VideoInfo videoInfo = null;
        try {
            mediaInfo = mediaObj.getInfo();
            videoInfo = mediaInfo.getVideo();
        } catch (InputFormatException e) {
            e.printStackTrace();
        } catch (EncoderException e) {
            e.printStackTrace();
        }

        // A probe failure also leaves videoInfo null, so unreadable files are reported here as
        // non-video.
        if(videoInfo == null) {
            throw new IllegalArgumentException("输入的不是视频文件:" + input);
        }

        output = mkdir(input, output, "jpg");

        VideoSize size = videoInfo.getSize();
        int width = size.getWidth();
        int height = size.getHeight();
        // Scaling keeps the aspect ratio and applies only when the video is wider than maxWidth.
        // For 1000x600 with maxWidth 500, the scale is 0.5, giving 500x300. The int casts truncate
        // any fractional pixels.
        if(maxWidth != null && maxWidth > 0 && width > maxWidth) {
            double scale = (double) maxWidth / width;
            height = (int) (height * scale);
            width = (int)(width * scale);
        }

        FFMPEGLocator locator = new DefaultFFMPEGLocator();
        FFMPEGExecutor ffmpeg = locator.createExecutor();
        ffmpeg.addArgument("-i");
        ffmpeg.addArgument(input.getAbsolutePath());
        // "-y" lets ffmpeg overwrite an existing output file, and "image2" with "-vframes 1"
        // writes a single still image.
        ffmpeg.addArgument("-y");
        ffmpeg.addArgument("-f");
        ffmpeg.addArgument("image2");
        ffmpeg.addArgument("-ss");
        // Clips longer than one second are sampled at the one-second mark; shorter clips are
        // sampled at the start, so the seek never passes the end.
        if(mediaInfo.getDuration() > 1000) {
            ffmpeg.addArgument("00:00:01");
        } else {
            ffmpeg.addArgument("00:00:00");
        }
        ffmpeg.addArgument("-s");
        ffmpeg.addArgument(width + "x" + height);
        ffmpeg.addArgument("-vframes");
        ffmpeg.addArgument("1");
        ffmpeg.addArgument(output.getAbsolutePath());


        ConversionOutputAnalyzer outputAnalyzer = new ConversionOutputAnalyzer(0, null);
        try {
            ffmpeg.execute();
            // Every stderr line goes to the analyzer, so its unhandled messages are available to
            // the error logs below when the run fails.
            try (RBufferedReader reader = new RBufferedReader(
                    new InputStreamReader(ffmpeg.getErrorStream()))) {

                String line;
                while ((line = reader.readLine()) != null) {
                    outputAnalyzer.analyzeNewLine(line);
                }

            }
            int exitCode = ffmpeg.getProcessExitCode();
            // A nonzero exit from ffmpeg is turned into an EncoderException, so it goes through
            // the same logging and null return as an I/O failure.
            if (exitCode != 0) {
                throw new EncoderException("Exit code of ffmpeg encoding run is "
                        + exitCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
            log.error("解码失败:{}", outputAnalyzer.getUnhandledMessages(), e);
            // A failure returns null, as getAudioMp3 and getAudioAmr do.
            return null;
        } catch (EncoderException e) {
            e.printStackTrace();
            log.error("解码失败:{}", outputAnalyzer.getUnhandledMessages(), e);
            return null;
        } finally {
            // The executor is destroyed on success and on failure alike.
            ffmpeg.destroy();
            ffmpeg = null;
        }

        return output;
    }

    /**
     * 音频转码为 mp3
     */
    public static File getAudioMp3(File input) {
        return getAudioMp3(input, null);
    }

    /**
     * 音频转码为mp3
     */
    public static File getAudioMp3(File input, File output) {
        if(input == null || !input.isFile() || !input.exists())
            throw new IllegalArgumentException("文件不存在:" + input);

        MultimediaObject mediaObj = new MultimediaObject(input);

        //Inspect the multimedia file
        MultimediaInfo mediaInfo = null;
        AudioInfo audioInfo = null;
        try {
            mediaInfo = mediaObj.getInfo();
            // A probe failure is only logged here; the null audioInfo then makes the check below
            // throw IllegalArgumentException.
            audioInfo = mediaInfo.getAudio();
        } catch (InputFormatException e) {
            e.printStackTrace();
            log.error("输入的文件格式错误", e);
        } catch (EncoderException e) {
            e.printStackTrace();
            log.error("解析文件失败", e);
        }

        if(audioInfo == null) {
            throw new IllegalArgumentException("输入的不是音频文件:" + input);
        }

        output = mkdir(input, output, "mp3");

        Encoder encoder = new Encoder();
        AudioAttributes audio = new AudioAttributes();
        // Only the channel count is set, to mono. Bitrate and sampling rate are left unset on the
        // attributes.
        audio.setChannels(1);

        EncodingAttributes attributes = new EncodingAttributes();
        attributes.setFormat("mp3");
        attributes.setAudioAttributes(audio);

        try {
            // On success the output file is returned; encoding errors are logged and fall through
            // to the null return.
            encoder.encode(mediaObj, output, attributes);
            return output;
        } catch (InputFormatException e) {
            e.printStackTrace();
            log.error("解码失败", e);
        } catch (EncoderException e) {
            e.printStackTrace();
            log.error("解码失败", e);
        }
        return null;
    }


    /**
     * 音频/视频转码到低性能的模式
     */
    public static File getAudioAmr(File input) {
        return getAudioAmr(input, null);
    }

    /**
     * 音频/视频转码到低性能的模式
     */
    public static File getAudioAmr(File input, File output) {
        if(input == null || !input.isFile() || !input.exists())
            throw new IllegalArgumentException("文件不存在:" + input);

        MultimediaObject mediaObj = new MultimediaObject(input);

        //Inspect the multimedia file
        MultimediaInfo mediaInfo = null;
        AudioInfo audioInfo = null;
        try {
            mediaInfo = mediaObj.getInfo();
            // Only an audio stream is required, so a video file with sound is accepted and its
            // audio track is converted. A file with no audio is rejected.
            audioInfo = mediaInfo.getAudio();
        } catch (InputFormatException e) {
            e.printStackTrace();
            log.error("输入的文件格式错误", e);
        } catch (EncoderException e) {
            e.printStackTrace();
            log.error("解析文件失败", e);
        }

        if(audioInfo == null) {
            throw new IllegalArgumentException("输入的不是音频文件:" + input);
        }

        output = mkdir(input, output, "amr");

        Encoder encoder = new Encoder();
        AudioAttributes audio = new AudioAttributes();
        // AMR output is mono at an 8000 Hz sampling rate.
        audio.setChannels(1);
        audio.setSamplingRate(8000);

        EncodingAttributes attributes = new EncodingAttributes();
        attributes.setFormat("amr");
        attributes.setAudioAttributes(audio);

        try {
            encoder.encode(mediaObj, output, attributes);
            return output;
        } catch (InputFormatException e) {
            e.printStackTrace();
            // The encoder's unhandled ffmpeg messages are logged along with the exception.
            log.error("解码失败:{}", encoder.getUnhandledMessages(), e);
        } catch (EncoderException e) {
            e.printStackTrace();
            log.error("解码失败:{}", encoder.getUnhandledMessages(), e);
        }
        // Null on encoding failure, as in getVideoImage.
        return null;
    }

    /**
     * 是否有视频流
     */
    public static boolean hasVideo(File input) {
        // Only a missing or non-file input throws; probe errors are swallowed, so an unreadable
        // file reports false rather than failing.
        if(input == null || !input.isFile() || !input.exists())
            throw new IllegalArgumentException("文件不存在:" + input);

        MultimediaObject mediaSource = new MultimediaObject(input);
        MultimediaInfo mediaInfo = null;
        VideoInfo videoInfo = null;
        try {
            mediaInfo = mediaSource.getInfo();
            videoInfo = mediaInfo.getVideo();
        } catch (InputFormatException e) {
            e.printStackTrace();
        } catch (EncoderException e) {
            e.printStackTrace();
        }
        if(videoInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * 是否有音频流
     */
    public static boolean hasAudio(File input) {
        // Has the same contract as hasVideo: it throws for a missing file and returns false for a
        // file that can't be probed.
        if(input == null || !input.isFile() || !input.exists())
            throw new IllegalArgumentException("文件不存在:" + input);

        MultimediaObject mediaSource = new MultimediaObject(input);
        MultimediaInfo mediaInfo = null;
        AudioInfo audioInfo = null;
        try {
            mediaInfo = mediaSource.getInfo();
            audioInfo = mediaInfo.getAudio();
        } catch (InputFormatException e) {
            e.printStackTrace();
        } catch (EncoderException e) {
            e.printStackTrace();
        }
        if(audioInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * With no target given, the input path's extension is replaced by the suffix, so
     * "/data/clip.mp4" with "jpg" becomes "/data/clip.jpg". The path is returned either way, after
     * any missing parent directories are created.
     */
    private static File mkdir(File source, File target, String suffix) {
        if(target == null) {
            String f = source.getAbsolutePath();
            int dot = f.lastIndexOf(".");
            // A dot counts as an extension only if it comes after the first character of the last
            // path segment. Thus "/data/.hidden" keeps its whole name and becomes
            // "/data/.hidden.jpg".
            String base = dot > f.lastIndexOf(File.separator) + 1 ? f.substring(0, dot) : f;
            String name = base + "." + suffix;
            // If the derived name would equal the input path, compared case-insensitively, the
            // suffix is repeated to avoid writing over the source. For example, "/data/song.MP3"
            // with "mp3" becomes "/data/song_mp3.mp3".
            if(name.equalsIgnoreCase(f)) {
                name = base + "_" + suffix + "." + suffix;
            }
            target = new File(name);
        }
        File parent = target.getParentFile();
        if(parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return target;
    }

    /**
     * Converts one fixed sample file to AMR and prints the resulting file, or null if the
     * conversion failed.
     */
    public static void main(String[] args) throws EncoderException {
        System.out.println(getAudioAmr(new File("/Users/example/Downloads/samples/sample.mp4")));
    }
}

/*
 * Checks one WAV upload end to end: the original is served unchanged, an mp3 copy is made, and the
 * duration is read as two seconds. The same bytes uploaded under a new name reuse the first file.
 * A name with an unknown extension is refused.
 */
package cn.mirevo.scrm.weixin.material;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.weixin.material.dto.resp.MyStorage;

import com.kuaike.common.exception.BusinessException;

import org.junit.jupiter.api.Test;

class MaterialUploadTest extends MaterialTest {

    @Test
    void storesConvertsAndDeduplicatesAnUpload() throws Exception {
        byte[] voice = wav();
        MyStorage stored = upload("hello.wav", voice);

        assertThat(fetch(stored.getUrl())).isEqualTo(voice);
        // the amr copy (url2) needs an AMR-NB encoder, which Debian's ffmpeg lacks; the mp3 copy is made
        assertThat(stored.getUrl3()).endsWith(".mp3");
        assertThat(fetch(stored.getUrl3())).startsWith("ID3".getBytes());
        // Two seconds, from the 16000 samples at 8 kHz made by wav().
        assertThat(stored.getDuration()).isEqualTo(2L);

        MyStorage again = upload("again.wav", voice);
        // Same bytes under another name return the first URL, and only one file row exists, still
        // recorded as wav.
        assertThat(again.getUrl()).isEqualTo(stored.getUrl());
        assertThat(jdbc.queryForObject("select count(*) from official_material_file", Integer.class)).isEqualTo(1);
        assertThat(jdbc.queryForObject("select file_format from official_material_file", String.class)).isEqualTo("wav");

        // The same valid WAV bytes are refused under a .exe name.
        assertThatThrownBy(() -> upload("tool.exe", voice)).isInstanceOf(BusinessException.class)
                .hasMessageContaining("未识别的格式");
    }
}

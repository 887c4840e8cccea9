/*
 * Serves as the shared base for the material tests. Before each test it empties seven material
 * tables and seeds and logs in a staff user of business 7, whose id subclasses pass to the
 * services. It also supplies upload bytes generated fresh on each call, so uploads that must stay
 * apart are not merged as duplicates. The upload and fetch helpers go through the real upload
 * service and plain HTTP.
 */
package cn.mirevo.scrm.weixin.material;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.material.dto.resp.MyStorage;
import cn.mirevo.scrm.weixin.material.service.MaterialUploadService;

import com.kuaike.scrm.dal.permission.entity.User;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;

/**
 * A staff member of business 7 uploading material files.
 */
abstract class MaterialTest extends StandInTest {

    @Autowired
    protected MaterialUploadService uploadService;

    /**
     * Set in seedStaff before each test and used as the operator id in every service call of the
     * subclasses.
     */
    protected User staff;

    @BeforeEach
    void seedStaff() {
        for (String table : new String[] {"official_material", "official_material_file", "official_material_group",
                "official_material_recycle", "official_account_material", "official_account_material_file",
                "official_account_material_news"}) {
            jdbc.update("delete from " + table);
        }
        staff = seedUser(7L, "editor");
        login(staff);
    }

    /** A two-second 8 kHz tone as a WAV file, different on each call. */
    protected static byte[] wav() throws Exception {
        // 16000 one-byte samples at 8000 samples a second last two seconds. The pitch, 300 plus
        // the nanoTime remainder, varies the bytes from call to call.
        byte[] pcm = new byte[16000];
        double pitch = 300 + System.nanoTime() % 500;
        for (int i = 0; i < pcm.length; i++) {
            // Scaling by 100 keeps each sample inside the signed byte range of -128 to 127.
            pcm[i] = (byte) (Math.sin(i * pitch * 2 * Math.PI / 8000) * 100);
        }
        // 8000 Hz, 8 bits, one channel, signed, little-endian. One byte per frame, so pcm.length
        // is also the frame count passed below.
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length), AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    /** A small PNG, different on each call. */
    protected static byte[] png() throws Exception {
        return image("png");
    }

    /** A small image in the given format, different on each call. */
    protected static byte[] image(String format) throws Exception {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        // A single pixel coloured from nanoTime makes each image's bytes differ.
        image.setRGB(1, 1, (int) System.nanoTime());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    protected MyStorage upload(String name, byte[] data) {
        // The name is both the part's file name and the service's second argument. The content
        // type is null, so the service has only the name and bytes to go on.
        return (MyStorage) uploadService.upload(new MockMultipartFile("file", name, null, data), name);
    }

    protected static byte[] fetch(String url) throws Exception {
        // A plain GET whose body bytes are returned as is, whatever the status code.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
    }
}

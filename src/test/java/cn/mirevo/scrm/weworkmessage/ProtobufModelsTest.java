/*
 * Round-trips two protobuf messages through toByteArray and parseFrom. Equality after parsing
 * shows every set field survives, including UTF-8 byte strings and an empty nested message. A
 * nested field set to its default instance still reports present, while one never set reports
 * absent.
 */
package cn.mirevo.scrm.weworkmessage;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mirevo.scrm.weworkmessage.model.pb.FileMessage;
import cn.mirevo.scrm.weworkmessage.model.pb.LinkMessage;
import cn.mirevo.scrm.weworkmessage.model.pb.OpenImCdnUri;

import com.google.protobuf.ByteString;

import org.junit.jupiter.api.Test;

class ProtobufModelsTest {

    @Test
    void messagesEncodeAndDecode() throws Exception {
        LinkMessage link = LinkMessage.newBuilder()
                .setTitle(ByteString.copyFromUtf8("课程介绍"))
                .setLinkUrl(ByteString.copyFromUtf8("http://127.0.0.1/a"))
                .setCmd(3)
                .setOpenImageUri(OpenImCdnUri.getDefaultInstance())
                .build();
        FileMessage file = FileMessage.newBuilder().setFileName(ByteString.copyFromUtf8("a.pdf")).setSize(1024L).build();

        LinkMessage linkBack = LinkMessage.parseFrom(link.toByteArray());
        FileMessage fileBack = FileMessage.parseFrom(file.toByteArray());

        assertThat(linkBack).isEqualTo(link);
        assertThat(linkBack.getTitle().toStringUtf8()).isEqualTo("课程介绍");
        assertThat(linkBack.hasOpenImageUri()).isTrue();
        assertThat(fileBack.getSize()).isEqualTo(1024L);
        assertThat(fileBack.hasWechatMidImage()).isFalse();
    }
}

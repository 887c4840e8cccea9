/*
 * Checks material groups and image materials together. A group is created, and a repeated name is
 * refused. An image in it is added, renamed and listed with its group name. The group cannot be
 * deleted while it holds material, but can once the material has gone to the recycle table. A
 * second test checks that images added in one batch each keep their own id. Every call runs as the
 * staff user set up by MaterialTest.
 */
package cn.mirevo.scrm.weixin.material;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.weixin.material.dto.req.AddCommonMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.req.AddMaterialGroupReq;
import cn.mirevo.scrm.weixin.material.dto.req.BatchAddImgMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.req.DelMaterialGroupReq;
import cn.mirevo.scrm.weixin.material.dto.req.DelMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.req.ImgMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.req.MaterialListReq;
import cn.mirevo.scrm.weixin.material.dto.req.ModCommonMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.resp.ImgMaterialCheckResp;
import cn.mirevo.scrm.weixin.material.dto.resp.MaterialGroupResp;
import cn.mirevo.scrm.weixin.material.dto.resp.NormalMaterialListResp;
import cn.mirevo.scrm.weixin.material.enums.PlatformType;
import cn.mirevo.scrm.weixin.material.service.MaterialGroupService;
import cn.mirevo.scrm.weixin.material.service.NormalMaterialService;

import com.kuaike.common.exception.BusinessException;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class NormalMaterialTest extends MaterialTest {

    @Autowired
    private NormalMaterialService materialService;

    @Autowired
    private MaterialGroupService groupService;

    /**
     * Builds an image request for the official-account platform in the given group. The URL must
     * come from an earlier upload to be accepted.
     */
    private AddCommonMaterialReq image(String url, Long groupId) {
        AddCommonMaterialReq req = new AddCommonMaterialReq();
        req.setTitle("海报");
        req.setMaterialType("image");
        req.setPlatformType(PlatformType.OFFICAL_ACCOUNT.getType());
        req.setGroupId(groupId);
        req.setUrl(url);
        return req;
    }

    @Test
    void managesMaterialsInGroups() throws Exception {
        AddMaterialGroupReq group = new AddMaterialGroupReq();
        group.setGroupName("活动");
        Long groupId = groupService.addMaterialGroup(group, staff.getId());
        // Adding the same group name a second time is refused.
        assertThatThrownBy(() -> groupService.addMaterialGroup(group, staff.getId()))
                .isInstanceOf(BusinessException.class).hasMessageContaining("分组名重复");
        // The tree lists the new group first, then the built-in "未分组".
        assertThat(groupService.groupTree(staff.getId())).extracting(MaterialGroupResp::getName).containsExactly("活动", "未分组");

        String url = upload("poster.png", png()).getUrl();
        Long id = materialService.addMaterial(image(url, groupId), staff.getId());
        // A URL never uploaded through the system is refused.
        assertThatThrownBy(() -> materialService.addMaterial(image(url + "-never-uploaded", groupId), staff.getId()))
                .isInstanceOf(BusinessException.class);

        ModCommonMaterialReq mod = new ModCommonMaterialReq();
        mod.setId(id);
        // The modification sends the type and URL again with the new title.
        mod.setMaterialType("image");
        mod.setTitle("新海报");
        mod.setUrl(url);
        materialService.modMaterial(mod, staff.getId());

        MaterialListReq query = new MaterialListReq();
        query.setGroupId(groupId);
        List<NormalMaterialListResp> list = materialService.list(query, staff.getId());
        assertThat(list).singleElement().satisfies(m -> {
            assertThat(m.getTitle()).isEqualTo("新海报");
            assertThat(m.getGroupName()).isEqualTo("活动");
            // a small png may go to WeChat, the official account and moments
            assertThat(m.getPlatformType()).isEqualTo(7);
        });

        DelMaterialGroupReq delGroup = new DelMaterialGroupReq();
        delGroup.setGroupId(groupId);
        // A group that still holds material cannot be deleted. The same request succeeds at the
        // end, once the material is gone.
        assertThatThrownBy(() -> groupService.delMaterialGroup(delGroup, staff.getId()))
                .hasMessageContaining("分组下有素材");

        DelMaterialReq del = new DelMaterialReq();
        del.setId(id);
        materialService.delMaterial(del, staff.getId());
        // The deleted material keeps its id and its changed title in the recycle table.
        assertThat(jdbc.queryForObject("select title from official_material_recycle where id = ?", String.class, id))
                .isEqualTo("新海报");
        // The deleted material no longer shows in its group.
        assertThat(materialService.list(query, staff.getId())).isEmpty();
        groupService.delMaterialGroup(delGroup, staff.getId());
    }

    @Test
    void batchAddedImagesEachGetTheirId() throws Exception {
        // Two distinct PNGs are uploaded, so they are not merged into one file.
        BatchAddImgMaterialReq req = new BatchAddImgMaterialReq();
        req.setPlatformType(PlatformType.OFFICAL_ACCOUNT.getType());
        req.setList(List.of(img(upload("a.png", png()).getUrl()), img(upload("b.png", png()).getUrl())));
        List<ImgMaterialCheckResp> made = materialService.batchAddImage(req, staff.getId()).getList();
        // Each returned id must point to the row with that item's own URL, so ids are not swapped
        // between items.
        assertThat(made).hasSize(2).allSatisfy(m -> assertThat(
                jdbc.queryForObject("select url from official_material where id = ?", String.class, m.getId())).isEqualTo(m.getUrl()));
    }

    /**
     * Builds one batch item with only a URL and a title; the platform comes from the batch
     * request.
     */
    private static ImgMaterialReq img(String url) {
        ImgMaterialReq img = new ImgMaterialReq();
        img.setUrl(url);
        img.setTitle("图");
        return img;
    }
}

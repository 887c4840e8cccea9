package cn.mirevo.scrm.weixin.material.dto.resp;

import lombok.Data;

/**
 * A node of the material group tree: a group, or the node of materials in no group.
 */
@Data
public class MaterialGroupResp {

    private Long id;

    private String key;

    private String name;

    private Integer type;

    public enum GroupType {
        MATERIAL_GROUP_NODE(1),
        MATERIAL_TMP_NODE(2);

        private final int type;

        GroupType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}

/*
 * Validates a request to modify the news material with the given id and derives the data needed to
 * update it. validate() requires an id and between 1 and 8 articles, each with a non-blank title
 * of at most 64 characters and non-blank content under 19000 characters. It sets each article's
 * images from its content and rebuilds the titles, covers and URL-to-MD5 maps. Unlike the add
 * request, it sets no default ids and does not replace a null digest.
 */
package cn.mirevo.scrm.weixin.material.dto.req;

import cn.mirevo.scrm.weixin.material.dto.NewsMaterialDto;
import cn.mirevo.scrm.weixin.utils.NewMaterialUtils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.kuaike.common.utils.MD5Utils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Data
public class ModNewsMaterialReq implements Serializable {
    private static final long serialVersionUID = -6115967635594275189L;
    private Long id;
    private List<NewsMaterialDto> news;
    private List<String> titles;
    private List<String> covers;
    private Map<String, String> coverMap;
    private Map<String, String> imageMap;

    /**
     * 校验合法性
     */
    public void validate() {
        Preconditions.checkArgument(this.id != null, "id is null!");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(this.news), "news is empty!");
        Preconditions.checkArgument(this.news.size() <= 8, "不能超过8个图文");
        // The derived collections are rebuilt from news on every call rather than added to.
        coverMap = Maps.newHashMap();
        imageMap = Maps.newHashMap();
        titles = Lists.newArrayList();
        covers = Lists.newArrayList();
        // 标题不超过64个字符,内容少于19000个字符
        for (NewsMaterialDto material :
                news) {
            Preconditions.checkArgument(StringUtils.isNotBlank(material.getTitle()), "标题不能为空");
            Preconditions.checkArgument(material.getTitle().length() <= 64, "标题长度不能超过64个字符");
            Preconditions.checkArgument(StringUtils.isNotBlank(material.getContent()), "内容不能为空");
            Preconditions.checkArgument(material.getContent().length() < 19000, "内容不能超过2万字符");

            // 提取内容中的图片，并对封面和图片做md5
            material.setImages(NewMaterialUtils.getImgs(material.getContent()));
            // Articles that share a cover URL collapse into one map entry.
            coverMap.put(material.getCover(), MD5Utils.MD5Encode8(material.getCover()));
            if (material.getImages() != null && material.getImages().length > 0) {
                for (String img :
                        material.getImages()) {
                    imageMap.put(img, MD5Utils.MD5Encode8(img));
                }
            }
            titles.add(material.getTitle());
            // Index i of covers belongs to the same article as index i of titles. A blank cover
            // becomes "".
            covers.add(StringUtils.isNotBlank(material.getCover()) ? material.getCover() : "");
        }
    }

}

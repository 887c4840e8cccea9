/*
 * Request to change a stored news material, identified by id, holding one to eight articles.
 * validate() both checks the input and derives state: on every call it rebuilds the title and
 * cover lists and the cover and image maps from news, so it must run before those fields are read,
 * and repeated calls do not pile up entries.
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
    private Map<String,String> coverMap;
    private Map<String,String> imageMap;

    public void validate () {
        Preconditions.checkArgument(id!=null,"id is null!");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(news),"news is empty!");
        Preconditions.checkArgument(news.size()<=8,"不能超过8个图文");
        coverMap = Maps.newHashMap();
        imageMap = Maps.newHashMap();
        titles = Lists.newArrayList();
        covers = Lists.newArrayList();
        // titles and covers stay parallel to news, since a blank cover is stored as an empty
        // string to keep the indices aligned.
        for (NewsMaterialDto n : news) {
            Preconditions.checkArgument(StringUtils.isNotBlank(n.getTitle()),"标题不能为空");
            Preconditions.checkArgument(n.getTitle().length()<=64,"标题长度不能超过64个字符");
            Preconditions.checkArgument(StringUtils.isNotBlank(n.getContent()),"内容不能为空");
            Preconditions.checkArgument(n.getContent().length()<19000,"内容不能超过2万字符");
            // Replaces each article's images with those pulled from its content; the image map
            // below is built from them.
            n.setImages(NewMaterialUtils.getImgs(n.getContent()));
            // Keyed by URL, so a cover or image shared by several articles ends up as one entry.
            coverMap.put(n.getCover(), MD5Utils.MD5Encode8(n.getCover()));
            if (n.getImages()!=null&&n.getImages().length>0){
                for (String img : n.getImages()) {
                    imageMap.put(img,MD5Utils.MD5Encode8(img));
                }
            }
            titles.add(n.getTitle());
            covers.add(StringUtils.isNotBlank(n.getCover())?n.getCover():"");
        }

    }

}

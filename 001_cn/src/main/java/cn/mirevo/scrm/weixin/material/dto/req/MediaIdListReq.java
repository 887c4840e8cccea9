/*
 * Set of media ids whose validate() throws IllegalArgumentException when it is null or empty; as a
 * Set, a repeated id is kept once.
 */
package cn.mirevo.scrm.weixin.material.dto.req;

import com.google.common.base.Preconditions;

import java.util.Set;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;

@Data
public class MediaIdListReq {
    Set<String> mediaIds;
    public void validate(){
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(mediaIds),"mediaIds is empty");
    }
}

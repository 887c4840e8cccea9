/*
 * Holds one cached reply, keyed by id for equality and hashing, so a word-specific id and a plain
 * reply id count as different entries.
 */
package cn.mirevo.scrm.vip.cache.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Objects;

import java.io.Serializable;

import lombok.Data;

@Data
public class CachedReplyMsg implements Serializable {
    private static final long serialVersionUID=1L;
    private String id;
    private String desc;
    private String msg;
    private String digest;
    private Long updateTime;

    @JsonIgnore
    public void setReplyId(Long replyId){
        this.id = replyId.toString();
    }

    @JsonIgnore
    public void setReplyId(Long replyId, Long wordId) {
        // For reply 5 and word 9 the id becomes "5:9".
        this.id = replyId + ":" + wordId;
    }

    @Override
    public int hashCode(){
        // id must be set before the object is hashed, for example in the set built by
        // MatchedResult.getList.
        return id.hashCode();
    }

    @Override
    public boolean equals(Object o){
        if(this == o){
            return true;
        }

        if(!(o instanceof CachedReplyMsg)){
            return false;
        }

        CachedReplyMsg that = (CachedReplyMsg)o;
        return Objects.equal(id, that.id);
    }
}

/*
 * Mapper for oauth_short_url with three lookups that each return the live row (is_deleted = 0)
 * with the smallest id, or null.
 */
package com.kuaike.scrm.dal.marketing.mapper;

import com.kuaike.scrm.dal.marketing.entity.OauthShortUrl;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OauthShortUrlMapper extends Mapper<OauthShortUrl> {

    /**
     * Matches any appId; when several live rows share the origin url, order by id limit 1 picks
     * the smallest id.
     */
    @Select("select * from oauth_short_url where origin_url = #{originUrl} and is_deleted = 0 order by id limit 1")
    OauthShortUrl queryShortUrlByOriginUrl(@Param("originUrl") String originUrl);

    @Select("select * from oauth_short_url where origin_url = #{originUrl} and app_id = #{appId} and is_deleted = 0 order by id limit 1")
    OauthShortUrl queryShortUrlByOriginUrlAndAppId(@Param("originUrl") String originUrl, @Param("appId") String appId);

    /**
     * Resolves a short url back to its row; null when none is live.
     */
    @Select("select * from oauth_short_url where short_url = #{shortUrl} and is_deleted = 0 order by id limit 1")
    OauthShortUrl getByShortUrl(@Param("shortUrl") String shortUrl);
}

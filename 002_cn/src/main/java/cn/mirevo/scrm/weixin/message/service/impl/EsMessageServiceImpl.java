/*
 * Stores official-account chat messages in an Elasticsearch index and reads them back for
 * conversation paging, keyword history search and per-fan hit counts. save flattens a message
 * entity into a map, turning its JSON content into a nested msgData object, and indexes it under
 * its database id. Every query method targets the same configured index and type "doc", filters by
 * fan and by sendType, and sorts on the sendTime that save wrote. queryList and queryListAround
 * are built on queryListPaged, while searchHistory and countHistory share getMatchPhrashQuery for
 * the text match. A failed search is logged and answered with an empty list instead of an
 * exception.
 */
package cn.mirevo.scrm.weixin.message.service.impl;

import cn.mirevo.scrm.weixin.enums.MsgSendType;
import cn.mirevo.scrm.weixin.message.dto.ConvrMsg;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.message.dto.resp.KeywordsMsgResp;
import cn.mirevo.scrm.weixin.message.service.EsMessageService;

import com.google.common.collect.Lists;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.dal.official.base.dto.AppIdOpenIdDto;
import com.kuaike.scrm.dal.official.base.dto.FansHistoryMatchHitDto;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMessage;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.curator.shaded.com.google.common.base.Preconditions;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.script.Script;
import org.elasticsearch.script.ScriptType;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.BucketOrder;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedStringTerms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.aggregations.metrics.max.ParsedMax;
import org.elasticsearch.search.aggregations.metrics.valuecount.ValueCount;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class EsMessageServiceImpl implements EsMessageService {

    private static final Logger log = LoggerFactory.getLogger(EsMessageServiceImpl.class);

    /**
     * Fields searched by the phrase-prefix match in searchHistory and countHistory; with one
     * entry, the match runs only against the content inside msgData.
     */
    private String[] fields = new String[]{"msgData.content"};
    /**
     * Default send-type filter, used by queryListBetween, searchHistory and countHistory, and by
     * queryListPaged when its caller passes no types; queryKeywordMsg uses only RECV instead.
     */
    private int[] sendTypes = new int[]{MsgSendType.RECV.getValue(), MsgSendType.SEND.getValue(),
            MsgSendType.SYS_SEND_FANS.getValue(), MsgSendType.SYS_MASS_SEND_FANS.getValue()};

    /**
     * Index name read from configuration, used for writes and for every search in this class.
     */
    @Value("${scrm.elasticsearch.officialMessageIndex}")
    private String index;

    @Autowired
    private RestHighLevelClient restHighLevelClient;


    /**
     * Document id is the message's database id, so indexing the same message again replaces its
     * document rather than adding a second one. createTime must be set, because it becomes
     * sendTime.
     */
    @Override
    public void save(OfficialAccountMessage message) {
        final String appId = message.getAppId();
        final String openId = message.getOpenId();
        final Long userId = message.getUserId();
        Map<String, Object> map = new HashMap<>();
        map.put("id", message.getId());
        map.put("openId", openId);
        map.put("appId", appId);
        map.put("userId", userId);
        map.put("msgId", message.getMsgId());
        map.put("servantSessionId", message.getServantSessionId());
        map.put("sendType", message.getSendType());
        map.put("syncStatus", message.getSyncStatus());
        // sendTime is stored as epoch milliseconds; all queries sort on it, and countHistory takes
        // its maximum per fan.
        map.put("sendTime", message.getCreateTime().getTime());
        map.put("msgType", message.getMsgType());
        try {
            // Content is JSON parsed into MsgData and then into a map so it is indexed as a nested
            // object whose content field can be searched. An IOException from parsing or from the
            // index call is only logged, so the message is then missing from the index.
            MsgData data = JacksonUtil.str2Obj(message.getContent(), MsgData.class);
            map.put("msgData", JacksonUtil.toMap(data));

            IndexRequest indexRequest = new IndexRequest(index, "doc", message.getId() + "");
            indexRequest.source(map, XContentType.JSON);
            restHighLevelClient.index(indexRequest);
        } catch (IOException e) {
            log.error("save msg to es error: ", e);
        }

    }


    /**
     * Latest 20 messages of one fan with the default send types: no cursor, backward direction, so
     * the newest 20 are fetched and returned oldest first.
     */
    @Override
    public List<ConvrMsg> queryList(String appId, String openId) {
        return this.queryListPaged(appId, openId, null, 20, null, false);
    }


    /**
     * Backward page before id, excluding the message with that id itself.
     */
    @Override
    public List<ConvrMsg> queryListPaged(String appId, String openId, Long id, Integer count) {
        return this.queryListPaged(appId, openId, id, count, false, false);
    }


    /**
     * Cursor pager. With forward true it takes messages whose id is after id, sorted by sendTime
     * ascending; otherwise it takes those before id, sorted descending, and reverses them while
     * collecting, so the result is always in chronological order. includeSelf decides whether the
     * message with that id is in the range. A null or non-positive count leaves Elasticsearch's
     * default page size of 10.
     */
    @Override
    public List<ConvrMsg> queryListPaged(String appId, String openId, Long id, Integer count, Boolean forward, boolean includeSelf, int... sendTypes) {
        log.info("query message from Elastic Search with appId={}, openId={}, id={}, count={}, forward={}", appId, openId, id, count, forward);
        // With one argument isNoneBlank is simply "not blank"; a failed check throws
        // IllegalArgumentException with the given text.
        Preconditions.checkArgument(StringUtils.isNoneBlank(appId), "公众号appId为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(openId), "粉丝openId为空");

        LinkedList<ConvrMsg> list = Lists.newLinkedList();
        //默认按时间戳大小倒序排
        if (forward == null) {
            forward = false;
        }
        // The varargs parameter hides the field of the same name, so the default list has to be
        // reached through this.
        if (ArrayUtils.isEmpty(sendTypes)) {
            sendTypes = this.sendTypes;
        }
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery().must(QueryBuilders.termQuery("appId", appId))
                .must(QueryBuilders.termQuery("openId", openId)).must(QueryBuilders.termsQuery("sendType", sendTypes));
        // A null or non-positive id means no cursor: the page starts at the newest message, or at
        // the oldest when forward.
        if (id != null && id > 0L) {
            if (forward) {
                // Example: id 50 with includeSelf false gives ids greater than 50; with true it
                // gives 50 and above.
                queryBuilder.must(QueryBuilders.rangeQuery("id").from(id, includeSelf));
            } else {
                queryBuilder.must(QueryBuilders.rangeQuery("id").to(id, includeSelf));
            }
        }
        searchSourceBuilder.query(queryBuilder);
        if (count != null && count > 0) {
            searchSourceBuilder.size(count);
        }
        if (forward) {
            searchSourceBuilder.sort("sendTime", SortOrder.ASC);
        } else {
            searchSourceBuilder.sort("sendTime", SortOrder.DESC);
        }
        SearchRequest searchRequest = new SearchRequest(new String[]{index});
        searchRequest.types("doc");
        searchRequest.source(searchSourceBuilder);
        SearchResponse searchResponse = null;
        try {
            searchResponse = restHighLevelClient.search(searchRequest);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Failed query official_account_message from Elastic Search.", e);
            return Collections.emptyList();
        }

        SearchHits hits = searchResponse.getHits();
        SearchHit[] searchHits = hits.getHits();
        if (searchHits == null || searchHits.length == 0) {
            return Collections.emptyList();
        }
        // Hits whose source fails to parse are skipped. addFirst reverses the descending hits, so
        // hits for ids 30, 29, 28 come out as 28, 29, 30.
        for (SearchHit hit : searchHits) {
            try {
                String doc = hit.getSourceAsString();
                ConvrMsg msg = JacksonUtil.str2Obj(doc, ConvrMsg.class);
                if (forward) {
                    list.add(msg);
                } else {
                    list.addFirst(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * Messages strictly or inclusively between two ids, in ascending sendTime order, capped at
     * 10000 hits; null include flags count as exclusive.
     */
    @Override
    public List<ConvrMsg> queryListBetween(String appId, String openId, Long id1, Long id2, Boolean includeId1, Boolean includeId2) {
        Preconditions.checkArgument(StringUtils.isNoneBlank(appId), "公众号appId为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(openId), "粉丝openId为空");
        Preconditions.checkArgument(id1 != null, "消息id1为空");
        Preconditions.checkArgument(id2 != null, "消息id2为空");

        LinkedList<ConvrMsg> list = Lists.newLinkedList();
        if (includeId1 == null) {
            includeId1 = false;
        }
        if (includeId2 == null) {
            includeId2 = false;
        }
        // Swaps the bounds so id1 is the lower one and keeps each include flag with its own id.
        // Example: id1 90 inclusive and id2 40 exclusive becomes the range greater than 40 up to
        // and including 90.
        if (id1 > id2) {
            Long tmp = id1;
            id1 = id2;
            id2 = tmp;
            boolean bTmp = includeId1;
            includeId1 = includeId2;
            includeId2 = bTmp;
        }
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery().must(QueryBuilders.termQuery("appId", appId))
                .must(QueryBuilders.termQuery("openId", openId)).must(QueryBuilders.rangeQuery("id").from(id1, includeId1).to(id2, includeId2))
                .must(QueryBuilders.termsQuery("sendType", sendTypes));
        searchSourceBuilder.query(queryBuilder);
        searchSourceBuilder.size(10000);
        searchSourceBuilder.sort("sendTime", SortOrder.ASC);

        SearchRequest searchRequest = new SearchRequest(new String[]{index});
        searchRequest.types("doc");
        searchRequest.source(searchSourceBuilder);
        SearchResponse searchResponse = null;
        try {
            searchResponse = restHighLevelClient.search(searchRequest);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Failed query official_account_message from Elastic Search.", e);
            return Collections.emptyList();
        }

        SearchHits hits = searchResponse.getHits();
        SearchHit[] searchHits = hits.getHits();
        if (searchHits == null || searchHits.length == 0) {
            return Collections.emptyList();
        }
        for (SearchHit hit : searchHits) {
            try {
                String doc = hit.getSourceAsString();
                ConvrMsg msg = JacksonUtil.str2Obj(doc, ConvrMsg.class);
                list.add(msg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * Window around one message. The first call reads backward and includes the anchor, so it asks
     * for count + 1 to leave room for the anchor beside count earlier messages; the second reads
     * forward and excludes it. Example: count 5 and id 100 give up to five messages before 100,
     * then 100, then up to five after it, eleven at most, in chronological order.
     */
    @Override
    public List<ConvrMsg> queryListAround(String appId, String openId, Long id, Integer count) {
        Preconditions.checkArgument(StringUtils.isNoneBlank(appId), "公众号appId为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(openId), "粉丝openId为空");
        Preconditions.checkArgument(id != null, "id is null");
        Preconditions.checkArgument((count != null && count > 0), "count is null");

        LinkedList<ConvrMsg> list = Lists.newLinkedList();
        list.addAll(this.queryListPaged(appId, openId, id, count + 1, false, true));
        list.addAll(this.queryListPaged(appId, openId, id, count, true, false));
        return list;
    }


    /**
     * Keyword search over one fan's messages, newest first. A blank query returns an empty list
     * without searching. Without a page, up to 10000 hits come back.
     */
    @Override
    public List<ConvrMsg> searchHistory(String appId, String openId, String query, PageDto page) {
        Preconditions.checkArgument(StringUtils.isNoneBlank(appId), "公众号appId为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(openId), "粉丝openId为空");
        if (StringUtils.isBlank(query)) {
            return Collections.emptyList();
        }
        List<ConvrMsg> list = Lists.newArrayList();

        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery().must(QueryBuilders.termQuery("appId", appId))
                .must(QueryBuilders.termQuery("openId", openId))
                .must(QueryBuilders.termsQuery("sendType", sendTypes));
        QueryBuilder keywordQuery = getMatchPhrashQuery(query, fields);
        if (keywordQuery != null) {
            queryBuilder.must(keywordQuery);
        }

        searchSourceBuilder.query(queryBuilder);
        searchSourceBuilder.sort("sendTime", SortOrder.DESC);
        if (page != null) {
            // Page numbers start at 1. Example: pageNum 3 with pageSize 20 skips 40 hits.
            searchSourceBuilder.from((page.getPageNum() - 1) * page.getPageSize());
            searchSourceBuilder.size(page.getPageSize());
            // The value-count aggregation on id runs over every matching document, not just the
            // returned page, so it supplies the total for the page object.
            AggregationBuilder aggregationBuilder = AggregationBuilders.count("count").field("id");
            searchSourceBuilder.aggregation(aggregationBuilder);
        } else {
            searchSourceBuilder.size(10000);
        }

        SearchRequest searchRequest = new SearchRequest(new String[]{index});
        searchRequest.types("doc");
        searchRequest.source(searchSourceBuilder);
        SearchResponse searchResponse = null;
        try {
            searchResponse = restHighLevelClient.search(searchRequest);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Failed query official_account_message from Elastic Search.", e);
            return Collections.emptyList();
        }

        SearchHits hits = searchResponse.getHits();
        SearchHit[] searchHits = hits.getHits();
        if (searchHits == null || searchHits.length == 0) {
            return Collections.emptyList();
        }
        for (SearchHit hit : searchHits) {
            try {
                String doc = hit.getSourceAsString();
                ConvrMsg msg = JacksonUtil.str2Obj(doc, ConvrMsg.class);
                list.add(msg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The count aggregation was only requested when a page was given, so it is read only in
        // that case. curPageCount is the number of hits that parsed.
        if (page != null) {
            ValueCount valueCount = searchResponse.getAggregations().get("count");
            page.setCount((int) valueCount.getValue());
            page.setCurPageCount(list.size());
        }

        return list;
    }


    /**
     * Per-fan match statistics: for each listed fan that has matching messages, the number of
     * matches and the time of the newest one. Empty fans or a blank query return an empty list
     * without searching, and fansTalkCount defaults to 100.
     */
    @Override
    public List<FansHistoryMatchHitDto> countHistory(Collection<AppIdOpenIdDto> fanIds, String query, Integer fansTalkCount) {
        if (CollectionUtils.isEmpty(fanIds)) {
            return Collections.emptyList();
        }

        if (StringUtils.isBlank(query)) {
            return Collections.emptyList();
        }

        if (fansTalkCount == null) {
            fansTalkCount = 100;
        }

        List<FansHistoryMatchHitDto> list = Lists.newArrayList();

        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        BoolQueryBuilder idsQuery = QueryBuilders.boolQuery();
        // One should clause per fan, each requiring both its appId and its openId. A bool query
        // with only should clauses needs at least one to match, so a document must belong to one
        // of the listed fans.
        fanIds.forEach(fanId -> idsQuery.should(QueryBuilders.boolQuery()
                .must(QueryBuilders.termQuery("appId", fanId.getAppId()))
                .must(QueryBuilders.termQuery("openId", fanId.getOpenId()))
        ));

        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery().must(idsQuery);
        QueryBuilder keywordQuery = getMatchPhrashQuery(query, fields);
        if (keywordQuery != null) {
            queryBuilder.must(keywordQuery);
        }
        queryBuilder.must(QueryBuilders.termsQuery("sendType", sendTypes));
        // Size 0 returns no hits, only aggregations; the results come entirely from the buckets
        // below.
        searchSourceBuilder.size(0);
        searchSourceBuilder.query(queryBuilder);
        searchSourceBuilder.sort("sendTime", SortOrder.DESC);

        // The script joins appId and openId with a comma, so each terms bucket is one fan and the
        // bucket's document count is that fan's number of matching messages.
        String _termsKey = "appId,openId";
        Script script = new Script(ScriptType.INLINE, "painless",
                "doc['appId'].value +','+ doc['openId'].value",
                new HashMap<>());

        // At most fansTalkCount buckets are kept, ordered by each bucket's maximum sendTime
        // descending, so the fans with the most recent match come first.
        TermsAggregationBuilder aggregationBuilder = AggregationBuilders.terms(_termsKey).script(script)
                .size(fansTalkCount)
                .subAggregation(AggregationBuilders.max("sendTime").field("sendTime"))
                .subAggregation(AggregationBuilders.topHits("top").size(1))
                .order(BucketOrder.aggregation("sendTime", false));

        searchSourceBuilder.aggregation(aggregationBuilder);

        SearchRequest searchRequest = new SearchRequest(new String[]{index});
        searchRequest.types("doc");
        searchRequest.source(searchSourceBuilder);
        SearchResponse searchResponse = null;
        try {
            searchResponse = restHighLevelClient.search(searchRequest);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Failed query official_account_message from Elastic Search.", e);
            return Collections.emptyList();
        }
        Aggregations aggs = searchResponse.getAggregations();
        ParsedStringTerms agg = aggs.get(_termsKey);
        if (agg == null || CollectionUtils.isEmpty(agg.getBuckets())) {
            return list;
        }
        for (int i = 0, len = agg.getBuckets().size(); i < len; i++) {
            Terms.Bucket bucket = agg.getBuckets().get(i);
            String appIdOpenId = bucket.getKeyAsString();
            // Splits the bucket key back into the appId and openId that the script joined.
            String[] ids = appIdOpenId.split(",");

            String appId = ids[0];
            String openId = ids[1];
            long count = bucket.getDocCount();
            ParsedMax max = bucket.getAggregations().get("sendTime");
            // The max aggregation returns a double of epoch milliseconds, cast back to long for
            // the Date.
            long sendTime = (long) max.getValue();

            FansHistoryMatchHitDto dto = new FansHistoryMatchHitDto();
            dto.setAppId(appId);
            dto.setOpenId(openId);
            dto.setCount(count);
            dto.setLatestTime(new Date(sendTime));
            list.add(dto);
        }

        return list;
    }

    /**
     * Received messages of one fan whose stored content contains any of the keywords, newest
     * first. Each result also lists which keywords it contained. An empty keyword list returns an
     * empty list, and a null or non-positive count leaves the default page size of 10.
     */
    @Override
    public List<KeywordsMsgResp> queryKeywordMsg(String appId, String openId, List<String> keywords, Integer count) {
        Preconditions.checkArgument(StringUtils.isNoneBlank(appId), "公众号appId为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(openId), "粉丝openId为空");
        if (CollectionUtils.isEmpty(keywords)) {
            return Collections.emptyList();
        }

        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        BoolQueryBuilder keywordQuery = QueryBuilders.boolQuery();
        for (String keyword : keywords) {
            // The wildcard on the keyword subfield matches the keyword anywhere in the whole
            // unanalysed content string. The should clauses make any single keyword enough.
            keywordQuery.should(QueryBuilders.wildcardQuery("msgData.content.keyword", "*" + keyword + "*"));
        }
        QueryBuilder queryBuilder = QueryBuilders.boolQuery().must(QueryBuilders.termQuery("appId", appId))
                .must(QueryBuilders.termQuery("openId", openId))
                .must(QueryBuilders.termQuery("sendType", MsgSendType.RECV.getValue()))
                .must(keywordQuery);
        searchSourceBuilder.query(queryBuilder);
        if (count != null && count > 0) {
            searchSourceBuilder.size(count);
        }
        searchSourceBuilder.sort("sendTime", SortOrder.DESC);

        SearchRequest searchRequest = new SearchRequest(new String[]{index});
        searchRequest.types("doc");
        searchRequest.source(searchSourceBuilder);
        SearchResponse searchResponse = null;
        try {
            searchResponse = restHighLevelClient.search(searchRequest);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Failed query official_account_message from Elastic Search.", e);
            return Collections.emptyList();
        }

        SearchHits hits = searchResponse.getHits();
        SearchHit[] searchHits = hits.getHits();
        if (searchHits == null || searchHits.length == 0) {
            return Collections.emptyList();
        }

        List<KeywordsMsgResp> list = Lists.newArrayList();
        for (SearchHit hit : searchHits) {
            KeywordsMsgResp msg = null;
            try {
                String doc = hit.getSourceAsString();
                msg = JacksonUtil.str2Obj(doc, KeywordsMsgResp.class);
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
            // The keywords are matched again in Java with case-sensitive contains, so keys holds
            // only the keywords that occur literally in this message.
            String content = msg.getMsgData().getContent();
            List<String> keys = Lists.newArrayListWithCapacity(keywords.size());
            for (String key : keywords) {
                if (content.contains(key)) {
                    keys.add(key);
                }
            }
            msg.setKeywords(keys);
            list.add(msg);
        }
        return list;
    }

    /**
     * Builds one phrase-prefix clause per field, combined as should clauses, so a match in any
     * field is enough. Returns null for a blank query or no fields, and callers then add no text
     * condition.
     */
    private QueryBuilder getMatchPhrashQuery(String query, String... fields) {
        if (StringUtils.isBlank(query)) {
            return null;
        }
        if (fields == null || fields.length == 0) {
            return null;
        }

        BoolQueryBuilder boolQuery = QueryBuilders.boolQuery();
        for (String field : fields) {
            boolQuery.should(QueryBuilders.matchPhrasePrefixQuery(field, query));
        }
        return boolQuery;
    }

}

/*
 * Handles online/offline events for VIP accounts. insertIntoEs indexes a raw response body into a
 * configured Elasticsearch index. handleOnline parses an event body, updates the matching
 * authorized account's online state and pushes the change over WebSocket to the online managers of
 * the account's user. Pushes run on a bounded pool that @PostConstruct creates at startup, and
 * parsing, indexing, notifying and push failures are logged rather than rethrown.
 */
package cn.mirevo.scrm.vip.service.impl;

import cn.mirevo.link.common_dto.dto.OpBaseResponse;
import cn.mirevo.scrm.vip.service.OnOffLineMsgService;

import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.dto.OnOffLineRecordDto;
import com.kuaike.scrm.common.perm.service.UserRoleCommonService;
import com.kuaike.scrm.common.utils.NamedThreadFactory;
import com.kuaike.scrm.common.utils.ThreadPoolMonitorUtils;
import com.kuaike.scrm.dal.vip.entity.VipWeworkAccount;
import com.kuaike.scrm.dal.vip.entity.VipWeworkAuthorizeAccount;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAccountMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAuthorizeAccountMapper;
import com.kuaike.scrm.dal.wework.entity.WeworkUser;
import com.kuaike.scrm.dal.wework.mapper.WeworkUserMapper;
import com.kuaike.scrm.websocket.enums.WebSocketCmd;
import com.kuaike.scrm.websocket.service.WsPushService;
import com.kuaike.scrm.websocket.service.WsSessionService;
import com.kuaike.scrm.websocket.service.dto.WebSocketMessageDto;
import com.kuaike.scrm.websocket.service.dto.WsPushReq;
import com.kuaike.scrm.websocket.service.dto.WsRestResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.xcontent.XContentType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class OnOffLineMsgServiceImpl implements OnOffLineMsgService {

    /**
     * Name of the Elasticsearch index that insertIntoEs writes to, taken from configuration.
     */
    @Value("${scrm.vip.elasticsearch.onOffLineMsg}")
    private String index;
    @Autowired
    private RestHighLevelClient restHighLevelClient;
    @Autowired
    private WeworkUserMapper weworkUserMapper;
    @Autowired
    private VipWeworkAuthorizeAccountMapper accountMapper;
    @Autowired
    private VipWeworkAccountMapper vipWeworkAccountMapper;
    @Autowired
    private UserRoleCommonService userRoleCommonService;
    @Autowired
    private WsPushService wsPushService;
    @Autowired
    private WsSessionService wsSessionService;

    /**
     * Created in init and used only by asyncPush.
     */
    private ExecutorService executorService;

    @PostConstruct
    public void init() {
        // Two core threads growing to ten, idle extra threads reclaimed after 60 seconds, and a
        // queue of 1000. Once the queue is full, CallerRunsPolicy runs the push on the submitting
        // thread, so noticeOnline slows down instead of dropping messages.
        executorService = new ThreadPoolExecutor(2, 10, 60, TimeUnit.SECONDS, new LinkedBlockingDeque<>(1000), new NamedThreadFactory("OnOffLineMsgPushService"), new ThreadPoolExecutor.CallerRunsPolicy());
        ThreadPoolMonitorUtils.addToMonitor(executorService);
    }

    @Override
    public void insertIntoEs(OpBaseResponse resp) {
        log.info("insertIntoEs resp={}", resp);
        // A null response or an empty body is skipped before any request is built.
        if (resp == null || StringUtils.isEmpty(resp.getBody())) {
            log.info("resp is null or body is empty");
            return;
        }
        try {
            IndexRequest request;
            // A non-blank request id becomes the document id, so a repeated id replaces the same
            // document; without one, Elasticsearch assigns an id.
            if (StringUtils.isNotBlank(resp.getRequestId())) {
                String id = resp.getRequestId();
                request = new IndexRequest(index, "doc", id);
            } else {
                request = new IndexRequest(index, "doc");
            }
            // The body is passed unchanged as JSON source, so it must already be a JSON document.
            request.source(resp.getBody(), XContentType.JSON);
            IndexResponse indexResponse = restHighLevelClient.index(request);
            Integer status = indexResponse.status().getStatus();
            log.info("insert es resp: {}", status);
        } catch (Exception e) {
            // Indexing errors are only logged, so the caller gets no signal of failure.
            log.error("insert onOffLine into ES with error", e);
        }
    }

    @Override
    public void handleOnline(String body) {
        if (StringUtils.isBlank(body)) {
            log.info("handleOnline body is empty");
            return;
        }
        // A parse failure leaves recordDto null, and the check below turns that into a quiet
        // return.
        OnOffLineRecordDto recordDto = null;
        try {
            recordDto = JacksonUtil.str2Obj(body, OnOffLineRecordDto.class);
        } catch (Exception e) {
            log.error("parse error ", e);
        }
        if (recordDto == null) {
            log.info("handleOnline recordDto is null");
            return;
        }
        // The event's wework id is matched against a user's digit id; an unknown user stops
        // processing, so no notification is sent either.
        WeworkUser weworkUser = weworkUserMapper.queryWeworkUserByDigitId(recordDto.getWeworkId());
        if (weworkUser == null) {
            log.info("handleOnline weworkUser is null");
            return;
        }
        // The online state is updated only for a user with an opened VIP authorization, but the
        // notification below is sent either way.
        VipWeworkAuthorizeAccount authorizeAccount = accountMapper.queryOpenVipUser(weworkUser.getBizId(), weworkUser.getNum());
        if (authorizeAccount != null) {
            accountMapper.updateOnline(authorizeAccount.getNum(), recordDto.getType());
        }

        noticeOnline(recordDto);
    }

    /**
     * 通知上下线
     */
    private void noticeOnline(OnOffLineRecordDto recordDto) {
        log.info("通知上下线:{}", recordDto);
        try {
            // Uses the biz id carried in the record, not the one found on the user. A missing
            // account throws on getUserId inside the try and is only logged.
            VipWeworkAccount vipWeworkAccount = vipWeworkAccountMapper.getWeworkAccount(recordDto.getBizId(), recordDto.getWeworkId());
            Long userId = vipWeworkAccount.getUserId();
            // Recipients are the managers of the account's owning user, narrowed to those with an
            // open WebSocket session.
            Set<Long> userIds = userRoleCommonService.queryManagerUserIds(userId);
            List<String> accounts = wsSessionService.getOnlineUserAccounts(userIds);
            // With nobody to notify, no message is built.
            if (CollectionUtils.isEmpty(accounts)) {
                log.info("没有在线用户，不执行推送。");
                return;
            }
            // The payload carries the wework id, the event type and its time, and is sent under
            // the WEWORK_ONLINE_STATUS command.
            Map<String, Object> content = new HashMap<>();
            content.put("weworkId", recordDto.getWeworkId());
            content.put("type", recordDto.getType());
            content.put("time", recordDto.getTime());

            // 组装消息
            WebSocketMessageDto webSocketMessageDto = new WebSocketMessageDto();
            webSocketMessageDto.setCmd(WebSocketCmd.WEWORK_ONLINE_STATUS.getCmd());
            webSocketMessageDto.setContent(content);
            // The same message object is shared by every push task, so it must not change after
            // submission.
            for (String account : accounts) {
                asyncPush(account, webSocketMessageDto);
            }
        } catch (Exception e) {
            log.error("通知上下线失败", e);
        }
    }

    /**
     * 异步推送消息
     */
    private void asyncPush(String account, WebSocketMessageDto message) {
        // Each account gets its own task, so one slow or failing push does not hold up the others;
        // exceptions stay inside the task.
        executorService.submit(() -> {
            WsPushReq wsPushReq = new WsPushReq();
            wsPushReq.setAccount(account);
            wsPushReq.setMessage(message);
            try {
                WsRestResponse<String> resp = wsPushService.push(wsPushReq);
                // Success means a non-null response with code 0; anything else, including null, is
                // logged as a failure.
                if (resp != null && resp.getCode() == 0) {
                    log.info("通知上下线消息成功:{}", account);
                } else {
                    log.info("通知上下线消息失败:{}, resp:{}", account, resp);
                }
            } catch (Exception e) {
                log.error("通知上下线消息异常:{}", account, e);
            }
        });
    }
}

/*
 * Publishes SOP step results to Kafka. Each call builds an ordered map of task, step, type value,
 * target, status, failure reason and execution time, serialises it to JSON and sends it without
 * waiting for the result. A failed send is only logged, so the caller never sees it.
 */
package com.kuaike.scrm.common.service.impl;

import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.enums.sop.SopTaskType;
import com.kuaike.scrm.common.service.SopTaskStatusService;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Service;

/**
 * Sends each step's state as a JSON message to the SOP status topic, keyed by the task id.
 */
@Service
public class SopTaskStatusServiceImpl implements SopTaskStatusService {

    private static final Logger log = LoggerFactory.getLogger(SopTaskStatusServiceImpl.class);

    @Autowired
    private KafkaTemplate<String, String> kafkaTemplate;

    @Value("${scrm.kafka.topic.sopTaskStatus}")
    private String topic;

    @Override
    public void sendSopTaskStatusMsg(Long taskId, Long subTaskId, SopTaskType type, String target, Integer status,
                                     String failReason, Date executeTime) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("taskId", taskId);
        msg.put("subTaskId", subTaskId);
        // type must not be null: a null type throws here, before anything is sent.
        msg.put("type", type.getValue());
        msg.put("target", target);
        msg.put("status", status);
        msg.put("failReason", failReason);
        // The time is sent as epoch milliseconds, so a Date 1,000 ms after the epoch becomes 1000;
        // a null date stays null.
        msg.put("executeTime", executeTime == null ? null : executeTime.getTime());
        // Keying by task id sends every step of one task to the same partition, which keeps those
        // steps in order.
        kafkaTemplate.send(topic, String.valueOf(taskId), JacksonUtil.obj2Str(msg))
                .addCallback(ok -> { }, e -> log.error("sop task status not sent: {}", msg, e));
    }
}

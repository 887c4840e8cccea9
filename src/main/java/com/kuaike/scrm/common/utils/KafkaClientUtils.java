/*
 * Wraps the injected KafkaTemplate with two send forms; they differ in whether a record key is set
 * and whether the caller waits.
 */
package com.kuaike.scrm.common.utils;

import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Component;

/**
 * Sends text messages to Kafka topics.
 */
@Component
public class KafkaClientUtils {

    private final KafkaTemplate<String, String> kafkaTemplate;

    public KafkaClientUtils(KafkaTemplate<String, String> kafkaTemplate) {
        this.kafkaTemplate = kafkaTemplate;
    }

    /**
     * Blocks until the send completes; a failed send surfaces as the exception thrown by get().
     */
    public void sendMessage(String topic, String key, String message) throws Exception {
        kafkaTemplate.send(topic, key, message).get();
    }

    /**
     * Returns once the record is handed to the template, without waiting for the result.
     */
    public void sendMessage(String topic, String message) {
        kafkaTemplate.send(topic, message);
    }
}

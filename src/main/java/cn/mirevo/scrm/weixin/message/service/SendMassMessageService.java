package cn.mirevo.scrm.weixin.message.service;

/**
 * 群发: send the due mass messages and poll the status of those being sent
 */
public interface SendMassMessageService {

    void send(Long massMessageId);

    void updateStatus(Long massMessageId);



}

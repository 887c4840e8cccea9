package cn.mirevo.scrm.weixin.message;

import cn.mirevo.scrm.weixin.message.service.SendMassMessageService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Runs the mass-message dispatcher (the messages whose send time has come) and the status poller
 * (the messages being sent) at the configured intervals.
 */
@Component
public class MassMessageJobs {

    @Autowired
    private SendMassMessageService sendMassMessageService;

    @Scheduled(fixedDelayString = "${scrm.massMessage.sendInterval}", initialDelayString = "${scrm.massMessage.sendInterval}")
    public void send() {
        sendMassMessageService.send(null);
    }

    @Scheduled(fixedDelayString = "${scrm.massMessage.statusInterval}", initialDelayString = "${scrm.massMessage.statusInterval}")
    public void updateStatus() {
        sendMassMessageService.updateStatus(null);
    }
}

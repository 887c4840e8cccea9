/*
 * Declares storing an online/offline response in Elasticsearch and handling an online-status
 * message body.
 */
package cn.mirevo.scrm.vip.service;

import cn.mirevo.link.common_dto.dto.OpBaseResponse;

public interface OnOffLineMsgService {
    void insertIntoEs(OpBaseResponse resp);
    void handleOnline(String body);
}

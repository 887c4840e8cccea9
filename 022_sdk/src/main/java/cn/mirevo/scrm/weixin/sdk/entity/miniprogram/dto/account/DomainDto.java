/*
 * Groups domain lists by request, websocket, upload, download, UDP and TCP use, each bound to its
 * own JSON key.
 */
package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto.account;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data
public class DomainDto {

  /**
   * The Java names use camel case while the JSON keys stay lowercase with no separators.
   */
  @JsonProperty("requestdomain")
  private List<String> requestDomain;
  @JsonProperty("wsrequestdomain")
  private List<String> wsRequestDomain;
  @JsonProperty("uploaddomain")
  private List<String> uploadDomain;
  @JsonProperty("downloaddomain")
  private List<String> downloadDomain;
  @JsonProperty("udpdomain")
  private List<String> udpDomain;
  @JsonProperty("tcpdomain")
  private List<String> tcpDomain;

}

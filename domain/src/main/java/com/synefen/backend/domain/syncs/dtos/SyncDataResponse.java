/*
 * Records one outgoing sync request and its outcome: create captures URL, headers and body, then
 * assign adds the returned status and body, and the other assign helpers attach a preprocessed
 * message and the raw request body.
 */
package com.synefen.backend.domain.syncs.dtos;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import java.util.Map;

@Data
public class SyncDataResponse {


  private String                  requestUrl;
  private Map<String, Object>     requestHeaders;
  private String                  requestBody;

  /** 预处理消息 **/
  private String                  processedMsg;

  /** 原始的请求数据 **/
  private String     originalRequestBody;

  /**
   * Stays 0 until assign is called.
   */
  private int    status;

  private String body;

  public static SyncDataResponse create(String uri, Map<String, Object> headerMap, String data) {

    SyncDataResponse response = new SyncDataResponse();

    response.setRequestUrl(uri);
    response.setRequestBody(data);
    response.setRequestHeaders(headerMap);

    return response;
  }

  /**
   * Sets both result fields together, overwriting any earlier values.
   */
  public  void assign(int status, String body) {
    setStatus(status);
    setBody(body);
  }

  public void assignProcessedMsg(String processedMsg) {
    setProcessedMsg(processedMsg);
  }

  public void assignOriginalRequestBody(String requestBody) {
    setOriginalRequestBody(requestBody);
  }


  /**
   * Setters are private, so outside code can fill a ProcessMsg only through create.
   */
  @Getter
  @Setter(AccessLevel.PRIVATE)
  public static class  ProcessMsg {
    private  String  message;
    private  String  body;

    public static   ProcessMsg  create(String msg, String body) {
      ProcessMsg processMsg = new ProcessMsg();
      processMsg.setBody(body);
      processMsg.setMessage(msg);
      return processMsg;
    }

  }

}

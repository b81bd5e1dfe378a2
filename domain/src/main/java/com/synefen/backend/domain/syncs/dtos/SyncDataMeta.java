/*
 * Mutable record of a path, its real path, a size and data ids, with Lombok-generated accessors.
 */
package com.synefen.backend.domain.syncs.dtos;

import lombok.Data;

import java.util.Collection;

@Data
public class SyncDataMeta {

  /** 路径 **/
  private String     path;
  /** 大小 **/
  private long       size;
  /** 路径真实 **/
  private String     realPath;
  /** 数据ids **/
  private Collection<String> dataIds;

  /**
   * Fills every field through its setter; the ids collection is stored as given, not copied.
   */
  public static SyncDataMeta create(String path, long size, String realPath, Collection<String> dataIds) {
    SyncDataMeta dataMeta = new SyncDataMeta();
    dataMeta.setPath(path);
    dataMeta.setSize(size);
    dataMeta.setRealPath(realPath);
    dataMeta.setDataIds(dataIds);
    return dataMeta;
  }

}

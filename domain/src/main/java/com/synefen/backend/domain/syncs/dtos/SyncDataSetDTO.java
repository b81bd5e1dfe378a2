/*
 * Describes a data set to sync for a target type, optionally scoped by a supervise record, and
 * derives string keys from those parts; @JsonIgnore keeps the derived getters out of JSON.
 */
package com.synefen.backend.domain.syncs.dtos;

import com.synefen.backend.domain.models.DomainSuperviseDTO;
import com.synefen.backend.domain.models.SuperviseDTO;
import com.synefen.runtime.domain.snapshoots.enums.SyncTargetType;
import com.synefen.runtime.domain.syncs.dtos.DataSetDto;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

@Data
public class SyncDataSetDTO {
  private DataSetDto        dataSetDto;
  private DomainSuperviseDTO domainSuperviseDTO;
  private SyncTargetType    syncTargetType;
  /** 备注 **/
  private String note;
  public SyncDataSetDTO() {

  }

  public SyncDataSetDTO(SyncTargetType syncTargetType, DataSetDto dataSetDto,
      DomainSuperviseDTO domainSuperviseDTO) {
    this.syncTargetType = syncTargetType;
    this.dataSetDto     = dataSetDto;
    this.domainSuperviseDTO = domainSuperviseDTO;
  }

  public static SyncDataSetDTO create(SyncTargetType syncTargetType, DataSetDto dataSetDto, DomainSuperviseDTO domainSuperviseDTO) {
    return new SyncDataSetDTO(syncTargetType, dataSetDto, domainSuperviseDTO);
  }

  /**
   * Uses the region form only when domainSuperviseDTO and its supervise are both non-null, e.g.
   * table orders with region 7 gives Sync_<type>_orders_7, where %s prints the enum's toString;
   * otherwise returns type_<name>_name_<table>. A null dataSetDto throws in either branch.
   */
  @JsonIgnore
  public String getIdentityValue() {
    if (domainSuperviseDTO != null) {
      SuperviseDTO supervise = domainSuperviseDTO.getSupervise();
      if (supervise != null) {
        return String.format("Sync_%s_%s_%s", syncTargetType, dataSetDto.getTableName(), supervise.getRegionId());
      }
    }

    return String.format("type_%s_name_%s", syncTargetType.name(), dataSetDto.getTableName());
  }

  /**
   * Returns the domain id when a supervise DTO is set, otherwise the target type's enum name.
   */
  @JsonIgnore
  public String getKeyValue() {

    if (this.getDomainSuperviseDTO() == null) {
      return this.getSyncTargetType().name();
    } else {
      return this.getDomainSuperviseDTO().getDomainId();
    }
  }

  public void markNote(String  note) {
    setNote(note);
  }
}

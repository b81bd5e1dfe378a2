/*
 * Payload pushed to a target API: a data string plus data sets. Each data set names a queue, a
 * target map key, the rows to send and the ids to delete, and the static create methods fill all
 * fields in one call.
 */
package com.synefen.backend.domain.syncs.dtos;

import com.synefen.runtime.domain.syncs.dtos.DataSetDto;

import java.util.Collection;

import lombok.Data;

/**
 * 推送到目标API的数据导入请求
 */
@Data
public class DbDataImportRequestDto {
    /** 队列的数据文件元数据 */
    private String data;
    private Collection<DataSet> dataSets;

    public static DbDataImportRequestDto create(String data, Collection<DataSet> dataSets) {
        DbDataImportRequestDto dto = new DbDataImportRequestDto();
        dto.setData(data);
        dto.setDataSets(dataSets);
        return dto;
    }

    @Data
    public static class DataSet {
        /** 队列ID */
        private String id;
        /** 目标端的映射键 */
        private String mapKey;
        /**
         * Records and deleted ids are separate lists. Either may be empty or null, since create
         * stores whatever it is given.
         */
        private Collection<DataSetDto.Row> dataRecords;
        private Collection<String> deletedIds;

        public static DataSet create(String id, String mapKey, Collection<DataSetDto.Row> dataRecords,
                                     Collection<String> deletedIds) {
            DataSet dataSet = new DataSet();
            dataSet.setId(id);
            dataSet.setMapKey(mapKey);
            dataSet.setDataRecords(dataRecords);
            dataSet.setDeletedIds(deletedIds);
            return dataSet;
        }
    }
}

package com.synefen.backend.domain.syncs.components;

import com.synefen.runtime.domain.metas.entities.FormSyncMetaEntity;
import com.synefen.runtime.domain.syncs.dtos.DataSetDto;

import java.sql.Timestamp;

/**
 * @description: 导出表单数据接口
 */
public interface IFormDataExporter {


    //默认起始加载数据的日期 2000-01-01 是默认的初始时间
    public final static Timestamp DEFAULT_INITIAL_DATE = Timestamp.valueOf("2000-01-01 00:00:01");



    /**
     * 加载表单数据
     * @param formSyncMetaEntity
     * @param startDateTime 加载数据的起始时间
     * @param pageIndex
     */
    DataSetDto export(FormSyncMetaEntity formSyncMetaEntity, Timestamp startDateTime, int pageIndex) ;

}

/*
 * Sends queued sync entries to a remote HTTP endpoint and records the outcome on each entry.
 * dispatchData and dispatchFile pass a SyncType to the inherited dispatch. File syncs reuse the
 * data path. executeSyncDataCore reads the entry's stored payload and wraps its rows and deleted
 * ids into an import request. It posts that request as JSON to the URL in the form's sync target
 * config, then marks the entity Done or Error by HTTP status. A step trace is built as it goes,
 * logged on completion, and folded into the error message on failure.
 */
package com.synefen.backend.domain.syncs.services.impls;

import cn.hutool.http.HttpResponse;

import com.synefen.backend.core.AppConfigProperty;
import com.synefen.backend.core.components.StorageProvider;
import com.synefen.backend.core.exceptions.SaasBadException;
import com.synefen.backend.core.utils.ExceptionUtils;
import com.synefen.backend.domain.SimpleLocalLockComponent;
import com.synefen.backend.domain.enums.SyncType;
import com.synefen.backend.domain.repositories.DomainSuperviseRepository;
import com.synefen.backend.domain.syncs.components.HttpRequestProvider;
import com.synefen.backend.domain.syncs.dtos.DataSyncParameter;
import com.synefen.backend.domain.syncs.dtos.DbDataImportRequestDto;
import com.synefen.backend.domain.syncs.dtos.SyncDataMeta;
import com.synefen.backend.domain.syncs.dtos.SyncDataResponse;
import com.synefen.backend.domain.syncs.dtos.SyncDataSetDTO;
import com.synefen.backend.domain.syncs.repositories.DataSyncQueueRepository;
import com.synefen.backend.domain.syncs.services.DataSyncQueueService;
import com.synefen.runtime.domain.snapshoots.FormSyncTargetConfigSnapshot;
import com.synefen.runtime.domain.syncs.dtos.DataSetDto;
import com.synefen.runtime.domain.syncs.entities.DataSyncQueueEntity;
import com.synefen.runtime.domain.syncs.enums.SyncProcessStatus;
import com.synefen.saas.core.components.JsonProvider;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import org.springframework.stereotype.Service;

/**
 * Registered under an explicit bean name.
 */
@Service("DataSyncQueueServiceImpl")
public class DataSyncQueueServiceImpl extends DataSyncQueueServiceBase implements DataSyncQueueService {

    /**
     * All collaborators go to the base class, which supplies the jsonProvider,
     * httpRequestProvider, storageProvider and logger used below.
     */
    public DataSyncQueueServiceImpl(DataSyncQueueRepository dataSyncQueueRepository, JsonProvider jsonProvider,
                                    HttpRequestProvider httpRequestProvider, AppConfigProperty appConfigProperty,
                                    StorageProvider storageProvider, DomainSuperviseRepository domainSuperviseRepository,
                                    SimpleLocalLockComponent simpleLocalLockComponent) {
        super(dataSyncQueueRepository, jsonProvider, httpRequestProvider, appConfigProperty, storageProvider,
                domainSuperviseRepository, simpleLocalLockComponent);
    }

    @Override
    public void dispatchData() {
        // Data dispatch is keyed by DirectlyData and file dispatch by DirectlyFile;
        // isMatchExecuteCondition tells the two apart.
        this.dispatch(SyncType.DirectlyData);
    }

    @Override
    public void dispatchFile() {
        this.dispatch(SyncType.DirectlyFile);
    }

    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private SyncDataMeta saveNormalRequestData(DbDataImportRequestDto dataImportRequestDto, boolean isData) {
        //使用本地 分装路径
        String path = String.format("/uploads/sync/response/normal/%s/%s-%s.txt", isData ? "data" : "files",
                simpleDateFormat.format(new java.util.Date()),
                UUID.randomUUID());
        String data = this.jsonProvider.getJson(dataImportRequestDto);
        byte[] content = data.getBytes(StandardCharsets.UTF_8);
        String realPath = this.storageProvider.save(path, content);
        return SyncDataMeta.create(path, content.length, realPath, Collections.EMPTY_LIST);
    }

    @Override
    protected void executeSyncFileCore(DataSyncParameter dataSyncParameter) {
        // File entries are pushed exactly like data entries, through the same request building and
        // status handling.
        this.executeSyncDataCore(dataSyncParameter);
    }

    @Override
    protected void executeSyncDataCore(DataSyncParameter dataSyncParameter) {
        DataSyncQueueEntity data = dataSyncParameter.getDataSyncQueueEntity();
        StringBuilder sb = new StringBuilder();
        try {
            // The trace starts with a timestamp and the entity id, and each later append marks the
            // step reached, so an exception message shows how far execution got.
            sb.append(String.format("%s: 正在执行: DataSyncQueueServiceImpl.dispatchData:%s",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()),
                    dataSyncParameter.getDataSyncQueueEntity().getId()));
            FormSyncTargetConfigSnapshot formSyncTargetConfig = dataSyncParameter.getFormSyncTargetConfig();
            String url = formSyncTargetConfig.getUrl();
            sb.append("；开始获取this.jsonProvider.getData(getSyncRealData(data), DataSetDto.class)");
            // The stored payload is deserialized as a SyncDataSetDTO whose inner DataSetDto holds
            // the rows and deleted ids.
            SyncDataSetDTO syncDataSetDTO = this.jsonProvider.getData(getSyncRealData(data), SyncDataSetDTO.class);
            DataSetDto dataSetDto = syncDataSetDTO.getDataSetDto();
            // A single dataset is built from the entity id, the parameter's map key, the rows and
            // the deleted ids.
            DbDataImportRequestDto.DataSet dbDataSet = DbDataImportRequestDto.DataSet.create(data.getId(),
                    dataSyncParameter.getMapKey(), dataSetDto.getRows(), dataSetDto.getDeletedIds());
            sb.append("；开始获取DbDataImportRequestDto.create(Collections.singleton(dbDataSet))");
            // The request pairs the entity's data field with a one-element set holding that
            // dataset.
            DbDataImportRequestDto requestDto = DbDataImportRequestDto.create(data.getData(), Collections.singleton(dbDataSet));
            // The response record keeps the URL and headers but stores fixed placeholder text
            // instead of the request body.
            SyncDataResponse syncDataResponse = SyncDataResponse.create(url, formSyncTargetConfig.getHeaders(),
                    "暂不存储请求参数");
            sb.append("；开始推送Post请求：  this.httpRequestProvider.post(syncDataResponse.getRequestUrl()");

            // Headers are read back from the response record; the body is the JSON form of the
            // request.
            HttpResponse result = this.httpRequestProvider
                    .post(url, syncDataResponse.getRequestHeaders(), this.jsonProvider.getJson(requestDto));
            sb.append(String.format("；响应结果状态为：  %s; 结果:%s", result.getStatus(), result.body()));
            syncDataResponse.assign(result.getStatus(), result.body());
            // Only statuses 200 through 299 count as success: 204 gives Done, while 302 or 500
            // give Error. In both cases the response record, now holding status and body, is
            // serialized onto the entity.
            if (result.getStatus() >= 200 && result.getStatus() < 300) {
                data.changeDataSyncStatus(SyncProcessStatus.Done, this.jsonProvider.getJson(syncDataResponse));
            } else {
                data.changeDataSyncStatus(SyncProcessStatus.Error, this.jsonProvider.getJson(syncDataResponse));
            }
            sb.append(String.format("%s:异常: DataSyncQueueServiceImpl.dispatchData:url=%s; 响应状态=%s; 详细= %s",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()), url, result.getStatus(), data.getResult()));
            this.printBusinessMsg(sb.toString());
        } catch (Exception ex) {
            //处理异常
            String msg = String.format("%s:异常: DataSyncQueueServiceImpl.dispatchData:【跟踪：%s】%s; 详细: %s",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()), sb,
                    dataSyncParameter.getDataSyncQueueEntity().getId(), ExceptionUtils.getStackMessage(ex));
            // If anything throws before a status change, the entity keeps its prior status; the
            // trace and stack are logged, then rethrown wrapped in SaasBadException.
            this.logger.error(msg);
            throw new SaasBadException(msg, ex);
        }
    }

    @Override
    protected boolean isMatchExecuteCondition(boolean isDispatchFile, DataSyncQueueEntity data) {
        // Data dispatch needs getStatus to be Initialize and file dispatch needs getFileSyncStatus
        // to be Initialize, and the base check must also pass. For example, status Done with file
        // status Initialize is picked up only by file dispatch.
        return ((data.getStatus() == SyncProcessStatus.Initialize && !isDispatchFile) || (data.getFileSyncStatus() == SyncProcessStatus.Initialize && isDispatchFile)) && super.isMatchExecuteCondition(isDispatchFile, data);
    }
}

/*
 * Runs pending sync-queue entries through subclass-specific transfer code and records the outcome
 * on each entity. dispatch(SyncType) holds a per-class local lock, repeatedly fetches the first 15
 * pending entries of the chosen kind, runs each one concurrently through executeSyncAction, and
 * saves every entity after its attempt. executeSyncAction checks size and status, builds a
 * DataSyncParameter from the entity's form sync config, and hands it to executeSyncDataCore or
 * executeSyncFileCore; on failure it marks the data or file status as Error. dispatch(entity) runs
 * the file step and then the data step for one entity, without the lock and without a save.
 * Helpers read FTP payloads from storage, send POST requests and store request payloads.
 */
package com.synefen.backend.domain.syncs.services.impls;

import cn.hutool.http.HttpResponse;

import com.alibaba.fastjson.JSONObject;
import com.synefen.backend.core.AppConfigProperty;
import com.synefen.backend.core.components.StorageProvider;
import com.synefen.backend.core.exceptions.SaasNoSupportException;
import com.synefen.backend.core.utils.ExceptionUtils;
import com.synefen.backend.domain.SimpleLocalLockComponent;
import com.synefen.backend.domain.enums.SyncType;
import com.synefen.backend.domain.repositories.DomainSuperviseRepository;
import com.synefen.backend.domain.syncs.components.HttpRequestProvider;
import com.synefen.backend.domain.syncs.dtos.DataSyncParameter;
import com.synefen.backend.domain.syncs.dtos.SyncDataMeta;
import com.synefen.backend.domain.syncs.repositories.DataSyncQueueRepository;
import com.synefen.backend.domain.syncs.services.DataSyncQueueService;
import com.synefen.runtime.domain.syncs.dtos.FormSyncConfigDto;
import com.synefen.runtime.domain.syncs.entities.DataSyncQueueEntity;
import com.synefen.runtime.domain.syncs.enums.SyncProcessStatus;
import com.synefen.saas.core.components.JsonProvider;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.http.client.utils.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 本地数据的处理
 */
public abstract class DataSyncQueueServiceBase implements DataSyncQueueService {
    /**
     * Static and shared by every subclass; the log category is DataSyncQueueServiceImpl whichever
     * subclass is running.
     */
    protected static Logger logger = LoggerFactory.getLogger(DataSyncQueueServiceImpl.class);


    protected final DataSyncQueueRepository dataSyncQueueRepository;
    protected final JsonProvider jsonProvider;
    protected final HttpRequestProvider httpRequestProvider;
    protected final AppConfigProperty appConfigProperty;
    protected final StorageProvider storageProvider;
    protected final DomainSuperviseRepository domainSuperviseRepository;
    /**
     * Used only by dispatch(SyncType), to keep runs of the same concrete class from overlapping.
     */
    private final SimpleLocalLockComponent simpleLocalLockComponent;

    public DataSyncQueueServiceBase(DataSyncQueueRepository dataSyncQueueRepository,
                                    JsonProvider jsonProvider,
                                    HttpRequestProvider httpRequestProvider,

                                    AppConfigProperty appConfigProperty,
                                    StorageProvider storageProvider,
                                    DomainSuperviseRepository domainSuperviseRepository,
                                    SimpleLocalLockComponent simpleLocalLockComponent) {
        this.dataSyncQueueRepository = dataSyncQueueRepository;
        this.jsonProvider = jsonProvider;
        this.httpRequestProvider = httpRequestProvider;
        this.appConfigProperty = appConfigProperty;
        this.storageProvider = storageProvider;
        this.domainSuperviseRepository = domainSuperviseRepository;
        this.simpleLocalLockComponent = simpleLocalLockComponent;
    }

    protected void dispatch(SyncType syncType) {
        // Collects step messages for one page. It is logged and replaced after each page, so the
        // outermost log shows only text added after the last page, such as an exception from the
        // lock calls.
        StringBuilder tracking = new StringBuilder(String.format(" 开始执行待处理queues数据: %s;syncFile=%s;", getClass().getName(), syncType));
        try {
            // The lock key is the concrete class, so a second call on the same subclass, even for
            // another SyncType, takes the else branch when enter returns false instead of fetching
            // queues.
            if (simpleLocalLockComponent.enter(getClass())) {
                try {
                    Page<DataSyncQueueEntity> dataSyncQueueEntityPage = null;
                    // pageIndex only numbers pages in the tracking text; every fetch asks for page
                    // 0.
                    int pageIndex = 0;
                    boolean hasRecords = false;
                    Pageable pageable ;
                    Set<String> dispatchedIds = new HashSet<>(); //本轮已执行过的队列(如被限流而状态未变), 不再重复执行
                    do {
                        try {
                            // Pageable.ofSize gives page 0 with size 15, so each pass rereads the
                            // top of the pending query and relies on handled entries dropping out
                            // of it.
                            pageable = Pageable.ofSize(15);//每次获得顶部元素

                            tracking.append(String.format("开始获取(页码=%s)数据;", pageIndex));
                            pageIndex++;

                            // Each SyncType maps to its own pending-queue query. Any other type
                            // throws SaasNoSupportException on the first pass; the per-page catch
                            // records it, and the loop ends because hasRecords is still false.
                            switch (syncType) {
                                case DirectlyData:
                                    dataSyncQueueEntityPage = dataSyncQueueRepository.getPendingData(pageable);
                                    break;
                                case DirectlyFile:
                                    dataSyncQueueEntityPage = dataSyncQueueRepository.getPendingFiles(pageable);
                                    break;
                                case DataViaFtp:
                                    //同步通过FTP的数据
                                    dataSyncQueueEntityPage = dataSyncQueueRepository.getPendingFtpData(pageable);
                                    break;
                                case FileViaFtp:
                                    //同步通过FTP的ECM的文件数据
                                    dataSyncQueueEntityPage = dataSyncQueueRepository.getPendingFtpFilesData(pageable);
                                    break;
                                default:
                                    throw new SaasNoSupportException();
                            }

                            // getTotalElements counts all matching rows, not just the up to 15
                            // rows on this page.
                            tracking.append(String.format("总共获得queues表(%s条)数据;", dataSyncQueueEntityPage == null ? "0" : dataSyncQueueEntityPage.getTotalElements()));


                            // A page runs only if it has rows and addAll adds at least one id not
                            // seen earlier in this call. Example: first page {a,b} runs; if both
                            // stay pending, the next page {a,b} adds nothing and the loop stops.
                            // If the next page is {a,c}, addAll adds c, so the whole page, a
                            // included, runs again.
                            if (dataSyncQueueEntityPage != null && dataSyncQueueEntityPage.getContent().size() > 0
                                    && dispatchedIds.addAll(dataSyncQueueEntityPage.getContent().stream().map(DataSyncQueueEntity::getId).collect(Collectors.toList()))) {
                                hasRecords = true;
                                tracking.append(String.format("开始执行数据同步项=%s;", dataSyncQueueEntityPage.getContent().stream().map(ix -> ix.getName()).collect(Collectors.joining(";"))));

                                Collection<DataSyncQueueEntity> dataSyncQueueEntities = null;
                                try {
                                    dataSyncQueueEntities = dataSyncQueueEntityPage.get().collect(Collectors.toList());

                                    logger.info("待处理的队列列表: {}({}) !"
                                            , dataSyncQueueEntities.stream().map(ix -> String.format("%s=%s", ix.getName(), ix.getId())).collect(Collectors.joining(";"))
                                    );

                                    // Entities run concurrently on the common fork-join pool, so
                                    // subclass core methods and the repository are called from
                                    // several threads at once.
                                    dataSyncQueueEntities.parallelStream().forEach(data -> {
                                        StringBuilder executeTracking = new StringBuilder(String.format("[%s]: ", data.getClass().getName()));

                                        //依次执行每个数据队列
                                        executeTracking.append(String.format("正准备执行如下:%s=%s;", data.getId(), data.getName()));
                                        try {
                                            // DirectlyFile and FileViaFtp take the file step;
                                            // DirectlyData and DataViaFtp take the data step.
                                            boolean needSyncFile = (syncType == SyncType.FileViaFtp || syncType == SyncType.DirectlyFile);

                                            executeSyncAction(needSyncFile, data);

                                            executeTracking.append("数据队列执行完毕!");
                                        } catch (Exception ex) {
                                            executeTracking.append(String.format("数据异常:%s", ex));
                                            logger.error("同步queues表中数据异常:{}", executeTracking);
                                        } finally {
                                            // This finally runs for every entity, including
                                            // skipped and failed ones, so the save that follows
                                            // persists whatever status executeSyncAction or the
                                            // subclass set.
                                            logger.error(data.getId() +  "==" + data.getThirdPartyReferenceId());
                                            //保存执行后的队列状态
                                            dataSyncQueueRepository.save(data);

                                        }
                                    });
                                } catch (Exception ex) {
                                    // Reached when collecting the page fails, or when a save in a
                                    // worker's finally throws and forEach rethrows it; the page
                                    // still counts as processed.
                                    ex.printStackTrace();

                                    logger.error("DataSyncQueueServiceBase.dispatch()方法执行待处理queues数据过程，发生异常; 详细: {}", ex);
                                }
                                tracking.append("完成同步操作;");
                            } else {
                                // No page, an empty page, or only ids already handled in this
                                // call: stop looping.
                                hasRecords = false;
                            }
                        } catch (Exception ex) {

                            tracking.append(String.format("数据异常:%s;", ExceptionUtils.getStackMessage(ex)));
                        } finally {
                            // Logs this page's tracking text and starts a fresh buffer for the
                            // next page.
                            logger.error(tracking.toString());

                            tracking = new StringBuilder();
                        }
                    } while (hasRecords);
                } finally {
                    // Released only on the path that entered the lock, after the loop ends or
                    // throws.
                    simpleLocalLockComponent.exit(getClass());
                }
            } else {
                // Throttles the busy message so it is logged only when the minute is even and the
                // second is a multiple of 20. Example: at minute 42, second 40 it logs; at minute
                // 43, or at second 35, it does not.
                Calendar calendar = Calendar.getInstance();
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                if (minute % 2 == 0 && second % 20 == 0)
                    logger.error(String.format("%s:任务(%s)正在执行", calendar.getTime(), getClass().getName()));
            }
        } catch (Exception ex) {
            tracking.append(String.format("异常=%s;", ExceptionUtils.getStackMessage(ex)));
        } finally {
            logger.error("数据同步的操作:{}", tracking);
        }
    }

    /**
     * Runs the file step and then the data step for one entity. Each step checks its own status,
     * neither step takes the class lock, and the entity is not saved here.
     */
    @Override
    public void dispatch(DataSyncQueueEntity dataSyncQueueEntity) {
        executeSyncAction(true, dataSyncQueueEntity);
        executeSyncAction(false, dataSyncQueueEntity);

    }

    /**
     * 获得文件处理路径
     *
     * @param jsonObject
     * @return
     */
    protected String getFilePathFromJson(JSONObject jsonObject) {
        return jsonObject.getString("path");
    }

    /**
     * 对于Ftp方式的,获得FTP的数据
     *
     * @param syncQueueEntity
     * @return
     */
    protected String getSyncRealData(DataSyncQueueEntity syncQueueEntity) {
        // The queue's data column holds SyncDataMeta JSON; the real payload is the stored file at
        // its path, read whole and decoded as UTF-8.
        var dataMeta = jsonProvider.getData(syncQueueEntity.getData(), SyncDataMeta.class);

        var contentBytes = storageProvider.read(dataMeta.getPath());

        return new String(contentBytes, StandardCharsets.UTF_8);
    }

    /**
     * 执行post请求
     * 获得返回结果
     *
     * @param url     请求URL地址
     * @param headers 头部数据
     * @param data    请求报文
     * @return
     */
    protected HttpResponse executePostRequest(String url, Map<String, Object> headers, String data) {
        // Thin delegate to the shared HttpRequestProvider; the response status is not checked
        // here.
        return httpRequestProvider.post(url, headers, data);
    }


    /**
     * 判断是否满足执行条件
     *
     * @param isDispatchFile
     * @param data
     * @return
     */
    protected boolean isMatchExecuteCondition(boolean isDispatchFile, DataSyncQueueEntity data) {
        //是否存在文件或数据
        if (data.getSize() == 0) return false;
        // A zero size is rejected above. The data step checks status and the file step checks
        // fileSyncStatus; each passes only in Initialize or SyncViaFTP, so an entry in Error or
        // any other state is not run again here.
        if (!isDispatchFile) {
            if (data.getStatus() != SyncProcessStatus.Initialize
                    && data.getStatus() != SyncProcessStatus.SyncViaFTP) return false;
        } else {
            if (data.getFileSyncStatus() != SyncProcessStatus.Initialize
                    && data.getFileSyncStatus() != SyncProcessStatus.SyncViaFTP) return false;
        }
        return true;
    }

    /**
     * 仅在秒数为30的倍数时打印日志
     *
     * @param msg
     */
    protected void printBusinessMsg(String msg) {
        var calendar = Calendar.getInstance();

        // Uses the clock at the moment of the call, so a message sent at second 31 is dropped
        // while one sent at second 30 is logged.
        if (calendar.get(Calendar.SECOND) % 30 == 0)
            logger.error(msg);

    }


    /**
     * Skips entries that fail isMatchExecuteCondition. Otherwise it builds the parameter and runs
     * the matching subclass step, turning any exception inside the try into an Error status on
     * that same step.
     */
    private void executeSyncAction(boolean isDispatchFile, DataSyncQueueEntity data) {
        if (!isMatchExecuteCondition(isDispatchFile, data)) {
            logger.error("[{}}] 未满足执行条件!", data.getName());
            return;
        }
        // Parsed before the try, so a failure here is not turned into an Error status and reaches
        // the caller instead.
        var formSyncConfigDto = jsonProvider.getData(data.getFormSyncConfig(), FormSyncConfigDto.class);

        StringBuilder sb = new StringBuilder();


        try {
            // Combines the entity with the map key, target config and other target app from its
            // form sync config.
            DataSyncParameter dataSyncParameter = DataSyncParameter.create(data,
                    formSyncConfigDto.getMapKey(),
                    formSyncConfigDto.getTargetConfig(), formSyncConfigDto.getOtherTargetApp()
            );

            sb.append(String.format("完成dataSyncParameter:%s;", formSyncConfigDto.getMapKey()));

            if (isDispatchFile) {
                executeSyncFileCore(dataSyncParameter);
            } else {
                executeSyncDataCore(dataSyncParameter);
            }

            logger.info("[{}}] 执行完毕!", data.getName());
        } catch (Exception ex) {
            sb.append(String.format("queues表数据同步异常:id=%s; 异常=%s"
                    , data.getId()
                    , ExceptionUtils.getStackMessage(ex)
            ));

            // Only the status of the step that failed changes; the other step's status stays as it
            // was, and the entity is saved by dispatch(SyncType), not here.
            if (isDispatchFile) {
                data.changeFileSyncStatus(SyncProcessStatus.Error, sb.toString());
            } else {
                data.changeDataSyncStatus(SyncProcessStatus.Error, sb.toString());
            }
        }
    }

    /**
     * Subclass hook for the data step; any status change it makes on the entity is saved by
     * dispatch(SyncType).
     */
    protected abstract void executeSyncDataCore(DataSyncParameter dataSyncParameter);

    /**
     * Subclass hook for the file step, with the same save behaviour as the data step.
     */
    protected abstract void executeSyncFileCore(DataSyncParameter dataSyncParameter);

    /**
     * Formats the day prefix of stored request file names.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 将请求数据保存到存储中并返回其元数据
     *
     * @param requestData
     * @return
     */
    protected SyncDataMeta saveRequestData(Object requestData) {
        // The path is /uploads/sync/response/ftp/<day>-<random UUID>.txt, so names stay unique
        // within the same day.
        var path = String.format("/uploads/sync/response/ftp/%s-%s.txt", simpleDateFormat.format(new Date()), UUID.randomUUID());
        var data = jsonProvider.getJson(requestData);

        // The length in the meta is the UTF-8 byte count, which can exceed the character count.
        // The meta keeps both the logical path and the path returned by storage, along with an
        // empty list.
        byte[] content = data.getBytes(StandardCharsets.UTF_8);
        var realPath = storageProvider.save(path, content);

        return SyncDataMeta.create(path, content.length, realPath, Collections.EMPTY_LIST);

    }

    /**
     * Standalone entry point that prints the current date formatted as yyyy-MM-dd.
     */
    public static void main(String[] args) {
        var today = DateUtils.formatDate(new Date(), "yyyy-MM-dd");

        System.out.println(today);
    }
}

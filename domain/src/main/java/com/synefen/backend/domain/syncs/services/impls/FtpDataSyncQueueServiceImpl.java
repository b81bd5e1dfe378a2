/*
 * Delivers queued sync records, both row data and their attached files, to a third-party import
 * service through a ferry (摆渡) relay. The data and file hooks both run executeSync with a flag
 * that selects which status field of the queue entity is checked and updated. executeSync parses
 * the queued payload and builds an FtpDataImportRequestDto through createFtpDataImportRequest and
 * getFtpDataImportRequest. It then passes the target URL through a rate limiter kept in a static
 * map shared by every instance, and skips queue ids already recorded as sent today in
 * CleanQueuesCacheService. Only after those checks does it POST the JSON and write the outcome
 * back onto the entity.
 */
package com.synefen.backend.domain.syncs.services.impls;

import cn.hutool.http.HttpResponse;

import com.synefen.backend.core.AppConfigProperty;
import com.synefen.backend.core.components.StorageProvider;
import com.synefen.backend.core.exceptions.SaasBadException;
import com.synefen.backend.core.exceptions.SaasExceptionAbstract;
import com.synefen.backend.core.exceptions.SaasIgnoredException;
import com.synefen.backend.core.utils.ExceptionUtils;
import com.synefen.backend.domain.SimpleLocalLockComponent;
import com.synefen.backend.domain.configs.SyncLimiter;
import com.synefen.backend.domain.enums.SyncType;
import com.synefen.backend.domain.models.SuperviseDTO;
import com.synefen.backend.domain.repositories.DomainSuperviseRepository;
import com.synefen.backend.domain.syncs.components.HttpRequestProvider;
import com.synefen.backend.domain.syncs.dtos.DataSyncParameter;
import com.synefen.backend.domain.syncs.dtos.DbDataImportRequestDto;
import com.synefen.backend.domain.syncs.dtos.FtpDataImportRequestDto;
import com.synefen.backend.domain.syncs.dtos.FtpDataImportResponseDto;
import com.synefen.backend.domain.syncs.dtos.SyncDataMeta;
import com.synefen.backend.domain.syncs.dtos.SyncDataResponse;
import com.synefen.backend.domain.syncs.dtos.SyncDataSetDTO;
import com.synefen.backend.domain.syncs.repositories.DataSyncQueueRepository;
import com.synefen.backend.domain.syncs.services.CleanQueuesCacheService;
import com.synefen.backend.domain.syncs.services.DataSyncQueueService;
import com.synefen.backend.domain.system.configs.SyncLimiterConfig;
import com.synefen.runtime.domain.constants.FieldNames;
import com.synefen.runtime.domain.snapshoots.FormSyncTargetConfigSnapshot;
import com.synefen.runtime.domain.syncs.dtos.DataSetDto;
import com.synefen.runtime.domain.syncs.entities.DataSyncQueueEntity;
import com.synefen.runtime.domain.syncs.enums.SyncProcessStatus;
import com.synefen.saas.core.components.JsonProvider;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.http.client.utils.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 摆渡车：同步数据服务
 *
 */
@Service("FtpDataSyncQueueServiceImpl")
public class FtpDataSyncQueueServiceImpl extends DataSyncQueueServiceBase implements DataSyncQueueService {

    /**
     * Supplies the default call limit, the limiter interval and optional per-region limiter lists,
     * each carrying its own ferry URL and maximum.
     */
    @Autowired
    private SyncLimiterConfig syncLimiterConfig;
    /**
     * Holds a cache keyed first by a yyyy-MM-dd date and then by queue id, mapping to the
     * third-party message id, so a queue row already accepted today is not posted again.
     */
    @Autowired
    private CleanQueuesCacheService cleanQueuesCacheService;
    /**
     * Static, so limiters are shared by all instances and survive across calls; one limiter per
     * final ferry URL, created on first use, whose max and interval are fixed at creation time.
     */
    private static Map<String, SyncLimiter> syncLimiterMap = new ConcurrentHashMap<>();

    /**
     * 创建FtpDataSyncQueueServiceImpl
     *
     * @param repository                DataSyncQueueRepository
     * @param jsonProvider              JsonProvider
     * @param httpRequestProvider       HttpRequestProvider
     * @param appConfigProperty         AppConfigProperty
     * @param storageProvider           StorageProvider
     * @param domainSuperviseRepository DomainSuperviseRepository
     * @param simpleLocalLockComponent  SimpleLocalLockComponent
     */
    public FtpDataSyncQueueServiceImpl(DataSyncQueueRepository repository, JsonProvider jsonProvider,
                                       HttpRequestProvider httpRequestProvider, AppConfigProperty appConfigProperty,
                                       StorageProvider storageProvider,
                                       DomainSuperviseRepository domainSuperviseRepository,
                                       SimpleLocalLockComponent simpleLocalLockComponent) {
        super(repository, jsonProvider, httpRequestProvider, appConfigProperty, storageProvider,
                domainSuperviseRepository, simpleLocalLockComponent);
    }

    /**
     * 推送数据服务到第三方服务
     */
    @Override
    public void dispatchData() {
        // Selects the row-data flow; the inherited dispatch is given SyncType.DataViaFtp.
        this.dispatch(SyncType.DataViaFtp);
    }

    /**
     * 推送文件服务到第三方服务
     */
    @Override
    public void dispatchFile() {
        // Selects the attachment flow; the inherited dispatch is given SyncType.FileViaFtp.
        this.dispatch(SyncType.FileViaFtp);
    }

    /**
     * Builds the request sent to the ferry: a dataset from the queued rows and deleted ids keyed
     * by the map key, routing fields from the supervise record, the dataset serialised as a
     * DbDataImportRequestDto JSON payload and, for file dispatch, the attachment URLs and path
     * map. Saas exceptions propagate unchanged; any other exception is wrapped with the tracking
     * log.
     */
    protected FtpDataImportRequestDto createFtpDataImportRequest(SyncDataSetDTO syncDataSetDTO, boolean dispatchFile,
                                                                 DataSyncParameter dataSyncParameter) {
        // Each step appends a marker before it runs, so a wrapped exception shows the last step
        // reached.
        StringBuilder trackingLog = new StringBuilder("开始执行createFtpDataImportRequest;");
        try {
            DataSyncQueueEntity data = dataSyncParameter.getDataSyncQueueEntity();
            trackingLog.append("syncDataSetDTO.getDataSetDto();");
            DataSetDto dataSetDto = syncDataSetDTO.getDataSetDto();
            trackingLog.append("DbDataImportRequestDto.DataSet.create();");

            //它会组装出DataSet的所有字段信息
            DbDataImportRequestDto.DataSet dbDataSet = DbDataImportRequestDto.DataSet
                    .create(data.getId(), dataSyncParameter.getMapKey(),
                            dataSetDto.getRows(), dataSetDto.getDeletedIds());
            trackingLog.append("Done.DbDataImportRequestDto.DataSet.create();");


            // Missing records are a hard error (SaasBadException), whereas missing supervise data
            // below is a SaasIgnoredException, which executeSync turns into DoneViaFTP so the row
            // is closed rather than flagged as failed.
            if (dbDataSet.getDataRecords() == null) {
                throw new SaasBadException("dbDataSet.getDataRecords()对象为空无效!");
            }
            if (syncDataSetDTO.getDomainSuperviseDTO() == null) {
                throw new SaasIgnoredException(
                        "无归属地信息, 因此，无法确定推送到哪里(syncDataSetDTO.getDomainSuperviseDTO())");
            }
            if (syncDataSetDTO.getDomainSuperviseDTO().getSupervise() == null) {
                throw new SaasIgnoredException(
                        "无归属地信息, 因此，无法确定推送到哪里(syncDataSetDTO.getDomainSuperviseDTO().getSupervise())");
            }
            trackingLog.append("syncDataSetDTO.getDomainSuperviseDTO().getSupervise();");

            SuperviseDTO supervise = syncDataSetDTO.getDomainSuperviseDTO().getSupervise();
            FtpDataImportRequestDto requestDto = getFtpDataImportRequest(supervise, dataSyncParameter);
            trackingLog.append("Done.FtpDataImportRequestDto.create;");

            // The payload wraps the queue entity's own data together with the single dataset built
            // above.
            DbDataImportRequestDto requestPlayData = DbDataImportRequestDto.create(data.getData(),
                    Collections.singleton(dbDataSet));
            // Both stay null for data dispatch and are passed to assign as null.
            String fileUrls = null;
            Map<String, String> pathMap = null;
            // Collects every non-null URL from file-valued fields into one comma-separated string
            // without duplicates. For example, fields holding [a, b] and [b, c] give "a,b,c".
            if (dispatchFile) {
                //找出所有的附件
                fileUrls = dbDataSet.getDataRecords().stream()
                        .flatMap(x -> x.getFieldValues().stream())
                        .filter(x ->
                                x.getIsFileValue()
                                        && x.getFileUrls() != null
                                        && x.getFileUrls().size() > 0)
                        .flatMap(x -> x.getFileUrls().stream())
                        .filter(s -> s != null)
                        .distinct()
                        .collect(Collectors.joining(","));
                // Maps each path option's original path to its path; when two options share an
                // original path, the first one seen wins.
                pathMap = dbDataSet.getDataRecords().stream()
                        .flatMap(x -> x.getFieldValues().stream())
                        .filter(x ->
                                x.getIsFileValue()
                                        && x.getFileUrls() != null
                                        && x.getFileUrls().size() > 0)
                        .flatMap(x -> x.getPathOptions().stream())
                        .filter(s -> s != null)
                        .collect(Collectors.toMap(
                                FieldNames.PathOption::getOriginalPath,
                                FieldNames.PathOption::getPath,
                            (v1, v2) -> v1
                        ));
            }
            // The payload is serialised to a JSON string and carried inside the request rather
            // than sent as nested objects.
            String jsonPlayData = this.jsonProvider.getJson(requestPlayData);
            trackingLog.append("requestDto.assign(dispatchFile, jsonPlayData);");
            // Besides the payload, assign also stores the dispatch flag; executeSync later asks
            // isNeedFile2Execute on the result.
            requestDto.assign(dispatchFile, jsonPlayData, fileUrls, pathMap);

            return requestDto;

        } catch (Exception ex) {
            if (ex instanceof SaasExceptionAbstract) {
                throw ex;
            } else {
                throw new SaasBadException(String.format("createFtpDataImportRequest系统异常:%s", trackingLog), ex);
            }
        }
    }

    /**
     * Formats the per-day folder name used by saveFtpRequestData.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Writes the request JSON as UTF-8 under a folder for today's date, named by file type plus a
     * random UUID so that concurrent saves do not collide. It returns the logical path, the byte
     * length, the path reported by storage and an empty list.
     */
    private SyncDataMeta saveFtpRequestData(FtpDataImportRequestDto dataImportRequestDto) {
        String path = String.format("/uploads/sync/response/ftp/%s/%s-%s.txt",
                simpleDateFormat.format(new Date()), dataImportRequestDto.getFileType(), UUID.randomUUID());
        String data = jsonProvider.getJson(dataImportRequestDto);
        byte[] content = data.getBytes(StandardCharsets.UTF_8);
        String realPath = storageProvider.save(path, content);
        return SyncDataMeta.create(path, content.length, realPath, Collections.EMPTY_LIST);
    }

    @Override
    protected void executeSyncDataCore(DataSyncParameter dataSyncParameter) {
        // Row-data hook; it runs the shared flow with dispatchFile false.
        this.executeSync(false, dataSyncParameter);
    }

    @Override
    protected void executeSyncFileCore(DataSyncParameter dataSyncParameter) {
        // File hook; it runs the shared flow with dispatchFile true.
        this.executeSync(true, dataSyncParameter);
    }

    @Override
    protected boolean isMatchExecuteCondition(boolean isDispatchFile, DataSyncQueueEntity data) {
        // A row qualifies only when the status for the requested kind (data status or file status)
        // is SyncViaFTP and the base class conditions also hold.
        return (
                (data.getStatus() == SyncProcessStatus.SyncViaFTP && !isDispatchFile) ||
                        (data.getFileSyncStatus() == SyncProcessStatus.SyncViaFTP && isDispatchFile)
        )
                &&
                super.isMatchExecuteCondition(isDispatchFile, data);
    }

    /**
     * Runs one queue entity through build, limit, dedup, post and record. Nearly every outcome is
     * written onto the entity's data or file status according to dispatchFile. Rows that are
     * rate-limited are returned without any status change, and failures outside the inner handlers
     * are rethrown as SaasBadException.
     */
    private void executeSync(boolean dispatchFile, DataSyncParameter dataSyncParameter) {
        final DataSyncQueueEntity data = dataSyncParameter.getDataSyncQueueEntity();

        // Trace text that is embedded into status messages and exceptions to show how far
        // processing got.
        StringBuilder sb = new StringBuilder();//追踪日志

        try {
            //在初始化查询出来formSyncTarget表数据。(根据进行判断用的)。
            FormSyncTargetConfigSnapshot formSyncTargetConfig = dataSyncParameter.getFormSyncTargetConfig();

            sb.append("开始获取this.jsonProvider.getData(getSyncRealData(data), DataSetDto.class)");
            // getSyncRealData comes from the base class and supplies the JSON that is parsed into
            // the dataset DTO.
            SyncDataSetDTO syncDataSetDTO = this.jsonProvider.getData(getSyncRealData(data),
                    SyncDataSetDTO.class);

            FtpDataImportRequestDto requestDto = null;
            try {
                sb.append("；开始获取DbDataImportRequestDto.create(Collections.singleton(dbDataSet))");
                try {
                    requestDto = createFtpDataImportRequest(syncDataSetDTO, dispatchFile, dataSyncParameter);
                    // A file dispatch with nothing to send is closed as Done without any network
                    // call.
                    if (dispatchFile && !requestDto.isNeedFile2Execute()) {
                        data.changeFileSyncStatus(SyncProcessStatus.Done, "无效参数,无需执行");
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    sb.append(String.format("创建对象异常:%s",
                            this.jsonProvider.getJson(syncDataSetDTO)));
                    // Ignored exceptions keep their type so that the SaasIgnoredException handler
                    // below marks the row DoneViaFTP; everything else becomes a SaasBadException
                    // and ends as ErrorViaFTP.
                    if (ex instanceof SaasIgnoredException) throw (SaasIgnoredException) ex;
                    throw new SaasBadException(String.format("createFtpDataImportRequest发生异常:%s", ExceptionUtils.getStackMessage(ex)));
                }
                //第二步，进行ftp调用。
                sb.append("；SyncDataResponse syncDataResponse = SyncDataResponse.create(");
                // Default URL taken from the request and the target config; a regional limiter
                // below may replace it.
                String ftpUrl = requestDto.getRequestUrl(formSyncTargetConfig);//得到的是ftp地址中使用到的url地址。
                SyncLimiterConfig.Limiter limiter = null;
                // 按照归属地获取最大调用次数(如果有对应的配置，那么使用配置的限流值，没有配置,使用默认限流值)
                if (!CollectionUtils.isEmpty(syncLimiterConfig.getReplenishRate())
                    && !CollectionUtils.isEmpty(syncLimiterConfig.getReplenishRate().get(requestDto.getRegionId()))) {

                    // When the request's region has configured limiters, the first one in the
                    // collection wins: its URL replaces ftpUrl and its max is used if a new
                    // limiter is created. For example, a region listing {U1, max 50} first routes
                    // to U1 with a limit of 50.
                    Collection<SyncLimiterConfig.Limiter> limiters = syncLimiterConfig.getReplenishRate().get(requestDto.getRegionId());
                    List<SyncLimiterConfig.Limiter> list = new ArrayList<>(limiters);
                    limiter = list.get(0);
                    ftpUrl = limiter.getFtpUrl();
                }
                SyncLimiter syncLimiter = null;
                // Limiter lookup is by the final URL, so regions sharing a URL share one budget.
                if (syncLimiterMap.get(ftpUrl) == null) {
                    //默认最大调用次数
                    int limitMax = syncLimiterConfig.getDefaultMax();
                    //如果有配置限流次数，那么此时使用配置限流值
                    if (limiter != null) {
                        limitMax = limiter.getMax();
                    }
                    syncLimiter = new SyncLimiter();
                    syncLimiter.setMaxCount(limitMax);
                    syncLimiter.setInterval(syncLimiterConfig.getInterval());
                    syncLimiterMap.put(ftpUrl, syncLimiter);
                }else {
                    syncLimiter = syncLimiterMap.get(ftpUrl);
                }
                //调用摆渡服务之前进行限流(如果超过限流次数，那么就不去调用接口)
                if (!syncLimiter.get()) {
                    // Over the limit for this interval, the row is left untouched and no request
                    // is sent.
                    logger.error("当前时间段内调用摆渡服务url={},已经达到最大调用次数{}，等待下一个时间段内再执行",ftpUrl, syncLimiter.getMaxCount());
                    return;
                }

                // Stores the URL, the config headers and a short summary string in place of the
                // full request body.
                SyncDataResponse syncDataResponse = SyncDataResponse.create(
                        ftpUrl,
                        formSyncTargetConfig.getHeaders(),
                        String.format("暂不存储请求参数:(isSyncViaFtp=%s;targetApp=%s;targetServiceUrl=%s;configUrl=%s)",
                                requestDto.isSyncViaFtp(), requestDto.getTargetApp(), requestDto.getTargetServiceUrl(),
                                formSyncTargetConfig.getUrl()));

                // Serialised once and reused both for the POST and for the copy attached to the
                // stored response.
                String requestBody = jsonProvider.getJson(requestDto);

                //调用ftp服务之前，先要检查这个队列id之前是否已被执行(根据队列id即本地生成的全局唯一id判断，如果之前已被执行成功
                // 那么直接结束本次队列调用；否则，需要重新调用)
                String date = DateUtils.formatDate(new Date(),"yyyy-MM-dd");
                // Only today's date bucket is checked. If this queue id already has a message id
                // there, the row is marked DoneViaFTP with that id and no request is sent.
                if (!CollectionUtils.isEmpty(cleanQueuesCacheService.getQueuesIds().get(date))
                        && cleanQueuesCacheService.getQueuesIds().get(date).containsKey(data.getId())) {
                    String msgId = cleanQueuesCacheService.getQueuesIds().get(date).get(data.getId());
                    data.assignThirdParty(dispatchFile, SyncProcessStatus.DoneViaFTP,
                            msgId, "调用摆渡服务成功");
                    logger.error("queues表id为{}已调用摆渡服务成功,消息id为{}，无需重复调用", data.getId(), msgId);
                    return;
                }

                logger.error("queues表id为{}，开始调用摆渡服务{}", data.getId(), ftpUrl);
                // executePostRequest is inherited; the status and body of the HTTP response drive
                // everything below.
                HttpResponse result = executePostRequest(syncDataResponse.getRequestUrl(),
                        syncDataResponse.getRequestHeaders(), requestBody);
                //如果调用摆渡服务成功,累计加1
                if (result.getStatus() == 200) {
                    // Only HTTP 200 counts against the limiter, so calls with any other status do
                    // not use up the quota.
                    syncLimiter.set();
                }
                syncDataResponse.assign(result.getStatus(), result.body());//得到响应的接口数据。

                String syncResponseBody = null;
                // File dispatch always keeps the original request body in the stored response;
                // data dispatch keeps it only on the failure branch.
                if (dispatchFile) {
                    syncDataResponse.assignOriginalRequestBody(requestBody);
                    syncResponseBody = this.jsonProvider.getJson(syncDataResponse);
                } else {
                    syncResponseBody = this.jsonProvider.getJson(syncDataResponse);
                }

                try {
                    // Parses the body into a response DTO; a body that cannot be parsed lands in
                    // the catch below.
                    final FtpDataImportResponseDto responseDto = jsonProvider
                            .getData(syncDataResponse.getBody(), FtpDataImportResponseDto.class);

                    // The short result is capped at 795 characters. For example, a 1000-character
                    // body keeps only characters 0 to 794.
                    if (StringUtils.hasLength(syncDataResponse.getBody()) && syncDataResponse.getBody().length() > 795) {
                        data.setShortResult(syncDataResponse.getBody().substring(0, 795));
                    } else {
                        data.setShortResult(syncDataResponse.getBody());
                    }
                    logger.error("queues表id为{}调用摆渡服务响应结果为{}", data.getId(), data.getShortResult());

                    //调用了其他接口成功，那么把对应的状态信息进行保留。
                    if (result.getStatus() >= 200 && responseDto != null && responseDto.IsSucceed()) {
                        // Success needs a status of at least 200, a parsed response and IsSucceed
                        // true; the response data becomes the third-party reference id stored on
                        // the row.
                        data.assignThirdParty(dispatchFile, SyncProcessStatus.DoneViaFTP, responseDto.getData(),
                                syncResponseBody);
                        //调用摆渡成功,本地保存当前msgId,防止因后续程序出现异常，任务设置失败时，重复调用摆渡服务
                        if (!StringUtils.isEmpty(data.getThirdPartyReferenceId())) {
                            // Records the message id under today's date so that a retry of this
                            // row later today takes the dedup path above instead of posting again.
                            Map<String, String> queuesIdsMap = cleanQueuesCacheService.getQueuesIds().get(date);
                            if (CollectionUtils.isEmpty(queuesIdsMap)) {
                                queuesIdsMap = new HashMap<>();
                            }
                            queuesIdsMap.put(data.getId(), data.getThirdPartyReferenceId());
                            cleanQueuesCacheService.getQueuesIds().put(date, queuesIdsMap);
                        }

                    } else {

                        // On rejection, the request body is attached to the stored response, and
                        // the row gets ErrorViaFTP with the response data, or "EMPTY" when nothing
                        // could be parsed.
                        syncDataResponse.assignOriginalRequestBody(requestBody);
                        syncResponseBody = this.jsonProvider.getJson(syncDataResponse);

                        data.assignThirdParty(dispatchFile, SyncProcessStatus.ErrorViaFTP,
                                responseDto == null ? "EMPTY" : responseDto.getData(), syncResponseBody);
                    }

                } catch (Exception ex) {
                    // Parsing or recording failed after the call: the stack message and the raw
                    // body are wrapped into a process message, and the row gets ErrorViaFTP on its
                    // data or file status.
                    ex.printStackTrace();
                    SyncDataResponse.ProcessMsg processMsg = SyncDataResponse.ProcessMsg
                            .create(ExceptionUtils.getStackMessage(ex), syncDataResponse.getBody());
                    syncDataResponse.assignProcessedMsg(this.jsonProvider.getJson(processMsg));
                    syncResponseBody = this.jsonProvider.getJson(syncDataResponse);
                    if (!dispatchFile) {
                        data.changeDataSyncStatus(SyncProcessStatus.ErrorViaFTP, syncResponseBody);
                    } else {
                        data.changeFileSyncStatus(SyncProcessStatus.ErrorViaFTP, syncResponseBody);
                    }
                }
                // Reached after every handled response, successful or not; the trace gains a
                // timestamped summary of URL, status and result before it is printed.
                sb.append(String.format(
                        "%s:异常: DataSyncQueueServiceImpl.dispatchData:url=%s; 响应状态=%s; 详细= %s",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                        ftpUrl, result.getStatus(), data.getResult()));
                printBusinessMsg(sb.toString());
                return;

            } catch (SaasIgnoredException cEx) {
                // Ignored failures close the row as DoneViaFTP instead of ErrorViaFTP. The message
                // names the first row carrying a non-empty domain id, or null when no row has one.
                cEx.printStackTrace();
                String domainId = null;
                Optional<String> firstDomainIdOptional =
                        syncDataSetDTO.getDataSetDto().getRows()
                                .stream()
                                .map(row -> row.getDomainId())
                                .filter(domainIdValue -> StringUtils.hasLength(domainIdValue))
                                .findFirst();
                if (firstDomainIdOptional.isPresent()) {
                    domainId = firstDomainIdOptional.get();
                }
                if (!dispatchFile) {
                    data.changeDataSyncStatus(SyncProcessStatus.DoneViaFTP,
                            String.format("异常: %s: 企业(%s), 明细: %s; 具体:%s",
                                    cEx.getMessage(), domainId, sb, ExceptionUtils.getStackMessage(cEx)));
                } else {
                    data.changeFileSyncStatus(SyncProcessStatus.DoneViaFTP,
                            String.format("异常: %s: 企业(%s), 明细: %s; 具体:%s",
                                    cEx.getMessage(), domainId, sb, ExceptionUtils.getStackMessage(cEx)));
                }
                return;

            } catch (Exception cEx) {
                // Any other failure marks the row ErrorViaFTP, naming the domain id when supervise
                // data exists and otherwise only the entity name.
                cEx.printStackTrace();
                String domainDesc = String.format("【无找到企业归属地信息(%s)】", data.getName());
                if (syncDataSetDTO.getDomainSuperviseDTO() != null) {
                    domainDesc = String.format("【无找到企业(%s)归属地信息(%s)】",
                            syncDataSetDTO.getDomainSuperviseDTO().getDomainId(), data.getName());
                }

                if (!dispatchFile) {
                    data.changeDataSyncStatus(SyncProcessStatus.ErrorViaFTP,
                            String.format("摆渡同步异常: 企业(%s), 明细: %s, 具体：%s", domainDesc,
                                    sb, ExceptionUtils.getStackMessage(cEx)));
                } else {
                    data.changeFileSyncStatus(SyncProcessStatus.ErrorViaFTP,
                            String.format("摆渡同步异常: 企业(%s), 明细: %s, 具体：%s", domainDesc,
                                    sb, ExceptionUtils.getStackMessage(cEx)));
                }
                return;
            }

        } catch (Exception ex) {
            // Failures outside the inner handlers, such as the payload failing to parse, leave the
            // row status unchanged and are rethrown with the trace and the queue id.
            ex.printStackTrace();

            String msg = String.format(
                    "%s:异常: DataSyncQueueServiceImpl.dispatchData:【跟踪：%s】%s; 详细: %s",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                    sb, dataSyncParameter.getDataSyncQueueEntity().getId(), ExceptionUtils.getStackMessage(ex));
            throw new SaasBadException(msg, ex);
        }

    }

    /**
     * Derives routing for the ferry request from the supervise record. It may override the target
     * app, rewrites srcApp for known hosts when the target app goes through the ferry, and
     * replaces the service and callback URLs with fixed paths.
     */
    private FtpDataImportRequestDto getFtpDataImportRequest(SuperviseDTO supervise,
                                                            DataSyncParameter dataSyncParameter) {
        StringBuilder trackingLog = new StringBuilder();
        String regionId = supervise.getRegionId();
        String srcApp = supervise.getSrcApp();
        String targetApp = supervise.getTargetApp();
        // A non-empty target app from the sync parameter takes priority over the supervise record.
        if (dataSyncParameter.getOtherTargetApp() != null && !dataSyncParameter.getOtherTargetApp().isEmpty()) {
            targetApp = dataSyncParameter.getOtherTargetApp();
        }

        String targetServiceUrl = supervise.getTargetServiceUrl();//目标服务的url地址
        String callbackUrl = supervise.getCallbackUrl();

        trackingLog.append(String.format("已经有srcApp信息:%s;", srcApp));
        // srcApp is required because the callback URL is built from it.
        if (!StringUtils.hasLength(srcApp)) {
            throw new SaasBadException("监管归属地SrcApp无效");
        }

        //第一步骤：判断目标应用系统是否要使用摆渡的方式进行同步
        boolean isSyncViaFtp = appConfigProperty.isSyncViaFtp(targetApp);
        trackingLog.append(String.format("original.srcApp=%s;", srcApp));

        // srcApp is rewritten only for targets configured to go through the ferry: known host
        // fragments are swapped for a fixed address, and any other srcApp is kept as it is.
        if (isSyncViaFtp) {
            //正在间接访问，因此，需要将来源地址替换为摆渡可访问的间接地址
            if (srcApp.contains("203.0.113.10:7002")
                || srcApp.contains("outer-gateway.example")) {
                srcApp = "http://203.0.113.20/obpm";
            } else if (srcApp.contains("203.0.113.30:8060")) {
                srcApp = "http://203.0.113.30:8080/obpm";
            }
        }

        // Both the supervise service URL and the supervise callback URL are discarded in favour of
        // fixed paths.
        targetServiceUrl = "/v2/sync/ftp/data-import";

        // Built from the possibly rewritten srcApp; srcApp "S" gives "S/v2/sync/ftp/callback".
        callbackUrl = String.format("%s/v2/sync/ftp/callback", srcApp);

        // The storage directory is passed along as the request's output directory.
        String outRequestDir = storageProvider.getDir();

        return FtpDataImportRequestDto.create(regionId, srcApp, targetApp,
                targetServiceUrl, callbackUrl, isSyncViaFtp, outRequestDir);
    }
}

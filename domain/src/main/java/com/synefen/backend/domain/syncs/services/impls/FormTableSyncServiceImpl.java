/*
 * Turns rows of enabled form-sync configurations into queued sync work. dispatch takes the enabled
 * configurations from a ten-minute static cache and keeps those never synced or last synced over
 * two hours ago. For each one it pages through exported rows from the last sync time and splits
 * each page by tenant supervision records, merging the parts by target identity. Each part becomes
 * a DataSyncQueueEntity whose JSON payload is written to storage; non-empty entities are published
 * as events and saved together with the configuration. A failure in one form is recorded on that
 * form, and the remaining forms still run.
 */
package com.synefen.backend.domain.syncs.services.impls;

import com.synefen.backend.core.AppConfigProperty;
import com.synefen.backend.core.components.StorageProvider;
import com.synefen.backend.core.utils.ExceptionUtils;
import com.synefen.backend.domain.models.DomainSuperviseDTO;
import com.synefen.backend.domain.repositories.DomainSuperviseRepository;
import com.synefen.backend.domain.services.DomainSuperviseService;
import com.synefen.backend.domain.syncs.components.FormDataExporterImpl;
import com.synefen.backend.domain.syncs.components.IFormDataExporter;
import com.synefen.backend.domain.syncs.dtos.SyncDataMeta;
import com.synefen.backend.domain.syncs.dtos.SyncDataSetDTO;
import com.synefen.backend.domain.syncs.events.SyncDataQueueApplicationEvent;
import com.synefen.backend.domain.syncs.repositories.DataSyncQueueRepository;
import com.synefen.backend.domain.syncs.services.FormTableSyncService;
import com.synefen.runtime.domain.enums.BooleanStatus;
import com.synefen.runtime.domain.metas.entities.FormMetaEntity;
import com.synefen.runtime.domain.metas.entities.FormSyncMetaEntity;
import com.synefen.runtime.domain.metas.repositories.ApplicationMetaRepository;
import com.synefen.runtime.domain.metas.repositories.FormSyncMetaRepository;
import com.synefen.runtime.domain.snapshoots.FormSyncConfigSnapshot;
import com.synefen.runtime.domain.snapshoots.FormSyncTargetConfigSnapshot;
import com.synefen.runtime.domain.snapshoots.enums.SyncTargetType;
import com.synefen.runtime.domain.syncs.dtos.DataSetDto;
import com.synefen.runtime.domain.syncs.dtos.FormSyncConfigDto;
import com.synefen.runtime.domain.syncs.entities.DataSyncQueueEntity;
import com.synefen.runtime.domain.syncs.enums.SyncProcessStatus;
import com.synefen.saas.core.components.JsonProvider;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * Spring singleton; its only mutable state is the two static fields (the date formatter and the
 * config cache), which every instance shares.
 */
@Service
public class FormTableSyncServiceImpl implements FormTableSyncService {
    private static Logger logger = LoggerFactory.getLogger(FormTableSyncServiceImpl.class);

    private final ApplicationMetaRepository applicationMetaRepository;
    private final FormSyncMetaRepository formSyncMetaRepository;
    /**
     * Held as the concrete exporter because dispatch reads its PAGE_SIZE constant as well as
     * calling export.
     */
    private final FormDataExporterImpl formDataExporter;
    private final DataSyncQueueRepository dataSyncQueueRepository;
    private final JsonProvider jsonProvider;
    private final StorageProvider storageProvider;
    private final DomainSuperviseRepository domainSuperviseRepository;
    private final ApplicationEventPublisher eventPublisher;
    private final DomainSuperviseService domainSuperviseService;
    private final AppConfigProperty appConfigProperty;

    /**
     * All collaborators come through constructor injection, so the fields can be final.
     */
    public FormTableSyncServiceImpl(ApplicationMetaRepository applicationMetaRepository,
                                    FormSyncMetaRepository formSyncMetaRepository,
                                    FormDataExporterImpl formDataExporter,
                                    DataSyncQueueRepository dataSyncQueueRepository,
                                    JsonProvider jsonProvider,
                                    StorageProvider storageProvider,
                                    DomainSuperviseRepository domainSuperviseRepository,
                                    ApplicationEventPublisher eventPublisher,
                                    DomainSuperviseService domainSuperviseService,
                                    AppConfigProperty appConfigProperty) {
        this.applicationMetaRepository = applicationMetaRepository;
        this.formSyncMetaRepository = formSyncMetaRepository;
        this.formDataExporter = formDataExporter;
        this.dataSyncQueueRepository = dataSyncQueueRepository;
        this.jsonProvider = jsonProvider;
        this.storageProvider = storageProvider;
        this.domainSuperviseRepository = domainSuperviseRepository;
        this.eventPublisher = eventPublisher;
        this.domainSuperviseService = domainSuperviseService;
        this.appConfigProperty = appConfigProperty;
    }

    /**
     * 表单数据调度
     */
    @Override
    public void dispatch() {
        //1.查询所有应用的所有启用了的表单同步的设置信息
        Collection<FormSyncMetaEntity> formSyncMetaEntities = this.getAllOnlineFormSyncMetaEntities();

        // Keeps a configuration when it has no last sync time, or when that time is before now
        // minus two hours. Example: last synced 09:00; at 10:30 the cut-off is 08:30, so it is
        // skipped; at 11:05 the cut-off is 09:05, so it runs. A failure while comparing also keeps
        // the form.
        formSyncMetaEntities = formSyncMetaEntities.stream()
                .filter(fsmItem ->
                {
                    if (fsmItem.getLastSyncedTime() == null)
                        return true;
                    else {
                        try {
                            Date lastSyncedTime = fsmItem.getLastSyncedTime();
                            return lastSyncedTime.before(Date.from(Instant.now().minus(2L, ChronoUnit.HOURS)));
                        } catch (Exception ex) {
                            logger.error(String.format("转换时间出错:%s;明细:%s", fsmItem.getLastSyncedTime(), ex.toString()), ex);
                            return true;
                        }
                    }
                })
                .collect(Collectors.toList());
        // Prints either the count or a note that no form reached the two-hour interval; it is
        // logged at error level either way.
        logger.error(String.format("2.总共执行的表单如下:%s个表单",
                formSyncMetaEntities.size() > 0 ? formSyncMetaEntities.size() : "【同步表单为达到间隔时间(每2小时1次)】"));

        // Shared by all forms and pages. commitData2Db empties it after each save, so it only ever
        // carries the configuration of the page just processed.
        Collection<FormSyncMetaEntity> savedFormSyncMetaEntities = new HashSet<>();
        // Forms run one at a time and in order. The try/catch sits inside the lambda, so an
        // exception in one form ends only that form's paging.
        formSyncMetaEntities.stream().forEachOrdered(fsm -> {
            //2.挨个表单生成数据包并发布到队列
            FormMetaEntity formMetaEntity = fsm.getFormMeta();
            // Declared outside the try so that the catch block can log the SQL of the last page
            // exported.
            String dsSql = null;

            try {
                //2.1 获得数据集信息
                FormSyncTargetConfigSnapshot targetConfigSnapshot = jsonProvider.getData(fsm.getTargetMetaEntity().getConfig(), FormSyncTargetConfigSnapshot.class);
                Timestamp fetchedModifiedTime = null;

                //2.2 获得数据的起始时间(有上次同步时间则从该时间开始,否则从默认初始时间开始)
                if (fsm.getLastSyncedTime() != null)
                    fetchedModifiedTime = Timestamp.from(Instant.ofEpochMilli(fsm.getLastSyncedTime().getTime()));
                else
                    fetchedModifiedTime = IFormDataExporter.DEFAULT_INITIAL_DATE;

                DataSetDto ds = null;
                //2.2 分页进行表单的数据同步
                int pageIndex = 0;
                // Runs at least once, so even an empty first page yields a queue entity and moves
                // the sync time forward.
                do {
                    //2.3 获得数据集,完成数据同步
                    ds = formDataExporter.export(fsm, fetchedModifiedTime, pageIndex);
                    // Refreshed for each page, so logs always show the query behind the current
                    // page.
                    dsSql = ds.getSql();

                    //2.4 ds中存在多个企业的数据,需要按照租户ID不同,进行拆分多个sync数据信息.
                    Collection<SyncDataSetDTO> syncDataSetDTOS = splitDataSetDtos(targetConfigSnapshot, ds, fsm);

                    //2.5 转换每个数据传输对象
                    Timestamp finalFetchedModifiedTime = fetchedModifiedTime;
                    // Effectively final copies of the loop variables, required because the mapping
                    // lambda captures them.
                    int finalPageIndex = pageIndex;
                    // One queue entity per split data set, including entities of size 0 produced
                    // by empty pages or failed serialisation.
                    Collection<DataSyncQueueEntity> totalDataSyncQueueEntities = syncDataSetDTOS.stream()
                            .map(syncDataSetDTO ->
                                    this.translate2DataSyncQueueEntity(fsm, syncDataSetDTO, finalFetchedModifiedTime, finalPageIndex))
                            .collect(Collectors.toList());

                    //2.6 只有总数据条数>0才算同步成功;[不为0的;才进行保存]
                    Collection<DataSyncQueueEntity> dataSyncQueueEntities =
                            totalDataSyncQueueEntities.stream().filter(queueItem -> queueItem.getSize() > 0)
                                    .collect(Collectors.toList());

                    //2.7 发布同步队列事件
                    dataSyncQueueEntities.forEach((queueItem) -> {
                        // Listeners get each entity before commitData2Db saves it further down in
                        // the same iteration.
                        eventPublisher.publishEvent(SyncDataQueueApplicationEvent.create(queueItem));
                    });

                    //2.8 如果同步到的数据少于20条,那么就修改已经同步的时间
                    if (ds.getRows().size() == 0 || ds.getRows().size() < FormDataExporterImpl.PAGE_SIZE) {
                        Date comparedDate = Timestamp.from(Instant.now().minus(2L, ChronoUnit.SECONDS));
                        Date updateDoneSyncDate = fsm.getLastSyncedTime();

                        if(updateDoneSyncDate == null || comparedDate.after(updateDoneSyncDate))
                            updateDoneSyncDate = comparedDate;

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(updateDoneSyncDate);
                        calendar.add(Calendar.SECOND, 1);
                        updateDoneSyncDate = calendar.getTime();

                        // Only the time changes; the record count and note passed back are the
                        // current ones.
                        fsm.markSyncQueue(updateDoneSyncDate, fsm.getSyncedRecordCount(), fsm.getNote());
                    }

                    //2.7 日志输出
                    Collection<DataSyncQueueEntity> zeroDataSyncQueueEntities = totalDataSyncQueueEntities.stream()
                            .filter(queueItem -> queueItem.getSize() == 0).collect(Collectors.toList());
                    if (zeroDataSyncQueueEntities.size() > 0) {
                        logger.error(String.format("%s:表[%s]执行完毕;结果=%s; 总共%s条数据,查询sql为(%s)",
                                Instant.now(), formMetaEntity.getTableName(),
                                fsm.getNote(), zeroDataSyncQueueEntities.size(), dsSql));
                    }
                    // Added on every page; the HashSet holds the single configuration that
                    // commitData2Db then saves.
                    savedFormSyncMetaEntities.add(fsm);

                    //2.8 提交队列数据与表单同步信息
                    this.commitData2Db(savedFormSyncMetaEntities, dataSyncQueueEntities);

                    //2.10 下一页执行
                    pageIndex++;
                }
                //2.11 直到本次数据为空
                while (ds != null && ds.getRows().size() > 0);
            } catch (Exception ex) {
                // Leaves the last sync time as it was but sets the count to -1 and stores a
                // timestamped stack message in the note. The configuration is saved directly,
                // because the page commit is skipped on this path.
                logger.error("表{}创建queues数据异常，查询sql为：{},异常为：{}", formMetaEntity.getTableName(), dsSql, ex);
                fsm.markSyncQueue(fsm.getLastSyncedTime(), -1, String.format("%s: 执行同步失败: %s", new Date(), ExceptionUtils.getStackMessage(ex)));
                formSyncMetaRepository.save(fsm);
            } finally {
                // Limits the completion log to runs where the clock's second is 0, 20 or 40.
                Calendar calendar = Calendar.getInstance();
                if (calendar.get(Calendar.SECOND) % 20 == 0) {
                    logger.error(String.format("%s:表[%s]执行完毕;结果=%s",
                            Instant.now(), formMetaEntity.getTableName(), fsm.getNote()));
                }
            }
        });
    }

    /**
     * Produces the per-day folder segment of stored payload paths.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Serialises the whole split data set to JSON and stores it as a file. The returned entity
     * holds the file's metadata, the row count, whether files must follow, the sync config JSON,
     * and the data and file statuses chosen below.
     */
    private DataSyncQueueEntity translate2DataSyncQueueEntity(FormSyncMetaEntity formSyncMetaEntity,
                                                              SyncDataSetDTO syncDataSetDTO,
                                                              Timestamp startDateTime,
                                                              int pageIndex) {
        DataSetDto ds = syncDataSetDTO.getDataSetDto();
        String data = null;
        try {
            data = jsonProvider.getJson(syncDataSetDTO);
        } catch (Exception e) {
            logger.error("translate2DataSyncQueueEntity转换数据异常，{}",e);
        }
        // Failed or empty serialisation returns an entity of size 0, which dispatch drops and only
        // logs.
        if (StringUtils.isEmpty(data)) {
            return DataSyncQueueEntity.create(null, null, 0, false, null, null);
        }

        //2.2 保存数据文件
        String path = String.format("/uploads/sync/request/form/%s/%s-%s.txt", simpleDateFormat.format(new Date()), ds.getTableName(), UUID.randomUUID());
        byte[] content = data.getBytes(StandardCharsets.UTF_8);
        // The storage provider's returned location is kept in the metadata next to the requested
        // path.
        String realPath = this.storageProvider.save(path, content);

        //2.3 获得最多20条数据
        Collection<String> processedDataIds = ds.getRows().stream()
                .limit(20)
                .map(row -> String.valueOf(row.getId()))
                .collect(Collectors.toList());
        SyncDataMeta dataMeta = SyncDataMeta.create(path, ds.getRows().size(), realPath, processedDataIds);

        //2.3 获得表单同步的配置信息
        FormSyncConfigDto configVo = this.getFormSyncConfigDto(formSyncMetaEntity);
        String formSyncConfig = jsonProvider.getJson(configVo);
        // Remains the table name if building the descriptive label below throws.
        String queueName = ds.getTableName();
        try {
            String enterpriseDesc = null;
            // FTP entries are labelled with the supervisor's target app, or a placeholder when
            // there is none; other targets get a direct-API label. The SQL is appended.
            if (syncDataSetDTO.getSyncTargetType() == SyncTargetType.SyncViaFTP) {
                enterpriseDesc = syncDataSetDTO.getDomainSuperviseDTO() != null && syncDataSetDTO.getDomainSuperviseDTO().getSupervise() != null ? syncDataSetDTO.getDomainSuperviseDTO().getSupervise().getTargetApp() : "无归属地";
            } else {
                enterpriseDesc = "直接推送到目标API";
            }
            queueName = String.format("企业-[%s]: %s", enterpriseDesc, ds.getSql());
            // splitDataSetDtos gives a note to every merged FTP set, so every entry with
            // supervision ends up with this prefix.
            if (StringUtils.hasLength(syncDataSetDTO.getNote()))
                queueName = "合并:" + queueName;
        } catch (Exception ex) {
            logger.error(String.format("ds数据(%s)集信息不符合要求:%s", ds.getTableName(), ExceptionUtils.getStackMessage(ex)));
        }

        //2.5 包含文件的数据需要同步文件
        boolean needSyncFile = ds.getRows().stream()
                .anyMatch(row -> row.getFieldValues().stream()
                        .anyMatch(fieldValue -> fieldValue.getIsFileValue()));
        DataSyncQueueEntity dataSyncQueueEntity = DataSyncQueueEntity.create(
                queueName, jsonProvider.getJson(dataMeta), ds.getRows().size(), needSyncFile, configVo.getFormSyncId(), formSyncConfig);
        FormSyncTargetConfigSnapshot targetConfigSnapshot = jsonProvider.getData(
                formSyncMetaEntity.getTargetMetaEntity().getConfig(), FormSyncTargetConfigSnapshot.class);

        //2.6 如果为0,那么直接完成状态
        if (ds.getRows().size() == 0) {
            dataSyncQueueEntity.changeDataSyncStatus(SyncProcessStatus.Done, "无任何数据需要进行同步!");
            dataSyncQueueEntity.changeFileSyncStatus(SyncProcessStatus.Done, "无任何文件信息，直接进行数据同步!");
        }
        //2.7 如果存在监管归属信息
        else if (syncDataSetDTO.getDomainSuperviseDTO() != null && syncDataSetDTO.getDomainSuperviseDTO().getSupervise() != null) {
            //2.8 仅处理通过摆渡服务同步的目标
            if (targetConfigSnapshot.getTargetType() == SyncTargetType.SyncViaFTP) {
                // The target app is not configured for FTP relay, so both parts are marked done
                // via FTP and not sent.
                if (!this.appConfigProperty.isSyncViaFtp(syncDataSetDTO.getDomainSuperviseDTO().getSupervise().getTargetApp())) {
                    String desc = String.format("该数据(%s)不走摆渡服务代理模式", syncDataSetDTO.getDomainSuperviseDTO().getSupervise().getTargetApp());
                    dataSyncQueueEntity.changeDataSyncStatus(SyncProcessStatus.DoneViaFTP, desc);
                    dataSyncQueueEntity.changeFileSyncStatus(SyncProcessStatus.DoneViaFTP, desc);
                }
                //2.9 如果存在数据和文件,需要打包放到一起进行同步
                else if (dataSyncQueueEntity.getNeedSyncFile() == BooleanStatus.TRUE
                        && ds.getRows().stream()
                        .flatMap(row -> row.getFieldValues().stream())
                        .anyMatch(fieldValue -> fieldValue.isValidFile())) {
                    dataSyncQueueEntity.changeDataSyncStatus(SyncProcessStatus.DoneViaFTP, "如果也有文件需要同步, 那么数据和文件将一起打包进行同步");
                    dataSyncQueueEntity.changeFileSyncStatus(SyncProcessStatus.SyncViaFTP, "等待(数据和文件)对接摆渡服务进行同步");
                }
                //2.10 正常同步队列
                else {
                    // No valid files: the data waits for the relay and the file part is already
                    // done.
                    dataSyncQueueEntity.changeDataSyncStatus(SyncProcessStatus.SyncViaFTP, "等待数据对接摆渡服务进行同步");
                    dataSyncQueueEntity.changeFileSyncStatus(SyncProcessStatus.DoneViaFTP, "无文件等待摆渡服务进行同步");
                }
            }
        }
        //2.11 如果没有归属地,那么判断类型,如果通过摆渡服务的那么就不应该进行处理,直接成功
        else {
            // Without supervision an FTP target has nowhere to go, so both parts are done. A
            // direct target starts its data sync, and files need no separate step.
            if (syncDataSetDTO.getSyncTargetType() == SyncTargetType.SyncViaFTP) {
                dataSyncQueueEntity.changeDataSyncStatus(SyncProcessStatus.Done, "无监管归属信息，暂无需进行数据同步");
                dataSyncQueueEntity.changeFileSyncStatus(SyncProcessStatus.Done, "无监管归属信息，暂无需进行文件同步");
            } else {
                //2.12 如果是直接接口对接的,那么数据通过数据API同步
                dataSyncQueueEntity.changeDataSyncStatus(SyncProcessStatus.Initialize, "直接通过数据API进行同步即可");
                dataSyncQueueEntity.changeFileSyncStatus(SyncProcessStatus.Done, "数据/文件API已经合并到同一个目标API");
            }
        }
        return dataSyncQueueEntity;
    }

    /**
     * 保存表单信息
     */
    @Transactional
    protected void commitData2Db(Collection<FormSyncMetaEntity> formSyncMetaEntities,
                                 Collection<DataSyncQueueEntity> dataSyncQueueEntities) {
        if (dataSyncQueueEntities.size() > 0) {
            this.dataSyncQueueRepository.saveAll(dataSyncQueueEntities);
            dataSyncQueueEntities.clear();
        }
        if (formSyncMetaEntities.size() > 0) {
            this.formSyncMetaRepository.saveAll(formSyncMetaEntities);
            formSyncMetaEntities.clear();
        }
    }

    /**
     * Combines the form's own config JSON (map key and other target app) with its target's config
     * JSON into the DTO stored on each queue entity.
     */
    private FormSyncConfigDto getFormSyncConfigDto(FormSyncMetaEntity formSyncMetaEntity) {
        FormSyncConfigSnapshot syncConfigSnapshot = jsonProvider.getData(formSyncMetaEntity.getConfig(), FormSyncConfigSnapshot.class);
        FormSyncTargetConfigSnapshot targetConfigSnapshot = jsonProvider.getData(formSyncMetaEntity.getTargetMetaEntity().getConfig(), FormSyncTargetConfigSnapshot.class);
        return FormSyncConfigDto.create(formSyncMetaEntity.getId(),
                syncConfigSnapshot.getMapKey(), targetConfigSnapshot, syncConfigSnapshot.getOtherTargetApp());
    }

    /**
     * 数据拆分
     */
    private Collection<SyncDataSetDTO> splitDataSetDtos(
            FormSyncTargetConfigSnapshot targetConfigSnapshot,
            DataSetDto dataSetDto,
            FormSyncMetaEntity formSyncMetaEntity
    ) {
        //2.1 如果是直接接口推送的,那么直接丢到队列过去即可,不需要获得对应的摆渡企业信息
        if (targetConfigSnapshot.getTargetType() == SyncTargetType.Direct2V5) {
            // A direct target needs no tenant split; the page is copied whole, with its SQL and
            // deleted ids, with no supervision record.
            DataSetDto dsDto = DataSetDto.create(dataSetDto.getTableName(),
                    dataSetDto.getTotalCount(),
                    dataSetDto.getColumns(),
                    dataSetDto.getRows());
            dsDto.setSql(dataSetDto.getSql());
            dsDto.setDeletedIds(dataSetDto.getDeletedIds());

            return Collections.singleton(SyncDataSetDTO.create(targetConfigSnapshot.getTargetType(), dsDto, null));
        }

        //2.2 按租户拆分数据集归属于哪一个企业
        Collection<SyncDataSetDTO> syncDataSetDTOS = null;

        //2.2.3 查询rows集中涉及的租户的监管信息
        Collection<String> domainIds = dataSetDto.getRows().stream()
                .map(row -> row.getDomainId())
                .filter(domainId -> StringUtils.hasLength(domainId) && !"null".equalsIgnoreCase(domainId))
                .collect(Collectors.toList());
        // Ids that are empty or the literal text "null" are left out; any duplicates are passed on
        // as they are.
        Collection<DomainSuperviseDTO> domainSuperviseDTOS = this.domainSuperviseService.getByDomainIds(domainIds);
        // Builds one data set per supervision record. A row with a tenant joins a record with the
        // same tenant, ignoring case; a row without a tenant joins only records that also lack
        // one. Example: rows A(t1), B(t2) and C(no tenant) with a record only for t1 give a single
        // set holding A.
        syncDataSetDTOS = domainSuperviseDTOS
                .stream()
                .map(supervise -> {
                    //2.2.4 拆分与该企业监管员有关系的企业集合
                    Collection<DataSetDto.Row> rows = dataSetDto.getRows().stream()
                            .filter(row -> {
                                //有租户信息的,那么租户必须相等
                                if (StringUtils.hasLength(row.getDomainId()) && !"null".equalsIgnoreCase(row.getDomainId()))
                                    return row.getDomainId().equalsIgnoreCase(supervise.getDomainId());
                                //如果数据没有租户,那么只有监管员也没有租户时才匹配
                                return !StringUtils.hasLength(supervise.getDomainId()) ||
                                        "null".equalsIgnoreCase(supervise.getDomainId());
                            })
                            .collect(Collectors.toList());

                    // The total still shows the unsplit page here; the merge below resets it to
                    // the real row count.
                    DataSetDto selectedDataSetDto = DataSetDto.create(dataSetDto.getTableName(), dataSetDto.getTotalCount(),
                            dataSetDto.getColumns(), rows);
                    selectedDataSetDto.markInfo(dataSetDto.getSql(), dataSetDto.getFetchedModifiedTime(),
                            dataSetDto.getExportedTime());
                    //每个数据集各自一份删除ID
                    selectedDataSetDto.setDeletedIds(dataSetDto.getDeletedIds() == null ? null : new ArrayList<>(dataSetDto.getDeletedIds()));

                    return SyncDataSetDTO.create(targetConfigSnapshot.getTargetType(), selectedDataSetDto, supervise);
                })
                .collect(Collectors.toList());

        //2.3 没有拆分结果时,整个数据集作为一个无归属的同步信息
        if (syncDataSetDTOS == null || syncDataSetDTOS.size() == 0) {
            DataSetDto dsDto = DataSetDto.create(dataSetDto.getTableName(),
                    dataSetDto.getTotalCount(),
                    dataSetDto.getColumns(),
                    dataSetDto.getRows());
            dsDto.setDeletedIds(dataSetDto.getDeletedIds());
            return Collections.singleton(SyncDataSetDTO.create(targetConfigSnapshot.getTargetType(), dsDto, null));
        }
        //2.2.5 如果存在多个dto信息,则需要合并多个企业集合数据(所有rows合并到一起即可)
        else {
            // Groups the split sets by target type and identity value. The first set of a group
            // becomes the target: rows are added into its DataSetDto, skipping ids already
            // present, and deleted ids are joined.
            Collection<SyncDataSetDTO> combinedSyncs = new ArrayList<>();

            syncDataSetDTOS.forEach((sync) -> {
                // Every set goes through this body, including the first of its group, so even a
                // single-member group gets the total reset and a "合并:key_key" note.
                SyncDataSetDTO selectedDataSetDto = null;

                //2.4 通过combinedSyncs中是否存在了相同的集合(通过同步类型以及IdentityValue判断)
                Optional<SyncDataSetDTO> selectedDataSetOptional = combinedSyncs.stream()
                        .filter(combined -> combined.getSyncTargetType().equals(sync.getSyncTargetType())
                                && combined.getIdentityValue().equals(sync.getIdentityValue()))
                        .findFirst();

                if (selectedDataSetOptional.isPresent()) {
                    selectedDataSetDto = selectedDataSetOptional.get();
                } else {
                    selectedDataSetDto = SyncDataSetDTO.create(sync.getSyncTargetType(),
                            sync.getDataSetDto(), sync.getDomainSuperviseDTO());

                    combinedSyncs.add(selectedDataSetDto);
                }

                //2.5 合并sync下面的所有row数据到dataSetDTO中
                Collection<DataSetDto.Row> syncRows = sync.getDataSetDto().getRows().stream()
                        .collect(Collectors.toList());
                for (DataSetDto.Row syncRow : syncRows) {
                    //2.6 判断dataSetDTO中是否存在相同的ID数据
                    if (!selectedDataSetDto.getDataSetDto().getRows().stream()
                            .anyMatch(existing -> existing.getId().equals(syncRow.getId()))) {
                        // Rows are appended to the row collection of the group's first DataSetDto,
                        // so that split set's data grows in place.
                        selectedDataSetDto.getDataSetDto().getRows().add(syncRow);
                    }
                }

                //2.7 合并所有的删除ID集合信息
                Collection<String> deletedIds = selectedDataSetDto.getDataSetDto().getDeletedIds();
                // The LinkedHashSet drops repeated deleted ids and keeps them in first-seen order.
                deletedIds = deletedIds == null ? new LinkedHashSet<>() : new LinkedHashSet<>(deletedIds);
                if(sync.getDataSetDto().getDeletedIds() != null)
                    deletedIds.addAll(sync.getDataSetDto().getDeletedIds());
                selectedDataSetDto.getDataSetDto().setDeletedIds(deletedIds);

                //2.8 修改总条数为当前集合的数据
                selectedDataSetDto.getDataSetDto().setTotalCount(selectedDataSetDto.getDataSetDto().getRows().size());

                //2.7 标记备注信息为合并信息
                selectedDataSetDto.markNote(String.format("合并:%s_%s",
                        selectedDataSetDto.getKeyValue(), sync.getKeyValue()));
            });
            // The split list itself is discarded; only one entry per group is returned.
            return combinedSyncs;
        }
    }

    /**
     * Maps an expiry instant in epoch seconds to the loaded configurations. Because each refresh
     * clears the map before the put, it holds at most one entry.
     */
    private static Map<Long, Collection<FormSyncMetaEntity>> cachedFormSyncMetaEntities = new ConcurrentHashMap<>();

    /**
     * 获得所有的启用了的表单同步配置信息(缓存10分钟)
     */
    protected Collection<FormSyncMetaEntity> getAllOnlineFormSyncMetaEntities() {
        Collection<FormSyncMetaEntity> selectedFormSyncMetaEntities = null;

        //1.如果过期时间 > 当前时间,那么说明就拿到了值
        for (Long expiredValue : cachedFormSyncMetaEntities.keySet()) {
            if (expiredValue > Instant.now().getEpochSecond()) {
                selectedFormSyncMetaEntities = cachedFormSyncMetaEntities.get(expiredValue);
            }
        }

        //2.如果没有值,那么就需要重新初始化一遍
        if (selectedFormSyncMetaEntities == null) {
            // Cache miss or expired entry: reload from the repository and replace the map's
            // contents.
            selectedFormSyncMetaEntities = this.formSyncMetaRepository.findAllOnline();
            cachedFormSyncMetaEntities.clear();

            // Subtracting minus ten minutes adds ten minutes. Example: now at epoch second 1000
            // gives the key 1600, so the cached list is used until second 1600.
            Instant expiredInstant = Instant.now().minus(-10, ChronoUnit.MINUTES);
            Long expiredValueInSeconds = expiredInstant.getEpochSecond();
            cachedFormSyncMetaEntities.put(expiredValueInSeconds, selectedFormSyncMetaEntities);

            logger.error(String.format("%s: Collection<FormSyncMetaEntity>过期时间为: %s 后",
                    Instant.now(), Timestamp.from(expiredInstant)));
        }
        return selectedFormSyncMetaEntities;
    }
}

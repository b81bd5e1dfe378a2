package com.synefen.backend.scheduling;

import com.alibaba.fastjson.JSON;
import com.synefen.backend.core.components.StorageProvider;
import com.synefen.backend.domain.configs.SyncLimiter;
import com.synefen.backend.domain.models.DomainSuperviseDTO;
import com.synefen.backend.domain.models.SuperviseDTO;
import com.synefen.backend.domain.syncs.dtos.SyncDataMeta;
import com.synefen.backend.domain.syncs.dtos.SyncDataSetDTO;
import com.synefen.backend.domain.syncs.repositories.DataSyncQueueRepository;
import com.synefen.backend.domain.syncs.services.CleanQueuesCacheService;
import com.synefen.runtime.domain.metas.repositories.FormSyncMetaRepository;
import com.synefen.runtime.domain.snapshoots.FormSyncTargetConfigSnapshot;
import com.synefen.runtime.domain.snapshoots.enums.SyncTargetType;
import com.synefen.runtime.domain.syncs.dtos.DataSetDto;
import com.synefen.runtime.domain.syncs.dtos.FormSyncConfigDto;
import com.synefen.runtime.domain.syncs.entities.DataSyncQueueEntity;
import com.synefen.runtime.domain.syncs.enums.SyncProcessStatus;
import com.synefen.stubs.DataSyncTargetStub;
import com.synefen.stubs.FerryServiceStub;
import org.apache.http.client.utils.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 表单数据同步任务: 导出、直接推送、摆渡推送、重试、清理缓存; 对接 MariaDB 与目标API/摆渡服务替身
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:mysql://127.0.0.1:3306/obpm2_security_t_sync?createDatabaseIfNotExist=true&useUnicode=true&characterEncoding=utf8",
        "db.organization.name=obpm2_security_t_sync_org",
        "myapps.sync.ftp-target-apps=http://127.0.0.1/supervisor-r1,http://127.0.0.1/supervisor-limit",
        "saas.backend.interval=3600",
        "saas.backend.default-max=100"})
class FormDataSyncTaskTest {

    static Path dir;
    static String target;
    static String brokenTarget;
    static String ferry;

    @DynamicPropertySource
    static void standIns(DynamicPropertyRegistry registry) throws Exception {
        dir = Files.createTempDirectory("saas-t-sync");
        Path notAFolder = Files.writeString(dir.resolve("not-a-folder"), "");
        target = "http://127.0.0.1:" + DataSyncTargetStub.start(0, dir.resolve("target")).getAddress().getPort() + "/v5/data-import";
        brokenTarget = "http://127.0.0.1:" + DataSyncTargetStub.start(0, notAFolder).getAddress().getPort() + "/v5/data-import";
        ferry = "http://127.0.0.1:" + FerryServiceStub.start(0, dir.resolve("ferry")).getAddress().getPort() + "/ferry";
        registry.add("myapps.storage.root", () -> dir.resolve("storage").toString());
        // 归属地 R-LIMIT 每个时间段最多调用摆渡 1 次(列表项须在同一配置源中)
        registry.add("saas.backend.replenish-rate.[R-LIMIT][0].max", () -> 1);
        registry.add("saas.backend.replenish-rate.[R-LIMIT][0].ftp-url", () -> ferry + "/limited");
    }

    @Autowired
    FormDataSyncTask task;
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    DataSyncQueueRepository queueRepository;
    @Autowired
    FormSyncMetaRepository formSyncMetaRepository;
    @Autowired
    StorageProvider storageProvider;
    @Autowired
    CleanQueuesCacheService cleanQueuesCacheService;
    // The organization database name qualifies the region and department tables in the export
    // test.
    @Value("${db.organization.name}")
    String orgDb;

    @BeforeEach
    void clean() throws Exception {
        jdbcTemplate.update("DELETE FROM sync_data_queues");
        for (String folder : List.of("target", "ferry")) {
            for (String file : stored(folder)) {
                // Each stored() entry is "name\ncontent", so the text before the first newline is
                // the file name.
                Files.delete(dir.resolve(folder).resolve(file.substring(0, file.indexOf('\n'))));
            }
        }
    }

    /** 一个队列: 数据文件保存在存储中, 含一条租户 domainId 的记录 */
    DataSyncQueueEntity queue(SyncTargetType type, String url, String regionId, String recordId,
                              SyncProcessStatus status) {
        // The supervise info is attached only to ferry queues with a non-null regionId, so a null
        // region models a queue with no placement.
        SuperviseDTO supervise = new SuperviseDTO();
        supervise.setRegionId(regionId);
        supervise.setSrcApp("http://127.0.0.1/platform");
        supervise.setTargetApp("http://127.0.0.1/supervisor-r1");
        // A one-row data set with a single ID column whose value is the record id, under tenant
        // domain dA.
        DataSetDto ds = DataSetDto.create("tlk_sync_guard", 1, List.of(DataSetDto.Column.create("ID")),
                List.of(DataSetDto.Row.create(recordId, List.of(DataSetDto.FieldValue.create("", "dA", recordId, "ID", recordId)))));
        String path = "/uploads/sync/test/" + recordId + ".txt";
        // save returns the real path, which is kept in the queue meta next to the logical path.
        String realPath = storageProvider.save(path, JSON.toJSONString(SyncDataSetDTO.create(type, ds,
                type == SyncTargetType.SyncViaFTP && regionId != null ? DomainSuperviseDTO.create("dA", supervise) : null)).getBytes());
        FormSyncTargetConfigSnapshot targetConfig = new FormSyncTargetConfigSnapshot();
        targetConfig.setTargetType(type);
        targetConfig.setUrl(url);
        // The form sync id is "fs-" plus the record id, and the queue size is 1.
        DataSyncQueueEntity queue = DataSyncQueueEntity.create("tlk_sync_guard",
                JSON.toJSONString(SyncDataMeta.create(path, 1, realPath, List.of(recordId))), 1, false, "fs-" + recordId,
                JSON.toJSONString(FormSyncConfigDto.create("fs-" + recordId, "guard", targetConfig, null)));
        // The data status is each case's starting point, and the file status is fixed at Done for
        // every queue built here.
        queue.changeDataSyncStatus(status, "test");
        queue.changeFileSyncStatus(SyncProcessStatus.Done, "test");
        return queueRepository.save(queue);
    }

    Map<String, Object> row(DataSyncQueueEntity queue) {
        return jdbcTemplate.queryForMap("SELECT * FROM sync_data_queues WHERE id = ?", queue.getId());
    }

    List<String> stored(String folder) throws Exception {
        Path path = dir.resolve(folder);
        if (!Files.isDirectory(path)) return List.of();
        try (Stream<Path> files = Files.list(path)) {
            return files.map(f -> {
                try {
                    // Files.readString throws a checked exception, which a stream lambda cannot
                    // pass on, so it is wrapped unchecked.
                    return f.getFileName() + "\n" + Files.readString(f);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            }).collect(Collectors.toList());
        }
    }

    @Test
    void exportSplitsChangedRowsByTenantSuperviseIntoQueuesAndMovesTheSyncTimeOn() throws Exception {
        // Upserts region R1 so that rerunning the test does not fail on a duplicate key.
        jdbcTemplate.update("INSERT INTO " + orgDb + ".tlk_RegionSystem VALUES ('R1','admin','http://127.0.0.1/platform','http://127.0.0.1/supervisor-r1','','') ON DUPLICATE KEY UPDATE item_systemAdmin='admin'");
        jdbcTemplate.update("INSERT INTO " + orgDb + ".tlk_DepartmentLevel VALUES ('dl-1','R1') ON DUPLICATE KEY UPDATE ITEM_REGIONId='R1'");
        jdbcTemplate.update("DELETE FROM tlk_SetSupervise");
        // Tenant dA is supervised by department level dl-1, which belongs to R1, so dA resolves to
        // region R1; dB has no supervise row.
        jdbcTemplate.update("INSERT INTO tlk_SetSupervise VALUES ('dA','dl-1')");
        for (String table : List.of("tlk_sync_guard", "tlk_sync_idle")) {
            jdbcTemplate.execute("DROP TABLE IF EXISTS " + table);
            // Both tables are recreated on each run with ID, DOMAINID, LASTMODIFIED and one item
            // column.
            jdbcTemplate.execute("CREATE TABLE " + table + " (ID varchar(64), DOMAINID varchar(64), LASTMODIFIED datetime, ITEM_NAME varchar(64))");
        }
        // 同一数据源上另一张字段不同的表
        jdbcTemplate.execute("DROP TABLE IF EXISTS tlk_sync_company");
        // The company table has different item columns, so export must read each form's own
        // columns.
        jdbcTemplate.execute("CREATE TABLE tlk_sync_company (ID varchar(64), DOMAINID varchar(64), LASTMODIFIED datetime, ITEM_COMNAME varchar(64), ITEM_LICENCE varchar(64))");
        jdbcTemplate.update("INSERT INTO tlk_sync_company VALUES ('c1','dA',NOW(),'某保安公司','京公保服001')");
        // g0 was modified two days ago, before the last sync a day ago; g1 and g2 belong to dA and
        // are new; g3 belongs to dB, which has no supervising region.
        jdbcTemplate.update("INSERT INTO tlk_sync_guard VALUES ('g0','dA',NOW() - INTERVAL 2 DAY,'旧'),('g1','dA',NOW(),'甲'),('g2','dA',NOW(),'乙'),('g3','dB',NOW(),'丙')");
        // The idle table holds only an old row, so its form sync has nothing new to export.
        jdbcTemplate.update("INSERT INTO tlk_sync_idle VALUES ('i1','dA',NOW() - INTERVAL 2 DAY,'旧')");
        for (String table : List.of("meta_form_syncs", "meta_forms", "meta_datasources", "meta_form_sync_targets", "event_sources")) {
            jdbcTemplate.update("DELETE FROM " + table);
        }
        // The data source meta points back at this same database through the live connection's
        // URL, so export reads the tables just created.
        String url = jdbcTemplate.getDataSource().getConnection().getMetaData().getURL();
        jdbcTemplate.update("INSERT INTO meta_datasources VALUES ('ds-1', ?)", JSON.toJSONString(Map.of(
                "url", url, "username", "root", "password", "", "driverClass", "com.mysql.cj.jdbc.Driver")));
        jdbcTemplate.update("INSERT INTO meta_forms VALUES ('fm-1','form-1','tlk_sync_guard','ds-1'),('fm-2','form-2','tlk_sync_idle','ds-1'),('fm-3','form-3','tlk_sync_company','ds-1')");
        jdbcTemplate.update("INSERT INTO meta_form_sync_targets VALUES ('tg-1', ?)", "{\"targetType\":\"SyncViaFTP\",\"url\":\"" + ferry + "\"}");
        jdbcTemplate.update("INSERT INTO meta_form_sync_targets VALUES ('tg-2', ?)", "{\"targetType\":\"Direct2V5\",\"url\":\"" + target + "\"}");
        // 同步周期内各表单删除了一条记录
        jdbcTemplate.update("INSERT INTO event_sources VALUES ('ev-g','Deleted','form-1','g-9',NOW() - INTERVAL 1 HOUR),('ev-c','Deleted','form-3','c-9',NOW() - INTERVAL 1 HOUR)");
        // Three online form syncs, each last synced a day ago: fs-1 and fs-2 use the ferry target,
        // fs-3 the direct one. The deletion events an hour ago fall inside this window.
        jdbcTemplate.update("INSERT INTO meta_form_syncs (id, form_meta_id, target_id, config, online, last_synced_time) VALUES "
                + "('fs-1','fm-1','tg-1','{\"mapKey\":\"guard\"}','TRUE',NOW() - INTERVAL 1 DAY),"
                + "('fs-2','fm-2','tg-1','{\"mapKey\":\"idle\"}','TRUE',NOW() - INTERVAL 1 DAY),"
                + "('fs-3','fm-3','tg-2','{\"mapKey\":\"company\"}','TRUE',NOW() - INTERVAL 1 DAY)");
        // Read before export so the test can check that the sync time moved forward.
        Date before = formSyncMetaRepository.findById("fs-1").get().getLastSyncedTime();

        task.export();

        List<Map<String, Object>> queues = jdbcTemplate.queryForList("SELECT * FROM sync_data_queues ORDER BY form_sync_id");
        // Two queues: dA's rows of fs-1 and the company rows of fs-3.
        assertEquals(2, queues.size(), "fs-1 的租户 dA(归属 R1) 与直接推送的 fs-3 成为队列; dB 无监管归属, fs-2 无新数据");
        Map<String, Object> queue = queues.get(0);
        assertEquals("fs-1", queue.get("form_sync_id"));
        // Size 2 counts g1 and g2.
        assertEquals(2, queue.get("size"));
        String file = new String(storageProvider.read(JSON.parseObject((String) queue.get("data")).getString("path")));
        assertTrue(file.contains("\"g1\"") && file.contains("\"g2\"") && file.contains("\"R1\"") && file.contains("\"甲\""));
        assertFalse(file.contains("\"g3\"") || file.contains("\"g0\"") || file.contains("ITEM_COMNAME"));
        // deletedIds comes from the deletion event, and totalCount matches the two rows.
        assertTrue(file.contains("\"deletedIds\":[\"g-9\"]") && file.contains("\"totalCount\":2"), file);
        // fs-3 按自己的字段导出
        String company = new String(storageProvider.read(JSON.parseObject((String) queues.get(1).get("data")).getString("path")));
        assertEquals("fs-3", queues.get(1).get("form_sync_id"));
        assertTrue(company.contains("\"某保安公司\"") && company.contains("\"京公保服001\""), company);
        assertFalse(company.contains("ITEM_NAME"), company);
        // 导出时发布的队列事件立即经摆渡推送
        assertEquals("DoneViaFTP", queue.get("status"));
        // Right after export the ferry queue is DoneViaFTP and the direct queue Done, without
        // either dispatch job being called.
        assertEquals("Done", queues.get(1).get("status"));
        // 删除的记录ID随数据一起送达目标
        assertTrue(stored("ferry").get(0).contains("\\\"deletedIds\\\":[\\\"g-9\\\"]"), stored("ferry").get(0));
        assertTrue(stored("target").get(0).contains("\"deletedIds\":[\"c-9\"]"), stored("target").get(0));
        // The last synced time of fs-1 moved past its earlier value.
        assertTrue(formSyncMetaRepository.findById("fs-1").get().getLastSyncedTime().after(before));
    }

    @Test
    void directDispatchPostsToTheTargetAndSetsDoneOnSuccessErrorOtherwise() throws Exception {
        DataSyncQueueEntity ok = queue(SyncTargetType.Direct2V5, target, null, "d1", SyncProcessStatus.Initialize);
        DataSyncQueueEntity failing = queue(SyncTargetType.Direct2V5, brokenTarget, null, "d2", SyncProcessStatus.Initialize);

        task.dispatchDirect();

        assertEquals("Done", row(ok).get("status"));
        // result holds the target's reply as a nested JSON string, hence the escaped quotes; count
        // 1 matches the one record.
        assertTrue(((String) row(ok).get("result")).contains("\\\"count\\\":1"));
        List<String> received = stored("target");
        assertEquals(1, received.size());
        // Exactly one upload arrived, and it names the queue id and record d1.
        assertTrue(received.get(0).contains(ok.getId()) && received.get(0).contains("\"d1\""));
        assertEquals("Error", row(failing).get("status"));
        // The failing target's reply, with HTTP status 500, is kept in result.
        assertTrue(((String) row(failing).get("result")).contains("\"status\":500"));
    }

    @Test
    void ferryDispatchKeepsTheMessageIdAndHonoursLimiterCacheAndRefusals() throws Exception {
        // Five ferry cases: region R1, rate-limited R-LIMIT, empty region, R1 already cached, and
        // no region.
        DataSyncQueueEntity sent = queue(SyncTargetType.SyncViaFTP, ferry, "R1", "f1", SyncProcessStatus.SyncViaFTP);
        DataSyncQueueEntity limited = queue(SyncTargetType.SyncViaFTP, ferry, "R-LIMIT", "f2", SyncProcessStatus.SyncViaFTP);
        DataSyncQueueEntity refused = queue(SyncTargetType.SyncViaFTP, ferry, "", "f5", SyncProcessStatus.SyncViaFTP);
        DataSyncQueueEntity cached = queue(SyncTargetType.SyncViaFTP, ferry, "R1", "f4", SyncProcessStatus.SyncViaFTP);
        DataSyncQueueEntity unplaced = queue(SyncTargetType.SyncViaFTP, ferry, null, "f6", SyncProcessStatus.SyncViaFTP);
        String today = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        // Apache's DateUtils formats in GMT, giving the same day key the ferry cache uses; listing
        // cached's id under today marks it as already received with an earlier message id.
        cleanQueuesCacheService.getQueuesIds().put(today, new HashMap<>(Map.of(cached.getId(), "FERRY-EARLIER")));

        task.dispatchFerry();

        List<String> requests = stored("ferry");
        // Only f1 and f2 produce ferry files.
        assertEquals(2, requests.size(), "f1 与 f2 送达; f4 今日已被接收, f5 被摆渡拒绝, f6 无归属地");
        String messageId = (String) row(sent).get("third_party_reference_id");
        assertEquals("DoneViaFTP", row(sent).get("status"));
        // The ferry file is named after the message id saved in third_party_reference_id, and its
        // content names region R1.
        assertTrue(requests.stream().anyMatch(r -> r.startsWith(messageId + ".json") && r.contains("\"regionId\":\"R1\"")));
        assertEquals("DoneViaFTP", row(limited).get("status"));
        assertEquals("DoneViaFTP", row(cached).get("status"));
        // The cached queue is not sent again: it is marked done and keeps the earlier message id.
        assertEquals("FERRY-EARLIER", row(cached).get("third_party_reference_id"));
        assertEquals("ErrorViaFTP", row(refused).get("status"));
        // 无归属地: 无需推送, 记为完成
        assertEquals("DoneViaFTP", row(unplaced).get("status"));
        // A queue with no region sends no request and is recorded as done with a note in result.
        assertTrue(((String) row(unplaced).get("result")).contains("无归属地信息"));

        // R-LIMIT 每个时间段最多 1 次: 第二个队列不再调用摆渡服务
        DataSyncQueueEntity overLimit = queue(SyncTargetType.SyncViaFTP, ferry, "R-LIMIT", "f3", SyncProcessStatus.SyncViaFTP);
        // A second R-LIMIT queue within the same interval finds f2 has used the single allowed
        // call, so it stays SyncViaFTP and no file is added.
        task.dispatchFerry();
        assertEquals("SyncViaFTP", row(overLimit).get("status"));
        assertEquals(2, stored("ferry").size());
    }

    @Test
    void retryPutsFailedQueuesBackUntilTheRetryLimit() {
        // Three failed queues: one direct, one via the ferry, and one that will be at the retry
        // limit.
        DataSyncQueueEntity direct = queue(SyncTargetType.Direct2V5, target, null, "r1", SyncProcessStatus.Error);
        DataSyncQueueEntity viaFerry = queue(SyncTargetType.SyncViaFTP, ferry, "R1", "r2", SyncProcessStatus.ErrorViaFTP);
        DataSyncQueueEntity exhausted = queue(SyncTargetType.Direct2V5, target, null, "r3", SyncProcessStatus.Error);
        // The retry count is written straight to the database to put this queue at
        // MAX_RETRY_COUNT.
        jdbcTemplate.update("UPDATE sync_data_queues SET retry_count = ? WHERE id = ?", DataSyncQueueEntity.MAX_RETRY_COUNT, exhausted.getId());

        task.retry();

        assertEquals("Initialize", row(direct).get("status"));
        // The direct queue returns to Initialize and its retry count rises from 0 to 1.
        assertEquals(1, row(direct).get("retry_count"));
        assertEquals("SyncViaFTP", row(viaFerry).get("status"));
        // At the limit the queue is left in Error.
        assertEquals("Error", row(exhausted).get("status"));
    }

    @Test
    void cleaningDropsTheQueueIdsOfEarlierDays() {
        // Today's key is the GMT date, the same form the ferry dispatch uses.
        String today = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        // One key from long ago and one for today, each holding a queue-to-message id pair.
        cleanQueuesCacheService.getQueuesIds().put("2000-01-01", new HashMap<>(Map.of("q-old", "m-old")));
        cleanQueuesCacheService.getQueuesIds().put(today, new HashMap<>(Map.of("q-new", "m-new")));

        // 摆渡分发按GMT日期记录; 本机日期与之不同时(如东八区凌晨)也只清除更早的日期
        TimeZone local = TimeZone.getDefault();
        // Worked example: at 05:00 GMT the zone becomes GMT-12, where it is 17:00 on the previous
        // day; at 15:00 GMT it becomes GMT+14, where it is 05:00 on the next day. Either way the
        // local date differs from the GMT key, and the cleanup must still keep today's key.
        TimeZone.setDefault(TimeZone.getTimeZone(Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY) < 12 ? "GMT-12:00" : "GMT+14:00"));
        try {
            task.cleanQueuesCache();
        } finally {
            // Restoring the default zone keeps the change from leaking into later tests in the
            // same JVM.
            TimeZone.setDefault(local);
        }

        // Only today's key remains.
        assertEquals(List.of(today), List.copyOf(cleanQueuesCacheService.getQueuesIds().keySet()));
    }

    @Test
    void limiterAllowsMaxCallsPerInterval() throws Exception {
        // The limiter is built directly, outside Spring, with its own settings.
        SyncLimiter limiter = new SyncLimiter();
        limiter.setMaxCount(2);
        // A maximum of 2 calls per interval of 1; two set() calls use up the allowance, so the
        // third get() is false.
        limiter.setInterval(1);
        assertTrue(limiter.get());
        limiter.set();
        assertTrue(limiter.get());
        limiter.set();
        assertFalse(limiter.get());
        // After waiting past the interval, get() allows a call again.
        Thread.sleep(1100);
        assertTrue(limiter.get());
    }
}

/*
 * Runs BjApprovalDataPushTask against three databases on one local server: the application
 * database, a source holding bj_approval_data, and a destination holding
 * bjga_service_statistic_ods. It checks that the cron push copies only yesterday's rows and maps
 * audit status to transaction state. It also checks that init pushes every row from the start date
 * on, and that pushing again updates rows in place.
 */
package com.synefen.backend.scheduling;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import javax.sql.DataSource;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * 审批数据推送: 经定时任务与推送服务, 源库/目标库为 MariaDB 上各自的库
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:mysql://127.0.0.1:3306/obpm2_security_t_approval?createDatabaseIfNotExist=true&useUnicode=true&characterEncoding=utf8&serverTimezone=Asia/Shanghai",
        "spring.datasource.bj-approval-source.jdbc-url=jdbc:mysql://127.0.0.1:3306/obpm2_security_t_approval_src?createDatabaseIfNotExist=true&useUnicode=true&characterEncoding=utf8",
        "spring.datasource.bj-approval-dest.jdbc-url=jdbc:mysql://127.0.0.1:3306/obpm2_security_t_approval_dst?createDatabaseIfNotExist=true&useUnicode=true&characterEncoding=utf8",
        "myapps.bj-approval-data-push.enable=true",
        "myapps.bj-approval-data-push.init-start-date=2026-03-10"})
class BjApprovalDataPushTaskTest {

    @Autowired
    BjApprovalDataPushTask task;

    JdbcTemplate source;

    JdbcTemplate dest;

    // The two data sources arrive by bean name through this autowired method, and each is wrapped
    // in its own JdbcTemplate so tests can write the source and read the destination directly.
    @Autowired
    void dataSources(@Qualifier("bjApprovalSourceDataSource") DataSource sourceDataSource,
                     @Qualifier("bjApprovalDestDataSource") DataSource destDataSource) {
        source = new JdbcTemplate(sourceDataSource);
        dest = new JdbcTemplate(destDataSource);
    }

    @BeforeEach
    void clean() {
        // init-start-date is set, so the ready listener also pushes once when the context starts;
        // clearing both tables here removes that and any earlier test's rows.
        source.update("DELETE FROM bj_approval_data");
        dest.update("DELETE FROM bjga_service_statistic_ods");
    }

    void approval(String id, String auditStatus, String createdTime) {
        // createdTime is pasted in as an SQL expression, so tests place rows with the database's
        // own date arithmetic relative to its current date.
        source.update("INSERT INTO bj_approval_data (id, type, applicant_name, applicant_id_card_number, org_name, police_station, audit_status, created_time) "
                + "VALUES (?, '保安员证申请', '张三', '110101199001010011', '某保安公司', '东城派出所', ?, " + createdTime + ")", id, auditStatus);
    }

    Map<String, Integer> states() {
        // Collects projectno to transaction_state, and assertEquals then compares the maps by
        // content; a duplicated projectno would collapse into one entry here.
        Map<String, Integer> states = new java.util.TreeMap<>();
        for (Map<String, Object> row : dest.queryForList("SELECT projectno, transaction_state FROM bjga_service_statistic_ods")) {
            states.put((String) row.get("projectno"), (Integer) row.get("transaction_state"));
        }
        return states;
    }

    @Test
    void cronPushesYesterdaysRowsWithTheirTransactionState() {
        String[] audits = {"0", "1", "2", "3", "4", "x"};
        for (int i = 0; i < audits.length; i++) {
            // Six rows fall yesterday at hours 1 to 6, one for each audit status, including the
            // unknown value "x".
            approval("y" + i, audits[i], "DATE_SUB(CURDATE(), INTERVAL 1 DAY) + INTERVAL " + (i + 1) + " HOUR");
        }
        // "old" at 23:00 two days ago and "today" at midnight today sit just outside yesterday on
        // each side, so neither is pushed.
        approval("old", "0", "DATE_SUB(CURDATE(), INTERVAL 2 DAY) + INTERVAL 23 HOUR");
        approval("today", "0", "CURDATE()");

        task.push();

        // Worked mapping: audit 0, 1 and 4 give state 2; audit 2 and 3 give state 1; the unknown
        // "x" gives 3. Only y0 to y5 arrive.
        assertEquals(Map.of("y0", 2, "y1", 2, "y2", 1, "y3", 1, "y4", 2, "y5", 3), states());
        List<Map<String, Object>> rows = dest.queryForList("SELECT * FROM bjga_service_statistic_ods WHERE projectno = 'y0'");
        assertEquals("张三", rows.get(0).get("applyer_name"));
        assertEquals("110101199001010011", rows.get(0).get("applyer_code"));
        // The applicant name and ID number are copied into the applyer columns, and task_type is 1
        // for this application type.
        assertEquals(1, rows.get(0).get("task_type"));
    }

    @Test
    void initPushesEverythingSinceTheStartDateAndUpdatesOnRepush() {
        // "before" is one second before the start date and is left out, while "first" at exactly
        // the start is pushed, so the start bound is inclusive.
        approval("before", "0", "'2026-03-09 23:59:59'");
        approval("first", "0", "'2026-03-10 00:00:00'");
        approval("later", "2", "NOW()");

        task.init();
        // Between the two init runs, "first" changes audit status and police station; the second
        // run must carry both changes over.
        source.update("UPDATE bj_approval_data SET audit_status = '3', police_station = '西城派出所' WHERE id = 'first'");
        task.init();

        // "first" now has state 1 from audit 3, and "later" (audit 2) has state 1 as well.
        assertEquals(Map.of("first", 1, "later", 1), states());
        // queryForObject throws if more than one row matches, so this also proves the second push
        // updated the row rather than adding a copy.
        assertEquals("西城派出所", dest.queryForObject("SELECT police_station FROM bjga_service_statistic_ods WHERE projectno = 'first'", String.class));
    }
}

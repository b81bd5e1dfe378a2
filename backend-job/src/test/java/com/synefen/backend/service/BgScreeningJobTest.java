/*
 * Runs the whole Spring Boot app against a MySQL-protocol test database and a local screening
 * stub, then drives the controller's manual entry in three modes and checks the rows it leaves
 * behind. Before each test, every row is deleted from the users, results, exec-log and employees
 * tables, so each test starts with nothing in them. The helpers insert users, call the controller
 * and read user rows back. The fixed properties (induction-count 2, timing-count 1, timing-day 30)
 * are the limits the new-recruit and interval tests count against.
 */
package com.synefen.backend.service;

import com.synefen.backend.configs.ScreeningConfig;
import com.synefen.backend.controller.BgScreeningController;
import com.synefen.backend.dtos.request.ManualBgRequest;
import com.synefen.stubs.ScreeningServiceStub;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * 背筛任务: 经控制器与服务, 对接 MariaDB 与背筛接口替身
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:mysql://127.0.0.1:3306/obpm2_security_t_screening?createDatabaseIfNotExist=true&useUnicode=true&characterEncoding=utf8",
        "myapps.screening.scheduled.induction-count=2",
        "myapps.screening.scheduled.timing-count=1",
        "myapps.screening.scheduled.timing-day=30"})
class BgScreeningJobTest {

    // Fixed ID numbers. The assertions expect the stub to flag DRUG with result type 2 and ESCAPED
    // with type 1, and to return no finding for CLEAN.
    static final String DRUG = "110101198001010011";
    static final String CLEAN = "110101200001010099";
    static final String ESCAPED = "110101198502020022";

    @DynamicPropertySource
    static void screeningApi(DynamicPropertyRegistry registry) throws Exception {
        // Port 0 makes the stub bind a free port, and this method runs before the context starts,
        // so myapps.screening.api points at that port when the beans read it.
        int port = ScreeningServiceStub.start(0).getAddress().getPort();
        registry.add("myapps.screening.api", () -> "http://127.0.0.1:" + port + "/screening/");
    }

    @Autowired
    BgScreeningController controller;

    @Autowired
    ScreeningConfig screeningConfig;

    @Autowired
    JdbcTemplate jdbcTemplate;

    @BeforeEach
    void clean() {
        // Emptying these tables keeps the COUNT(*) and SCREENINGCOUNT assertions exact, because
        // rows from an earlier test would inflate them.
        for (String table : Arrays.asList("bg_screening_users", "bg_screening_user_results", "bg_screening_user_exec_log", "employees")) {
            jdbcTemplate.update("DELETE FROM " + table);
        }
    }

    void user(String idnum, String lastScreening) {
        // lastScreening is spliced in as raw SQL, so callers pass SQL expressions such as NULL,
        // NOW() or DATE_SUB(...) rather than values; user_id is "u" followed by the ID number.
        jdbcTemplate.update("INSERT INTO bg_screening_users (user_id, idnum, enabled, last_background_screening_time) VALUES (?, ?, 1, " + lastScreening + ")", "u" + idnum, idnum);
    }

    // Type 1 screens the listed ID numbers. The tests call types 2 and 3 with no ID numbers and
    // leave the service to pick the users.
    void manual(int type, String... idnums) throws Exception {
        ManualBgRequest request = new ManualBgRequest();
        request.setManualType(type);
        request.setIdnumList(Arrays.asList(idnums));
        controller.manual(request);
    }

    Map<String, Object> userRow(String idnum) {
        return jdbcTemplate.queryForMap("SELECT * FROM bg_screening_users WHERE idnum = ?", idnum);
    }

    @Test
    void manualScreeningRecordsProblemPeopleAndCountsLaterScreenings() throws Exception {
        user(DRUG, "NULL");
        user(CLEAN, "NULL");
        // The employee row supplies the domain and police-station code that the result row must
        // carry. The hire date one year back means no earlier result row predates the hire.
        jdbcTemplate.update("INSERT INTO employees (id_no, `name`, item_domain_id, hire_date, supervise_office, supervise_office_code, employed) "
                + "VALUES (?, '张三', 'company-1', DATE_SUB(NOW(), INTERVAL 1 YEAR), '东城派出所', 'p-01', 0)", DRUG);

        manual(1, DRUG, CLEAN);

        Map<String, Object> problem = userRow(DRUG);
        // A flagged person gets screening status 1, result status 2 and the reported result text.
        // A clean person gets status 0 and an empty result.
        assertEquals(1, problem.get("background_screening_status"));
        assertEquals(2, problem.get("last_bg_screening_result_status"));
        assertEquals("吸毒，", problem.get("last_bg_screening_result"));
        Map<String, Object> clean = userRow(CLEAN);
        assertEquals(0, clean.get("background_screening_status"));
        assertEquals("", clean.get("last_bg_screening_result"));
        List<Map<String, Object>> results = jdbcTemplate.queryForList("SELECT * FROM bg_screening_user_results");
        assertEquals(1, results.size());
        assertEquals(2, results.get(0).get("TYPE"));
        assertEquals("company-1", results.get(0).get("DOMAIN_ID"));
        assertEquals("p-01", results.get(0).get("REGISTERPOLICEADDRESSID"));
        assertEquals(1, results.get(0).get("SCREENINGCOUNT"));
        // One exec-log row per screened person, so two people give 2.
        assertEquals(2, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM bg_screening_user_exec_log", Integer.class));

        // 入职后已有记录: 只增加背筛次数
        manual(1, DRUG);
        // A result row already exists since the hire date, so a second screening raises its count
        // from 1 to 2 instead of adding a row, while the log grows to 3.
        assertEquals(2, jdbcTemplate.queryForObject("SELECT SCREENINGCOUNT FROM bg_screening_user_results", Integer.class));
        assertEquals(3, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM bg_screening_user_exec_log", Integer.class));
    }

    @Test
    void problemRecordedBeforeHireGetsANewRow() throws Exception {
        user(ESCAPED, "NULL");
        jdbcTemplate.update("INSERT INTO employees (id_no, item_domain_id, hire_date, employed) VALUES (?, 'company-2', NOW(), 0)", ESCAPED);
        // This result row was created two years before the hire date (NOW()) and has count 5; the
        // screening must leave it untouched.
        jdbcTemplate.update("INSERT INTO bg_screening_user_results (ID, TYPE, CREATED, DOCUMENTID, DOMAIN_ID, SCREENINGCOUNT) "
                + "VALUES ('old', 1, DATE_SUB(NOW(), INTERVAL 2 YEAR), ?, 'company-2', 5)", ESCAPED);

        manual(1, ESCAPED);

        // The old row keeps its count of 5. The new row starts at type 1, capture status 0 and
        // count 1.
        assertEquals(5, jdbcTemplate.queryForObject("SELECT SCREENINGCOUNT FROM bg_screening_user_results WHERE ID = 'old'", Integer.class));
        Map<String, Object> added = jdbcTemplate.queryForMap("SELECT * FROM bg_screening_user_results WHERE ID <> 'old'");
        assertEquals(1, added.get("TYPE"));
        assertEquals(0, added.get("CAPTURESTATUS"));
        assertEquals(1, added.get("SCREENINGCOUNT"));
    }

    @Test
    void newRecruitScreeningTakesAtMostInductionCountNeverScreenedUsers() throws Exception {
        // Three users were never screened and one was screened just now, so with induction-count 2
        // only two of the three should be picked.
        user("110101200001010001", "NULL");
        user("110101200001010002", "NULL");
        user("110101200001010003", "NULL");
        user("110101200001010004", "NOW()");

        manual(2);

        // Three non-null times: the user screened just now plus the two newly screened. The log
        // shows exactly two screenings.
        assertEquals(3, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM bg_screening_users WHERE last_background_screening_time IS NOT NULL", Integer.class));
        assertEquals(2, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM bg_screening_user_exec_log", Integer.class));
    }

    @Test
    void intervalScreeningTakesUsersScreenedLongerAgoThanTimingDay() throws Exception {
        // 40 and 50 days exceed timing-day 30, and 5 days does not. With timing-count 1, only one
        // of the two overdue users is taken.
        user("110101200001010005", "DATE_SUB(NOW(), INTERVAL 40 DAY)");
        user("110101200001010006", "DATE_SUB(NOW(), INTERVAL 50 DAY)");
        user("110101200001010007", "DATE_SUB(NOW(), INTERVAL 5 DAY)");

        manual(3);

        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM bg_screening_user_exec_log", Integer.class));
        // One of the two overdue users is still overdue after the run.
        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM bg_screening_users WHERE last_background_screening_time < DATE_SUB(NOW(), INTERVAL 30 DAY)", Integer.class));

        // Once everyone is marked as screened now, no user is due, so a second run adds no log row
        // and the count stays 1.
        jdbcTemplate.update("UPDATE bg_screening_users SET last_background_screening_time = NOW()");
        manual(3);
        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM bg_screening_user_exec_log", Integer.class));
    }

    @Test
    void mockServerKeyScreensEveryoneClean() throws Exception {
        user(DRUG, "NULL");
        String serverKey = screeningConfig.getServerKey();
        // ScreeningConfig is a singleton shared by the cached test context, so the original key is
        // restored in finally to keep other tests unaffected.
        screeningConfig.setServerKey("bsp_mock");
        try {
            manual(1, DRUG);
        } finally {
            screeningConfig.setServerKey(serverKey);
        }
        assertEquals(0, userRow(DRUG).get("background_screening_status"));
        // MAX over an empty table returns NULL, so a null here shows no result row was written.
        assertNull(jdbcTemplate.queryForObject("SELECT MAX(pkId) FROM bg_screening_user_results", Long.class));
    }

}

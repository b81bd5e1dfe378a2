package com.synefen.backend.scheduling;

import com.synefen.stubs.AuthServiceStub;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * 实名认证任务: 经定时任务与领域认证服务, 对接 MariaDB 与认证接口替身(登记: 张三/李四/王五)
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mysql://127.0.0.1:3306/obpm2_security_t_auth?createDatabaseIfNotExist=true&useUnicode=true&characterEncoding=utf8")
class AuthenticationTaskTest {

    @DynamicPropertySource
    static void authApi(DynamicPropertyRegistry registry) throws Exception {
        int port = AuthServiceStub.start(0).getAddress().getPort();
        registry.add("myapps.auth.api", () -> "http://127.0.0.1:" + port + "/auth");
    }

    @Autowired
    AuthenticationTask task;

    @Autowired
    JdbcTemplate jdbcTemplate;

    @BeforeEach
    void clean() {
        // Rows left by earlier tests would be sent in the same run and upset counts such as the
        // ten-per-batch check.
        jdbcTemplate.update("DELETE FROM bg_screening_users");
    }

    /** 待认证保安员; status/time 为 SQL 片段 */
    void guard(String idnum, String name, String status, String time) {
        // status and time are pasted into the SQL as fragments, so callers pass quoted literals or
        // NULL. Each row is enabled and certified ('1'), its user_id is "u" plus the ID number,
        // and its photo column gets a JSON object with a file path.
        jdbcTemplate.update("INSERT INTO bg_screening_users (user_id, idnum, `name`, enabled, isCertified, one_inch_color_white_photo, authenticated_status, authenticated_time) "
                + "VALUES (?, ?, ?, 1, '1', ?, " + status + ", " + time + ")", "u" + idnum, idnum, name,
                "{\"name\":\"photo.jpg\",\"path\":\"/uploads/" + idnum + ".jpg\"}");
    }

    Map<String, Object> row(String idnum) {
        return jdbcTemplate.queryForMap("SELECT * FROM bg_screening_users WHERE idnum = ?", idnum);
    }

    @Test
    void eachWaitingGuardGetsTheAnswerOfTheService() {
        guard("110101199001010011", "张三", "NULL", "NULL");
        guard("110101199202020022", "赵六", "'0'", "NULL");
        guard("110101198812120099", "钱七", "'1'", "'2020-01-01'");

        task.auth();

        assertEquals("2", row("110101199001010011").get("authenticated_status"));
        assertEquals("认证通过", row("110101199001010011").get("authenticated_result"));
        assertEquals("3", row("110101199202020022").get("authenticated_status"));
        assertEquals("姓名与身份证号不一致", row("110101199202020022").get("authenticated_result"));
        assertEquals("4", row("110101198812120099").get("authenticated_status"));
        assertEquals("查无此人", row("110101198812120099").get("authenticated_result"));
        // No row is left with a null time or one older than the cutoff literal, so every waiting
        // row was stamped with a new time.
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM bg_screening_users WHERE authenticated_time IS NULL OR authenticated_time < '2021-01-01'", Integer.class));
    }

    @Test
    void nobodyWaitingChangesNothing() {
        // A row already at status '2' and a row with isCertified '0' are not waiting: the first
        // keeps its old time and the second stays without a status.
        guard("110101199001010011", "张三", "'2'", "'2020-01-01'");
        jdbcTemplate.update("INSERT INTO bg_screening_users (idnum, `name`, enabled, isCertified, one_inch_color_white_photo) VALUES ('110101199303030033', '王五', 1, '0', '{\"path\":\"/p.jpg\"}')");

        task.auth();

        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM bg_screening_users WHERE authenticated_time = '2020-01-01'", Integer.class));
        assertNull(row("110101199303030033").get("authenticated_status"));
    }

    @Test
    void failingAnswerLeavesTheRowsAsTheyWere() {
        guard("110101199001010011", "张三", "NULL", "NULL");
        guard("110101199303030033", "王五", "'1'", "'2020-01-01'");
        guard(null, "无证件", "NULL", "NULL"); // 认证接口无法识别该请求: retType=-1

        task.auth();

        assertNull(row("110101199001010011").get("authenticated_time"));
        assertEquals("1", row("110101199303030033").get("authenticated_status"));
        assertNull(row("110101199303030033").get("authenticated_result"));
    }

    @Test
    void guardsGoToTheServiceTenAtATime() {
        // These ten rows have no authentication time, so they come first in time order and fill
        // the first batch of ten, which succeeds.
        for (int i = 0; i < 10; i++) {
            guard("11010119900101001" + i, "张三", "NULL", "NULL");
        }
        // 按认证时间排在后面: 第二批(含一条接口无法识别的请求)整批失败
        guard("110101199303030033", "王五", "'1'", "'2020-01-01'");
        // The two rows with old times form the second batch; the null-ID row fails it, so the
        // valid row sent with it also gets no result and the count stays at ten.
        guard(null, "无证件", "'1'", "'2020-01-02'");

        task.auth();

        assertEquals(10, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM bg_screening_users WHERE authenticated_result IS NOT NULL", Integer.class));
        assertNotNull(row("110101199001010011").get("authenticated_time"));
        assertNull(row("110101199303030033").get("authenticated_result"));
    }
}

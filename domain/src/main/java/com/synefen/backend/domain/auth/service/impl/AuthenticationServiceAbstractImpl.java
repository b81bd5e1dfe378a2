/*
 * Runs a batch real-name authentication job. auth() loads pending users with the subclass's SQL,
 * splits them into groups of ten and handles the groups in parallel. For each group, check() calls
 * the implementation chosen by AuthFactory and writes the returned logs back through
 * updateAuthResult. All database access goes through the shared primaryJdbcTemplate, which the
 * parallel groups use at the same time.
 */
package com.synefen.backend.domain.auth.service.impl;

import com.synefen.backend.core.exceptions.SaasBadException;
import com.synefen.backend.domain.auth.dtos.AuthLog;
import com.synefen.backend.domain.auth.dtos.AuthRequestDto;
import com.synefen.backend.domain.auth.factory.AuthFactory;
import com.synefen.backend.domain.models.Result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public abstract class AuthenticationServiceAbstractImpl {

    private static final Logger log = LoggerFactory.getLogger(AuthenticationServiceAbstractImpl.class);
    private static Logger logger = LoggerFactory.getLogger(AuthenticationServiceAbstractImpl.class);

    /**
     * Chooses the concrete authenticator for each group; set once in the constructor.
     */
    private final AuthFactory authFactory;

    /**
     * Injected by field after construction, so it is null while the constructor runs.
     */
    @Autowired
    @Qualifier("primaryJdbcTemplate")
    protected JdbcTemplate jdbcTemplate;

    public AuthenticationServiceAbstractImpl(AuthFactory authFactory) {
        this.authFactory = authFactory;
    }

    /**
     * Subclasses return a SELECT whose column aliases match AuthRequestDto properties, because
     * rows are mapped by name.
     */
    public abstract String findUnAuthSql();

    /**
     * Returns true once at least one row was found and every group has been handled, even if some
     * groups failed; returns false when the query returns nothing or throws.
     */
    public Boolean auth() {
        logger.info("-----------------------------------------------实名认证程序开始执行--------------------------------------------------------------");
        try {
            List<AuthRequestDto> authRequestDtos = getPendingBgScreenUsers();
            logger.info("查询数据库，待认证人员条数:{};详情=[{}]", authRequestDtos.size(),
                    authRequestDtos.stream().map(ii -> String.format("'%s'", ii.getIdNumber())).collect(Collectors.joining(",")));
            if (!CollectionUtils.isEmpty(authRequestDtos)) {
                Collection<List<AuthRequestDto>> pageAuthRequests = new ArrayList<>();
                List<AuthRequestDto> perPageAuthRequests = null;
                // Starts a new group whenever the index is a multiple of ten, so 23 rows become
                // groups of 10, 10 and 3.
                for (int index = 0; index < authRequestDtos.size(); index++) {
                    if (index % 10 == 0) {
                        perPageAuthRequests = new ArrayList<>();
                        pageAuthRequests.add(perPageAuthRequests);
                    }
                    perPageAuthRequests.add(authRequestDtos.get(index));
                }
                // Groups run on the common fork-join pool, and forEach returns only after every
                // group has finished.
                pageAuthRequests.parallelStream()
                        .forEach(limitAuthUsers -> {
                            Exception lastException = null;
                            try {
                                check(limitAuthUsers);
                            } catch (Exception e) {
                                lastException = e;
                            } finally {
                                // Runs whether or not check threw, so each group gets exactly one
                                // outcome line.
                                logger.error("{}:完成执行实名认证--待认证的人员:{}", lastException == null ? "成功" : "异常",
                                        limitAuthUsers.stream().map(ii -> String.format("'%s'", ii.getIdNumber())).collect(Collectors.joining(",")), lastException);
                            }

                        });

                return true;
            }
            logger.info("被筛人员列表为空");
        } catch (Exception e) {
            logger.error("执行实名认证方法-发生异常:{}", e);
        }

        return false;
    }

    private List<AuthRequestDto> getPendingBgScreenUsers() {
        String sql = findUnAuthSql();
        logger.info("待查询的人员SQL={}", sql);
        // BeanPropertyRowMapper fills AuthRequestDto by matching column labels to property names,
        // such as idNumber, securityName and imgPath.
        return jdbcTemplate.query(sql, BeanPropertyRowMapper.newInstance(AuthRequestDto.class));
    }

    private Result<List<AuthLog>> doExecute(Collection<AuthRequestDto> authRequestDtos) {
        // The factory is asked again on every call, so each group may get a different
        // implementation.
        return authFactory.getAuthByType().auth(authRequestDtos);
    }

    /**
     * Catches and logs every Exception itself, so one failing group does not stop the others.
     */
    protected void check(List<AuthRequestDto> authRequestDtos) {
        try {

            Result<List<AuthLog>> result = doExecute(authRequestDtos);

            // Any retType other than "0" counts as a failed request, and the service message is
            // copied into the exception text.
            if (!"0".equals(result.getRetType())) {
                throw new SaasBadException(String.format(
                        "AuthenticationServiceAbstractImpl:Request interface failed,ErrMsg:%s.", result.getMsg()));
            }

            if (result.getData() == null) {
                throw new SaasBadException(String.format(
                        "AuthenticationServiceAbstractImpl:Request interface message returns exception,ErrMsg:%s.", result.getMsg()));
            }
            List<AuthLog> authLogs = result.getData();

            // An empty log list leaves the database unchanged for this group.
            if (authLogs.size() > 0) {
                updateAuthResult(authLogs);
                logger.info("认证结果为:{}", authLogs.stream().map(ii -> String.format("身份证=%s;结果=%s", ii.getIdNumber(), ii.getAuthResult())).collect(Collectors.joining(";")));
            }
        } catch (Exception e) {
            logger.error("实名认证出现异常:人员={}", authRequestDtos.stream().map(ii -> ii.getIdNumber()).collect(Collectors.joining(",")), e);
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void updateAuthResult(List<AuthLog> authlogs) {
        String sql = "UPDATE bg_screening_users SET `authenticated_status`=?,`authenticated_time`=NOW(), `last_modified_time`=NOW()," +
                "`authenticated_result`= ? WHERE `idnum` = ?";
        // The array order must match the placeholders: status, then result, then idnum; a log
        // updates every row that shares its idnum.
        List<Object[]> batchParams = authlogs.stream().map(ii -> new Object[]{ii.getAuthStatus(), ii.getAuthResult(), ii.getIdNumber()})
                .collect(Collectors.toList());
        jdbcTemplate.batchUpdate(sql, batchParams);

    }


}

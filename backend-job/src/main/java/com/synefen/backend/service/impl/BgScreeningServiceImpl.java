/*
 * Runs a background-screening pass for a list of ID numbers and persists its outcome. Each public
 * entry point gathers ID numbers, from the new-hire or periodic subject queries or from the
 * caller, and hands them to a strategy picked by the configured server key, which returns result
 * objects. Those results update the subject rows, create or bump problem records per ID number,
 * company and problem type for matching employee rows, and add execution-log rows. All writes of
 * one run share a single timestamp and, through @Transactional on the entry points, one
 * transaction.
 */
package com.synefen.backend.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.synefen.backend.configs.ScreeningConfig;
import com.synefen.backend.dtos.bg.BgScreeningParams;
import com.synefen.backend.dtos.bg.BgScreeningResultDto;
import com.synefen.backend.entity.BgScreeningUser;
import com.synefen.backend.entity.BgScreeningUserExecLog;
import com.synefen.backend.entity.BgScreeningUserResult;
import com.synefen.backend.entity.Employees;
import com.synefen.backend.service.BgScreeningService;
import com.synefen.backend.service.BgScreeningUserExecLogService;
import com.synefen.backend.service.BgScreeningUserResultService;
import com.synefen.backend.service.BgScreeningUserService;
import com.synefen.backend.service.EmployeesService;
import com.synefen.backend.strategy.bg.BgScreeningStrategy;
import com.synefen.backend.strategy.bg.BgScreeningStrategyFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BgScreeningServiceImpl implements BgScreeningService {

    private static final Logger log = LoggerFactory.getLogger(BgScreeningServiceImpl.class);

    @Autowired
    private BgScreeningUserService bgScreeningUserService;

    @Autowired
    private BgScreeningUserResultService bgScreeningUserResultService;

    @Autowired
    private BgScreeningUserExecLogService bgScreeningUserExecLogService;

    @Autowired
    private EmployeesService employeesService;

    /**
     * Supplies the batch sizes, the periodic day interval, the strategy server key and the API
     * settings passed to the strategy.
     */
    @Autowired
    private ScreeningConfig screeningConfig;

    /**
     * Passes the configured induction count to the new-hire query; a null or empty list ends the
     * run before the strategy is called, so nothing is written.
     */
    @Override
    @Transactional
    public void runNewRecruit() {
        List<BgScreeningUser> newRecruitUserList = bgScreeningUserService.findNewRecruitUser(screeningConfig.getScheduled().getInductionCount());
        if (CollectionUtil.isEmpty(newRecruitUserList)) {
            log.info("执行新入职背筛，人数为0，不执行");
            return;
        }
        List<String> bgUserIdnumList = newRecruitUserList.stream().map(BgScreeningUser::getIdnum).collect(Collectors.toList());
        log.info("执行新入职背筛，人数：{}，身份证号码：{}", bgUserIdnumList.size(), JSONObject.toJSONString(bgUserIdnumList));
        runBgScreening(bgUserIdnumList);
    }

    /**
     * Same flow as runNewRecruit, with the configured day interval and count passed to the
     * periodic subject query.
     */
    @Override
    @Transactional
    public void runIntervals() {
        List<BgScreeningUser> intervalsUserList = bgScreeningUserService.findIntervalsUser(screeningConfig.getScheduled().getTimingDay(), screeningConfig.getScheduled().getTimingCount());
        if (CollectionUtil.isEmpty(intervalsUserList)) {
            log.info("执行定期背筛，人数为0，不执行");
            return;
        }
        List<String> bgUserIdnumList = intervalsUserList.stream().map(BgScreeningUser::getIdnum).collect(Collectors.toList());
        log.info("执行定期背筛，人数：{}，身份证号码：{}", bgUserIdnumList.size(), JSONObject.toJSONString(bgUserIdnumList));
        runBgScreening(bgUserIdnumList);
    }

    /**
     * Has no emptiness check like the scheduled paths: the list must be non-null because its size
     * is logged first, and it goes to the strategy as given.
     */
    @Override
    @Transactional
    public void runManual(List<String> bgUserIdnumList) {
        log.info("执行手动背筛，人数：{}，身份证号码：{}", bgUserIdnumList.size(), JSONObject.toJSONString(bgUserIdnumList));
        runBgScreening(bgUserIdnumList);
    }

    /**
     * 执行背筛
     *
     * @param bgUserIdnumList 需要背筛的人员身份证号码集合
     */
    private void runBgScreening(List<String> bgUserIdnumList) {
        // The strategy implementation is looked up on every call from the configured server key,
        // so changing that key switches the screening backend.
        BgScreeningStrategy bgScreeningStrategy = BgScreeningStrategyFactory.getBYServerKey(screeningConfig.getServerKey());
        List<BgScreeningResultDto> resultDtoList = bgScreeningStrategy.executeBgScreening(new BgScreeningParams(screeningConfig.getApi(), bgUserIdnumList));
        // The result count can differ from the input count, which is why both are logged; only
        // returned results are saved.
        log.info("背筛比对完成，背筛人数：{}，比对结果数：{}", bgUserIdnumList.size(), resultDtoList.size());
        saveBgScreeningResult(resultDtoList);
    }

    /**
     * 背筛结果存储
     *
     * @param resultDtoList 背筛结果集合
     */
    private void saveBgScreeningResult(List<BgScreeningResultDto> resultDtoList) {
        log.info("执行保存背筛结果");
        // A null or empty result list writes nothing at all: no subject updates, no problem
        // records and no logs.
        if (CollectionUtil.isNotEmpty(resultDtoList)) {
            // One timestamp for every row written in this run, so subject, problem and log rows of
            // one pass carry equal times.
            Date now = new Date();
            List<String> resultIdnumList = resultDtoList.stream().map(BgScreeningResultDto::getIdnum).collect(Collectors.toList());
            // Subjects are reloaded by the result ID numbers rather than taken from the caller's
            // query, so the manual path gets entities to update as well.
            List<BgScreeningUser> bgScreeningUserList = bgScreeningUserService.findByIdnumList(resultIdnumList);
            log.info("需要更新的背筛用户数量：{}", bgScreeningUserList.size());
            // Grouped because several subject rows may share one ID number; each of them is
            // updated and logged.
            Map<String, List<BgScreeningUser>> bgScreeningUserListMap = bgScreeningUserList.stream().collect(Collectors.groupingBy(BgScreeningUser::getIdnum));

            List<String> questionIdnumList = new ArrayList<>();
            // Mutates the loaded subject entities in place and fills questionIdnumList; it has to
            // run before the subject batch update further down, which persists these changes.
            updateBgUserResult(resultDtoList, now, bgScreeningUserListMap, questionIdnumList);
            log.info("背筛是问题人员的数量：{}", questionIdnumList.size());

            if (CollectionUtil.isNotEmpty(questionIdnumList)) {
                // Employee rows are fetched only for ID numbers flagged as problems, so the
                // comparison below finds employees only for those numbers.
                List<Employees> employeesList = employeesService.findByItemDocumentIdList(questionIdnumList);
                log.info("查询出职员的数量：{}", employeesList.size());
                if (CollectionUtil.isNotEmpty(employeesList)) {
                    // Grouped by ID number, since one person may have several employee rows and
                    // each row gets its own problem record per type.
                    Map<String, List<Employees>> employeesListMap = employeesList.stream().collect(Collectors.groupingBy(Employees::getIdNo));
                    // Existing problem records keyed by ID number, company and type, so the
                    // comparison decides update versus insert without further queries.
                    Map<String, BgScreeningUserResult> existBgUserResultMap = getExistBgResultMap(questionIdnumList);
                    List<BgScreeningUserResult> updateBgResultList = new ArrayList<>();
                    List<BgScreeningUserResult> insertBgResultList = new ArrayList<>();
                    // Only fills the two output lists; the database writes happen in the two batch
                    // calls that follow.
                    executeResultCompare(resultDtoList, now, employeesListMap, existBgUserResultMap, updateBgResultList, insertBgResultList);
                    log.info("更新背筛问题记录表数量：{}", updateBgResultList.size());
                    bgScreeningUserResultService.updateBatchById(updateBgResultList);
                    log.info("新增背筛问题记录表数量：{}", insertBgResultList.size());
                    bgScreeningUserResultService.saveBatch(insertBgResultList);
                }
            }
            log.info("更新背筛用户表数量：{}", bgScreeningUserList.size());
            // Runs whether or not any problem was found, persisting the status changes made by
            // updateBgUserResult.
            bgScreeningUserService.updateBatchById(bgScreeningUserList);

            List<BgScreeningUserExecLog> logList = new ArrayList<>();
            for (BgScreeningResultDto resultDto : resultDtoList) {
                // One log row per pair of result and matching subject row; a result whose ID
                // number has no subject row gets no log.
                List<BgScreeningUser> bgUserList = bgScreeningUserListMap.get(resultDto.getIdnum());
                if (CollectionUtil.isNotEmpty(bgUserList)) {
                    for (BgScreeningUser bgScreeningUser : bgUserList) {
                        logList.add(resultDto.getBgScreeningUserExecLog(now, bgScreeningUser.getPkId()));
                    }
                }
            }
            log.info("生成背筛日志数量：{}", logList.size());
            bgScreeningUserExecLogService.saveBatch(logList);
        }
    }

    /**
     * For each result with a non-empty problem-type list, pairs every type with every employee row
     * of that ID number. Example: types [1, 3] and employee rows in companies A and B give the
     * keys A-1, B-1, A-3 and B-3, each decided on its own. A result whose ID number has no entry
     * in the employee map adds nothing, and employees were only loaded for ID numbers flagged as
     * problems.
     */
    private void executeResultCompare(List<BgScreeningResultDto> resultDtoList,
                                      Date now,
                                      Map<String, List<Employees>> employeesListMap,
                                      Map<String, BgScreeningUserResult> existBgUserResultMap,
                                      List<BgScreeningUserResult> updateBgResultList,
                                      List<BgScreeningUserResult> insertBgResultList) {
        log.info("执行结果比对");
        for (BgScreeningResultDto resultDto : resultDtoList) {
            if (CollectionUtil.isNotEmpty(resultDto.getQuestionType())) {
                log.info("身份证号码：{}，背筛问题类型：{}", resultDto.getIdnum(), resultDto.getQuestionType());
                List<Employees> employeesList = employeesListMap.get(resultDto.getIdnum());
                log.info("身份证号码：{}，职员表数量：{}", resultDto.getIdnum(), employeesList == null ? 0 : employeesList.size());
                if (CollectionUtil.isNotEmpty(employeesList)) {
                    for (Integer questionType : resultDto.getQuestionType()) {
                        for (Employees employees : employeesList) {
                            // The employee's itemDomainId is the company part, matching the
                            // companyId part of the keys built in getExistBgResultMap.
                            String key = getQuestionMapKey(resultDto.getIdnum(), employees.getItemDomainId(), questionType.toString());
                            BgScreeningUserResult userResult = existBgUserResultMap.get(key);
                            // An existing record is reused only if it was created after the
                            // employee's hire date; a missing record, a null hire date or a record
                            // from before hire leads to a new record instead.
                            if (userResult != null && employees.getHireDate() != null &&
                                    userResult.getCreated().after(employees.getHireDate())) {
                                log.info("身份证号码：{}，已存在入职之后的问题类型，只需要：背筛次数+1", resultDto.getIdnum());
                                // A null count is taken as 1, so it becomes 2, the same as a
                                // record created with count 1 and screened once more.
                                int oldCount = userResult.getScreeningCount() == null ? 1 : userResult.getScreeningCount();
                                userResult.setScreeningCount(oldCount + 1);
                                // Police address fields are copied from the employee only when the
                                // stored address ID is blank, so existing values are kept.
                                if (StringUtils.isBlank(userResult.getRegisterPoliceAddressId())) {
                                    userResult.setRegisterPoliceAddress(employees.getSuperviseOffice());
                                    userResult.setRegisterPoliceAddressId(employees.getSuperviseOfficeCode());
                                }
                                updateBgResultList.add(userResult);
                            } else {
                                log.info("身份证号码：{}，没有记录 || 记录在入职之前，需要新增问题记录", resultDto.getIdnum());
                                insertBgResultList.add(createNewBgResult(now, resultDto, questionType, employees));
                            }

                        }
                    }
                }
            }
        }
        log.info("执行结果比对结束");
    }

    /**
     * Relies on findByIdnumList returning rows oldest first: when several records share a key, put
     * overwrites, leaving the newest one in the map.
     */
    private Map<String, BgScreeningUserResult> getExistBgResultMap(List<String> questionIdnumList) {
        Map<String, BgScreeningUserResult> bgUserResultMap = new HashMap<>();
        List<BgScreeningUserResult> bgUserResultList = bgScreeningUserResultService.findByIdnumList(questionIdnumList);
        log.info("查询出已存在的问题列表的数量：{}", bgUserResultList.size());
        if (CollectionUtil.isNotEmpty(bgUserResultList)) {
            for (BgScreeningUserResult bgUserResult : bgUserResultList) {
                String key = getQuestionMapKey(bgUserResult.getDocumentId(), bgUserResult.getCompanyId(), bgUserResult.getType().toString());
                bgUserResultMap.put(key, bgUserResult);
            }
        }
        return bgUserResultMap;
    }

    /**
     * Builds a first-time problem record: a fresh UUID, all four time fields set to the run
     * timestamp, person and company data from the employee row, and a count of 1.
     */
    private BgScreeningUserResult createNewBgResult(Date now, BgScreeningResultDto resultDto, Integer questionType, Employees employees) {
        BgScreeningUserResult bgScreeningUserResult = new BgScreeningUserResult();
        bgScreeningUserResult.setId(UUID.randomUUID().toString());
        bgScreeningUserResult.setType(questionType);
        bgScreeningUserResult.setCreated(now);
        bgScreeningUserResult.setLastModified(now);
        bgScreeningUserResult.setFirstCompareTime(now);
        bgScreeningUserResult.setCompareTime(now);
        bgScreeningUserResult.setDomainId(employees.getDomainId());
        // The record's questionType field takes the result's problem detail, while type holds the
        // numeric problem type.
        bgScreeningUserResult.setQuestionType(resultDto.getProblemDetail());
        bgScreeningUserResult.setUserId(employees.getUserId());
        bgScreeningUserResult.setSecurityName(employees.getName());
        bgScreeningUserResult.setDocumentId(resultDto.getIdnum());
        bgScreeningUserResult.setPhone(employees.getPhone());
        bgScreeningUserResult.setCompanyName(employees.getCompanyName());
        bgScreeningUserResult.setCompanyId(employees.getItemDomainId());
        bgScreeningUserResult.setRegisterPoliceAddress(employees.getSuperviseOffice());
        bgScreeningUserResult.setRegisterPoliceAddressId(employees.getSuperviseOfficeCode());
        bgScreeningUserResult.setPoliceStatus("0");
        bgScreeningUserResult.setWorkStatus("1");
        bgScreeningUserResult.setCompanyStatus("0");
        bgScreeningUserResult.setEntryTime(employees.getHireDate());
        // Capture status is 0 only for problem type 1 and null for every other type.
        bgScreeningUserResult.setCaptureStatus(questionType == 1 ? 0 : null);
        bgScreeningUserResult.setScreeningCount(1);
        return bgScreeningUserResult;
    }

    /**
     * Collects flagged ID numbers and copies each result's status, result type and result text
     * onto all subject rows of that ID number. An ID number repeated across results is added once
     * per flagged result, and its subject rows end up with the values of the last result.
     */
    private void updateBgUserResult(List<BgScreeningResultDto> resultDtoList,
                                    Date now,
                                    Map<String, List<BgScreeningUser>> bgScreeningUserListMap,
                                    List<String> questionIdnumList) {
        for (BgScreeningResultDto resultDto : resultDtoList) {
            if (resultDto.getIsProblem()) {
                questionIdnumList.add(resultDto.getIdnum());
            }
            List<BgScreeningUser> bgScreeningUserList = bgScreeningUserListMap.get(resultDto.getIdnum());
            if (CollectionUtil.isNotEmpty(bgScreeningUserList)) {
                for (BgScreeningUser bgScreeningUser : bgScreeningUserList) {
                    bgScreeningUser.setBackgroundScreeningStatus(resultDto.getBgStatus());
                    bgScreeningUser.setLastBackgroundScreeningTime(now);
                    bgScreeningUser.setLastBgScreeningResultStatus(resultDto.getBgResultType());
                    bgScreeningUser.setLastBgScreeningResult(resultDto.getBgResult());
                    bgScreeningUser.setLastModifiedTime(now);
                }
            }
        }
    }

    /**
     * Joins the three parts with hyphens, so ID X, company C1 and type 2 give X-C1-2;
     * String.concat throws on a null part.
     */
    private String getQuestionMapKey(String idnum, String companyId, String questionType) {
        return idnum.concat("-").concat(companyId).concat("-").concat(questionType);
    }
}

/*
 * Runs one background-screening pass: a subclass's numSql picks the pending users, screening()
 * cuts them into batches of 30, and check() handles each batch. For a batch, check joins the ID
 * numbers to staff rows through jobSql, sends them to the provider from the ScreeningFactory, then
 * inserts new problem records, refreshes compare times on existing ones, and stamps each returned
 * ID number's status and screening time. All SQL goes through the injected primaryJdbcTemplate,
 * and no per-run state lives in fields, so batches are independent.
 */
package com.synefen.backend.domain.screening.service.impl;

import com.synefen.backend.core.exceptions.SaasBadException;
import com.synefen.backend.domain.models.Result;
import com.synefen.backend.domain.models.ScreeningDTO;
import com.synefen.backend.domain.screening.factory.ScreeningFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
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
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Service
public abstract class BackgroundScreeningServiceAbstractImpl {

    private static final Logger log = LoggerFactory.getLogger(BackgroundScreeningServiceAbstractImpl.class);

    private static Logger logger = LoggerFactory.getLogger(BackgroundScreeningServiceAbstractImpl.class);
    /**
     * Asked through getBSPByType for the provider on every batch; set once by the subclass
     * constructor.
     */
    private final ScreeningFactory screeningFactory;
    @Autowired
    @Qualifier("primaryJdbcTemplate")
    protected JdbcTemplate jdbcTemplate;

    protected BackgroundScreeningServiceAbstractImpl(ScreeningFactory screeningFactory) {
        this.screeningFactory = screeningFactory;

    }

    /**
     * Subclass hook: must select columns idnum and user_id so BeanPropertyRowMapper can fill
     * BgUser; it runs without parameters.
     */
    public abstract String numSql();

    /**
     * ${idnums} is swapped for a placeholder list by getPendingPersonInfors. A staff row matches
     * when its ID starts with the user's user_id and it is in the current company; the left join
     * adds any earlier result with the same domain, ID number and entry time, giving pkId and
     * questiontype. isFZ is 1 when the user was never screened yet such a result exists; the
     * subqueries turn a null address into an empty string.
     */
    private String jobSql = "SELECT tm.ID sId,bsr.pkId as pkId,bs.user_id userId,bs.idnum idCard, tm.domainid,tm.item_domain_id domain_id,tm.item_companyName companyName,tm.ITEM_entryDate entryTime,tm.ITEM_phone phone,tm.ITEM_securityName userName,bs.background_screening_status screening,IF((bs.last_background_screening_time is null)=1 AND bsr.pkId > 0,1,0) isFZ,bsr.QUESTIONTYPE questiontype "
            + ",(SELECT ifnull(ts.ITEM_registerPoliceAddress,'') FROM tlk_setsupervise ts WHERE ts.item_domain_id = tm.ITEM_DOMAIN_ID limit 1)  as registerPoliceAddress "
            + ",(SELECT ifnull(ts.ITEM_registerPoliceAddressID,'') FROM tlk_setsupervise ts WHERE ts.item_domain_id = tm.ITEM_DOMAIN_ID limit 1)  as registerPoliceAddressID "
            + "FROM tlk_securityman tm INNER JOIN bg_screening_users bs ON LEFT(tm.ID,LENGTH(bs.user_id)) = bs.user_id AND bs.enabled=1 AND bs.idnum IN ${idnums} "
            + "LEFT JOIN bg_screening_user_results bsr ON bsr.domain_id=tm.item_domain_id AND bsr.USERID = bs.user_id AND bsr.DOCUMENTID=bs.idnum AND bsr.Entry_Time=tm.ITEM_entryDate "
            + "WHERE tm.ITEM_isInMyCompany= 1 ;";

    /**
     * 执行背调筛查
     *
     * @return
     */
    public Boolean screening() {

        logger.info("-----------------------------------------------背景筛查程序开始执行--------------------------------------------------------------");

        logger.info("-----------------------------------------------组装人员信息开始执行--------------------------------------------------------------");

        try {

            /*按照一定数量，分批次查询被筛查的人员信息*/
            Collection<BgUser> bgUsers = getPendingBgScreenUsers();
            logger.info("查询数据库，被筛人员条数：" + bgUsers.size());
            // False means nothing was pending or the user query failed; true means batches ran,
            // even if some failed inside check.
            if (!CollectionUtils.isEmpty(bgUsers)) {

                Collection<BgUser> limitBgUsers = Collections.synchronizedList(new ArrayList<>());

                for (BgUser bgUser : bgUsers) {

                    //limit分页
                    limitBgUsers.add(bgUser);
                    // Example: 65 pending users give checks of 30, 30 and then 5, the last sent
                    // after the loop.
                    if (limitBgUsers.size() == 30) {
                        try {
                            // A failing batch is logged and skipped so the remaining batches still
                            // run.
                            this.check(limitBgUsers);
                        } catch (Exception e) {
                            logger.error("分页背景筛查check方法运行异常:" + e.getMessage());
                        }
                        limitBgUsers = Collections.synchronizedList(new ArrayList<>());
                    }
                }
                if (limitBgUsers.size() > 0) {
                    try {
                        this.check(limitBgUsers);
                    } catch (Exception e) {
                        logger.error("分页背景筛查check方法运行异常:" + e.getMessage());
                    }
                }

            } else {
                logger.info("被筛人员列表为空");
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /*查询被筛人员列表*/
    private Collection<BgUser> getPendingBgScreenUsers() {

        return jdbcTemplate.query(numSql(), BeanPropertyRowMapper.newInstance(BgUser.class));
    }

    private Collection<PersonInfor> getPendingPersonInfors(Collection<String> idnums) {

        // inClause sizes the IN list to the batch, e.g. 3 ID numbers give (?,?,?), and the array
        // binds them in the same order.
        String sqlStr = jobSql.replace("${idnums}", inClause(idnums.size()));
        System.err.println("=======> getPendingPersonInfors:" + sqlStr);

        return jdbcTemplate.query(sqlStr, BeanPropertyRowMapper.newInstance(PersonInfor.class), idnums.toArray());
    }

    /**
     * Builds a parenthesized list of size placeholders; size 0 would give (), so callers pass only
     * non-empty collections.
     */
    private static String inClause(int size) {
        return "(" + String.join(",", Collections.nCopies(size, "?")) + ")";
    }

    /**
     * StringUtils.isEmpty treats null and the empty string alike, so both are written as SQL NULL.
     */
    private static Object emptyToNull(Object value) {
        return StringUtils.isEmpty(value) ? null : value;
    }

    /**
     * Hands the batch's ID numbers as an array to whatever provider the factory returns; check
     * inspects the result.
     */
    private Result<List<ScreeningDTO>> doExecute(Collection<String> idNums) {
        return screeningFactory.getBSPByType().screenings(idNums.toArray(new String[idNums.size()]));
    }

    /**
     * 背调筛查
     *
     * @param bgUsers
     * @throws Exception
     */
    @Transactional
    protected void check(Collection<BgUser> bgUsers) throws Exception {
        this.logger.info("-----------------------------------------------对比程序开始执行--------------------------------------------------------------");
        this.logger.info("-----------------------------------------------对比程序开始执行--------------------------------------------------------------");
        Collection<String> idnums = Collections.synchronizedList(new ArrayList<>());
        bgUsers.stream().forEach(u -> idnums.add(u.getIdnum()));
        try {

            Collection<PersonInfor> jobCollection = this.getPendingPersonInfors(idnums);
            // With no current-company staff rows the provider is not called and no status is
            // written.
            if (jobCollection.size() == 0) {
                System.err.println("====> 背景筛查程：jobCollection=0,end!");
                return;
            }
            logger.info("查询数据库，被筛人员条数：" + jobCollection.size());

            Result<List<ScreeningDTO>> result = doExecute(idnums);

            // A retType other than "0", or missing data, ends the batch through SaasBadException
            // before any write.
            if (!"0".equals(result.getRetType())) {
                throw new SaasBadException(
                        String.format("BackgrounpScreening:Request interface failed,ErrMsg:%s.", result.getMsg()));
            }

            if (result.getData() == null) {
                throw new SaasBadException(String.format("BackgrounpScreening:Request interface message returns exception,ErrMsg:%s.", result.getMsg()));
            }

            //非问题人员，修改背调筛查结果
            List<String> updateBsus0 = Collections.synchronizedList(new ArrayList<>());
            //问题人员，修改背调筛查结果
            List<String> updateBsus1 = Collections.synchronizedList(new ArrayList<>());
            //添加背调结果（同一问题类型仅保留一条记录）
            List<PersonInfor> insertBsu1s = Collections.synchronizedList(new ArrayList<>());
            //已去过的（同一问题类型仅保留一条记录）
            List<String> updateBsur = Collections.synchronizedList(new ArrayList<>());

            // Each returned record is matched to its staff rows by ID number; isProblem "1" either
            // refreshes existing results of that type or schedules new ones, any other value marks
            // the ID number as normal.
            result.getData().stream().forEach(screening -> {
                List<PersonInfor> perFilter = jobCollection.stream().filter(p -> p.getIdCard().equals(screening.getIdnum())).collect(Collectors.toList());
                //是问题人员
                if ("1".equals(screening.getIsProblem())) {

                    //  问题人员中判断 该类型是否已经去过，根据问题类型筛选。已去过的进行修改比较签到时间+修改时间。。。。
                    List<PersonInfor> updateFilter = perFilter.stream().filter(p -> !StringUtils.isEmpty(p.getQuestiontype()) && p.getQuestiontype().equals(screening.getDetail())).collect(Collectors.toList());
                    //增加一个问题类型
                    if (updateFilter.size() == 0) {  //  未去过的
                        // Example: rows with questiontype null and Y, detail X, no X row: both are
                        // taken and retagged X. setQuestiontype changes objects in jobCollection,
                        // so a later record with the same ID number sees X.
                        List<PersonInfor> insertFilter = perFilter.stream().filter(p -> StringUtils.isEmpty(p.getQuestiontype()) || !p.getQuestiontype().equals(screening.getDetail())).collect(Collectors.toList());
                        insertFilter.stream().forEach(v -> v.setQuestiontype(screening.getDetail()));

                        // 数据去重
                        ArrayList<PersonInfor> distinctUsers = insertFilter.stream().collect(Collectors.collectingAndThen(
                                Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(item -> item.getDomain_id() + ";" + item.getEntryTime()))), ArrayList::new));
                        insertBsu1s.addAll(distinctUsers);
                    }
                    //修改去过标志
                    updateFilter.stream().forEach(v -> {
                        updateBsur.add(v.getPkId() + "");
                    });
                    // The ID number counts as a problem case whether rows were inserted, refreshed
                    // or neither.
                    updateBsus1.add(screening.getIdnum());
                }
                //非问题人员
                else {
                    updateBsus0.add(screening.getIdnum());
                }
            });
            //*********************************执行插入/更新***************************************
            //1、插入背调结果（同一问题类型仅保留一条记录）
            if (insertBsu1s.size() > 0) {
                String DRUG = "吸毒";
                String DRUG1 = "戒毒";
                String ESCAPE = "在逃";
                StringBuilder sb = new StringBuilder();
                List<List<Object>> argList = Collections.synchronizedList(new ArrayList<>());
                sb.append(
                        "INSERT INTO bg_screening_user_results (ID,TYPE,CREATED,lastmodified,firstcompareTime,COMPARETIME,DOMAINID,QUESTIONTYPE,USERID,SECURITYNAME,DOCUMENTID,"
                                + "PHONE,COMPANYNAME,DOMAIN_ID,REGISTERPOLICEADDRESS,REGISTERPOLICEADDRESSID,POLICESTATUS,WORKSTATUS,COMPANYSTATUS,Entry_Time,CAPTURESTATUS) values");
                // Rows are added in no fixed order; binding stays correct because every row uses
                // the same placeholder pattern and params follow the row order.
                insertBsu1s.stream().parallel().forEach(questionUser -> {
                    // TYPE is 2 when questiontype contains DRUG or DRUG1, else 1 with
                    // CAPTURESTATUS 0 when it contains ESCAPE, else 3 with CAPTURESTATUS null.
                    int qt = 3;
                    Integer cst = null;

                    if (!ObjectUtils.isEmpty(questionUser.getQuestiontype()) && (questionUser.getQuestiontype().contains(DRUG) || questionUser.getQuestiontype().contains(DRUG1))) {
                        qt = 2;
                    } else if (!ObjectUtils.isEmpty(questionUser.getQuestiontype()) && questionUser.getQuestiontype().contains(ESCAPE)) {
                        qt = 1;
                        cst = 0;
                    }

                    // Thirteen values in the order of the row's ? marks: TYPE, DOMAINID,
                    // QUESTIONTYPE, USERID, SECURITYNAME, DOCUMENTID, PHONE, COMPANYNAME,
                    // DOMAIN_ID, both police address columns, Entry_Time, CAPTURESTATUS.
                    List<Object> rowArgs = Arrays.asList(
                            String.valueOf(qt),
                            questionUser.getDomainid(),
                            questionUser.getQuestiontype(),
                            emptyToNull(questionUser.getUserId()),
                            emptyToNull(questionUser.getUserName()),
                            questionUser.getIdCard(),
                            emptyToNull(questionUser.getPhone()),
                            emptyToNull(questionUser.getCompanyName()),
                            emptyToNull(questionUser.getDomain_id()),
                            emptyToNull(questionUser.getRegisterPoliceAddress()),
                            emptyToNull(questionUser.getRegisterPoliceAddressID()),
                            emptyToNull(questionUser.getEntryTime()),
                            cst);

                    argList.add(rowArgs);
                });
                // distinct compares whole value lists, so rows equal in all thirteen positions
                // become one insert.
                List<List<Object>> rows = argList.stream().distinct().collect(Collectors.toList());
                List<Object> params = new ArrayList<>();
                // Each row gets a UUID_SHORT id, four NOW() timestamps and fixed POLICESTATUS 0,
                // WORKSTATUS 1, COMPANYSTATUS 0, all in one multi-row INSERT.
                sb.append(rows.stream()
                        .map(r -> "( UUID_SHORT() ,?, NOW(),NOW(), NOW(), NOW(),?,?,?,?,?,?,?,?,?,?,0,1,0,?,? )")
                        .collect(Collectors.joining(", ")));
                sb.append(";");
                rows.forEach(params::addAll);
                this.jdbcTemplate.update(sb.toString(), params.toArray());

            }

            //2、去过修改：修改同一问题类型仅保留一条记录的数据
            if (updateBsur.size() > 0) {
                // Only COMPARETIME and lastmodified move to now; firstcompareTime stays.
                this.jdbcTemplate.update("UPDATE bg_screening_user_results "
                        + "SET `COMPARETIME`=NOW(), " + "`lastmodified`=NOW() WHERE `pkId` in "
                        + inClause(updateBsur.size())
                        + ";", updateBsur.toArray());
            }

            //3、修改背调筛查结果：1-有问题
            if (updateBsus1.size() > 0) {
                String psql = inClause(updateBsus1.size());
                // Setting last_background_screening_time removes users from the induction query
                // and restarts the timing query's five-day wait.
                this.jdbcTemplate.update("UPDATE bg_screening_users SET `background_screening_status`='1', " +
                        "`last_compare_time`=NOW(), " +
                        "`last_background_screening_time`=NOW(), " +
                        "`last_modified_time`=NOW() " +
                        "WHERE `idnum` in " + psql + ";", updateBsus1.toArray());
            }
            //4、修改背调筛查结果：0-正常人员
            if (updateBsus0.size() > 0) {
                String nopsql = inClause(updateBsus0.size());
                // Same stamp with status '0' for ID numbers reported as not a problem.
                this.jdbcTemplate.update("UPDATE bg_screening_users SET `background_screening_status`='0', `last_compare_time`=NOW(), `last_background_screening_time`=NOW(), `last_modified_time`=NOW() WHERE `idnum` in "
                        + nopsql + ";", updateBsus0.toArray());
            }

        } catch (Exception e) {
            // Nothing is rethrown, so screening() continues with the next batch.
            e.printStackTrace();
            logger.error("背景筛查check方法出现问题:" + e.getMessage());
        }

    }
}

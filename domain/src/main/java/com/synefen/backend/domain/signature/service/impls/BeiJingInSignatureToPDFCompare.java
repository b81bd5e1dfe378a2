/*
 * Turns pending certificate rows into signed PDFs through several scheduled entry points that
 * share the injected JdbcTemplate, the queue repository and the configured paths.
 * cerSignatureQueues reads up to 300 waiting tlk_certificate rows and builds a JSON payload for
 * each row accepted by CertificateVo.doCheck. It then groups the rows by
 * CertificateVo.ProcessStatus, runs each group's update SQL, and for SUCCESS also inserts queue
 * rows. cerPDF renders an unsigned PDF for up to 100 queued entries, signQuicklyExCGI triggers the
 * signing service, and scan records which output files were signed. changeStatus puts queue
 * entries stuck at status 3 back to 0 so that a later cerPDF run picks them up again.
 */
package com.synefen.backend.domain.signature.service.impls;

import cn.hutool.core.date.DateUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.synefen.backend.core.utils.ExceptionUtils;
import com.synefen.backend.domain.models.SignatureQueuesDTO;
import com.synefen.backend.domain.repositories.SignatureQueuesRepository;
import com.synefen.backend.domain.services.impls.ConvertServiceImpl;
import com.synefen.backend.domain.signature.service.QzSignatureStrategy;
import com.synefen.backend.domain.signature.service.impls.vos.CertificateVo;
import com.synefen.backend.domain.syncs.dtos.SharedConvertDto;

import io.jsonwebtoken.lang.Collections;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 北京电子签章
 */
@Service
@Deprecated
public class BeiJingInSignatureToPDFCompare implements QzSignatureStrategy {

    /**
     * Both loggers write to the same category: cerSignatureQueues uses logger and the remaining
     * methods use log.
     */
    private static final Logger log = LoggerFactory.getLogger(BeiJingInSignatureToPDFCompare.class);
    private static final Logger logger = LoggerFactory.getLogger(BeiJingInSignatureToPDFCompare.class);


    /**
     * Queue table access, injected through the constructor; accept, scan and signatureCompensate
     * read and update queue entries through it.
     */
    private final SignatureQueuesRepository signatureQueuesRepository;

    /**
     * Prefix added to head photo paths that do not start with "http", and the base passed to
     * CertificateVo.doCheck.
     */
    @Value("${myapps.domain.url}")
    String urlHead;
    @Value("${myapps.storage.root}")
    String rootPath;

    /**
     * Directory for unsigned temporary PDFs, also handed to the cleanup and FTP deletion calls.
     */
    @Value("${myapps.signature.tempPDF}")
    String tempPDF;

    /**
     * Written as the second parameter of every queue row inserted for SUCCESS certificates.
     */
    @Value("${myapps.signature.mobanPDF}")
    String mobanPDF;

    /**
     * Endpoint that activateXMPSignQuicklyExCGI posts its signing request to.
     */
    @Value("${myapps.signature.cgiApi}")
    String cgiApi;

    @Autowired
    private ConvertServiceImpl convertService;

    public BeiJingInSignatureToPDFCompare(SignatureQueuesRepository signatureQueuesRepository) {
        this.signatureQueuesRepository = signatureQueuesRepository;
    }

    /**
     * Bound to the primaryJdbcTemplate bean; every raw SQL statement in this class runs through
     * it.
     */
    @Autowired
    @Qualifier("primaryJdbcTemplate")
    protected JdbcTemplate jdbcTemplate;

    @Override
    public void cerSignatureQueues() {
        //扫描tlk_certificate表的待签章数据
        String sql = "select id,item_securityname,item_documentid,item_idaddress,item_certificateno,item_certificatefrom," +
                " item_certificatedate,item_headphoto,created,item_signatured_processed_status,AUTHOR  " +
                " from tlk_certificate " +
                "where ITEM_signatured_processed_status IN (0) and " +
                " ITEM_CERTIFICATETYPE='1' and ITEM_isCertified != '0'  " +
                "order by item_certificateDate desc, ITEM_signatured_time desc limit 300";

        // The column order passed to CertificateVo.create must match that factory's parameter
        // order, or fields would be swapped silently.
        List<CertificateVo> list = jdbcTemplate.query(sql, new RowMapper<CertificateVo>() {

            @Override
            public CertificateVo mapRow(ResultSet rs, int rowNum) throws SQLException {
                return CertificateVo.create(
                        rs.getString("id"),
                        rs.getString("item_securityname"),
                        rs.getString("item_documentid"),
                        rs.getString("item_idaddress"),
                        rs.getString("item_certificateno"),
                        rs.getString("item_certificatefrom"),
                        rs.getString("item_certificatedate"),
                        rs.getString("item_headphoto"),
                        rs.getString("created"),
                        rs.getString("item_signatured_processed_status"),
                        rs.getString("AUTHOR")
                );
            }
        });

        // Logged at error level, so the batch size is visible even where info logging is off.
        logger.error("获取到待签章的资格证数量:{}", list.size());
        if (!CollectionUtils.isEmpty(list)) {
            for (CertificateVo certificateVo : list) {
                String securityname = certificateVo.getItem_securityname();
                String documentid = certificateVo.getItem_documentid();
                String idAddress = certificateVo.getItem_idaddress();
                String certificateno = certificateVo.getItem_certificateno();
                String certificatefrom = certificateVo.getItem_certificatefrom();
                //需要签章的数据
                if (certificateVo.doCheck(urlHead)) {
                    String headphoto = certificateVo.getHeadPhoto();


                    // Birth year, month and day are derived from the ID card number by
                    // CertificateVo.
                    String year = String.valueOf(certificateVo.getYearFromIdCard());
                    String month = String.valueOf(certificateVo.getMonthFromIdCard());
                    String day = String.valueOf(certificateVo.getDayFromIdCard());
                    String certificatedate = certificateVo.getCertificatedate();

                    // The ordered constructor keeps keys in insertion order, so the serialized
                    // JSON lists fields in the order they are put here.
                    JSONObject processData = new JSONObject(true);
                    // String.valueOf turns a null field into the text "null" rather than leaving
                    // the key out.
                    processData.put("name", String.valueOf(securityname));
                    processData.put("author", String.valueOf(certificateVo.getAuthor()));
                    processData.put("address", String.valueOf(idAddress));
                    processData.put("headphoto", String.valueOf(headphoto));
                    processData.put("idcardno", String.valueOf(documentid));
                    processData.put("year", year);
                    processData.put("month", month);
                    processData.put("day", day);
                    processData.put("certificateno", String.valueOf(certificateno));
                    processData.put("certificatefrom", String.valueOf(certificatefrom));
                    processData.put("isSignature", "1");
                    processData.put("fzDate", String.valueOf(certificatedate));
                    String json = processData.toJSONString();
                    // Stored on the row so the SUCCESS insert below can write it as the queue
                    // payload.
                    certificateVo.assignProcessJson(json);
                }
            }




            // Visits every enum constant and applies that status's own SQL to the rows currently
            // in that status; empty groups run nothing.
            for (CertificateVo.ProcessStatus status : CertificateVo.ProcessStatus.values()) {
                Collection<CertificateVo> selectedCertificateVos = list.stream()
                        .filter(certificate -> certificate.getProcessStatus() == status)
                        .collect(Collectors.toList());
                // Declared outside the try block so the catch can log the exact statement that
                // failed.
                String executeSql = null;
                StringBuilder trace = new StringBuilder();
                try {
                    trace.append(String.format("执行签章的status=%s;size=%s", status.getText(), selectedCertificateVos.size()));
                    if (!CollectionUtils.isEmpty(selectedCertificateVos)) {
                        executeSql = status.getSql();
                        // Ids are quoted and joined: ids a1 and b2 give 'a1','b2', producing
                        // "<status sql> where id in ('a1','b2')".
                        String idParams = selectedCertificateVos.stream()
                                .map(certificate -> String.format("'%s'", certificate.getId()))
                                .collect(Collectors.joining(","));
                        executeSql = String.format("%s where id in (%s)", executeSql, idParams);
                        trace.append(String.format("status=%s;sql=%s;", status, executeSql));

                        // Only SUCCESS rows are queued, and the insert runs before the status
                        // update, so a failed insert throws and skips that update.
                        if (status == CertificateVo.ProcessStatus.SUCCESS) {
                            //插入到进行签章
                            String insertSql = status.getInsertSql();
                            List<Object[]> params = new ArrayList<>();
                            for (CertificateVo certificate : selectedCertificateVos) {
                                // Eight positional values whose order must match the placeholders
                                // of status.getInsertSql(); the certificate id links the queue row
                                // back to its certificate.
                                Object[] itemPs = new Object[]{
                                        "2.0",
                                        mobanPDF,
                                        certificate.getProcessJson(),
                                        0,
                                        certificate.getId(),
                                        Timestamp.from(Instant.now()),
                                        "",
                                        certificate.getCertificatedate()
                                };
                                params.add(itemPs);
                            }
                            trace.append(String.format("insertSql=%s;", insertSql));
                            jdbcTemplate.batchUpdate(insertSql, params);
                        }
                        jdbcTemplate.batchUpdate(executeSql);
                    }


                } catch (Exception ex) {
                    logger.error("执行SQL({})发生异常", executeSql, ex);

                } finally {
                    // Runs whether the group succeeded or failed, so the trace always records the
                    // status, size and SQL.
                    logger.error("跟踪资格证执行情况:{}", trace);

                }
            }

        }

    }

    @Override
    public void cerPDF() {
        createPDF();
    }

    /**
     * Posts a fixed signing request to cgiApi and returns true only when the reply is non-empty
     * and its code reads "1"; any exception, including a parse failure, returns false.
     */
    private boolean activateXMPSignQuicklyExCGI() {
        try {
            JSONObject json = new JSONObject();
            json.put("service", "wss://127.0.0.1:8800");
            json.put("sn", "SIGN_DEVICE_SN_PLACEHOLDER");
            json.put("pin", "SIGN_DEVICE_PIN_PLACEHOLDER");
            json.put("in", "/data/share/in");
            json.put("out", "/data/share/out");
            JSONArray arr = new JSONArray();
            JSONObject pos = new JSONObject();
            pos.put("centerX", 405);
            pos.put("centerY", 312);
            pos.put("page", 1);
            arr.add(pos);
            json.put("signOnPos", arr);
            String ret = HttpUtil.post(cgiApi, json.toJSONString());
            log.info("====> 电子签章定时任务开始.activateXMPSignQuicklyExCGI.ret：" + ret);
            if (StringUtils.isEmpty(ret)) {
                return false;
            }
            // Every '#' is stripped before parsing; a reply of {"code":1}# parses to code 1, and
            // String.valueOf accepts either a numeric or a string 1.
            JSONObject result = JSON.parseObject(ret.replace("#", ""));
            if (!"1".equals(String.valueOf(result.get("code")))) {
                return false;
            }
        } catch (Exception e) {
            log.info("====> 电子签章定时任务开始.activateXMPSignQuicklyExCGI message:" + e.getMessage());
            return false;
        }
        return true;
    }

    private void createPDF() {

        // Takes only the first page of 100 entries matching 0; further entries wait for later
        // runs.
        Page<SignatureQueuesDTO> pageQueues = signatureQueuesRepository.pageQueues(0, PageRequest.of(0, 100));
        List<SignatureQueuesDTO> queues = pageQueues.getContent();
        // This Collections.isEmpty is true for both null and empty lists.
        if (Collections.isEmpty(queues)) {
            log.info("====> 电子签章定时任务开始.createPDF.queues.无业务数据 ---------------------");
            return;
        }
        log.info("====> 电子签章定时任务开始.createPDF.queues.size()=" + queues.size());

        // Entries run one after another; accept catches its own exceptions, so one bad entry does
        // not stop the loop.
        for (SignatureQueuesDTO queuesDTO : queues) {

            accept(queuesDTO);
        }

    }

    private void accept(SignatureQueuesDTO queue) {
        try {
            log.info("====> 电子签章定时任务开始.createPDF.accept.单次业务开始：" + queue.getId());
            Long startTime = System.currentTimeMillis();

            // A payload containing "b.photoUrl" or "uid" counts as lacking a head photo: the queue
            // entry is deleted and the certificate is set to status 3.
            if (queue.getData().contains("b.photoUrl") || queue.getData().contains("uid")) {
                signatureQueuesRepository.deleteById(queue.getId());
                String updateSql = "UPDATE tlk_certificate SET ITEM_SIGNATURED_PROCESSED_STATUS=\"3\",ITEM_LAST_SIGNATURED_PROCESSED_TIME=NOW(),ITEM_LAST_SIGNATURED_PROCESSED_RESULT=\"签章失败：证书信息不全（身份证头像）\" WHERE ID=?;";

                // business_id holds the tlk_certificate id that this queue entry was created for.
                jdbcTemplate.update(updateSql, queue.getBusiness_id());
                log.info("====> 电子签章定时任务开始.createPDF.accept.单次业务头像信息不可用，end");
                return;
            }

            // Keys without a matching SignatureData field, such as author or certificatefrom, are
            // ignored during parsing.
            SignatureData data = JSONObject.parseObject(queue.getData(), SignatureData.class);

            // An empty address, or one containing any space, is rejected the same way as a missing
            // photo.
            if (StringUtils.isEmpty(data.getAddress()) || data.getAddress().contains(" ")) {
                signatureQueuesRepository.deleteById(queue.getId());
                String updateSql = "UPDATE tlk_certificate SET ITEM_SIGNATURED_PROCESSED_STATUS=\"3\",ITEM_LAST_SIGNATURED_PROCESSED_TIME=NOW(),ITEM_LAST_SIGNATURED_PROCESSED_RESULT=\"签章失败：证书信息不全（身份证住址）\" WHERE ID=?;";

                jdbcTemplate.update(updateSql, queue.getBusiness_id());
                log.info("====> 电子签章定时任务开始.createPDF.accept.单次业务地址信息不可用，end");
                return;
            }


            log.info("====> 电子签章定时任务开始.createPDF.accept.单次业务：001：" + queue.getData());
            // The name embeds the queue id after "queueId_", which scan later extracts: with
            // tempPDF /t, time 1700 and id 42 the name is /t/1700queueId_42.temp.
            data.setUnSignaturePDF(tempPDF + "/" + System.currentTimeMillis() + "queueId_" + queue.getId() + ".temp");
            // Falls back to DateUtil.today(), formatted as year-month-day, when fzDate is empty.
            String toDay = data.getFzDate();
            if (StringUtils.isEmpty(toDay)) {
                toDay = DateUtil.today();
            }
            // The date needs at least three dash-separated parts; fewer throws an index exception,
            // and the catch then deletes the entry and marks the certificate status 3.
            data.setZYear(toDay.split("-")[0]);
            data.setZMonth(toDay.split("-")[1]);
            data.setZDay(toDay.split("-")[2]);

            // A null head photo throws here and ends in the same catch-block failure path.
            data.setHeadphoto(data.getHeadphoto().startsWith("http") ? data.getHeadphoto() : urlHead + data.getHeadphoto());
            log.info("====> 电子签章定时任务开始.createPDF.accept.单次业务：002");
            SharedConvertDto sharedConvertDto = new SharedConvertDto();
            sharedConvertDto.setTempUrl(queue.getTemplate_url());
            sharedConvertDto.setFormData(data);

            // Unlike the earlier checks, this failure keeps the queue entry and sets it to status
            // 2 while the certificate goes to status 3.
            if (!doesFileExist(data.getHeadphoto())) {
                log.info("====> 电子签章定时任务开始.createPDF.accept.Headphoto：002：fail：无头像信息 end");

                signatureQueuesRepository.updateSignature(2, new Date(), "PDF生成失败：无头像信息", queue.getId());
                String updateSql = "UPDATE tlk_certificate SET ITEM_SIGNATURED_PROCESSED_STATUS=\"3\",ITEM_LAST_SIGNATURED_PROCESSED_TIME=NOW(),ITEM_LAST_SIGNATURED_PROCESSED_RESULT=\"签章失败：无头像信息\" WHERE ID=?;";

                jdbcTemplate.update(updateSql, queue.getBusiness_id());
                log.info("====> 电子签章定时任务开始.createPDF.accept.单次业务：002：fail：无头像信息 end");

                return;
            }

            // A non-empty result means the PDF was rendered; the entry moves to status 3, which
            // changeStatus resets to 0 once it is more than three hours old.
            String result = convertService.execConvertHtmltopdfForTemp(sharedConvertDto);
            log.info("====> 电子签章定时任务开始.createPDF.accept.单次业务：003:" + result);
            if (StringUtils.isNotEmpty(result)) {
                signatureQueuesRepository.updateSignature(3, new Date(), "PDF已生成待签章", queue.getId());
                log.info("====> 电子签章定时任务开始.createPDF.accept.单次业务：004:success");
            } else {
                signatureQueuesRepository.updateSignature(2, new Date(), "PDF生成失败", queue.getId());
                log.info("====> 电子签章定时任务开始.createPDF.accept.单次业务：004:fail");
            }
            log.info("====> 电子签章定时任务开始.createPDF.accept.单次生成文件耗时：" + (System.currentTimeMillis() - startTime));

        } catch (Exception e) {
            log.error("====> 电子签章定时任务开始.createPDF.accept.pdf生成异常开始：" + e.getMessage());
            signatureQueuesRepository.deleteById(queue.getId());
            log.error("====> 电子签章定时任务开始.createPDF.accept.pdf生成异常删除signature_queues：" + queue.getId());
            String updateSql = "UPDATE tlk_certificate SET ITEM_SIGNATURED_PROCESSED_STATUS=\"3\",ITEM_LAST_SIGNATURED_PROCESSED_TIME=NOW(),ITEM_LAST_SIGNATURED_PROCESSED_RESULT=? WHERE ID=?;";
            log.error("====> 电子签章定时任务开始.createPDF.accept.pdf生成异常删除tlk_certificate：" + queue.getBusiness_id());
            jdbcTemplate.update(updateSql, "签章失败：" + e.getMessage(), queue.getBusiness_id());
            log.error("====> 电子签章定时任务开始.createPDF.accept.pdf生成异常：" + e.getMessage());

        }

    }

    /**
     * Only HTTP 200 counts as present, so a redirect or 404 returns false; a connection error
     * throws instead and reaches the caller's catch.
     */
    public boolean doesFileExist(String urlString) {
        log.error("====> 电子签章定时任务开始.createPDF.accept.doesFileExist.urlString2：" + urlString);
        HttpResponse response = HttpRequest.get(urlString).execute();
        int responseCode = response.getStatus();
        if (responseCode == 200) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears files left unprocessed in the tempPDF directory.
     */
    @Override
    public void delInPDF() {
        //设置批量上传文件夹未处理过的文件删除
        SharedConvertDto sharedConvertDto = new SharedConvertDto();
        sharedConvertDto.setTempUrl(tempPDF);
        convertService.delInPDF(sharedConvertDto);
    }


    /**
     * Order matters: a background cleanup starts, existing PDF copies are compared, tempPDF is
     * cleared, the signing call blocks until it returns, and a second background cleanup follows.
     */
    @Override
    public void signQuicklyExCGI() {
        Long startTime = System.currentTimeMillis();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("tempUrl", tempPDF);
        // Stored as a number; getString below reads it back as the text "230".
        jsonObject.put("formData", 230);
        try {
            SharedConvertDto sharedConvertDto = new SharedConvertDto();
            String tempUrl = jsonObject.getString("tempUrl");
            String formData = jsonObject.getString("formData");
            sharedConvertDto.setTempUrl(tempUrl);
            sharedConvertDto.setFormData(formData);
            //启动异步任务，完成上传的删除
            new Thread(() -> {
                try {
                    convertService.delInPDF(sharedConvertDto);
                } catch (Exception e) {
                    log.error("====> 电子签章定时任务开始.signQuicklyExCGI签章前比对in文件删除：" + e.getMessage());
                }
            }).start();
            //比对pdf是否已存在
            convertService.existsPdfCopy(sharedConvertDto);
            convertService.delInPDF(tempPDF);
            //同步阻塞，完成签章
            activateXMPSignQuicklyExCGI();

            //启动异步任务，完成上传的删除
            new Thread(() -> {
                try {
                    convertService.delInPDF(sharedConvertDto);
                } catch (Exception e) {
                    log.error("====> 电子签章定时任务开始.signQuicklyExCGI签章后比对in文件删除：" + e.getMessage());
                }
            }).start();

            log.info("====> 电子签章定时任务开始.signQuicklyExCGI.签章接口耗时：" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void changeStatus() {
        // TIMESTAMPDIFF counts whole hours, so an entry at status 3 is reset to 0 only after at
        // least four full hours since its last processing.
        String updateSql = "update obpm2_security.signature_queues set status = '0' where status = '3' and TIMESTAMPDIFF(HOUR, last_processed_time, NOW()) > 3";
        jdbcTemplate.update(updateSql);
        signatureCompensate();

    }

    private void signatureCompensate() {
        // Passes a window from 150 minutes ago (-30 * 5) to 30 minutes ago to the repository's
        // head-photo update.
        Date now = new Date();
        Date halfHourAgo = DateUtil.offsetMinute(now, -30);
        Date twoAndHalfHoursAgo = DateUtil.offsetMinute(now, -30 * 5);
        signatureQueuesRepository.updateLastHeadPhoto(halfHourAgo, twoAndHalfHoursAgo);
    }

    @Override
    public void scan() {

        try {
            Long startTime = System.currentTimeMillis();
            String outDir = "/uploads/pdf/dianziqianzhang/out";
            SharedConvertDto sharedConvertDto = new SharedConvertDto();
            sharedConvertDto.setTempUrl(outDir);
            sharedConvertDto.setFormData(null);
            // Returns JSON whose success and fail values are comma-separated file names from the
            // output directory; empty means nothing to record.
            String result = convertService.existsScanSignature(sharedConvertDto);
            if (StringUtils.isEmpty(result)) {
                log.info("====> 电子签章定时任务开始.scan.result：空");
                return;
            }
            log.info("====> 电子签章定时任务开始.scan.批量上传ftp结束耗时：" + (System.currentTimeMillis() - startTime));
            JSONObject json = JSONObject.parseObject(result);
            Object success = json.get("success");
            Object fail = json.get("fail");
            List<String> failList = null;
            String successFile = "";
            String failFile = "";
            if (success != null) {
                successFile = (String) success;
            }

            if (fail != null) {
                failFile = (String) fail;
                if (StringUtils.isNotEmpty(failFile)) {
                    // Each fail name loses ".pdf" and keeps the text after "queueId_":
                    // 1700queueId_42.pdf becomes 42; a name without that marker throws and aborts
                    // the whole scan.
                    String[] failIds = Arrays.stream(failFile.replace(".pdf", "").split(",")).map(name -> name.split("queueId_")[1]).toArray(String[]::new);
                    if (failIds.length > 0) {
                        failList = Arrays.asList(failIds);
                    }
                }
            }
            //启动异步任务，删除ftp操作过的文件
            String fileNames = successFile + "," + failFile;
            new Thread(() -> {
                try {
                    convertService.delSetFtpFile(tempPDF, fileNames);
                } catch (Exception e) {
                    log.error("====> 电子签章定时任务开始.scan.ftp操作过的文件删除：" + e.getMessage());
                }
            }).start();

            if (StringUtils.isNotEmpty(successFile)) {
                String[] successSplit = successFile.split(",");
                //只循环所有签章成功的
                for (String fileName : successSplit) {
                    String successFilePath = outDir + "/" + fileName;
                    // The queue id from the file name is mapped back to its certificate id before
                    // the certificate row is updated.
                    String id = fileName.split("queueId_")[1].replace(".pdf", "");
                    String business_id = signatureQueuesRepository.getBuId(id);
                    // Marks the certificate status 2 with "完成", stores the signed file path as its
                    // attachment, and fills the certificate date with NOW() only when it is null.
                    String updateSql = "UPDATE tlk_certificate SET ITEM_SIGNATURED_PROCESSED_STATUS=\"2\",LASTMODIFIED=NOW(),ITEM_LAST_SIGNATURED_PROCESSED_TIME=NOW(),ITEM_CERTIFICATEDATE=IFNULL(ITEM_CERTIFICATEDATE,NOW()),ITEM_LAST_SIGNATURED_PROCESSED_RESULT=\"完成\",ITEM_ATTACHMENT=? WHERE ID=?;";

                    jdbcTemplate.update(updateSql, successFilePath, business_id);
                    signatureQueuesRepository.updateSignature(1, new Date(), "成功", id);
                }
            }
            if (failList != null) {
                // All failed entries are set to status 2 in one repository call.
                signatureQueuesRepository.updateSignatures(2, new Date(), "未成功签章", failList);
            }

            log.info("====> 电子签章定时任务开始.scan.50个PDF已签章文件存FTP耗时：" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            log.error("====> 电子签章定时任务开始.scan.updateSql error：" + ExceptionUtils.getStackMessage(e));
        }
    }

    /**
     * Form data bound into the PDF template; Lombok generates accessors, and the zYear, zMonth,
     * zDay, unSignaturePDF and headphoto values are set in accept.
     */
    @Data
    public static class SignatureData {
        private String name;
        private String address;
        private String headphoto;
        private String idcardno;
        private String year;
        private String month;
        private String day;
        private String certificateno;
        private String isSignature;
        private String fzDate;
        private String zYear;
        private String zMonth;
        private String zDay;
        private String signatureImg;
        private String unSignaturePDF;
        private String signaturePDF;

    }

    @Data
    public static class Resource {
        private int errcode;
        private String errmsg;
        private Object data;
    }
}

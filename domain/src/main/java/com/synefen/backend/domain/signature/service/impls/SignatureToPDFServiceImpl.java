/*
 * Runs an electronic-signature pipeline over a queue of certificate rows. cerPDF reads one page of
 * up to 300 queue rows, renders each row's JSON into a PDF in the tempPDF directory named with
 * "queueId_<id>", and marks the row 3 (generated) or 2 (failed). signQuicklyExCGI clears and
 * copies those files and posts a request to the signing endpoint. scan then reads the signed
 * results from a fixed out directory, writes the attachment path into tlk_certificate and marks
 * rows 1 or 2. changeStatus puts rows stuck at 3 back to 0.
 */
package com.synefen.backend.domain.signature.service.impls;

import cn.hutool.core.date.DateUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.synefen.backend.core.utils.ExceptionUtils;
import com.synefen.backend.domain.models.SignatureQueuesDTO;
import com.synefen.backend.domain.repositories.SignatureQueuesRepository;
import com.synefen.backend.domain.services.impls.ConvertServiceImpl;
import com.synefen.backend.domain.signature.service.SignatureToPDFService;
import com.synefen.backend.domain.syncs.dtos.SharedConvertDto;

import io.jsonwebtoken.lang.Collections;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SignatureToPDFServiceImpl implements SignatureToPDFService {

    private static final Logger log = LoggerFactory.getLogger(SignatureToPDFServiceImpl.class);
    private final SignatureQueuesRepository signatureQueuesRepository;
    /**
     * Prefixed to headphoto values that do not start with "http", so the reachability check gets
     * an absolute URL.
     */
    @Value("${myapps.domain.url}")
    String urlHead;

    /**
     * Directory of unsigned temp PDFs; also passed as tempUrl to the cleanup and copy calls and to
     * delSetFtpFile in scan.
     */
    @Value("${myapps.signature.tempPDF}")
    String tempPDF;

    @Value("${myapps.signature.mobanPDF}")
    String mobanPDF;

    /**
     * Endpoint that receives the signing request built in activateXMPSignQuicklyExCGI.
     */
    @Value("${myapps.signature.cgiApi}")
    String cgiApi;

    @Autowired
    private ConvertServiceImpl convertService;

    @Autowired
    @Qualifier(value = "primaryJdbcTemplate")
    protected JdbcTemplate jdbcTemplate;

    public SignatureToPDFServiceImpl(SignatureQueuesRepository signatureQueuesRepository) {
        this.signatureQueuesRepository = signatureQueuesRepository;
    }

    /**
     * 生成器
     */
    @Override
    public void cerPDF() {
        createPDF();
    }


    /**
     * 调用电子签章接口
     *
     * @return 签章结果
     */
    private boolean activateXMPSignQuicklyExCGI() {
        // Sends one signature position, page 1 at centre (405, 312), along with the in/out
        // directories. Returns true only when the reply's code is 1; an empty reply, any other
        // code or any exception (network or parse) gives false.
        try {
            JSONObject json = new JSONObject();
            json.put("service", "wss://127.0.0.1:8800");
            json.put("sn", "YOUR_SIGN_SN");
            json.put("pin", "YOUR_SIGN_PIN");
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
            log.info("====> 电子签章定时任务开始.activateXMPSignQuicklyExCGI.ret："+ret);
            if(StringUtils.isEmpty(ret)) return false;
            // Strips every '#' from the reply before parsing it as JSON.
            JSONObject result = JSON.parseObject(ret.replace("#", ""));

            // String.valueOf makes a numeric 1 and a string "1" match alike; a missing code
            // becomes "null" and fails.
            if (!"1".equals(String.valueOf(result.get("code")))) {
                return false;
            }
            return true;
        } catch (Exception e) {
            log.info("====> 电子签章定时任务开始.activateXMPSignQuicklyExCGI message:" + e.getMessage());
            return false;
        }
    }

    /**
     * 单次生成
     */
    private void createPDF() {
        // Only the first 300 rows are read per call; any further rows wait for a later call.
        Page<SignatureQueuesDTO> pageQueues = signatureQueuesRepository.pageQueues(0, PageRequest.of(0, 300));
        List<SignatureQueuesDTO> queues = pageQueues.getContent();
        // Collections here is the jjwt helper, which treats null and empty lists alike.
        if (Collections.isEmpty(queues)) return;
        for (SignatureQueuesDTO queuesDTO : queues) {
            accept(queuesDTO);
        }
    }

    /**
     * 单次生成
     *
     * @param signatureQueuesDTO
     */
    private void accept(SignatureQueuesDTO signatureQueuesDTO) {
        Long startTime = System.currentTimeMillis();
        SignatureData signatureData = JSONObject.parseObject(signatureQueuesDTO.getData(), SignatureData.class);
        // The "queueId_" marker is what scan splits on to get the id back, e.g. id 42 gives
        // tempPDF/<millis>queueId_42.temp.
        signatureData.setUnSignaturePDF(tempPDF + "/" + System.currentTimeMillis() + "queueId_" + signatureQueuesDTO.getId() + ".temp");
        String toDay = signatureData.getFzDate();
        // Both fzDate and DateUtil.today() are expected as yyyy-MM-dd. A value with fewer than two
        // dashes throws ArrayIndexOutOfBoundsException, which this method does not catch.
        if (StringUtils.isEmpty(toDay)) toDay = DateUtil.today();
        signatureData.setZYear(toDay.split("-")[0]);
        signatureData.setZMonth(toDay.split("-")[1]);
        signatureData.setZDay(toDay.split("-")[2]);
        // A relative path such as "/img/a.jpg" becomes urlHead + "/img/a.jpg"; a null headphoto
        // stays null.
        if (signatureData.getHeadphoto() != null) signatureData.setHeadphoto(signatureData.getHeadphoto().startsWith("http") ? signatureData.getHeadphoto() : urlHead + signatureData.getHeadphoto());
        String result = "";
        SharedConvertDto sharedConvertDto = new SharedConvertDto();
        sharedConvertDto.setTempUrl(signatureQueuesDTO.getTemplate_url());
        sharedConvertDto.setFormData(signatureData);
        // A null or unreachable photo makes doesFileExist return false, so the row is marked 2 and
        // no PDF is rendered.
        if(!SignatureToPDFServiceImpl.doesFileExist(signatureData.getHeadphoto())){
            signatureQueuesRepository.updateSignature(2, new Date(), "PDF生成失败：无头像信息", signatureQueuesDTO.getId());
            log.info("====> 电子签章定时任务开始.createPDF.accept.单次业务：" + "002" +"：fail：" +"无头像信息");
            return;
        }
        try {
            // Only IOException is caught here; it is treated the same as an empty result.
            result = convertService.execConvertHtmltopdfForTemp(sharedConvertDto);
        } catch (IOException e) {
            result = "";
            log.error("====> 电子签章定时任务开始.createPDF.accept.pdf生成异常：" + e.getMessage());
        }
        // Status 3 is what changeStatus later resets if the row stays there too long.
        if (StringUtils.isNotEmpty(result))
            signatureQueuesRepository.updateSignature(3, new Date(), "PDF已生成待签章", signatureQueuesDTO.getId());
        else
            signatureQueuesRepository.updateSignature(2, new Date(), "PDF生成失败", signatureQueuesDTO.getId());
        log.info("====> 电子签章定时任务开始.createPDF.accept.单次生成文件耗时：" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Returns true only when a GET on the URL answers 200. Any exception, including a null or
     * malformed URL or a connection error, yields false.
     */
    public static  boolean doesFileExist(String urlString) {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {

            URL url = new URL(urlString);
            // Rebuilding through the multi-argument URI constructor quotes characters such as
            // spaces in the path that new HttpGet(String) would reject.
            URI uri = new URI(url.getProtocol(), null, url.getHost(), url.getPort(), url.getPath(), url.getQuery(), null);

            HttpGet httpGet = new HttpGet(uri);

            try (CloseableHttpResponse resp = httpClient.execute(httpGet)) {
                return resp.getStatusLine().getStatusCode() == 200;
            }
        } catch (Exception ex) {
            // Handle exceptions (e.g., invalid URL, connection failure)
            return false;
        }
    }

    /**
     * 删除in中现有的pdf文件
     */
    @Override
    public void delInPDF() {
        // Wraps tempPDF in a SharedConvertDto and hands it to the converter's cleanup.
        SharedConvertDto sharedConvertDto = new SharedConvertDto();
        sharedConvertDto.setTempUrl(tempPDF);
        convertService.delInPDF(sharedConvertDto);
    }

    /**
     * 调用电子签章接口
     */
    @Override
    public void signQuicklyExCGI() {
        Long startTime = System.currentTimeMillis();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("tempUrl", tempPDF);
        // The number is read back below with getString, so formData is passed on as the string
        // "230".
        jsonObject.put("formData", 230);
        try {
            SharedConvertDto sharedConvertDto = new SharedConvertDto();
            String tempUrl = jsonObject.getString("tempUrl");
            String formData = jsonObject.getString("formData");
            sharedConvertDto.setTempUrl(tempUrl);
            sharedConvertDto.setFormData(formData);
            // This thread is not joined, so its deletion may still be running while existsPdfCopy
            // executes.
            new Thread(() -> {
                try {
                    convertService.delInPDF(sharedConvertDto);
                } catch (Exception e1) {
                    log.error("====> 电子签章定时任务开始.signQuicklyExCGI签章前比对in文件删除：" + e1.getMessage());
                }
            }).start();
            convertService.existsPdfCopy(sharedConvertDto);
            // Uses the String overload of delInPDF, unlike the DTO overload used in both threads.
            convertService.delInPDF(tempPDF);
            // The boolean result is ignored; the elapsed time is logged either way.
            activateXMPSignQuicklyExCGI();
            new Thread(() -> {
                try {
                    convertService.delInPDF(sharedConvertDto);
                } catch (Exception e1) {
                    log.error("====> 电子签章定时任务开始.signQuicklyExCGI签章后比对in文件删除：" + e1.getMessage());
                }
            }).start();
            log.info("====> 电子签章定时任务开始.signQuicklyExCGI.签章接口耗时：" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * 状态更新
     */
    @Override
    public void changeStatus() {
        // TIMESTAMPDIFF counts whole hours, so a row 3h59m old yields 3 and stays, while one 4h
        // old yields 4 and returns to status 0.
        String updateSql = "update signature_queues set status = '0' where status = '3' and TIMESTAMPDIFF(HOUR, last_processed_time, NOW()) > 3";
        jdbcTemplate.update(updateSql);
    }

    /**
     * 扫描out解析更新样本信息ftp转移已处理文件
     */
    @Override
    public void scan() {
        try {
            Long startTime = System.currentTimeMillis();
            String outDir = "/uploads/pdf/dianziqianzhang/out";
            SharedConvertDto sharedConvertDto = new SharedConvertDto();
            sharedConvertDto.setTempUrl(outDir);
            sharedConvertDto.setFormData(null);
            // The result is expected as JSON whose "success" and "fail" values are comma-separated
            // file names.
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
            if (success != null) successFile = (String) success;
            if (fail != null) {
                failFile = (String) fail;
                if (StringUtils.isNotEmpty(failFile)) {
                    // For example "11queueId_7.pdf,12queueId_9.pdf" becomes ["7","9"]. A name
                    // without "queueId_" throws, which the outer catch logs, stopping the rest of
                    // the scan.
                    String[] failIds = failFile.replace(".pdf", "").split(",");
                    // keep only the queue id of each failed file name
                    for (int i = 0; i < failIds.length; i++) {
                        failIds[i] = failIds[i].split("queueId_")[1];
                    }
                    if (failIds.length > 0) failList = Arrays.asList(failIds);
                }
            }
            // If either list is empty the joined string has a leading or trailing comma.
            String fileNames = successFile + "," + failFile;
            new Thread(() -> {
                try {
                    convertService.delSetFtpFile(tempPDF, fileNames);
                } catch (Exception e1) {
                    log.error("====> 电子签章定时任务开始.scan.ftp操作过的文件删除：" + e1.getMessage());
                }
            }).start();

            if (StringUtils.isNotEmpty(successFile)) {
                String[] successSplit = successFile.split(",");
                for (String fileName : successSplit) {
                    String successFilePath = outDir + "/" + fileName;
                    // Removing ".pdf" after the split leaves just the queue id, e.g.
                    // "11queueId_7.pdf" gives "7".
                    String id = fileName.split("queueId_")[1].replace(".pdf", "");
                    String business_id = signatureQueuesRepository.getBuId(id);
                    // Sets the certificate's signing status to "2" and stores the signed file
                    // path. ITEM_CERTIFICATEDATE is filled with NOW() only when it is still null.
                    String updateSql = "UPDATE tlk_certificate SET ITEM_SIGNATURED_PROCESSED_STATUS=\"2\",ITEM_LAST_SIGNATURED_PROCESSED_TIME=NOW(),ITEM_CERTIFICATEDATE=IFNULL(ITEM_CERTIFICATEDATE,NOW()),ITEM_LAST_SIGNATURED_PROCESSED_RESULT=\"完成\",ITEM_ATTACHMENT=? WHERE ID=?";
                    jdbcTemplate.update(updateSql, successFilePath, business_id);
                    signatureQueuesRepository.updateSignature(1, new Date(), "成功", id);
                }
            }
            if (failList != null) {
                // Marks all failed ids in one repository call, with status 2 as in accept.
                signatureQueuesRepository.updateSignatures(2, new Date(), "未成功签章", failList);
            }
            log.info("====> 电子签章定时任务开始.scan.50个PDF已签章文件存FTP耗时：" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            // Rows already updated before the exception are left as they are.
            log.error("====> 电子签章定时任务开始.scan.updateSql error：" + ExceptionUtils.getStackMessage(e));
            return;
        }
    }

    @Data
    public static class Resource {
        private int errcode;
        private String errmsg;
        private Object data;
    }

    /**
     * 签章数据
     */
    @Data
    public static class SignatureData {
        /**
         * Filled by fastjson from each queue row's data JSON; accept then adds zYear/zMonth/zDay,
         * unSignaturePDF and the absolute headphoto before passing the whole object as formData.
         */
        private String name;
        private String address;
        private String headphoto;
        private String idcardno;
        private String year;
        private String month;
        private String day;
        private String certificateno;
        private String isSignature;
        /**
         * Issue date in yyyy-MM-dd; when empty, accept uses today's date.
         */
        private String fzDate;
        private String zYear;
        private String zMonth;
        private String zDay;
        private String signatureImg;
        private String unSignaturePDF;
        private String signaturePDF;
    }
}

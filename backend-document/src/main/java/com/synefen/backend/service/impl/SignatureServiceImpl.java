/*
 * Provides three job entry points, and each returns at once when signing is switched off.
 * documentSignature takes up to 100 waiting rows from the document queue in ID order and posts
 * each one to the signing HTTP service. It turns each reply into a partial update row through
 * applyResult and writes that row with updateById. bazgzSignature and syncJT only call
 * collaborator steps in a fixed sequence, so their order is the contract here. A row whose call
 * throws keeps status 0, so the next run picks it up again.
 */
package com.synefen.backend.service.impl;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.synefen.backend.config.SignatureConfigs;
import com.synefen.backend.dao.mapper.SignatureQueuesDocumentMapper;
import com.synefen.backend.domain.signature.service.BeiJingInJTLZSignature;
import com.synefen.backend.domain.signature.service.SignatureToPDFService;
import com.synefen.backend.dto.Result;
import com.synefen.backend.entity.SignatureQueuesDocument;
import com.synefen.backend.service.SignatureService;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 签章相关服务: 文书签章、保安员资格证签章、京通靓证同步
 */
@Service
public class SignatureServiceImpl implements SignatureService {

    private static final Logger log = LoggerFactory.getLogger(SignatureServiceImpl.class);

    /** 待签章 */
    static final String STATUS_WAITING = "0";
    /** 签章成功 */
    static final String STATUS_SIGNED = "1";
    /** 签章失败 */
    static final String STATUS_FAILED = "2";

    /** 每次处理的文书数 */
    private static final int BATCH_SIZE = 100;

    @Autowired
    private SignatureConfigs signatureConfigs;

    @Autowired
    private SignatureQueuesDocumentMapper signatureQueuesDocumentMapper;

    @Autowired
    private SignatureToPDFService signatureToPDFService;

    @Autowired
    private BeiJingInJTLZSignature beiJingInJTLZSignature;

    /**
     * 文书签章: 待签章(status 0)的文书逐个交签章服务, 成功的 file_url 指向签章后文件
     */
    @Override
    public void documentSignature() {
        // Boolean.FALSE.equals means a null enable flag counts as enabled, so only an explicit
        // false stops the job.
        if (Boolean.FALSE.equals(signatureConfigs.getEnable())) {
            log.info("====> 文书签章未启用");
            return;
        }
        // last() appends raw SQL, so the batch is the 100 oldest waiting IDs; rows that keep
        // throwing stay at status 0 and hold their place at the front of later batches.
        List<SignatureQueuesDocument> documents = signatureQueuesDocumentMapper.selectList(
                new QueryWrapper<SignatureQueuesDocument>().eq("status", STATUS_WAITING).orderByAsc("ID").last("limit " + BATCH_SIZE));
        log.info("====> 文书签章.待签章文书数：" + documents.size());
        for (SignatureQueuesDocument document : documents) {
            Result result;
            try {
                result = sign(document);
            } catch (Exception e) {
                // 签章服务不可用时保持待签章, 下次重试
                log.error("====> 文书签章.签章服务调用异常：【ID:" + document.getId() + "】" + e.getMessage());
                // Skipping leaves the row completely untouched (status, lastmodified and
                // file_url), unlike a refusal from the service, which marks it failed.
                continue;
            }
            // The update entity has only some fields set; with MyBatis-Plus updateById skipping
            // null fields by default, a failed row keeps its original file_url.
            SignatureQueuesDocument update = applyResult(document.getId(), result);
            signatureQueuesDocumentMapper.updateById(update);
            log.info("====> 文书签章.【ID:" + document.getId() + "】status=" + update.getStatus() + "," + update.getProcessed_result());
        }
    }

    /**
     * 调用签章服务
     */
    private Result sign(SignatureQueuesDocument document) {
        // An ordered JSONObject keeps the keys in insertion order in the posted body.
        JSONObject body = new JSONObject(true);
        body.put("id", document.getId());
        body.put("file_url", document.getFile_url());
        body.put("stamp_xy", document.getStamp_xy());
        body.put("business_id", document.getBusiness_id());
        body.put("business_type", document.getBusiness_type());
        body.put("business_name", document.getBusiness_name());
        // The response is closed by try-with-resources, and both connect and read wait at most 60
        // seconds.
        try (HttpResponse response = HttpRequest.post(signatureConfigs.getApi())
                .body(body.toJSONString(), "application/json;charset=utf-8")
                .timeout(60000)
                .execute()) {
            // Any non-2xx status becomes an exception, so documentSignature leaves the document
            // waiting instead of recording a failure.
            if (!response.isOk()) {
                throw new IllegalStateException("签章服务返回HTTP " + response.getStatus());
            }
            return JSON.parseObject(response.body(), Result.class);
        }
    }

    /**
     * 签章结果: retType "0" 且有签章文件为成功(status 1, file_url 为签章后文件), 其余为失败(status 2, 附原因)
     */
    static SignatureQueuesDocument applyResult(String id, Result result) {
        // Static and package-private so the mapping can be unit-tested without HTTP or a database.
        SignatureQueuesDocument update = new SignatureQueuesDocument();
        update.setId(id);
        update.setLastmodified(new Date());
        // Any non-null data is turned into a string, so a non-string payload is taken as a file
        // path in its string form.
        String signedFile = result == null || result.getData() == null ? null : String.valueOf(result.getData());
        // Example: success("签章成功", "/a_signed.pdf") gives status 1 with file_url "/a_signed.pdf",
        // while fail("印章已过期") gives status 2 with "签章失败：印章已过期" and no file_url.
        if (result != null && Result.SUCCESS.equals(result.getRetType()) && StringUtils.isNotBlank(signedFile)) {
            update.setStatus(STATUS_SIGNED);
            update.setFile_url(signedFile);
            update.setProcessed_result(StringUtils.defaultIfEmpty(result.getMsg(), "签章成功"));
        } else {
            update.setStatus(STATUS_FAILED);
            // A null reply gives "签章失败：签章服务无返回"; an empty message falls back to "无签章文件".
            update.setProcessed_result("签章失败：" + (result == null ? "签章服务无返回" : StringUtils.defaultIfEmpty(result.getMsg(), "无签章文件")));
        }
        return update;
    }

    /**
     * 保安员资格证签章: 生成PDF -> 签章设备签章 -> 扫描签章结果 -> 超时状态恢复
     */
    @Override
    public void bazgzSignature() {
        if (Boolean.FALSE.equals(signatureConfigs.getEnable())) {
            log.info("====> 资格证签章未启用");
            return;
        }
        // All four steps run one after another in a single call, each on its own.
        signatureToPDFService.cerPDF();
        signatureToPDFService.signQuicklyExCGI();
        signatureToPDFService.scan();
        signatureToPDFService.changeStatus();
    }

    /**
     * 京通靓证: 先解析上一轮请求的结果, 再生成请求文件(资格证、许可证正副本、废止)
     */
    @Override
    public void syncJT() {
        if (Boolean.FALSE.equals(signatureConfigs.getEnable())) {
            log.info("====> 京通靓证未启用");
            return;
        }
        // The two use* calls run before the three init* calls, so answers present in the ferry are
        // read before new request files are written in the same round.
        beiJingInJTLZSignature.useJTLZ();
        beiJingInJTLZSignature.useJTLZFZ();
        beiJingInJTLZSignature.initJTLZ();
        beiJingInJTLZSignature.initJTLZDocument();
        beiJingInJTLZSignature.initJTLZFZ();
    }
}

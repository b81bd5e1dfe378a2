/*
 * Request handed to the ferry service. create fills the routing fields (region, apps, service and
 * callback URLs, FTP flag, out directory) and defaults fileType to data; assign then switches it
 * to file or data and attaches the JSON payload and attachment info.
 */
package com.synefen.backend.domain.syncs.dtos;

import com.alibaba.fastjson.annotation.JSONField;
import com.synefen.runtime.domain.snapshoots.FormSyncTargetConfigSnapshot;

import java.util.Map;

import lombok.Data;
import org.springframework.util.StringUtils;

/**
 * 交给摆渡服务的数据导入请求
 */
@Data
public class FtpDataImportRequestDto {
    private String regionId;
    private String srcApp;
    private String targetApp;
    /** 目标应用上的服务地址 */
    private String targetServiceUrl;
    private String callbackUrl;
    private boolean syncViaFtp;
    /** 本地请求文件的目录 */
    private String outRequestDir;
    /** data 或 file */
    private String fileType;
    /** DbDataImportRequestDto 的 JSON */
    private String data;
    /** 附件的下载地址, 逗号分隔 */
    private String fileUrls;
    /** 附件: 原始路径 -> 下载地址 */
    private Map<String, String> filePaths;

    public static FtpDataImportRequestDto create(String regionId, String srcApp, String targetApp,
                                                 String targetServiceUrl, String callbackUrl,
                                                 boolean syncViaFtp, String outRequestDir) {
        FtpDataImportRequestDto dto = new FtpDataImportRequestDto();
        dto.setRegionId(regionId);
        dto.setSrcApp(srcApp);
        dto.setTargetApp(targetApp);
        dto.setTargetServiceUrl(targetServiceUrl);
        dto.setCallbackUrl(callbackUrl);
        dto.setSyncViaFtp(syncViaFtp);
        dto.setOutRequestDir(outRequestDir);
        dto.setFileType("data");
        return dto;
    }

    public void assign(boolean dispatchFile, String data, String fileUrls, Map<String, String> filePaths) {
        // A true dispatchFile gives "file" and false gives "data". All four fields are
        // overwritten, so a null argument clears the earlier value.
        setFileType(dispatchFile ? "file" : "data");
        setData(data);
        setFileUrls(fileUrls);
        setFilePaths(filePaths);
    }

    /**
     * 文件同步时是否有附件要交给摆渡
     */
    @JSONField(serialize = false)
    public boolean isNeedFile2Execute() {
        // The annotation keeps this out of fastjson output. It is false for null or empty fileUrls
        // and true for any non-empty string, such as a single URL.
        return StringUtils.hasLength(fileUrls);
    }

    /**
     * 摆渡服务的地址: 同步目标配置的地址
     */
    public String getRequestUrl(FormSyncTargetConfigSnapshot targetConfig) {
        // Uses only the given target config; a null config throws NullPointerException.
        return targetConfig.getUrl();
    }
}

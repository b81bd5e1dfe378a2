/*
 * Reply from the ferry service, read after a push; IsSucceed simply returns the success flag.
 */
package com.synefen.backend.domain.syncs.dtos;

import lombok.Data;

/**
 * 摆渡服务的应答: 成功时 data 为摆渡服务的消息ID
 */
@Data
public class FtpDataImportResponseDto {
    private boolean success;
    private String message;
    private String data;

    public boolean IsSucceed() {
        return success;
    }
}

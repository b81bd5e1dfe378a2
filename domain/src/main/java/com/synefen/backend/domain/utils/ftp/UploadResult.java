/*
 * Holds one file name and whether its FTP upload returned true; UploadTask builds it.
 */
package com.synefen.backend.domain.utils.ftp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 单个文件上传FTP的结果
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UploadResult {
    private String fileName;
    private boolean result;
}

package com.synefen.backend.domain.enums;

/**
 * 同步类型
 */
public enum SyncType {
    /**
     *指定数据同步
     */
    DirectlyData,
    /**
     *指定文件同步
     */
    DirectlyFile,
    /**
     *Ftp数据同步
     */
    DataViaFtp,
    /**
     *Ftp文件同步
     */
    FileViaFtp;
}

/*
 * Constants for system column names, plus PathOption, which pairs a stored attachment path with
 * its downloadable path.
 */
package com.synefen.runtime.domain.constants;

import lombok.Data;

/**
 * 平台表单表的系统字段名
 */
public final class FieldNames {

    /** 主键 */
    public static final String ID = "ID";
    /** 租户(企业) */
    public static final String DOMAINID = "DOMAINID";
    /** 最后修改时间 */
    public static final String LASTMODIFIED = "LASTMODIFIED";
    /** 附件保存路径的前缀 */
    public static final String UPLOADS_PATH = "/uploads/";

    /**
     * Private so this constants holder is never instantiated.
     */
    private FieldNames() {
    }

    /**
     * 附件路径: 表单中保存的原始路径 与 可下载的完整路径
     */
    @Data
    public static class PathOption {
        private String originalPath;
        private String path;

        /**
         * Both values are stored as given; neither is checked or prefixed with UPLOADS_PATH.
         */
        public static PathOption create(String originalPath, String path) {
            PathOption option = new PathOption();
            option.setOriginalPath(originalPath);
            option.setPath(path);
            return option;
        }
    }
}

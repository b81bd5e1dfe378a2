/*
 * Carries one page of a table's export: its columns, its rows of named field values, deleted ids,
 * and markers for the SQL and time window used. Rows are built from FieldValue objects.
 * FieldValue.create looks for upload paths in a string value and turns each one into a download
 * URL plus a PathOption. markInfo is a separate call that records where the export came from, so
 * these three markers stay null until it runs.
 */
package com.synefen.runtime.domain.syncs.dtos;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.synefen.runtime.domain.constants.FieldNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 表单导出的数据集
 */
@Data
public class DataSetDto {
    private String tableName;
    private int totalCount;
    private Collection<Column> columns;
    private Collection<Row> rows;
    private Collection<String> deletedIds;
    /** 导出使用的SQL */
    private String sql;
    /** 导出的起始修改时间 */
    private Date fetchedModifiedTime;
    /** 本次导出到的最后修改时间 */
    private Date exportedTime;

    /**
     * Rows are copied into a new ArrayList, so a null rows argument throws here. Columns are
     * stored as passed, and deletedIds stays null.
     */
    public static DataSetDto create(String tableName, int totalCount, Collection<Column> columns, Collection<Row> rows) {
        DataSetDto dto = new DataSetDto();
        dto.setTableName(tableName);
        dto.setTotalCount(totalCount);
        dto.setColumns(columns);
        dto.setRows(new ArrayList<>(rows));
        return dto;
    }

    /**
     * Sets the three export markers in one call. Nothing here checks that fetchedModifiedTime
     * comes before exportedTime.
     */
    public void markInfo(String sql, Date fetchedModifiedTime, Date exportedTime) {
        setSql(sql);
        setFetchedModifiedTime(fetchedModifiedTime);
        setExportedTime(exportedTime);
    }

    @Data
    public static class Column {
        private String name;

        public static Column create(String name) {
            Column column = new Column();
            column.setName(name);
            return column;
        }

        /**
         * The match ignores case, so a column named "ID" or "id" both count. serialize = false
         * keeps this getter out of fastjson output, so it does not show up as an extra boolean
         * property.
         */
        @JSONField(serialize = false)
        public boolean isId() {
            return FieldNames.ID.equalsIgnoreCase(name);
        }

        @JSONField(serialize = false)
        public boolean isDomainId() {
            return FieldNames.DOMAINID.equalsIgnoreCase(name);
        }
    }

    @Data
    public static class Row {
        /**
         * Typed as Object because the id column's type depends on the source table. create does
         * not set domainId.
         */
        private Object id;
        private String domainId;
        private Collection<FieldValue> fieldValues;

        public static Row create(Object id, Collection<FieldValue> fieldValues) {
            Row row = new Row();
            row.setId(id);
            row.setFieldValues(fieldValues);
            return row;
        }
    }

    @Data
    public static class FieldValue {
        private String name;
        private Object value;
        /** 是否附件字段(值中含有附件路径) */
        private Boolean isFileValue = Boolean.FALSE;
        /** 附件的完整下载地址 */
        private Collection<String> fileUrls = new ArrayList<>();
        /**
         * Gets one entry per matched path, in the same order as fileUrls.
         */
        private Collection<FieldNames.PathOption> pathOptions = new ArrayList<>();

        /**
         * @param resourcePrefix 附件下载地址的前缀(站点资源地址)
         * @param domainId       租户
         * @param id             记录ID
         * @param name           字段名
         * @param value          字段值
         */
        public static FieldValue create(String resourcePrefix, String domainId, String id, String name, Object value) {
            FieldValue fieldValue = new FieldValue();
            fieldValue.setName(name);
            fieldValue.setValue(value);
            // Only string values are scanned for attachments. Any other type keeps isFileValue
            // false and empty URL lists.
            if (value instanceof String) {
                String prefix = resourcePrefix == null ? "" : resourcePrefix;
                if (prefix.endsWith("/")) {
                    prefix = prefix.substring(0, prefix.length() - 1);
                }
                for (String path : getUploadPaths((String) value)) {
                    String url = prefix + path;
                    fieldValue.getFileUrls().add(url);
                    fieldValue.getPathOptions().add(FieldNames.PathOption.create(path, url));
                }
                // True only if at least one path matched FieldNames.UPLOADS_PATH.
                fieldValue.setIsFileValue(!fieldValue.getFileUrls().isEmpty());
            }
            return fieldValue;
        }

        /**
         * 附件字段且有可下载的附件
         */
        @JSONField(serialize = false)
        public boolean isValidFile() {
            // Also guards against fileUrls being set to null through the generated setter.
            return Boolean.TRUE.equals(isFileValue) && fileUrls != null && !fileUrls.isEmpty();
        }

        /**
         * 附件值: JSON数组([{"path":"/uploads/.."}] 或 ["/uploads/.."]) 或以分号分隔的路径
         */
        private static List<String> getUploadPaths(String value) {
            List<String> paths = new ArrayList<>();
            String text = value.trim();
            // Once the JSON array parses, its result is returned even when it is empty, and
            // semicolon splitting is skipped. Only a parse failure falls through to the text form.
            if (text.startsWith("[")) {
                try {
                    JSONArray array = JSON.parseArray(text);
                    for (Object item : array) {
                        // Object items give their "path" key. Other items, such as plain strings,
                        // give their string form.
                        String path = item instanceof JSONObject ? ((JSONObject) item).getString("path") : String.valueOf(item);
                        if (path != null && path.startsWith(FieldNames.UPLOADS_PATH)) {
                            paths.add(path);
                        }
                    }
                    return paths;
                } catch (Exception ex) {
                    // 不是JSON, 按普通文本处理
                }
            }
            // A value like " p1 ; p2 " is split and trimmed into p1 and p2. Parts that do not
            // start with UPLOADS_PATH (a case-sensitive check) are dropped.
            for (String part : text.split(";")) {
                String path = part.trim();
                if (path.startsWith(FieldNames.UPLOADS_PATH)) {
                    paths.add(path);
                }
            }
            return paths;
        }
    }
}

/*
 * Licence document business types, each with an integer code, a description and its application
 * table name; getByValue maps a stored code back to its constant.
 */
package com.synefen.backend.domain.enums;

/**
 * 许可证文书业务类型(正本)与其申请业务表
 */
public enum DocumentType implements EnumValue {
    /** 保安服务公司设立许可 */
    SECURITY_SERVICE(15, "保安服务公司设立许可", "tlk_securitysevicek"),
    /** 名称变更 */
    NAME_CHANGE(25, "名称变更", "tlk_scope_namechanges"),
    /** 法定代表人变更 */
    LEGAL_CHANGE(45, "法定代表人变更", "tlk_legalchangek"),
    /** 住所变更 */
    ADDRESS_CHANGE(55, "住所变更", "tlk_scope_addresschangek"),
    /** 保安服务许可证变更 */
    LICENSE_CHANGE(65, "保安服务许可证变更", "tlk_securityservicelicensechange");

    private final int value;
    private final String desc;
    private final String tableName;

    DocumentType(int value, String desc, String tableName) {
        this.value = value;
        this.desc = desc;
        this.tableName = tableName;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * 按业务类型取枚举, 未知类型返回null
     */
    public static DocumentType getByValue(int value) {
        // Linear scan over the constants: 45 returns LEGAL_CHANGE, while an unknown code such as
        // 35 returns null, so callers must check for null.
        for (DocumentType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}

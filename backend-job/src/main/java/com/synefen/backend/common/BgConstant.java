package com.synefen.backend.common;

/**
 * 常量
 */
public class BgConstant {

    /**
     * 筛查服务配置key_标准
     */
    public static final String BG_SCREENING_SERVER_KEY_COMMON = "bsp_common";

    /**
     * 筛查服务配置key_湖南
     */
    public static final String BG_SCREENING_SERVER_KEY_HUNAN = "bsp_hunan";

    /**
     * 筛查服务配置key_模拟
     */
    public static final String BG_SCREENING_SERVER_KEY_MOCK = "bsp_mock";

    /**
     * 问卷问题类型_吸毒
     */
    public static final String BG_QUESTION_TYPE_XD_STR_1 = "吸毒";

    /**
     * 问卷问题类型_戒毒
     */
    public static final String BG_QUESTION_TYPE_XD_STR_2 = "戒毒";

    /**
     * 问卷问题类型_在逃
     */
    public static final String BG_QUESTION_TYPE_ZT_STR = "在逃";

    /**
     * 问卷问题类型_精神病
     */
    public static final String BG_QUESTION_TYPE_JSB_STR = "精神病";

}

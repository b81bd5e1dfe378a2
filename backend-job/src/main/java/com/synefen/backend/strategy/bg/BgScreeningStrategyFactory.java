/*
 * Maps a server key to the matching screening strategy bean and fetches it from the Spring context
 * on each call instead of holding instances. Three keys are recognised, and any other key throws a
 * RuntimeException whose message carries the key.
 */
package com.synefen.backend.strategy.bg;

import com.synefen.backend.common.BgConstant;
import com.synefen.backend.common.utils.SpringContextUtils;
import com.synefen.backend.strategy.bg.impl.CommonBgScreeningCompare;
import com.synefen.backend.strategy.bg.impl.HunanBgScreeningCompare;
import com.synefen.backend.strategy.bg.impl.MockBgScreeningCompare;

/**
 * 背筛对比策略工厂
 */
public class BgScreeningStrategyFactory {

    /**
     * 获取对比策略方法
     *
     * @param serverKey 服务类型
     */
    public static BgScreeningStrategy getBYServerKey(String serverKey) {

        // A switch on a String throws NullPointerException for a null serverKey, so that case
        // never reaches the default branch's RuntimeException.
        switch (serverKey) {
            case BgConstant.BG_SCREENING_SERVER_KEY_COMMON:
                return SpringContextUtils.getBean(CommonBgScreeningCompare.class);
            case BgConstant.BG_SCREENING_SERVER_KEY_HUNAN:
                return SpringContextUtils.getBean(HunanBgScreeningCompare.class);
            case BgConstant.BG_SCREENING_SERVER_KEY_MOCK:
                return SpringContextUtils.getBean(MockBgScreeningCompare.class);
            default:
                throw new RuntimeException(String.format("获取处置策略异常，无此处置类型，auditTypeEnum：%s", serverKey));
        }
    }
}

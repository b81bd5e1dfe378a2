package com.synefen.backend.strategy.bg;

import com.synefen.backend.dtos.bg.BgScreeningParams;
import com.synefen.backend.dtos.bg.BgScreeningResultDto;

import java.util.List;

/**
 * 背景人员筛查接口
 */
public interface BgScreeningStrategy {

    /**
     * 执行背筛
     *
     * @param params 请求参数
     * @return 背筛结果
     */
    List<BgScreeningResultDto> executeBgScreening(BgScreeningParams params);

}

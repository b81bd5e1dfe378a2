/*
 * Stands in for the screening API without calling it: for each ID number it logs and parses a
 * fixed response through the base class, then tags the resulting DTO with that ID. The list it
 * returns has one entry per input ID, in input order.
 */
package com.synefen.backend.strategy.bg.impl;

import com.synefen.backend.dtos.bg.BgScreeningParams;
import com.synefen.backend.dtos.bg.BgScreeningResultDto;
import com.synefen.backend.strategy.bg.BgScreeningStrategy;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 模拟背筛对比: 不调用背筛接口, 每个身份证号均按无问题结果处理
 */
@Service
public class MockBgScreeningCompare extends BaseBgScreeningCompare implements BgScreeningStrategy {

    private final static Logger log = LoggerFactory.getLogger(MockBgScreeningCompare.class);

    /**
     * A code of 200 with an empty censorResult list: a response that names no problem record.
     */
    private static final String CLEAN_RESULT = "{\"code\":200,\"data\":{\"censorResult\":[]}}";

    @Override
    public List<BgScreeningResultDto> executeBgScreening(BgScreeningParams params) {
        List<BgScreeningResultDto> resultDtoList = new ArrayList<>();
        for (String idnum : params.getBgUserIdnumList()) {
            log.info("身份证号：{}，模拟背筛，返回值：{}", idnum, CLEAN_RESULT);
            BgScreeningResultDto resultDto = super.getResultDtoByApiResult(CLEAN_RESULT);
            // The parsed response carries no ID number, so the ID is set from the loop.
            resultDto.setIdnum(idnum);
            resultDtoList.add(resultDto);
        }
        return resultDtoList;
    }
}

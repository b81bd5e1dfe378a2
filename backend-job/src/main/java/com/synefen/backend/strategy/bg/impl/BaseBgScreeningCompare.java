/*
 * Turns the raw JSON body from a screening API into a result DTO for the strategy classes that
 * extend it. The isProblem flag ends in one of three states. It is true when the response lists
 * censor results, and false when it lists none or has no data. It stays unset when the code is
 * 500, and callers use that to drop that person's result.
 */
package com.synefen.backend.strategy.bg.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.synefen.backend.dtos.bg.BgScreeningApiResultDto;
import com.synefen.backend.dtos.bg.BgScreeningResultDto;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseBgScreeningCompare {

    private final static Logger log = LoggerFactory.getLogger(BaseBgScreeningCompare.class);

    /**
     * 获取结果DTO
     *
     * @param result api server返回结果
     * @return 返回值
     */
    public BgScreeningResultDto getResultDtoByApiResult(String result) {
        BgScreeningResultDto resultDto = new BgScreeningResultDto();
        // The raw body is stored before parsing, so it is kept whatever the parse outcome.
        resultDto.setApiResult(result);

        BgScreeningApiResultDto apiResultDto = JSONObject.parseObject(result, BgScreeningApiResultDto.class);
        if (apiResultDto.getCode() == 500){
            log.info("认证接口异常，返回500");
        }
        else if (apiResultDto.getData() != null) {

            if (CollectionUtil.isNotEmpty(apiResultDto.getData().getCensorResult())) {
                List<String> problemDetailList = new ArrayList<>();
                for (BgScreeningApiResultDto.ApiResultDataCensorResultDto censorResultDto : apiResultDto.getData().getCensorResult()) {
                    // Entries without data or with a blank detail are skipped, so a flagged person
                    // can end up with an empty detail list. For example, two censor entries that
                    // both have blank details give isProblem true and an empty list.
                    if (censorResultDto.getData() != null && StringUtils.isNotBlank(censorResultDto.getData().getDetail())) {
                        problemDetailList.add(censorResultDto.getData().getDetail());
                    }
                }

                // 不为空，说明背景人员查出问题
                resultDto.setIsProblem(true);
                resultDto.setProblemDetailList(problemDetailList);
            } else {
                // 没有问题
                resultDto.setIsProblem(false);
            }
        } else {
            // 没有问题
            resultDto.setIsProblem(false);
        }

        return resultDto;
    }
}

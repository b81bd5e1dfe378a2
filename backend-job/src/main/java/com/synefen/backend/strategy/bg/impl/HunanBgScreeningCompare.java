/*
 * Screening strategy for the Hunan server key, with the same loop as the common strategy. It sends
 * one GET per ID number, built by appending the number to the API string, and logs the body with
 * the status. Only 2xx responses are parsed, by the shared base method.
 */
package com.synefen.backend.strategy.bg.impl;

import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.synefen.backend.dtos.bg.BgScreeningParams;
import com.synefen.backend.dtos.bg.BgScreeningResultDto;
import com.synefen.backend.strategy.bg.BgScreeningStrategy;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 湖南背筛对比
 */
@Service
public class HunanBgScreeningCompare extends BaseBgScreeningCompare implements BgScreeningStrategy {

    private final static Logger log = LoggerFactory.getLogger(HunanBgScreeningCompare.class);

    @Override
    public List<BgScreeningResultDto> executeBgScreening(BgScreeningParams params) {

        List<BgScreeningResultDto> resultDtoList = new ArrayList<>();

        for (String idnum : params.getBgUserIdnumList()) {

            HttpResponse response = HttpUtil.createGet(params.getApi().concat(idnum)).execute();
            String apiResult = response.body();

            log.info("身份证号：{}，调用背筛接口，状态：{}，返回值：{}", idnum, response.getStatus(), apiResult);

            if (response.isOk()) {
                log.info("身份证号：{}，调用背筛接口成功", idnum);

                BgScreeningResultDto resultDto = super.getResultDtoByApiResult(apiResult);
                resultDto.setIdnum(idnum);
                // A null flag means the body carried code 500, so that person is left out. As with
                // a non-2xx status, the caller gets no entry for them.
                if (resultDto.getIsProblem() != null) {
                    resultDtoList.add(resultDto);
                }

            } else {
                log.info("身份证号：{}，调用背筛接口失败", idnum);
            }
        }

        return resultDtoList;
    }
}

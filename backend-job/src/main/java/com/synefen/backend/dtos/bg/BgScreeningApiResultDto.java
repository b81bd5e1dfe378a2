/*
 * Mirrors the JSON body of the background-screening API: a code, then data.censorResult, a list
 * whose entries each hold data.detail with the text of one problem record.
 */
package com.synefen.backend.dtos.bg;

import lombok.Data;

import java.util.List;

/**
 * 背筛接口返回结果
 */
@Data
public class BgScreeningApiResultDto {

    private int code;

    private ApiResultDataDto data;

    @Data
    public static class ApiResultDataDto {
        private List<ApiResultDataCensorResultDto> censorResult;
    }

    @Data
    public static class ApiResultDataCensorResultDto {
        private ApiResultDataCensorResultDataDto data;
    }

    @Data
    public static class ApiResultDataCensorResultDataDto {
        /**
         * 问题详情
         */
        private String detail;
    }
}

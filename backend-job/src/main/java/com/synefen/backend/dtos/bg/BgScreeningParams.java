/*
 * Lombok data holder that pairs an api string with the list of ID numbers to screen.
 */
package com.synefen.backend.dtos.bg;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class BgScreeningParams {

    // 接口
    private String api;
    // 人员身份证
    private List<String> bgUserIdnumList;
}

/*
 * Request body for manual screening. idnumList is read only when manualType is 1.
 */
package com.synefen.backend.dtos.request;

import java.util.List;

import lombok.Data;

@Data
public class ManualBgRequest {

    // 手动筛查类型
    // 1	手动输入身份证筛查
    // 2	新进员工筛查
    // 3	定时筛查
    private Integer manualType;

    private List<String> idnumList;

}

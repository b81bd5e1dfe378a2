/*
 * Contract for the three ways to start a screening run: new hires, periodic rescreening, and a
 * caller-supplied list of ID numbers.
 */
package com.synefen.backend.service;

import java.util.List;

public interface BgScreeningService {

    /**
     * 执行新入职背筛
     */
    void runNewRecruit();

    /**
     * 执行定期背筛
     */
    void runIntervals();

    /**
     * 执行手动背筛
     * @param bgUserIdnumList 需要背筛的人员身份证号码集合
     */
    void runManual(List<String> bgUserIdnumList);

}

/*
 * Holds one person's screening outcome and derives the values stored from it: a 0/1 status, a
 * comma-joined detail string, and three classifications of the problem details. The
 * classifications test each detail against BgConstant marker strings. Each classifier walks
 * problemDetailList in order, and for each detail the first matching marker wins. A detail
 * matching no marker falls into a catch-all category. getBgScreeningUserExecLog packs these
 * derived values, together with the raw apiResult, into a new log entity.
 */
package com.synefen.backend.dtos.bg;

import cn.hutool.core.collection.CollectionUtil;

import com.synefen.backend.common.BgConstant;
import com.synefen.backend.entity.BgScreeningUserExecLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class BgScreeningResultDto {

    private String idnum;

    private Boolean isProblem;

    private List<String> problemDetailList;

    private String apiResult;

    public Integer getBgStatus(){
        // isProblem is unboxed here, so it must be non-null. True gives 1 and false gives 0.
        if(isProblem) {
            return 1;
        }
        return 0;
    }

    public String getProblemDetail(){
        if(CollectionUtil.isNotEmpty(problemDetailList)) {
            return String.join(",",problemDetailList);
        }
        return "";
    }
    /**
     * Returns an empty set unless isProblem is true and details exist. There is no branch for the
     * JSB marker, so those details count as type 3. For example, one XD detail plus one unmatched
     * detail gives {2, 3}, and only ZT details give {1}.
     */
    public Set<Integer> getQuestionType(){
        Set<Integer> result = new HashSet<>();
        if(isProblem && CollectionUtil.isNotEmpty(problemDetailList)){
            List<String> zdList = new ArrayList<>();
            for (String detail:problemDetailList){
                if(StringUtils.contains(detail,BgConstant.BG_QUESTION_TYPE_XD_STR_1) || StringUtils.contains(detail,BgConstant.BG_QUESTION_TYPE_XD_STR_2)) {
                    result.add(2);
                }
                else if(StringUtils.contains(detail,BgConstant.BG_QUESTION_TYPE_ZT_STR)) {
                    result.add(1);
                }
                else{
                    zdList.add(detail);
                }
            }
            // Type 3 is added whenever at least one detail matched neither marker.
            if(CollectionUtil.isEmpty(result) || CollectionUtil.isNotEmpty(zdList)) {
                result.add(3);
            }
        }
        return result;
    }
    /**
     * Builds a bitmask: 1 is ZT, 2 is XD, 4 is the catch-all and 8 is JSB. A detail containing
     * both XD and ZT markers sets only 2. For example, XD and JSB details give 2|8=10, and adding
     * an unmatched detail gives 14.
     */
    public int getBgResultType(){
        int result = 0;
        if(isProblem && CollectionUtil.isNotEmpty(problemDetailList)){
            List<String> zdList = new ArrayList<>();
            for (String detail:problemDetailList){
                if(StringUtils.contains(detail,BgConstant.BG_QUESTION_TYPE_XD_STR_1) || StringUtils.contains(detail,BgConstant.BG_QUESTION_TYPE_XD_STR_2)) {
                    result |= (int) Math.pow(2,1);
                }
                else if(StringUtils.contains(detail,BgConstant.BG_QUESTION_TYPE_ZT_STR)) {
                    result |= (int) Math.pow(2,0);
                }
                else if(StringUtils.contains(detail,BgConstant.BG_QUESTION_TYPE_JSB_STR)) {
                    result |= (int) Math.pow(2,3);
                }
                else{
                    zdList.add(detail);
                }
            }
            if(result == 0 || CollectionUtil.isNotEmpty(zdList)) {
                // The compound assignment narrows the double 4.0 back to int. Bit 4 is never set
                // earlier, so adding it here has the same effect as OR.
                result += Math.pow(2,2);
            }
        }
        return result;
    }

    /**
     * Appends one label plus a full-width comma for each classified detail, so repeats are kept.
     * For example, two XD details then one ZT detail give "吸毒，吸毒，在逃，". The result is empty when
     * there is no problem.
     */
    public String getBgResult(){
        StringBuffer result = new StringBuffer();
        if(isProblem && CollectionUtil.isNotEmpty(problemDetailList)){
            List<String> zdList = new ArrayList<>();
            for (String detail:problemDetailList){
                if(StringUtils.contains(detail,BgConstant.BG_QUESTION_TYPE_XD_STR_1) || StringUtils.contains(detail,BgConstant.BG_QUESTION_TYPE_XD_STR_2)) {
                    result.append("吸毒，");
                }
                else if(StringUtils.contains(detail,BgConstant.BG_QUESTION_TYPE_ZT_STR)) {
                    result.append("在逃，");
                }
                else if(StringUtils.contains(detail,BgConstant.BG_QUESTION_TYPE_JSB_STR)) {
                    result.append("精神病，");
                }
                else{
                    zdList.add(detail);
                }
            }
            // An empty buffer here means no detail matched any marker, so the catch-all label is
            // appended.
            if(result.toString().equals("") || CollectionUtil.isNotEmpty(zdList)) {
                result.append("重点，");
            }
        }
        return result.toString();
    }


    /**
     * Creates a fresh entity with type fixed at 2. questionType takes the getBgResultType bitmask,
     * not the getQuestionType set.
     */
    public BgScreeningUserExecLog getBgScreeningUserExecLog(Date now,Long bgUserId){
        BgScreeningUserExecLog log = new BgScreeningUserExecLog();
        log.setType(2);
        log.setCreatedTime(now);
        log.setIdnum(idnum);
        log.setShortResult(getProblemDetail());
        log.setResult(apiResult);
        log.setQuestionType(getBgResultType());
        log.setBgUserId(bgUserId);

        return log;
    }
}

/*
 * Checks how BgScreeningResultDto derives question types, a result bit sum, a summary text and a
 * status from isProblem and the detail strings. Details are classed as drug, fugitive,
 * mental-illness or other key-person records.
 */
package com.synefen.backend.dtos.bg;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * 背筛结果: 问题类型、结果类型与结果文字的推导
 */
class BgScreeningResultDtoTest {

    /**
     * Builds a DTO from the flag and the details in the given order; with no details the list is
     * empty.
     */
    static BgScreeningResultDto result(boolean problem, String... details) {
        BgScreeningResultDto dto = new BgScreeningResultDto();
        dto.setIsProblem(problem);
        dto.setProblemDetailList(Arrays.asList(details));
        return dto;
    }

    @Test
    void eachKindOfRecordMapsToItsTypeBitAndText() {
        // Worked example: the four details give question types {1, 2, 3} and bits 1 + 2 + 4 + 8 =
        // 15. The summary names the kinds in the order drug, fugitive, mental illness, key person,
        // each followed by a full-width comma, while problemDetail joins the raw details with
        // ASCII commas in input order.
        BgScreeningResultDto all = result(true, "吸毒人员", "在逃人员", "精神病人", "盗窃前科");
        assertEquals(Set.of(1, 2, 3), all.getQuestionType());
        assertEquals(1 + 2 + 4 + 8, all.getBgResultType());
        assertEquals("吸毒，在逃，精神病，重点，", all.getBgResult());
        assertEquals("吸毒人员,在逃人员,精神病人,盗窃前科", all.getProblemDetail());
    }

    @Test
    void mentalIllnessAloneIsAKeyPersonQuestionButItsOwnResultBit() {
        // Mental illness alone counts as question type 3, the key-person type, but sets result bit
        // 8, not the key-person bit 4.
        BgScreeningResultDto mental = result(true, "精神病人");
        assertEquals(Set.of(3), mental.getQuestionType());
        assertEquals(8, mental.getBgResultType());
        assertEquals("精神病，", mental.getBgResult());

        // A community drug-rehabilitation detail counts as drug (type 2). Two drug details
        // together still set bit 2 only once, so the bits combine by OR, not by addition.
        BgScreeningResultDto rehab = result(true, "社区戒毒");
        assertEquals(Set.of(2), rehab.getQuestionType());
        assertEquals("吸毒，", rehab.getBgResult());

        // 两条记录同属吸毒: 结果类型仍只有吸毒一位
        assertEquals(2, result(true, "吸毒人员", "社区戒毒").getBgResultType());
    }

    @Test
    void problemWithoutDetailsIsKeyPersonAndCleanResultIsEmpty() {
        // A problem flag with no details yields no question types and a bit sum of 0.
        BgScreeningResultDto noDetail = result(true);
        assertEquals(Collections.emptySet(), noDetail.getQuestionType());
        assertEquals(0, noDetail.getBgResultType());

        // With isProblem false the details are ignored: empty types, 0 bits, empty summary and
        // status 0.
        BgScreeningResultDto clean = result(false, "吸毒人员");
        assertEquals(Collections.emptySet(), clean.getQuestionType());
        assertEquals(0, clean.getBgResultType());
        assertEquals("", clean.getBgResult());
        assertEquals(0, clean.getBgStatus());
    }
}

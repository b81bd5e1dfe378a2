/*
 * Checks that trans2BjGaServiceStatisticOdsEntity turns each source's audit status into a
 * transaction state, keeping the input order, and that a null list gives an empty result.
 */
package com.synefen.backend.domain.approval.utils;

import com.synefen.backend.domain.approval.entities.dest.BjGaServiceStatisticOdsEntity;
import com.synefen.backend.domain.approval.entities.source.BjApprovalDataEntity;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 审核状态到办理状态: 0/1/4 -> 2, 2/3 -> 1, 其余(含无法解析) -> 3
 */
class DataTransformUtilTest {

    @Test
    void auditStatusMapsToTransactionState() {
        List<BjApprovalDataEntity> sources = new ArrayList<>();
        // Covers every mapped code, plus an out-of-range code, a negative value, non-numeric text
        // and null, all of which are expected to give 3.
        for (String audit : Arrays.asList("0", "1", "2", "3", "4", "5", "-1", "审核中", null)) {
            BjApprovalDataEntity source = new BjApprovalDataEntity();
            // Ids come out as p0 to p8, because the list size is read before each add.
            source.setId("p" + sources.size());
            source.setAuditStatus(audit);
            sources.add(source);
        }
        List<Integer> states = DataTransformUtil.trans2BjGaServiceStatisticOdsEntity(sources).stream()
                .map(BjGaServiceStatisticOdsEntity::getTransactionState).collect(Collectors.toList());
        // The expected list is compared by position, so this also checks that the output order
        // matches the input order.
        assertEquals(Arrays.asList(2, 2, 1, 1, 2, 3, 3, 3, 3), states);
        assertTrue(DataTransformUtil.trans2BjGaServiceStatisticOdsEntity(null).isEmpty());
    }
}

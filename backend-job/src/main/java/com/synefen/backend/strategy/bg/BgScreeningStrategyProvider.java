/*
 * Adapts the screening strategies to the domain's screening provider interface. Each call looks up
 * a strategy by the configured server key, runs it on the ID numbers with the configured API, and
 * maps each result to a ScreeningDTO of ID number, status and problem detail. The single-ID method
 * reuses the batch path.
 */
package com.synefen.backend.strategy.bg;

import com.synefen.backend.configs.ScreeningConfig;
import com.synefen.backend.domain.models.Result;
import com.synefen.backend.domain.models.ScreeningDTO;
import com.synefen.backend.domain.screening.service.BackgrounpScreeningProvider;
import com.synefen.backend.dtos.bg.BgScreeningParams;
import com.synefen.backend.dtos.bg.BgScreeningResultDto;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * 背调网接口(领域层 ScreeningFactory 所取): 按 myapps.screening.server-key 经背筛对比策略工厂执行背筛
 */
@Component
public class BgScreeningStrategyProvider implements BackgrounpScreeningProvider {

    private final ScreeningConfig screeningConfig;

    public BgScreeningStrategyProvider(ScreeningConfig screeningConfig) {
        this.screeningConfig = screeningConfig;
    }

    @Override
    public Result<ScreeningDTO> screening(String idnum) {
        // Wraps the one ID in an array and returns the first result, or null data when the
        // strategy returned no entries.
        Result<List<ScreeningDTO>> screenings = screenings(new String[]{idnum});
        return new Result<ScreeningDTO>().success(null, screenings.getData().isEmpty() ? null : screenings.getData().get(0));
    }

    @Override
    public Result<List<ScreeningDTO>> screenings(String[] idnums) {
        // The strategy is looked up on every call rather than once at construction.
        BgScreeningStrategy strategy = BgScreeningStrategyFactory.getBYServerKey(screeningConfig.getServerKey());
        List<BgScreeningResultDto> resultDtoList = strategy.executeBgScreening(new BgScreeningParams(screeningConfig.getApi(), Arrays.asList(idnums)));
        List<ScreeningDTO> screeningDTOS = resultDtoList.stream()
                .map(dto -> new ScreeningDTO(dto.getIdnum(), Boolean.TRUE.equals(dto.getIsProblem()) ? "1" : "0", dto.getProblemDetail()))
                .collect(Collectors.toList());
        // The success result carries a null message; only the data list matters to callers.
        return new Result<List<ScreeningDTO>>().success(null, screeningDTOS);
    }
}

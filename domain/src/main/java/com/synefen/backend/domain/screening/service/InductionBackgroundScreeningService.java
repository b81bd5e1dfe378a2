/*
 * Supplies the shared screening flow in BackgroundScreeningServiceAbstractImpl with its user
 * query: enabled users with an ID number who have never been screened.
 */
package com.synefen.backend.domain.screening.service;

import com.synefen.backend.domain.screening.factory.ScreeningFactory;
import com.synefen.backend.domain.screening.service.impl.BackgroundScreeningServiceAbstractImpl;

import org.springframework.stereotype.Service;

@Service
public class InductionBackgroundScreeningService extends BackgroundScreeningServiceAbstractImpl {

    protected InductionBackgroundScreeningService(ScreeningFactory screeningFactory) {
        super(screeningFactory);
    }

    @Override
    public String numSql() {
        // check stamps last_background_screening_time, so screened users drop out of this result;
        // 600 caps one run.
        return "SELECT bs.idnum,bs.user_id FROM bg_screening_users bs WHERE bs.idnum IS NOT NULL AND bs.enabled=1 AND bs.last_background_screening_time IS NULL LIMIT 600;";
    }
}

/*
 * Handles POST requests to /bg/screening/manual by reading manualType from the JSON body and
 * starting one of three BgScreeningService runs. Only the run for type 1 is given the request's
 * idnumList.
 */
package com.synefen.backend.controller;

import com.synefen.backend.dtos.request.ManualBgRequest;
import com.synefen.backend.service.BgScreeningService;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/bg/screening")
public class BgScreeningController {

    private static final Logger log = LoggerFactory.getLogger(BgScreeningController.class);

    @Autowired
    private BgScreeningService bgScreeningService;

    @PostMapping("/manual")
    public void manual(@RequestBody ManualBgRequest request) throws IOException {
        // Each manualType is compared after unboxing. Values 1, 2 and 3 each start one run, and
        // any other number does nothing. The endpoint returns no body in every case.
        if (request.getManualType() == 1) {
            bgScreeningService.runManual(request.getIdnumList());
        } else if (request.getManualType() == 2) {
            bgScreeningService.runNewRecruit();
        } else if (request.getManualType() == 3) {
            bgScreeningService.runIntervals();
        }
    }
}

package com.synefen.backend.domain.screening.service;

import com.synefen.backend.domain.models.Result;
import com.synefen.backend.domain.models.ScreeningDTO;

import java.util.List;

/**
 * 背调网接口
* */
public interface BackgrounpScreeningProvider {

     /**
      * 单挑数据查询
      * @param idnum
      * @return
      */
     Result<ScreeningDTO> screening(String idnum);

     /**
      * 批量查询
      * @param idnums
      * @return
      */
     Result<List<ScreeningDTO>> screenings(String []idnums);

}

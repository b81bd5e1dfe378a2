/*
 * MyBatis-Plus mapper that gives BgScreeningUserExecLog rows the CRUD methods inherited from
 * BaseMapper, with no custom queries.
 */
package com.synefen.backend.dao.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.synefen.backend.entity.BgScreeningUserExecLog;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface BgScreeningUserExecLogMapper extends BaseMapper<BgScreeningUserExecLog> {
}

/*
 * MyBatis-Plus mapper that gives BgScreeningUserResult rows the CRUD methods inherited from
 * BaseMapper, with no custom queries.
 */
package com.synefen.backend.dao.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.synefen.backend.entity.BgScreeningUserResult;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface BgScreeningUserResultMapper extends BaseMapper<BgScreeningUserResult> {
}

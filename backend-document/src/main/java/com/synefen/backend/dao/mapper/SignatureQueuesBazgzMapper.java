/*
 * Gives MyBatis-Plus CRUD access to SignatureQueuesBazgz rows through BaseMapper, with no custom
 * queries added.
 */
package com.synefen.backend.dao.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.synefen.backend.entity.SignatureQueuesBazgz;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface SignatureQueuesBazgzMapper extends BaseMapper<SignatureQueuesBazgz> {
}

/*
 * Reads contract configuration rows from t_contract_config, returning each row whose status equals
 * the given value, with its id, label, function and status.
 */
package com.welnevik.dao;

import com.welnevik.entity.ContractConfig;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface ContractConfigDao {

    @Select("select `id`,`label`,`function`,`status` from `t_contract_config` where `status` = #{status}")
    List<ContractConfig> findListByStatus(@Param("status")Integer status);

}

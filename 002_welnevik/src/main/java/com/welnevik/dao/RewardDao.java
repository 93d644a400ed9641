/*
 * Records reward amounts per wallet in t_reward, with the creation time set by the database, and
 * finds the row of a wallet.
 */
package com.welnevik.dao;

import com.welnevik.entity.Reward;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface RewardDao {

    @Options(keyColumn = "id", useGeneratedKeys = true)
    @Insert("insert into `t_reward` (`wallet`,`num`,`create_time`) values(#{wallet},#{num},NOW())")
    int add(Reward reward);

    /**
     * Returns null when no row matches; MyBatis throws if the wallet has more than one row.
     */
    @Select("select `id`,`wallet`,`num` from `t_reward` where `wallet` = #{wallet}")
    Reward findByWallet(@Param("wallet")String wallet);

}

/*
 * Stores sub-chain blocks in t_sub_block, each tagged with a chain id and an index within that
 * chain. It reads them back per chain or by transaction id.
 */
package com.welnevik.dao;

import com.welnevik.entity.SubBlock;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface SubBlockDao {

    @Options(keyColumn = "id", useGeneratedKeys = true)
    @Insert("insert into `t_sub_block` (`chain_id`,`index`,`miner`, `data`,`tx_id`,`crt_time`) " +
            "values(#{chainId}, #{index}, #{miner}, #{data}, #{txId}, NOW())")
    int add(SubBlock subBlock);

    /**
     * Orders by index within one chain rather than by insert id: highest index first, at most
     * tailNum rows.
     */
    @Select("select `id`,`chain_id`,`index`, `miner`, `data`, `tx_id`, unix_timestamp(`crt_time`) as crt_time from `t_sub_block` where chain_id=#{chainId} order by `index` DESC limit #{tailNum}")
    List<SubBlock> findTailBlocks(@Param("chainId")Long chainId, @Param("tailNum")Integer tailNum);

    /**
     * Returns null when no row has this tx_id.
     */
    @Select("select `id`,`chain_id`,`index`, `miner`, `data`, `tx_id`, unix_timestamp(`crt_time`) as crt_time from `t_sub_block` where `tx_id` = #{txId}")
    SubBlock findBytxId(@Param("txId")String txId);

}

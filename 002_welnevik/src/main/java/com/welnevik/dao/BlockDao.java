/*
 * Maps rows of the MySQL table t_block to Block objects through MyBatis annotations. It inserts
 * blocks, looks one up by id, index or hash, lists them newest first and deletes them from an
 * index upward. Listings order by the generated id, so newest means most recently inserted. The
 * range deletes for transactions, contract calls, inputs and outputs look up t_block, so they must
 * run before deleteRangeByBlockIndex here removes those block rows.
 */
package com.welnevik.dao;

import com.welnevik.entity.Block;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface BlockDao {

    /**
     * Writes the generated key back into block.id; the database sets crt_time with NOW().
     */
    @Options(keyColumn = "id", keyProperty = "id", useGeneratedKeys = true)
    @Insert("insert into `t_block` (`index`,`hash`,`pre_hash`,`nonce`,`timestamp`,`transactions`,`miner`,`size`,`crt_time`) " +
            "values(#{index},#{hash},#{preHash},#{nonce},#{timestamp},#{transactions},#{miner},#{size},NOW())")
    int add(Block block);

    @Delete("delete from `t_block` where `id` = #{id}")
    int delete(@Param("id")Long id);

    /**
     * Removes the block at blockIndex and every block with a higher index.
     */
    @Delete("delete from t_block where `index` >= #{blockIndex}")
    int deleteRangeByBlockIndex(@Param("blockIndex")Long blockIndex);

    @Select("select `hash` from `t_block` where `index` = #{index}")
    String findHashByIndex(@Param("index")Long index);

    @Select("select `id`,`index`,`hash`,`pre_hash`,`nonce`,`timestamp`,`transactions`,`miner`,`size` from `t_block` where `index` = #{index}")
    Block findByIndex(@Param("index")Long index);

    @Select("select `id`,`index`,`hash`,`pre_hash`,`nonce`,`timestamp`,`transactions`,`miner`,`size` from `t_block` where `hash` = #{hash}")
    Block findByHash(@Param("hash")String hash);

    @Select("select `id`,`index`,`hash`,`pre_hash`,`nonce`,`timestamp`,`transactions`,`miner`,`size` from `t_block` where `id` = #{id}")
    Block findById(@Param("id")Long id);

    @Select("select `id`,`index`,`hash`,`pre_hash`,`nonce`,`timestamp`,`transactions`,`miner`,`size`,unix_timestamp(`crt_time`) as crt_time " +
            "from `t_block` order by `id` DESC limit #{tailNum}")
    List<Block> findTailBlocks(@Param("tailNum")Integer tailNum);

    /**
     * Leaves id out of the selected columns, so the returned blocks have no id set.
     */
    @Select("select `index`,`hash`,`pre_hash`,`nonce`,`timestamp`,`transactions`,`miner`,`size`,unix_timestamp(`crt_time`) as crt_time " +
            "from `t_block` order by `id` DESC")
    List<Block> findBlocks();

    @Select("select count(0) from `t_block`")
    int count();

    /**
     * Returns the index of the last inserted row, or null when the table is empty.
     */
    @Select("select `index` from `t_block` order by `id` DESC limit 1")
    Long findNewHeight();

}

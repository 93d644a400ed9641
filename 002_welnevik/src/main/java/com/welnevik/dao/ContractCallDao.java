/*
 * Stores and queries contract function calls in t_contract_call, each tied to a transaction and,
 * through blc_id, to a block. updateBlockId sets blc_id after a row exists. Every read and the
 * count filter on blc_id is not null, so a call with no block is never returned or counted. The
 * list queries add the owning block's index as blcIndex through a correlated subquery and return
 * the most recently inserted rows first. Optional filters use MyBatis script and if tags, so a
 * null or empty argument drops that condition instead of matching empty values.
 */
package com.welnevik.dao;

import com.welnevik.entity.ContractCall;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface ContractCallDao {

    @Options(keyColumn = "id", useGeneratedKeys = true)
    @Insert("insert into t_contract_call (`blc_id`,`transaction_id`,`transaction_hash`,`function`,`args`,`key`,`value`,`crt_time`) " +
            "values (#{blcId},#{transactionId},#{transactionHash},#{function},#{args},#{key},#{value},NOW())")
    int add(ContractCall contractCall);

    @Delete("delete from `t_contract_call` where `transaction_id` = #{transactionId}")
    int delete(@Param("transactionId")Long transactionId);

    /**
     * Deletes calls whose blc_id is at or above the smallest id of the block at blockIndex. If no
     * block has that index, the subquery yields null and nothing is deleted, so it must run before
     * BlockDao removes those blocks.
     */
    @Delete("delete from t_contract_call where blc_id >= (select min(block.id) from t_block block where block.index = #{blockIndex})")
    int deleteRangeByBlockIndex(@Param("blockIndex")Long blockIndex);

    /**
     * Returns one matching call that has a block. There is no order by, so when several rows
     * match, the database chooses which one limit 0,1 returns.
     */
    @Select("<script>select `id`,`blc_id`,`transaction_id`,`transaction_hash`,`function`,`args`,`key`,`value`,unix_timestamp(`crt_time`) as crt_time " +
            " from `t_contract_call` where `blc_id` is not null " +
            " <if test='function!=null and function!=\"\"'> " +
            " and `function` = #{function} " +
            " </if> " +
            "<if test='key!=null and key!=\"\"'> " +
            " and `key` = #{key} " +
            " </if> " +
            "<if test='value!=null and value!=\"\"'> " +
            " and `value` = #{value} " +
            " </if>" +
            " limit 0,1</script>")
    ContractCall findOne(@Param("function")String function, @Param("key")String key, @Param("value")String value);

    /**
     * The prefix is joined with % for LIKE, so keyPrefix "ab" matches keys "ab" and "abc". A % or
     * _ inside the prefix also acts as a wildcard.
     */
    @Select("<script>select `id`,`blc_id`,`transaction_id`,`transaction_hash`,`function`,`args`,`key`,`value`,unix_timestamp(`crt_time`) as crt_time, " +
            " (select b.index from t_block b where tc.blc_id = b.id) blcIndex " +
            " from `t_contract_call` tc " +
            " where `blc_id` is not null " +
            " <if test='function!=null and function!=\"\"'> " +
            " and `function` = #{function} " +
            " </if>" +
            " <if test='keyPrefix!=null and keyPrefix!=\"\"'> " +
            " and `key` like concat(#{keyPrefix},'%') " +
            " </if> " +
            "order by `id` DESC limit 0,#{limitSize}</script>")
    List<ContractCall> findListByKeyPrefix(@Param("function")String function, @Param("keyPrefix")String keyPrefix, @Param("limitSize")Integer limitSize);

    /**
     * keyOrValue matches rows whose key or whose value equals it, and at most tailNum of the
     * newest rows come back.
     */
    @Select("<script>select `id`,`blc_id`,`transaction_id`,`transaction_hash`,`function`,`args`,`key`,`value`,unix_timestamp(`crt_time`) as crt_time, " +
            " (select b.index from t_block b where tc.blc_id = b.id) blcIndex " +
            " from `t_contract_call` tc where `blc_id` is not null " +
            " <if test='function!=null and function!=\"\"'> " +
            " and `function` = #{function} " +
            " </if> " +
            "<if test='keyOrValue!=null and keyOrValue!=\"\"'> " +
            " and (`key` = #{keyOrValue} or `value` = #{keyOrValue})" +
            " </if> " +
            "order by `id` DESC limit #{tailNum}</script>")
    List<ContractCall> findTailList(@Param("function")String function, @Param("keyOrValue")String keyOrValue, @Param("tailNum")Integer tailNum);

    @Select("select `id`,`blc_id`,`transaction_id`,`transaction_hash`,`function`,`args`,`key`,`value`,unix_timestamp(`crt_time`) as crt_time, " +
            " (select b.index from t_block b where tc.blc_id = b.id) blcIndex " +
            " from `t_contract_call` tc " +
            " where `blc_id` is not null " +
            " order by `id` DESC")
    List<ContractCall> findList();

    @Select("select count(0) from `t_contract_call` where `blc_id` is not null")
    int count();

    /**
     * Sets blc_id on every call row of the given transaction, which makes those rows visible to
     * the queries above.
     */
    @Update("update `t_contract_call` set `blc_id` = #{blcId} where `transaction_id` = #{transactionId}")
    int updateBlockId(@Param("blcId")Long blcId, @Param("transactionId")Long transactionId);

}

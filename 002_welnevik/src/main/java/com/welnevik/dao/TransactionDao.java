/*
 * Persists transactions in t_transaction with their tip, gas fields and type, and links each to a
 * block through blc_id. The rows in t_tx_input and t_tx_out point back by transaction_id, and
 * their range deletes read this table, so they must run before deleteRangeByBlockIndex here. Lists
 * return the most recently inserted rows first.
 */
package com.welnevik.dao;

import com.welnevik.entity.Transaction;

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
public interface TransactionDao {

    /**
     * Writes the generated key into tx.id, so the id is available once the insert returns.
     */
    @Options(keyColumn = "id", keyProperty = "id", useGeneratedKeys = true)
    @Insert("insert into `t_transaction` (`blc_id`,`hash`,`tip`, `gas_limit`, `gas_price`, `type`, `crt_time`) values(#{blcId},#{hash}, #{tip}, #{gasLimit}, #{gasPrice}, #{type}, NOW())")
    int add(Transaction tx);

    /**
     * Deletes all transactions of one block, keyed by block id rather than transaction id.
     */
    @Delete("delete from `t_transaction` where `blc_id` = #{blcId}")
    int delete(@Param("blcId") Long blcId);

    /**
     * Deletes transactions by id from the smallest block id at blockIndex onward. When no block
     * has that index, the subquery yields null and nothing is deleted.
     */
    @Delete("delete from t_transaction where blc_id >= (select min(block.id) from t_block block where block.index = #{blockIndex})")
    int deleteRangeByBlockIndex(@Param("blockIndex")Long blockIndex);

    @Update("update `t_transaction` set `blc_id` = #{blcId} where `id` = #{id}")
    int updateBlockId(@Param("blcId") Long blcId, @Param("id") Long id);

    @Select("select `id`,`blc_id`,`hash`,unix_timestamp(`crt_time`) as crt_time, tip, gas_limit, gas_price, type " +
            "from `t_transaction` where `hash` = #{hash}")
    Transaction findByHash(@Param("hash") String hash);

    @Select("select `id`,`blc_id`,`hash`,unix_timestamp(`crt_time`) as crt_time, tip, gas_limit, gas_price, type " +
            "from `t_transaction` order by `id` DESC limit #{tailNum}")
    List<Transaction> findTailTransactions(@Param("tailNum") Integer tailNum);

    @Select("select `id`,`blc_id`,`hash`,unix_timestamp(`crt_time`) as crt_time, tip, gas_limit, gas_price, type " +
            "from `t_transaction` where `blc_id` = #{blockId} order by `id` DESC")
    List<Transaction> findByBlockId(@Param("blockId") Long blockId);

    @Select("select `id`,`blc_id`,`hash`,unix_timestamp(`crt_time`) as crt_time, tip, gas_limit, gas_price, type " +
            "from `t_transaction` order by `id` DESC")
    List<Transaction> findTransactions();

    @Select("select count(0) from `t_transaction`")
    int count();

}

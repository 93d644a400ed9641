/*
 * Stores transaction inputs in t_tx_input, each holding a tx_hash, a tx_out position and a
 * pub_key, and reads them back per transaction.
 */
package com.welnevik.dao;

import com.welnevik.entity.TxInput;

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
public interface TxInputDao {

    @Options(keyColumn = "id", useGeneratedKeys = true)
    @Insert("insert into t_tx_input (`transaction_id`,`tx_hash`,`tx_out`,`pub_key`,`crt_time`) " +
            "values (#{transactionId},#{txHash},#{txOut},#{pubKey},NOW())")
    int add(TxInput txInput);

    @Delete("delete from `t_tx_input` where `transaction_id` = #{transactionId}")
    int delete(@Param("transactionId")Long transactionId);

    /**
     * Deletes inputs whose transaction_id is at or above the smallest transaction id in the block
     * at blockIndex. If that block or its transactions are already gone, the subqueries yield null
     * and no row is deleted.
     */
    @Delete("delete from t_tx_input where transaction_id >= (select min(tx.id) from t_transaction tx where tx.blc_id = (select min(block.id) from t_block block where block.index = #{blockIndex}))")
    int deleteRangeByBlockIndex(@Param("blockIndex")Long blockIndex);

    @Select("select tx_hash, pub_key,tx_out from `t_tx_input` where transaction_id = #{txId}")
    List<TxInput> findByTransactionId(@Param("txId")Long txId);

}

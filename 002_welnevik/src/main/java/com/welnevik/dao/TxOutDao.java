/*
 * Stores transaction outputs in t_tx_out with their position index, amount, public key hash and
 * contract. It reads them by owning transaction, or by a transaction hash plus an index.
 */
package com.welnevik.dao;

import com.welnevik.entity.TxOut;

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
public interface TxOutDao {

    @Options(keyColumn = "id", useGeneratedKeys = true)
    @Insert("insert into t_tx_out (`transaction_id`,`index`,`amount`,`pub_key_hash`,`contract`,`crt_time`) " +
            "values (#{transactionId},#{index},#{amount},#{pubKeyHash},#{contract},NOW())")
    int add(TxOut txOut);

    /**
     * Resolves txHash to a transaction id with a subquery, then picks the output at that index.
     * Only pub_key_hash, amount and contract are filled, and null comes back when nothing matches.
     */
    @Select("select `pub_key_hash`, `amount`, `contract` from `t_tx_out` where transaction_id = (select id from t_transaction tx where tx.`hash` = #{txHash}) and `index` = #{index}")
    TxOut findByTransactionIdAndIndex(@Param("txHash")String txHash, @Param("index")Integer index);

    @Delete("delete from `t_tx_out` where `transaction_id` = #{transactionId}")
    int delete(@Param("transactionId")Long transactionId);

    /**
     * Like the input delete, this matches rows only while the block and its transactions are still
     * present.
     */
    @Delete("delete from t_tx_out where transaction_id >= (select min(tx.id) from t_transaction tx where tx.blc_id = (select min(block.id) from t_block block where block.index = #{blockIndex}))")
    int deleteRangeByBlockIndex(@Param("blockIndex")Long blockIndex);

    @Select("select pub_key_hash, amount, `contract` from `t_tx_out` where transaction_id = #{txId}")
    List<TxOut> findByTransactionId(@Param("txId")Long txId);

}

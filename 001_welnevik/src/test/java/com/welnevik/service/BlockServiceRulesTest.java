/*
 * Calls BlockService's static parsing helpers directly on hand-built protobuf messages and event
 * JSON, with no Spring context or database, to pin down how coinbases, miners, amounts and sub
 * blocks are read.
 */
package com.welnevik.service;

import com.dappley.java.core.protobuf.BlockProto;
import com.dappley.java.core.protobuf.TransactionBaseProto;
import com.dappley.java.core.protobuf.TransactionProto;
import com.welnevik.entity.Block;
import com.welnevik.entity.SubBlock;
import com.welnevik.entity.Transaction;
import com.welnevik.entity.TxOut;
import com.google.protobuf.ByteString;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The parsing rules that the sync jobs store rows by.
 */
class BlockServiceRulesTest {

    /**
     * One input with the given vout and public key and one output whose public key hash is the
     * byte 0xab, so a parsed miner reads ab.
     */
    static TransactionProto.Transaction coinbaseShape(int vout, ByteString publicKey) {
        return TransactionProto.Transaction.newBuilder().setId(ByteString.copyFromUtf8("id"))
                .addVin(TransactionBaseProto.TXInput.newBuilder().setVout(vout).setPublicKey(publicKey))
                .addVout(TransactionBaseProto.TXOutput.newBuilder().setPublicKeyHash(ByteString.copyFrom(new byte[]{(byte) 0xab})))
                .build();
    }

    @Test
    void coinbaseIsTypeThreeOrOneRewardInputWithoutSource() {
        ByteString key = ByteString.copyFromUtf8("k");
        // Type 3 alone makes a coinbase, with no inputs or outputs at all.
        assertTrue(BlockService.isCoinBase(TransactionProto.Transaction.newBuilder().setType(3).build()));
        assertTrue(BlockService.isCoinBase(coinbaseShape(-1, key)));
        assertFalse(BlockService.isCoinBase(coinbaseShape(0, key)));
        // An input of -1 whose public key reads Distribute X Rewards is expected not to count as a
        // coinbase.
        assertFalse(BlockService.isCoinBase(coinbaseShape(-1, ByteString.copyFromUtf8("Distribute X Rewards"))));
        // A second output also breaks the shape, so a coinbase without type 3 needs exactly one
        // output.
        assertFalse(BlockService.isCoinBase(coinbaseShape(-1, key).toBuilder().addVout(TransactionBaseProto.TXOutput.getDefaultInstance()).build()));
    }

    @Test
    void minerIsTheCoinbaseOutputAndMissingWithoutOne() {
        Block mined = new Block();
        BlockService.parseBlock(mined, BlockProto.Block.newBuilder().addTransactions(coinbaseShape(-1, ByteString.EMPTY)).build());
        assertEquals("ab", mined.getMiner());
        Block empty = new Block();
        // Input vout 0 and type 0, so no coinbase and the miner stays null.
        BlockService.parseBlock(empty, BlockProto.Block.newBuilder().addTransactions(coinbaseShape(0, ByteString.EMPTY)).build());
        assertNull(empty.getMiner());
    }

    @Test
    void amountsAreUnsignedBigEndianAndEmptyIsZero() {
        Transaction tx = new Transaction();
        // Tip bytes 1, 0 read unsigned big-endian give 256, and 0xff gives 255 rather than -1; the
        // gas price, absent, gives zero.
        BlockService.parseTransaction(new Block(), TransactionProto.Transaction.newBuilder()
                .setTip(ByteString.copyFrom(new byte[]{1, 0})).setGasLimit(ByteString.copyFrom(new byte[]{(byte) 0xff})).build(), tx);
        assertEquals(BigInteger.valueOf(256), tx.getTip());
        assertEquals(BigInteger.valueOf(255), tx.getGasLimit());
        assertEquals(BigInteger.ZERO, tx.getGasPrice());
        TxOut out = new TxOut();
        BlockService.parseTxOut(tx, out, TransactionBaseProto.TXOutput.getDefaultInstance());
        assertEquals(BigInteger.ZERO, out.getAmount());
    }

    @Test
    void subBlockMinerIsTheFirstReceiverWithoutSender() {
        // The first entry has a sender and the third comes after the second, so the miner is m.
        SubBlock block = BlockService.parseSubBlock(1, "{\"blkHeight\":3,\"txid\":\"t\",\"Transactions\":"
                + "[{\"From\":\"a\",\"To\":\"b\"},{\"From\":\"\",\"To\":\"m\"},{\"To\":\"n\"}]}");
        assertEquals(3L, block.getIndex());
        assertEquals("m", block.getMiner());
        assertEquals("t", block.getTxId());
        // No Transactions gives an empty miner, not null.
        assertEquals("", BlockService.parseSubBlock(1, "{\"blkHeight\":3}").getMiner());
        // Data that isn't JSON gives no sub block at all.
        assertNull(BlockService.parseSubBlock(1, "not json"));
    }
}

/*
 * Boots the Spring application against a local MySQL database and a NodeServer that serves chain
 * JSON this class writes to a temporary file, then checks the rows the sync jobs store as that
 * chain grows, forks and breaks. The tests run in @Order and share all state: the blocks list, the
 * chain file, the node and the database carry over, so each test starts from the counts the one
 * before left, such as 8 blocks and 11 transactions from the fourth test on. Tests change the
 * chain by editing blocks and calling writeChain, then poll with await until the background jobs
 * catch up. The later tests set SyncFlag false and call BlockService directly.
 */
package com.welnevik;

import com.dappley.java.core.crypto.ShaDigest;
import com.dappley.java.core.po.ServerNode;
import com.dappley.java.core.protobuf.BlockProto;
import com.dappley.java.core.util.HexUtil;
import com.dappley.java.sdk.config.Configuration;
import com.welnevik.blc.net.RpcProvider;
import com.welnevik.config.cache.SyncFlag;
import com.welnevik.dao.BlockDao;
import com.welnevik.dao.ContractCallDao;
import com.welnevik.dao.ContractConfigDao;
import com.welnevik.dao.RewardDao;
import com.welnevik.dao.SubBlockDao;
import com.welnevik.dao.TransactionDao;
import com.welnevik.dao.TxInputDao;
import com.welnevik.dao.TxOutDao;
import com.welnevik.entity.Block;
import com.welnevik.entity.ContractCall;
import com.welnevik.entity.Reward;
import com.welnevik.entity.Transaction;
import com.welnevik.service.BlockService;
import com.welnevik.stubs.node.NodeServer;

import io.grpc.Server;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program's jobs, run in order against the node stand-in on a chain this test writes and
 * edits, and the library's queries on the rows they store.
 */
@SpringBootTest(properties = {"spring.datasource.url=" + DappleyJobTest.DB,
        "dappley.sync.base.num=3", "dappley.sync.task.num=2", "dappley.sync.init.num=2"})
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DappleyJobTest {

    // createDatabaseIfNotExist makes Connector/J create dappley_test on connect, which both the
    // drop in startNode and the application's datasource rely on.
    static final String DB = "jdbc:mysql://127.0.0.1:3306/dappley_test?createDatabaseIfNotExist=true&useSSL=false&allowPublicKeyRetrieval=true";

    // Six outputs for the height-2 transaction: a record call with key step-1 and value 800, two
    // plain outputs of 5, a call with one argument, a contract that is a string and not JSON, and
    // a record call without args.
    static final String CONTRACTS = "{\"value\":5,\"publicKeyHash\":\"b2\",\"contract\":{\"function\":\"record\",\"args\":[\"step-1\",\"800\"]}},"
            + "{\"value\":5,\"publicKeyHash\":\"b2\"},{\"value\":5,\"publicKeyHash\":\"b2\"},"
            + "{\"contract\":{\"function\":\"record\",\"args\":[\"only-one\"]}},"
            + "{\"contract\":\"{bad json args\"},{\"contract\":{\"function\":\"record\"}}";

    // A broadcast transaction that spends output 1 of cafe and carries the record call step-2 with
    // value 900; the fourth test puts the same JSON into block 5, so the node gives it the same
    // id.
    static final String PENDING = "{\"vin\":[{\"txid\":\"cafe\",\"vout\":1,\"publicKey\":\"a1a1\"}],"
            + "\"vout\":[{\"value\":3,\"publicKeyHash\":\"c3\",\"contract\":{\"function\":\"record\",\"args\":[\"step-2\",\"900\"]}}]}";

    // Differs only in its key, so it is a different transaction; it is never put in a block, and
    // the eighth test expects its call never to be stored.
    static final String PENDING_NEVER_MINED = PENDING.replace("step-2", "step-3");

    // Block JSON by height; tests add or replace entries and then call writeChain, since the node
    // reads only the file.
    static final List<String> blocks = new ArrayList<>();

    static Path chainFile;

    static Server node;

    @Autowired
    private BlockService blockService;
    @Autowired
    private BlockDao blockDao;
    @Autowired
    private TransactionDao transactionDao;
    @Autowired
    private TxInputDao txInputDao;
    @Autowired
    private TxOutDao txOutDao;
    @Autowired
    private ContractCallDao contractCallDao;
    @Autowired
    private SubBlockDao subBlockDao;
    @Autowired
    private ContractConfigDao contractConfigDao;
    @Autowired
    private RewardDao rewardDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private AutowireCapableBeanFactory beanFactory;

    // Static, so it runs before the Spring context is built: the database is dropped and the node
    // is listening before the application syncs, which the first test checks without waiting.
    @BeforeAll
    static void startNode() throws Exception {
        try (Connection connection = DriverManager.getConnection(DB, "root", "")) {
            connection.createStatement().execute("drop database dappley_test");
        }
        // Heights 0 to 4; only height 2 gets a second transaction, with tip 255 and the six
        // CONTRACTS outputs.
        for (int height = 0; height < 5; height++) {
            blocks.add(block(height, 1, height == 2 ? ",{\"tip\":255,\"vout\":[" + CONTRACTS + "]}" : ""));
        }
        chainFile = Files.createTempFile("chain", ".json");
        writeChain();
        // Listens on the port of the first server node in the SDK configuration, the node the
        // application is pointed at.
        node = NodeServer.start(Configuration.getInstance().getServerNodes()[0].getPort(), chainFile);
    }

    @AfterAll
    static void stopNode() {
        // shutdownNow also cuts the open transaction and event streams, which don't end by
        // themselves.
        node.shutdownNow();
    }

    /**
     * A block with its own coinbase (miner "a" + height) and the extra transactions given.
     */
    static String block(int height, int nonce, String moreTransactions) {
        // Heights stay below 10 so that a followed by the height is two hex digits; block(2, 1,
        // "") has nonce 1, timestamp 1700000002, coinbase public key 0002 and miner a2. Changing
        // only the nonce gives a block new content at the same height, which is how the fork tests
        // get new hashes.
        return String.format("{\"nonce\":%d,\"timestamp\":%d,\"transactions\":[{\"type\":3,"
                        + "\"vin\":[{\"txid\":\"\",\"vout\":-1,\"publicKey\":\"%04x\"}],\"vout\":[{\"value\":10,\"publicKeyHash\":\"a%d\"}]}%s]}",
                nonce, 1700000000 + height, height, height, moreTransactions);
    }

    static void writeChain() throws Exception {
        // Rewrites the whole file each time; the three events are data that isn't JSON, an event
        // on another topic, and a valid sub block at height 7 whose first receiver with an empty
        // sender is m7.
        Files.writeString(chainFile, "{\"blocks\":[" + String.join(",", blocks) + "],\"pending\":[" + PENDING + ","
                + PENDING_NEVER_MINED + "],\"events\":[{\"topic\":\"sc_dappley_block_data\",\"data\":\"not json\"},"
                + "{\"topic\":\"other\",\"data\":{\"blkHeight\":9,\"txid\":\"e9\"}},"
                + "{\"topic\":\"sc_dappley_block_data\",\"data\":{\"blkHeight\":7,\"txid\":\"e7\","
                + "\"Transactions\":[{\"From\":\"x\",\"To\":\"y\"},{\"From\":\"\",\"To\":\"m7\"}]}}]}");
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 polls of 250 ms, so a condition gets about 50 seconds before the final check
        // fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(250);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    @Order(1)
    void fastSyncStoresTheChainAtStart() {
        assertTrue(SyncFlag.getInstance().getFlag());
        assertEquals(5, blockDao.count());
        for (long height = 1; height < 5; height++) {
            Block block = blockDao.findByIndex(height);
            // Each stored block must link to the stored hash one height down.
            assertEquals(blockDao.findHashByIndex(height - 1), block.getPreHash());
            assertEquals("a" + height, block.getMiner());
        }
        Block block = blockDao.findByIndex(2L);
        List<Transaction> txs = transactionDao.findByBlockId(block.getId());
        assertEquals(2, txs.size());
        // The tip transaction comes back first, as the tip check below shows, so get(1) then
        // get(0) restores block order with the coinbase id first; the block's transactions field
        // must be the sha256 of those ids.
        byte[] ids = HexUtil.toByteString(txs.get(1).getHash()).concat(HexUtil.toByteString(txs.get(0).getHash())).toByteArray();
        assertEquals(HexUtil.toHex(ShaDigest.sha256(ids)), block.getTransactions());
        assertEquals(BigInteger.valueOf(255), txs.get(0).getTip());
        // All six outputs are stored, also those whose contracts give no call.
        assertEquals(6, txOutDao.findByTransactionId(txs.get(0).getId()).size());
        // The coinbase input keeps its vout of -1 as txOut.
        assertEquals(-1, txInputDao.findByTransactionId(txs.get(1).getId()).get(0).getTxOut());
        // findOne takes function, key and value, and a null one is left out of the match; args are
        // stored joined by a comma.
        assertEquals("step-1,800", contractCallDao.findOne("record", "step-1", null).getArgs());
    }

    @Test
    @Order(2)
    void contractCallsFollowTheirRules() {
        String txHash = contractCallDao.findOne(null, "step-1", null).getTransactionHash();
        List<ContractCall> calls = contractCallDao.findList().stream()
                .filter(call -> txHash.equals(call.getTransactionHash())).collect(Collectors.toList());
        // Only two of the four contracts give a call: step-1 and a record call with neither args
        // nor key.
        assertEquals(2, calls.size());
        ContractCall oneArg = calls.get(0);
        assertEquals("record", oneArg.getFunction());
        assertNull(oneArg.getArgs());
        assertNull(oneArg.getKey());
        // The first arg becomes the key and the second the value.
        assertEquals("800", calls.get(1).getValue());
        // blcIndex is the block's height, 2, not its row id.
        assertEquals(2L, calls.get(1).getBlcIndex());
    }

    @Test
    @Order(3)
    void broadcastTransactionsAreStoredOnce() throws Exception {
        // 5 coinbases, the tip transaction and the two broadcast ones; the node streams each
        // pending transaction once.
        await(() -> transactionDao.count() == 8);
        List<Transaction> tail = transactionDao.findTailTransactions(2);
        assertNull(tail.get(0).getBlcId());
        assertNull(tail.get(1).getBlcId());
        assertEquals(1, txInputDao.findByTransactionId(tail.get(1).getId()).size());
        // A pending transaction's contract call isn't stored before it is mined.
        assertNull(contractCallDao.findOne("record", "step-2", null));
    }

    @Test
    @Order(4)
    void periodicSyncStoresNewBlocksAndLinksBroadcastTransactions() throws Exception {
        // Relies on get(1) of the two newest being the step-2 transaction that block 5 now
        // includes.
        Transaction pending = transactionDao.findTailTransactions(2).get(1);
        blocks.add(block(5, 1, "," + PENDING));
        blocks.add(block(6, 1, ""));
        blocks.add(block(7, 1, ""));
        writeChain();
        // 11 is 8 plus three new coinbases: the step-2 transaction is linked to block 5, not added
        // again.
        await(() -> blockDao.count() == 8 && transactionDao.count() == 11);
        Long blockId = blockDao.findByIndex(5L).getId();
        assertEquals(blockId, transactionDao.findByHash(pending.getHash()).getBlcId());
        // The step-2 call appears only now, tied to block 5.
        assertEquals(blockId, contractCallDao.findOne("record", "step-2", null).getBlcId());
    }

    @Test
    @Order(5)
    void forkIsMergedFromTheHeightItDiffers() throws Exception {
        // A new nonce at height 6 changes its hash and, through the previous hash, that of height
        // 7.
        String oldHash = blockDao.findHashByIndex(6L);
        blocks.set(6, block(6, 2, ""));
        writeChain();
        // Counts stay 8 and 11, so the old rows at heights 6 and 7 must be replaced, not kept
        // beside the new ones.
        await(() -> !oldHash.equals(blockDao.findHashByIndex(6L)) && blockDao.count() == 8 && transactionDao.count() == 11);
        assertEquals(blockDao.findHashByIndex(6L), blockDao.findByIndex(7L).getPreHash());
    }

    @Test
    @Order(6)
    void subChainEventsBecomeSubBlocks() throws Exception {
        // Of the three events only the valid sc_dappley_block_data one is expected to become a
        // row.
        await(() -> subBlockDao.findBytxId("e7") != null);
        assertEquals("m7", subBlockDao.findBytxId("e7").getMiner());
        assertEquals(1, subBlockDao.findTailBlocks(1L, 10).size());
        // e9 is on the topic other and must not be stored.
        assertNull(subBlockDao.findBytxId("e9"));
    }

    @Test
    @Order(7)
    void chainQueries() {
        Block tip = blockDao.findByIndex(7L);
        assertEquals(7L, blockDao.findNewHeight());
        assertEquals(tip.getId(), blockDao.findByHash(tip.getHash()).getId());
        assertEquals(tip.getHash(), blockDao.findById(tip.getId()).getHash());
        // findTailBlocks lists newest first, so the tip heads a list of 2.
        assertEquals(tip.getHash(), blockDao.findTailBlocks(2).get(0).getHash());
        assertNotNull(blockDao.findTailBlocks(1).get(0).getCrtTime());
        assertEquals(8, blockDao.findBlocks().size());
        assertEquals(transactionDao.count(), transactionDao.findTransactions().size());
        String txHash = contractCallDao.findOne(null, "step-1", null).getTransactionHash();
        Transaction tx = transactionDao.findByHash(txHash);
        // The tip transaction stays linked to height 2's row after the fork at 6.
        assertEquals(blockDao.findByIndex(2L).getId(), tx.getBlcId());
        // Takes the transaction hash, not its row id; output 1 is a plain output of 5.
        assertEquals(BigInteger.valueOf(5), txOutDao.findByTransactionIdAndIndex(txHash, 1).getAmount());
        assertNotNull(txOutDao.findByTransactionIdAndIndex(txHash, 2));
        assertEquals("b2", txOutDao.findByTransactionId(tx.getId()).get(0).getPubKeyHash());
        assertEquals("7", subBlockDao.findTailBlocks(1L, 1).get(0).getIndex().toString());
    }

    @Test
    @Order(8)
    void contractCallQueriesSeeConfirmedCallsOnly() {
        // step-1, the record call without args, and step-2; step-3 is never mined.
        assertEquals(3, contractCallDao.count());
        assertNull(contractCallDao.findOne(null, "step-3", null));
        assertEquals("step-2", contractCallDao.findOne("record", null, "900").getKey());
        List<ContractCall> steps = contractCallDao.findListByKeyPrefix("record", "step-", 10);
        // Newest block first: step-2 from height 5, then step-1 from height 2.
        assertEquals(List.of("step-2", "step-1"), steps.stream().map(ContractCall::getKey).collect(Collectors.toList()));
        assertEquals(5L, steps.get(0).getBlcIndex());
        // An empty function and prefix still match, and the last argument caps the list at one.
        assertEquals(1, contractCallDao.findListByKeyPrefix("", "", 1).size());
        // Here the second argument is the value, and 800 picks the step-1 call.
        assertEquals("step-1", contractCallDao.findTailList(null, "800", 10).get(0).getKey());
        // An empty function with a null value returns all three calls.
        assertEquals(3, contractCallDao.findTailList("", null, 10).size());
        assertEquals(3, contractCallDao.findList().size());
    }

    @Test
    @Order(9)
    void contractConfigsAndRewards() {
        // The configs go in through plain SQL, one with status 1 and one with status 0.
        jdbcTemplate.update("insert into t_contract_config (label, `function`, status) values (?, ?, ?), (?, ?, ?)",
                "steps", "record", 1, "video", "put_video_sign", 0);
        assertEquals("record", contractConfigDao.findListByStatus(1).get(0).getFunction());
        // No config has status 2, so the list is empty, not null.
        assertTrue(contractConfigDao.findListByStatus(2).isEmpty());
        Reward reward = new Reward();
        reward.setWallet("wallet-of-thirty-characters-00");
        // 30 digits, beyond the range of long, is expected back unchanged.
        reward.setNum(new BigInteger("123456789012345678901234567890"));
        rewardDao.add(reward);
        assertEquals(reward.getNum(), rewardDao.findByWallet(reward.getWallet()).getNum());
        assertNull(rewardDao.findByWallet("unknown"));
    }

    @Test
    @Order(10)
    void markerBatchRollsBackBaseNumBlocksThenResyncs() throws Exception {
        // Held false while this test calls mergeFork itself, and set true again before waiting on
        // the background jobs.
        SyncFlag.getInstance().setFlag(false);
        String oldHash = blockDao.findHashByIndex(1L);
        // A new nonce at height 1 changes every hash above height 0, so the stored chain differs
        // from height 1.
        blocks.set(1, block(1, 2, ""));
        writeChain();
        // A header with timestamp -1 is the marker the node sends when it knows none of the start
        // hashes.
        BlockProto.Block marker = BlockProto.Block.newBuilder()
                .setHeader(BlockProto.BlockHeader.newBuilder().setTimestamp(-1)).build();
        // With dappley.sync.base.num 3, mergeFork on the marker is expected to return 3 and leave
        // heights 0 to 3.
        assertEquals(3, blockService.mergeFork(List.of(marker)));
        assertEquals(4, blockDao.count());
        assertEquals(3L, blockDao.findNewHeight());
        SyncFlag.getInstance().setFlag(true);
        await(() -> blockDao.count() == 8 && transactionDao.count() == 11 && !oldHash.equals(blockDao.findHashByIndex(1L)));
    }

    @Test
    @Order(11)
    void aBatchThatFailsHalfwayStoresNone() throws Exception {
        SyncFlag.getInstance().setFlag(false);
        blocks.add(block(8, 1, ""));
        // Block 9's coinbase keeps its input but loses its only output.
        blocks.add(block(9, 1, "").replace("{\"value\":10,\"publicKeyHash\":\"a9\"}", ""));
        writeChain();
        assertThrows(Exception.class, blockService::syncBlockChain);
        // Block 8 is valid yet not stored: the batch of 8 and 9 is expected to be stored in full
        // or not at all.
        assertEquals(8, blockDao.count());
    }

    @Test
    @Order(12)
    void aStreamEndedByItsDeadlineReconnectsAtOnce() throws Exception {
        // A second node on a free port with an empty chain, so only what this test writes reaches
        // the new provider.
        Path otherChain = Files.createTempFile("other", ".json");
        Files.writeString(otherChain, "{\"blocks\":[],\"pending\":[],\"events\":[]}");
        Server otherNode = NodeServer.start(0, otherChain);
        // A fresh RpcProvider bean aimed at that node with a 1 second request timeout, so its
        // stream reaches its deadline quickly.
        RpcProvider provider = beanFactory.createBean(RpcProvider.class);
        provider.setServerNodes(new ServerNode[]{new ServerNode("127.0.0.1", otherNode.getPort())});
        provider.setRequestTimeoutSeconds(1);
        // getNewTransactions doesn't return by itself, so it gets its own thread.
        Thread stream = new Thread(() -> {
            try {
                provider.getNewTransactions();
            } catch (Exception e) {
                // interrupted at the end of the test
            }
        });
        stream.start();
        long before = transactionDao.count();
        // 2.5 seconds lets at least two 1 second deadlines pass before anything is pending, so the
        // transaction only arrives if the stream was opened again.
        Thread.sleep(2500);
        // cafe02 changes the content and so the transaction id.
        Files.writeString(otherChain, "{\"blocks\":[],\"pending\":[" + PENDING.replace("cafe", "cafe02") + "],\"events\":[]}");
        for (int i = 0; i < 40 && transactionDao.count() == before; i++) {
            Thread.sleep(250);
        }
        stream.interrupt();
        otherNode.shutdownNow();
        // Exactly one new row for the one transaction written.
        assertEquals(before + 1, transactionDao.count());
    }
}

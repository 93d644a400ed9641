/*
 * Copies blocks from remote nodes into local tables for blocks, transactions, inputs, outputs and
 * contract calls, and stores broadcast transactions and sub-chain blocks. One scheduled pass runs
 * as follows: fetch the blocks that follow the local tail hashes, let mergeFork delete local rows
 * above the fork point, then let syncBlocks store the batch. A batch whose first header has
 * timestamp -1 is a marker batch, which only triggers a rollback. The pass switches to the
 * fast-sync loop when the local chain is far behind or the batch came back full. While mergeFork
 * deletes rows, the shared isMerging flag pauses the other entry points. Static helpers map
 * protobuf or JSON fields onto entities.
 */
package com.welnevik.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welnevik.config.cache.SyncFlag;
import com.welnevik.dao.BlockDao;
import com.welnevik.dao.ContractCallDao;
import com.welnevik.dao.SubBlockDao;
import com.welnevik.dao.TransactionDao;
import com.welnevik.dao.TxInputDao;
import com.welnevik.dao.TxOutDao;
import com.welnevik.entity.Block;
import com.welnevik.entity.ContractCall;
import com.welnevik.entity.SubBlock;
import com.welnevik.entity.Transaction;
import com.welnevik.entity.TxInput;
import com.welnevik.entity.TxOut;
import com.welnevik.vo.ContractCallVo;
import com.dappley.java.core.crypto.ShaDigest;
import com.dappley.java.core.net.ProtocalProvider;
import com.dappley.java.core.net.ProtocalProviderBuilder;
import com.dappley.java.core.net.RemoteDataProvider;
import com.dappley.java.core.po.ServerNode;
import com.dappley.java.core.protobuf.BlockProto;
import com.dappley.java.core.protobuf.TransactionBaseProto;
import com.dappley.java.core.protobuf.TransactionProto;
import com.dappley.java.core.util.ByteUtil;
import com.dappley.java.core.util.HexUtil;
import com.dappley.java.sdk.config.Configuration;
import com.google.gson.Gson;
import com.google.protobuf.ByteString;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class BlockService {

    private static final Logger log = LoggerFactory.getLogger(BlockService.class);

    /**
     * A contract string is parsed as a call only when it contains this substring.
     */
    private static final String ARGS_KEYWORD = "args";

    /**
     * Number of tail blocks whose hashes getBlocks sends as the locator, and the rollback depth
     * used by mergeFork on a marker batch.
     */
    @Value("${dappley.sync.base.num}")
    private int syncBaseNum;

    /**
     * Batch size for the scheduled pass and the divergence queries. A reply of exactly this size
     * is taken to mean that more blocks are waiting.
     */
    @Value("${dappley.sync.task.num}")
    private int syncTaskNum;

    /**
     * Batch size inside the fast-sync loop, and the largest fork gap the scheduled pass accepts
     * before it switches to fast sync.
     */
    @Value("${dappley.sync.init.num}")
    private int syncInitNum;

    @Value("${dappley.genesis.block.hash}")
    private String genesisBlockHash;

    /**
     * Set only by mergeFork and cleared in its finally block. It is volatile so scheduler threads
     * see the change made by the merging thread.
     */
    private volatile boolean isMerging;

    @Autowired
    private BlockDao blockDao;

    @Autowired
    private SubBlockDao subBlockDao;

    @Autowired
    private TransactionDao transactionDao;

    @Autowired
    private TxInputDao txInputDao;

    @Autowired
    private TxOutDao txOutDao;

    @Autowired
    private ContractCallDao contractCallDao;

    /**
     * This service through its proxy, so the sync loops' calls run in their own transactions.
     */
    @Autowired
    @Lazy
    private BlockService self;

    /**
     * Built once in init. Every remote query in this class goes through it, so no sync method can
     * run before init.
     */
    private ProtocalProvider rpcProvider;

    /**
     * Runs after injection and builds the RPC provider from the server nodes in the SDK
     * configuration.
     */
    @PostConstruct
    private void init(){
        ServerNode[] serverNodes = Configuration.getInstance().getServerNodes();
        ProtocalProviderBuilder providerBuilder = new ProtocalProviderBuilder();
        providerBuilder
                .setType(RemoteDataProvider.RemoteProtocalType.RPC)
                .setServerNodes(serverNodes);

        log.info("BlockService init serverNodes:", serverNodes);
        rpcProvider = providerBuilder.build();
    }

    /**
     * Synchronize the block records in regular time
     */
    public void syncBlockChain() throws Exception {

        // Skips this run rather than reading the tail while a merge is deleting rows.
        if (isMerging) {
            log.info("[syncBlockChain] paused once, due to merge process is running");
            return;
        }

        // Returns up to syncTaskNum remote blocks chosen from the hashes of the local tail.
        List<BlockProto.Block> blocks = getBlocks(syncTaskNum);
        log.info("Time-setting task gets new block block, number：{}", blocks.size());
        if (blocks.isEmpty()) {
            return;
        }
        // Called through the proxy so the rollback commits in its own transaction before anything
        // is stored. The result is the number of heights removed.
        long forkDiff = self.mergeFork(blocks);

        log.info("[mergeFork start] timestamp:", blocks.get(0).getHeader().getTimestamp());

        // A marker batch is not stored. The next getBlocks call starts again from the shortened
        // tail.
        if (blocks.get(0).getHeader().getTimestamp() != -1l) {
            self.syncBlocks(blocks);
        }

        // The pass stays in scheduled mode only when the gap is small and the batch is short. With
        // syncTaskNum 10 and syncInitNum 100, a batch of 4 with gap 0 returns here. A full batch
        // of 10, or a gap of 150, goes on to fast sync.
        if(forkDiff <= syncInitNum && blocks.size() != syncTaskNum){
            return;
        }

        startFastSync();
    }

    /**
     * Holds SyncFlag false while the loop runs. The finally block sets it back to true, even after
     * an error.
     */
    public void startFastSync() throws Exception {
        SyncFlag.getInstance().setFlag(false);
        List<BlockProto.Block> blocks;
        try {
            // Ends when a real batch is shorter than syncInitNum or the list is empty. A marker
            // batch loops again after mergeFork.
            while (true) {
                // Each round reads the tail again, so the locator reflects the rows stored or
                // deleted in the round before.
                blocks = getBlocks(syncInitNum);
                log.info("[startFastSync] start fast synchronize blocks, number：{}", blocks.size());
                if (blocks.isEmpty()) {
                    break;
                }

                self.mergeFork(blocks);

                if (blocks.get(0).getHeader().getTimestamp() != -1l) {
                    self.syncBlocks(blocks);

                    // A full batch means more blocks may follow, so only a short batch ends the
                    // loop.
                    if (syncInitNum > blocks.size()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the loop here and is only logged, so the caller returns normally.
            log.error("[startFastSync] error: {}", e);
        } finally {
            SyncFlag.getInstance().setFlag(true);
        }
    }

    /**
     * The locator is the hashes of the newest syncBaseNum stored blocks, in the order the DAO
     * returns them. An empty table sends an empty list.
     */
    @Transactional(rollbackFor = Exception.class)
    public List<BlockProto.Block> getBlocks(int maxCount) throws Exception {
        List<ByteString> blockHashList = new ArrayList<>();

        List<Block> localBlocks = blockDao.findTailBlocks(syncBaseNum);

        if (!localBlocks.isEmpty()) {
            localBlocks.forEach(b -> blockHashList.add(HexUtil.toByteString(b.getHash())));
        }

        return rpcProvider.getBlocks(blockHashList, maxCount);
    }

    /**
     * Determine the forked place
     * @return the height where the forked divides
     */
    @Transactional(rollbackFor = Exception.class)
    public long getDivergencePoint() throws Exception {
        List<ByteString> blockHashList = new ArrayList<>();
        List<BlockProto.Block> protoBlocks;
        Long dbHeight = blockDao.findNewHeight();
        log.info("Time-setting task gets new block block11111111, index:{}", dbHeight);
        // An empty table has nothing that can diverge.
        if (dbHeight == null) {
            return 0;
        }

        // Coarse pass that samples every 3000th height down from the top. For example, dbHeight
        // 7500 samples 7500, 4500 and 1500. Heights with no stored hash are skipped.
        for (long index = dbHeight; index >= 0; index = index-3000 ) {
            String blockHash = blockDao.findHashByIndex(index);

            if (blockHash != null) {
                blockHashList.add(HexUtil.toByteString(blockHash));
            }
        }

        protoBlocks = rpcProvider.getBlocks(blockHashList, syncTaskNum);
        log.info("Time-setting task gets new block block.., number:{}", protoBlocks.size());

        // A marker reply means none of the sampled hashes gave a usable match, so 0 is returned.
        if (protoBlocks.get(0).getHeader().getTimestamp() == -1l) {
            return 0;
        }

        blockHashList.clear();
        // The first returned header's height is used as the coarse match. The fine pass searches
        // the 3000 heights above it.
        long height = protoBlocks.get(0).getHeader().getHeight();
        log.info("Time-setting task gets new block block..., height:{}", height);

        long startHeight = height+3000;

        // Caps the window at the local top. With dbHeight 7500 and height 4501, 7501 exceeds 7500,
        // so the scan starts at 7500. With height 7600, dbHeight 7500 is returned at once.
        if(height+3000 > dbHeight) {
            if (height > dbHeight) {
                return dbHeight;
            }else {
                startHeight = dbHeight;
            }
        }

        // Makes one DAO lookup per height, up to 3001 lookups, from startHeight down to height
        // inclusive.
        for (long index = startHeight; index >= height; index--) {
            String blockHash = blockDao.findHashByIndex(index);

            if (blockHash != null) {
                blockHashList.add(HexUtil.toByteString(blockHash));
            }
        }

        protoBlocks = rpcProvider.getBlocks(blockHashList, syncTaskNum);
        log.info("Time-setting task gets new block block, number:{}", protoBlocks.size());

        // The first height of the fine-pass reply is the result.
        return protoBlocks.get(0).getHeader().getHeight();
    }

    @Transactional(rollbackFor = Exception.class)
    public long mergeFork(List<BlockProto.Block> newBlocks) {
        // An empty batch returns before isMerging is touched.
        if (CollectionUtils.isEmpty(newBlocks)) {
            return 0;
        }
        // The flag is raised before any read, so the broadcast and scheduled entry points pause
        // for the whole merge.
        isMerging = true;
        try {
            long remoteHeight = newBlocks.get(0).getHeader().getHeight();
            long timestamp = newBlocks.get(0).getHeader().getTimestamp();
            Long dbHeight = blockDao.findNewHeight();

            long divergencePoint = getDivergencePoint();
            log.info("merge Fork divergence Point:" + divergencePoint);

            // For a marker batch with more than syncBaseNum stored rows, the rollback target is
            // syncBaseNum below the top: dbHeight 1000 and syncBaseNum 20 give 980. Otherwise the
            // target is the first new block's height.
            if (timestamp == -1 && dbHeight > syncBaseNum) {
                remoteHeight = dbHeight - syncBaseNum;
                log.info("[mergeFork start rollback {} blocks] db height: {}, remote height: {}, rollback to {}", syncBaseNum, dbHeight, remoteHeight, remoteHeight);
            }
            log.info("[mergeFork start] db height: {}, remote height: {}", dbHeight, remoteHeight);
            // New blocks that start above the local top delete nothing. With dbHeight 500, remote
            // height 501 returns 0, while remote height 498 deletes from 498 and returns 2.
            if (dbHeight == null || remoteHeight > dbHeight) {
                return 0;
            }
            log.info("[mergeFork start] db height: {}, remote height: {}, rollback to {}", dbHeight, remoteHeight, remoteHeight);
            // Dependent rows go first, then transactions, then blocks. All five deletes share this
            // transaction, so one failure undoes all of them.
            txOutDao.deleteRangeByBlockIndex(remoteHeight);
            txInputDao.deleteRangeByBlockIndex(remoteHeight);
            contractCallDao.deleteRangeByBlockIndex(remoteHeight);
            transactionDao.deleteRangeByBlockIndex(remoteHeight);
            blockDao.deleteRangeByBlockIndex(remoteHeight);
            log.info("[mergeFork finished]");
            return dbHeight - remoteHeight;
        } catch (Exception e) {
            log.error("[mergeFork failed]", e);
            // Failures are thrown on, so the deletes roll back and the caller stores nothing over
            // the old rows; the finally block always clears isMerging.
            throw new IllegalStateException("[mergeFork failed]", e);
        } finally {
            isMerging = false;
        }

    }

    /**
     * Called through the proxy, so the whole batch commits or rolls back together. The direct
     * calls it makes inside this class join this transaction.
     */
    @Transactional(rollbackFor = Exception.class)
    public void syncBlocks(List<BlockProto.Block> blocks) {
        blocks.forEach(block -> {

            Block blk = new Block();

            parseBlock(blk, block);
            // syncTransactions reads the block id from blk after this add, so the id must be set
            // by the time it returns.
            blockDao.add(blk);

            syncTransactions(blk, block);
        });
    }

    @Transactional(rollbackFor = Exception.class)
    public void syncTransactions(Block blk, BlockProto.Block block) {

        List<TransactionProto.Transaction> transactions = block.getTransactionsList();

        transactions.forEach( tx -> {
            // A transaction stored earlier by the broadcast path is only linked to this block,
            // along with its contract calls. Its inputs and outputs are not added again.
            Transaction transaction = transactionDao.findByHash(HexUtil.toHex(tx.getId()));

            if(Objects.nonNull(transaction)){
                transactionDao.updateBlockId(blk.getId(), transaction.getId());
                contractCallDao.updateBlockId(blk.getId(), transaction.getId());
            }else {
                Transaction localTx = new Transaction();
                List<TransactionBaseProto.TXInput> txInputs = tx.getVinList();
                List<TransactionBaseProto.TXOutput> txOuts = tx.getVoutList();

                // parseTransaction copies blk's id, so blk must already be stored.
                parseTransaction(blk, tx, localTx);
                transactionDao.add(localTx);

                // Inputs and outputs take localTx's id, so they are stored only after the
                // transaction row.
                syncTxInputs(localTx, txInputs);

                syncTxOut(localTx, txOuts);
            }
        });
    }

    /**
     * Stores transactions that are not yet packaged into blocks or blocks packaged in a short time
     */
    @Transactional(rollbackFor = Exception.class)
    public void syncBroadCastTransaction(TransactionProto.Transaction tx) {
        // Drops the transaction while a merge runs.
        if (isMerging) {
            log.info("[syncBroadCastTransaction] paused once, due to merge process is running.");
            return;
        }

        // A hash already in the table makes a repeated broadcast a no-op.
        Transaction transaction = transactionDao.findByHash(HexUtil.toHex(tx.getId()));

        if(Objects.isNull(transaction)){
            Transaction localTx = new Transaction();
            List<TransactionBaseProto.TXInput> txInputs = tx.getVinList();
            List<TransactionBaseProto.TXOutput> txOuts = tx.getVoutList();

            // No block id is set here. Contract calls stored from these outputs copy that unset
            // block id, and syncTransactions later updates both rows.
            proto2Transaction(tx, localTx);
            transactionDao.add(localTx);
            syncTxOut(localTx, txOuts);
            syncTxInputs(localTx, txInputs);
        }
    }

    /**
     * Store transaction input data
     */
    @Transactional(rollbackFor = Exception.class)
    public void syncTxInputs(Transaction localTx, List<TransactionBaseProto.TXInput> inputs){
        inputs.forEach(i -> {
            TxInput txInput = new TxInput();

            parseTxInput(localTx, txInput, i);
            txInputDao.add(txInput);
        });
    }

    /**
     * Save the transaction output data
     */
    @Transactional(rollbackFor = Exception.class)
    public void syncTxOut(Transaction localTx, List<TransactionBaseProto.TXOutput> txOuts) {
        // The output's position comes from the loop counter, so outputs must be stored in list
        // order.
        for (int i = 0; i < txOuts.size(); i++) {
            TxOut txOut = new TxOut();
            // Each output keeps its own position, even when two outputs are equal.
            txOut.setIndex(i);
            parseTxOut(localTx, txOut, txOuts.get(i));
            txOutDao.add(txOut);

            syncTxOutContract(localTx, txOut);
        }
    }

    /**
     * Identify contract calls from transaction output and save
     */
    @Transactional(rollbackFor = Exception.class)
    public void syncTxOutContract(Transaction localTx, TxOut txOut) {

        if(txOut == null){
            return;
        }

        // A null or empty contract stores no call.
        if(txOut.getContract() == null || txOut.getContract().length() == 0 ){
            return ;
        }

        // A plain substring test: any contract text containing "args", inside JSON or not, is
        // passed on to parsing.
        if(txOut.getContract().contains(ARGS_KEYWORD)) {
            syncContractCall(localTx, txOut);
        }
    }

    private void syncContractCall(Transaction localTx, TxOut txOut) {

        try {
            // Parse or DAO errors are caught and printed here, not rethrown, so one bad contract
            // does not roll back the surrounding block or broadcast transaction.
            ContractCallVo callVo = new Gson().fromJson(txOut.getContract(), ContractCallVo.class);

            if(callVo == null){
                return ;
            }

            // A call without a function name is not stored.
            if(StringUtils.isEmpty(callVo.getFunction())){
                return ;
            }

            ContractCall contractCall = new ContractCall();
            parseContractCall(localTx, contractCall, callVo);
            contractCallDao.add(contractCall);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses broadcast sub chain block data and stores it
     */
    @Transactional(rollbackFor = Exception.class)
    public void syncBroadcastSubChainBlock(String data){
        log.info(String.format("sub chain block data: %s", data));

        // The chain id is fixed at 1. Unparsable data gives null, and nothing is stored.
        SubBlock block = parseSubBlock(1, data);
        if(block != null){
            subBlockDao.add(block);
        }
    }

    /**
     * The transactions field holds a SHA-256 over the concatenated transaction ids in block order:
     * ids A then B give sha256(A||B). The miner comes from the first output of a coinbase
     * transaction, so the last coinbase wins. With no coinbase the miner is left unset.
     */
    public static void parseBlock(Block blk, BlockProto.Block block){

        List<TransactionProto.Transaction> transactions = block.getTransactionsList();
        byte[] txHash = new byte[0];

        for (TransactionProto.Transaction tx : transactions) {
            txHash = ByteUtil.concat(txHash, tx.getId().toByteArray());

            if(isCoinBase(tx)){
                blk.setMiner(HexUtil.toHex(tx.getVout(0).getPublicKeyHash()));
            }
        }

        txHash = ShaDigest.sha256(txHash);

        blk.setIndex(block.getHeader().getHeight());
        blk.setHash(HexUtil.toHex(block.getHeader().getHash()));
        blk.setPreHash(HexUtil.toHex(block.getHeader().getPreviousHash()));
        blk.setNonce(block.getHeader().getNonce());
        blk.setTimestamp(block.getHeader().getTimestamp());
        blk.setTransactions(HexUtil.toHex(txHash));
        // The size is the protobuf serialized size of the whole block.
        blk.setSize(block.getSerializedSize());
    }

    /**
     * Reads blkHeight and txid from the JSON and keeps the raw text as data. Any exception while
     * parsing returns null.
     */
    public static SubBlock parseSubBlock(long subChainId, String data) {

        try {
            JSONObject result = JSON.parseObject(data);

            SubBlock subBlock = new SubBlock();
            subBlock.setChainId(subChainId);
            subBlock.setIndex(result.getLong("blkHeight"));
            subBlock.setMiner(getSubBlockMiner(result));
            subBlock.setData(data);
            subBlock.setTxId(result.getString("txid"));

            return subBlock;
        } catch (Exception e) {
            log.error("Parse Sub block failed", e);
        }

        return null;
    }

    /**
     * Gets the miner: the receiver of the first transaction without a sender
     */
    private static String getSubBlockMiner(JSONObject blockElement) {
        // Without a Transactions array the miner is empty.
        JSONArray transactions = blockElement.getJSONArray("Transactions");

        if(Objects.isNull(transactions)){
            return "";
        }

        // Returns the To value of the first transaction whose From is null or empty, which may
        // itself be null. An array element that is not an object fails the cast, and parseSubBlock
        // returns null.
        for (Object obj : transactions) {
            JSONObject tx = (JSONObject) obj;
            String from = tx.getString("From");
            String to = tx.getString("To");
            if (from==null || from.length() == 0) {
                return to;
            }
        }

        return "";
    }

    public static boolean isCoinBase(TransactionProto.Transaction tx) {
        try {

            // Type 3 alone marks a coinbase.
            if (tx.getType() == 3) {
                return true;
            }

            // Otherwise the coinbase shape is one input and one output, where the input's txid hex
            // is blank, its vout is -1, and its public key differs from the given UTF-8 text.
            // getVin(0) is safe because the counts are checked first.
            if (tx.getVinCount() == 1 && tx.getVoutCount() == 1
                    && StringUtils.isBlank(HexUtil.toHex(tx.getVin(0).getTxid()))
                    && tx.getVin(0).getVout() == -1
                    && !tx.getVin(0).getPublicKey().equals(ByteString.copyFromUtf8("Distribute X Rewards"))) {
                return true;
            }
            return false;
        } catch (Exception e) {

            log.error("校验是否是coin base失败，异常信息：{}", e.getMessage());
        }

        // Any exception during the checks gives false.
        return false;
    }

    public static void parseTransaction(Block blk, TransactionProto.Transaction tx, Transaction localTx){
        // The block id must already be set.
        localTx.setBlcId(blk.getId());

        proto2Transaction(tx, localTx);
    }

    private static void proto2Transaction(TransactionProto.Transaction tx, Transaction localTx) {
        localTx.setHash(HexUtil.toHex(tx.getId()));

        // Byte strings are read as unsigned big-endian: 0x01 0x00 gives 256 and 0xFF gives 255,
        // not -1. An empty field gives zero.
        if(tx.getTip().isEmpty()){
            localTx.setTip(BigInteger.ZERO);
        }else {
            localTx.setTip(new BigInteger(1, tx.getTip().toByteArray()));
        }

        if(tx.getGasLimit().isEmpty()){
            localTx.setGasLimit(BigInteger.ZERO);
        }else {
            localTx.setGasLimit(new BigInteger(1, tx.getGasLimit().toByteArray()));
        }

        if(tx.getGasPrice().isEmpty()){
            localTx.setGasPrice(BigInteger.ZERO);
        }else {
            localTx.setGasPrice(new BigInteger(1, tx.getGasPrice().toByteArray()));
        }


        localTx.setType(tx.getType());
    }

    public static void parseTxInput(Transaction localTx, TxInput txInput, TransactionBaseProto.TXInput input){
        txInput.setPubKey(HexUtil.toHex(input.getPublicKey()));
        txInput.setTransactionId(localTx.getId());
        txInput.setTxHash(HexUtil.toHex(input.getTxid()));
        // vout is the spent output's position; coinbase-shaped inputs carry -1.
        txInput.setTxOut(input.getVout());
    }

    public static void parseTxOut(Transaction localTx, TxOut txOut, TransactionBaseProto.TXOutput out){
        txOut.setPubKeyHash(HexUtil.toHex(out.getPublicKeyHash()));
        txOut.setTransactionId(localTx.getId());
        txOut.setContract(out.getContract());
        ByteString value = out.getValue();

        // The amount uses the same unsigned big-endian reading; an empty value gives zero.
        if(value.isEmpty()){
            txOut.setAmount(BigInteger.ZERO);
        }else {
            txOut.setAmount(new BigInteger(1, value.toByteArray()));
        }
    }

    private static void parseContractCall(Transaction localTx, ContractCall contractCall, ContractCallVo contractCallVo){
        String[] args = contractCallVo.getArgs();
        contractCall.setBlcId(localTx.getBlcId());
        contractCall.setTransactionId(localTx.getId());
        contractCall.setTransactionHash(localTx.getHash());
        contractCall.setFunction(contractCallVo.getFunction());

        // Args are stored only when there are at least two. ["k","v","x"] gives args "k,v,x", key
        // "k" and value "v". With fewer, args, key and value stay unset.
        if(args != null && args.length > 1){
            contractCall.setArgs(StringUtils.join(args, ","));
            contractCall.setKey(args[0]);
            contractCall.setValue(args[1]);
        }
    }
}

/*
 * Serves whatever chain the JSON file lists and checks none of it. A real Dappley node builds its
 * chain by mining and syncing with peers, and it validates proof of work, signatures and spent
 * outputs. This stub accepts any nonce, input or amount in the file and never adds blocks or
 * transactions of its own.
 */
package com.welnevik.stubs.node;

import com.dappley.java.core.crypto.ShaDigest;
import com.dappley.java.core.protobuf.BlockProto;
import com.dappley.java.core.protobuf.RpcProto;
import com.dappley.java.core.protobuf.RpcServiceGrpc;
import com.dappley.java.core.protobuf.TransactionBaseProto;
import com.dappley.java.core.protobuf.TransactionProto;
import com.dappley.java.core.util.ByteUtil;
import com.dappley.java.core.util.HexUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.protobuf.ByteString;

import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Stand-in for a Dappley node: a gRPC server of RpcService over a chain written as plain JSON
 * (described in the README). Transaction ids, block hashes, heights and previous hashes are
 * computed here, and the file is read again whenever it changes.
 */
public class NodeServer extends RpcServiceGrpc.RpcServiceImplBase {

    private final Path chainFile;

    private String loadedStamp = "";

    private Chain chain = new Chain(new ChainJson());

    /**
     * Each pending transaction and each event is streamed once, to whichever caller asks first.
     */
    private final Set<ByteString> sentTransactions = ConcurrentHashMap.newKeySet();

    private final Set<Integer> sentEvents = ConcurrentHashMap.newKeySet();

    public NodeServer(Path chainFile) {
        this.chainFile = chainFile;
    }

    /**
     * Usage: java -jar dappley-node-exec.jar PORT CHAIN_FILE
     */
    public static void main(String[] args) throws Exception {
        Server server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("node listening on port " + server.getPort() + ", chain file " + args[1]);
        server.awaitTermination();
    }

    public static Server start(int port, Path chainFile) throws IOException {
        return ServerBuilder.forPort(port).addService(new NodeServer(chainFile)).build().start();
    }

    /**
     * The chain as the file now stands; a file that can't be read keeps the last good chain.
     */
    synchronized Chain chain() {
        try {
            String stamp = Files.getLastModifiedTime(chainFile) + "/" + Files.size(chainFile);
            if (!stamp.equals(loadedStamp)) {
                chain = new Chain(new Gson().fromJson(Files.readString(chainFile), ChainJson.class));
                loadedStamp = stamp;
                System.out.println("chain read: " + chain.blocks.size() + " blocks, "
                        + chain.pending.size() + " pending transactions, " + chain.events.size() + " events");
            }
        } catch (Exception e) {
            System.err.println("chain file not read: " + e);
        }
        return chain;
    }

    /**
     * The blocks after the first start hash on the chain; from height 0 when none is given; one
     * marker block (timestamp -1, height 0) when none given is known.
     */
    @Override
    public void rpcGetBlocks(RpcProto.GetBlocksRequest request, StreamObserver<RpcProto.GetBlocksResponse> observer) {
        Chain chain = chain();
        RpcProto.GetBlocksResponse.Builder response = RpcProto.GetBlocksResponse.newBuilder();
        int from = request.getStartBlockHashesCount() == 0 ? 0 : -1;
        for (ByteString hash : request.getStartBlockHashesList()) {
            if (chain.heights.containsKey(hash)) {
                from = chain.heights.get(hash) + 1;
                break;
            }
        }
        if (from < 0) {
            response.addBlocks(BlockProto.Block.newBuilder()
                    .setHeader(BlockProto.BlockHeader.newBuilder().setTimestamp(-1).setHeight(0)));
        } else {
            int to = (int) Math.min(chain.blocks.size(), (long) from + Math.max(request.getMaxCount(), 0));
            response.addAllBlocks(chain.blocks.subList(Math.min(from, to), to));
        }
        observer.onNext(response.build());
        observer.onCompleted();
    }

    @Override
    public void rpcGetNewTransaction(RpcProto.GetNewTransactionRequest request,
                                     StreamObserver<RpcProto.GetNewTransactionResponse> observer) {
        stream(observer, () -> chain().pending.stream()
                .filter(tx -> sentTransactions.add(tx.getId()))
                .map(tx -> RpcProto.GetNewTransactionResponse.newBuilder().setTransaction(tx).build())
                .collect(Collectors.toList()));
    }

    @Override
    public void rpcSubscribe(RpcProto.SubscribeRequest request, StreamObserver<RpcProto.SubscribeResponse> observer) {
        stream(observer, () -> {
            List<EventJson> events = chain().events;
            return IntStream.range(0, events.size())
                    .filter(i -> request.getTopicsList().contains(events.get(i).topic) && sentEvents.add(i))
                    .mapToObj(i -> RpcProto.SubscribeResponse.newBuilder().setData(text(events.get(i).data)).build())
                    .collect(Collectors.toList());
        });
    }

    /**
     * Sends what each poll finds, five times a second, until the caller's deadline or cancel.
     */
    private static <T> void stream(StreamObserver<T> observer, Supplier<List<T>> poll) {
        ServerCallStreamObserver<T> call = (ServerCallStreamObserver<T>) observer;
        try {
            while (!call.isCancelled()) {
                poll.get().forEach(call::onNext);
                Thread.sleep(200);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The id is the sha256 of the transaction without its id.
     */
    static TransactionProto.Transaction transaction(TxJson json) {
        TransactionProto.Transaction.Builder tx = TransactionProto.Transaction.newBuilder()
                .setTip(amount(json.tip)).setGasLimit(amount(json.gasLimit)).setGasPrice(amount(json.gasPrice))
                .setType(json.type);
        for (InJson in : json.vin) {
            tx.addVin(TransactionBaseProto.TXInput.newBuilder().setTxid(HexUtil.toByteString(in.txid))
                    .setVout(in.vout).setPublicKey(HexUtil.toByteString(in.publicKey)));
        }
        for (OutJson out : json.vout) {
            tx.addVout(TransactionBaseProto.TXOutput.newBuilder().setValue(amount(out.value))
                    .setPublicKeyHash(HexUtil.toByteString(out.publicKeyHash)).setContract(text(out.contract)));
        }
        return tx.setId(ByteString.copyFrom(ShaDigest.sha256(tx.build().toByteArray()))).build();
    }

    /**
     * Unsigned big-endian bytes; zero or none is empty.
     */
    static ByteString amount(BigInteger value) {
        if (value == null || value.signum() == 0) {
            return ByteString.EMPTY;
        }
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 ? ByteString.copyFrom(bytes, 1, bytes.length - 1) : ByteString.copyFrom(bytes);
    }

    /**
     * A JSON string as it stands, any other JSON value as its text.
     */
    static String text(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return "";
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    /**
     * The chain built from the file: the hash of a block is the sha256 of its header (without
     * hash) followed by its transaction ids.
     */
    static class Chain {
        final List<BlockProto.Block> blocks = new ArrayList<>();
        final Map<ByteString, Integer> heights = new HashMap<>();
        final List<TransactionProto.Transaction> pending;
        final List<EventJson> events;

        Chain(ChainJson json) {
            ByteString previous = ByteString.EMPTY;
            for (BlockJson blockJson : json.blocks) {
                BlockProto.BlockHeader.Builder header = BlockProto.BlockHeader.newBuilder().setPreviousHash(previous)
                        .setNonce(blockJson.nonce).setTimestamp(blockJson.timestamp).setHeight(blocks.size());
                BlockProto.Block.Builder block = BlockProto.Block.newBuilder();
                byte[] content = header.build().toByteArray();
                for (TxJson txJson : blockJson.transactions) {
                    TransactionProto.Transaction tx = transaction(txJson);
                    block.addTransactions(tx);
                    content = ByteUtil.concat(content, tx.getId().toByteArray());
                }
                previous = ByteString.copyFrom(ShaDigest.sha256(content));
                heights.put(previous, blocks.size());
                blocks.add(block.setHeader(header.setHash(previous)).build());
            }
            pending = json.pending.stream().map(NodeServer::transaction).collect(Collectors.toList());
            events = json.events;
        }
    }

    static class ChainJson {
        List<BlockJson> blocks = new ArrayList<>();
        List<TxJson> pending = new ArrayList<>();
        List<EventJson> events = new ArrayList<>();
    }

    static class BlockJson {
        long nonce;
        long timestamp;
        List<TxJson> transactions = new ArrayList<>();
    }

    static class TxJson {
        List<InJson> vin = new ArrayList<>();
        List<OutJson> vout = new ArrayList<>();
        BigInteger tip;
        BigInteger gasLimit;
        BigInteger gasPrice;
        int type;
    }

    static class InJson {
        String txid = "";
        int vout;
        String publicKey = "";
    }

    static class OutJson {
        BigInteger value;
        String publicKeyHash = "";
        JsonElement contract;
    }

    static class EventJson {
        String topic;
        JsonElement data;
    }
}

package com.welnevik.blc.net;

import com.welnevik.blc.queue.EventStreamQueue;
import com.welnevik.blc.queue.TransactionStreamQueue;
import com.dappley.java.core.net.RpcChannelBuilder;
import com.dappley.java.core.po.ServerNode;
import com.dappley.java.core.protobuf.RpcProto;
import com.dappley.java.core.protobuf.RpcServiceGrpc;
import com.dappley.java.core.protobuf.TransactionProto;
import com.dappley.java.core.util.HexUtil;

import io.grpc.ManagedChannel;
import io.grpc.Status;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
* use this class to create a grpc channel, and use it to send rpc request to a dappley node.
* it has two public methods to call dappley getNewTransactions, getNewEvent
*/

@Component
public class RpcProvider {

    private static final Logger log = LoggerFactory.getLogger(RpcProvider.class);

    private ServerNode [] serverNodes;

    /**
     * Seconds used as the deadline of each streaming call. The deadline covers the whole stream,
     * not each message.
     */
    private int timeout = 15; // default is 15 seconds.

    @Autowired
    private TransactionStreamQueue queue;

    @Autowired
    private EventStreamQueue eventStreamQueue;

    public void setServerNodes(ServerNode [] serverNodes) {
        this.serverNodes = serverNodes;
    }

    /**
     * Zero or negative values are ignored, so the previous timeout stays in effect.
     */
    public void setRequestTimeoutSeconds(int timeout) {
        if (timeout <= 0) return;
        this.timeout = timeout;
    }

    /**
     * A new channel is built for every subscription attempt, and the caller closes it when the
     * stream ends.
     */
    private ManagedChannel openChannel() {
        return new RpcChannelBuilder().newChannel(serverNodes).build();
    }

    /**
     * Waits at most 5 seconds for calls still running; a null channel is skipped.
     */
    private void shutdownChannel(ManagedChannel channel) {
        try {
            if (channel != null) {
                channel.shutdown().awaitTermination(5, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The deadline starts when the stub is created. Once timeout seconds pass the stream ends with
     * DEADLINE_EXCEEDED, and the loop reconnects at once.
     */
    private RpcServiceGrpc.RpcServiceBlockingStub getBlockingStub(ManagedChannel channel) {
        return RpcServiceGrpc.newBlockingStub(channel)
                .withDeadlineAfter(timeout, TimeUnit.SECONDS);
    }

    /**
     * Runs forever on the calling thread and leaves only by an exception, such as an interrupt
     * during the sleep.
     */
    public void getNewTransactions() throws Exception {
        while (true) {
            ManagedChannel channel = openChannel();

            // build request.
            RpcProto.GetNewTransactionRequest request = RpcProto.GetNewTransactionRequest.newBuilder().build();
            // make the call using blocking stub
            Iterator<RpcProto.GetNewTransactionResponse> iterator = getBlockingStub(channel).rpcGetNewTransaction(request);

            try {
                while (iterator.hasNext()) {
                    TransactionProto.Transaction tx = iterator.next().getTransaction();

                    // Blocks while 100 transactions are waiting, which pauses reading from the
                    // stream.
                    queue.putTransaction(tx);
                    log.info("get tx: "+HexUtil.toHex(tx.getId())+" from server......");
                }
            } catch (Exception e) {
                // Any failure closes the channel and waits 30 seconds before reconnecting; the
                // deadline expiring reconnects at once.
                log.error("[RpcProvider-getNewTransactions]执行异常，异常信息：{}",e.toString());
                shutdownChannel(channel);
                // wait before reconnecting
                if (Status.fromThrowable(e).getCode() != Status.Code.DEADLINE_EXCEEDED) {
                    Thread.sleep(30000);
                }
                continue;
            }
            // A stream that ends normally reconnects at once without waiting.
            shutdownChannel(channel);
        }
    }

    /**
     * Same loop as getNewTransactions, subscribed to one topic and queuing events.
     */
    public void getNewEvent() throws Exception {
        while (true) {
            ManagedChannel channel = openChannel();

            // build request.
            RpcProto.SubscribeRequest request = RpcProto.SubscribeRequest.newBuilder().addTopics("sc_dappley_block_data").build();

            // make the call using blocking stub
            Iterator<RpcProto.SubscribeResponse> iterator = getBlockingStub(channel).rpcSubscribe(request);

            try {
                while (iterator.hasNext()) {
                    RpcProto.SubscribeResponse response = iterator.next();

                    eventStreamQueue.putEvent(response);

                    log.info("get event response from server......");
                }
            } catch (Exception e) {
                log.error("[RpcProvider-getNewEvent]执行异常，异常信息：{}",e.toString());
                shutdownChannel(channel);
                // wait before reconnecting
                if (Status.fromThrowable(e).getCode() != Status.Code.DEADLINE_EXCEEDED) {
                    Thread.sleep(30000);
                }
                continue;
            }
            shutdownChannel(channel);
        }
    }

}

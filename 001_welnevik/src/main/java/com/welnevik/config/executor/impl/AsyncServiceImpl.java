/*
 * Runs the background side of chain sync on the "asyncServiceExecutor" pool. Two methods ask
 * RpcProvider to pull broadcast transactions or events. The other two each start a one-thread
 * consumer loop that takes items from TransactionStreamQueue or EventStreamQueue and hands them to
 * BlockService. init passes the configured server nodes to RpcProvider after injection, before any
 * of these methods run. Both loops share the static running flag. Failures are logged and not
 * rethrown, so async callers never see them.
 */
package com.welnevik.config.executor.impl;

import com.welnevik.blc.net.RpcProvider;
import com.welnevik.blc.queue.EventStreamQueue;
import com.welnevik.blc.queue.TransactionStreamQueue;
import com.welnevik.config.executor.AsyncService;
import com.welnevik.service.BlockService;
import com.dappley.java.core.protobuf.RpcProto;
import com.dappley.java.core.protobuf.TransactionProto;
import com.dappley.java.sdk.config.Configuration;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class AsyncServiceImpl implements AsyncService{

    private static final Logger log = LoggerFactory.getLogger(AsyncServiceImpl.class);

    @Autowired
    private RpcProvider rpcProvider;

    @Autowired
    private TransactionStreamQueue queue;

    @Autowired
    private EventStreamQueue eventStreamQueue;

    @Autowired
    private BlockService blockService;

    /**
     * Both consumer loops check this at the top of each pass. Once it is false, each loop ends
     * after its current item, and its pool thread exits.
     */
    public static boolean running = true;

    /**
     * Hands the configured nodes to the RPC client before any stream opens a channel.
     */
    @PostConstruct
    private void init() {
        rpcProvider.setServerNodes(Configuration.getInstance().getServerNodes());
    }

    @Override
    @Async("asyncServiceExecutor")
    public void getNewTransactions() {
        // The call runs on the async pool. Only e.toString() is logged, without a stack trace, and
        // nothing reaches the caller.
        try {
            rpcProvider.getNewTransactions();
        }catch (Exception e){
            log.error("[AsyncService-getNewTransactions] 获取广播交易失败，异常信息：{}",e.toString());
        }
    }

    @Override
    @Async("asyncServiceExecutor")
    public void syncBroadCastTransaction() {
        try{
            ThreadFactory factory = new ThreadFactoryBuilder()
                    .setNameFormat("block-transaction-pool-%d").build();
            // The pool has one worker and a 1024-slot queue, and it gets only one task.
            // AbortPolicy would reject a task only after 1025 were pending.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
                    0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(1024), factory, new ThreadPoolExecutor.AbortPolicy());
            executor.execute(()->{
                // The loop never exits on error; only running turning false ends it.
                while (running){
                    try {
                        TransactionProto.Transaction transaction = queue.getTransaction();
                        blockService.syncBroadCastTransaction(transaction);
                        // The 50 ms pause after each item caps this loop at about 20 transactions
                        // per second, even when the queue is full.
                        Thread.sleep(50);
                    }catch (Exception e){
                        // Any exception, including an interrupt during the sleep, is printed and
                        // swallowed. The loop then moves on to the next item.
                        e.printStackTrace();
                    }
                }
            });
            // shutdown only refuses new tasks. The submitted loop keeps running, so this method
            // returns at once while consumption continues.
            executor.shutdown();
        }catch (Exception e){
            log.error("[AsyncService-syncBroadCastTransaction] 更新广播交易失败，异常信息：{}",e.toString());
        }
    }

    @Override
    @Async("asyncServiceExecutor")
    public void getNewEvent() {
        try{
            rpcProvider.getNewEvent();
        }catch (Exception e){
            log.error("[AsyncService-getNewEvent] 获取广播事件失败，异常信息：{}",e.toString());
        }
    }

    @Override
    @Async("asyncServiceExecutor")
    public void syncNewEvent() {
        try{
            ThreadFactory factory = new ThreadFactoryBuilder()
                    .setNameFormat("event-pool-%d").build();
            ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
                    0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(1024), factory, new ThreadPoolExecutor.AbortPolicy());
            executor.execute(()->{
                // Same pattern as the transaction consumer: each subscribe response's data goes to
                // the block service until running turns false.
                while (running){
                    try {
                        RpcProto.SubscribeResponse response = eventStreamQueue.getResponse();
                        blockService.syncBroadcastSubChainBlock(response.getData());
                        Thread.sleep(50);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // Like the transaction pool, the executor stops taking tasks, but the event loop keeps
            // running until running is false.
            executor.shutdown();
        }catch (Exception e){
            log.error("[AsyncService-syncNewEvent] 更新广播事件失败，异常信息：{}",e.toString());
        }
    }
}

/*
 * Hands transactions from a producer thread to consumers in arrival order; putTransaction blocks
 * while 100 wait unread, and getTransaction blocks until one is queued.
 */
package com.welnevik.blc.queue;

import com.dappley.java.core.protobuf.TransactionProto;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.springframework.stereotype.Component;

/**
 * Transaction队列本来是一种对象，封装了stream操作的类
 */
@Component
public class TransactionStreamQueue {

    private BlockingQueue<TransactionProto.Transaction> queue = new ArrayBlockingQueue<>(100);


    public void putTransaction(TransactionProto.Transaction tx) throws Exception {
        queue.put(tx);
    }

    /**
     * Throws InterruptedException if interrupted while waiting.
     */
    public TransactionProto.Transaction getTransaction() throws Exception {
        return queue.take();
    }
}

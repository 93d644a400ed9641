/*
 * Hands subscription responses from a producer thread to consumers in arrival order, blocking each
 * side when the buffer is full or empty.
 */
package com.welnevik.blc.queue;

import com.dappley.java.core.protobuf.RpcProto;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.springframework.stereotype.Component;

/**
 * Event队列本来是一种对象，封装了Subscribe操作的类
 */
@Component
public class EventStreamQueue {

    /**
     * Capacity 100, so the 101st unread response blocks putEvent.
     */
    private BlockingQueue<RpcProto.SubscribeResponse> queue = new ArrayBlockingQueue<>(100);


    public void putEvent(RpcProto.SubscribeResponse response) throws Exception {
        queue.put(response);
    }

    public RpcProto.SubscribeResponse getResponse() throws Exception {
        return queue.take();
    }

}

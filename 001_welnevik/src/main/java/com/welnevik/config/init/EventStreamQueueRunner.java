/*
 * Last startup step, order 5: launches the consumer that drains the event queue into the block
 * service. It is started after the event fetch job of order 4 has been launched.
 */
package com.welnevik.config.init;

import com.welnevik.config.executor.AsyncService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(5)
public class EventStreamQueueRunner implements CommandLineRunner {

    private static final Logger log = LoggerFactory.getLogger(EventStreamQueueRunner.class);

    @Autowired
    private AsyncService asyncService;

    @Override
    public void run(String... strings) {
        log.info("============================= EventStreamQueueRunner-syncNewEvent start =============================");
        asyncService.syncNewEvent();
    }
}

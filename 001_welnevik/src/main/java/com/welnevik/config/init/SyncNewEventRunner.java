/*
 * A Spring Boot startup runner with order value 4. It runs after ordered runners with lower
 * values. It logs a start banner and asks AsyncService to begin pulling broadcast events. In the
 * shown implementation, getNewEvent is @Async, so run returns without waiting.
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
@Order(4)
public class SyncNewEventRunner implements CommandLineRunner {

    private static final Logger log = LoggerFactory.getLogger(SyncNewEventRunner.class);

    @Autowired
    private AsyncService asyncService;

    @Override
    public void run(String... strings) {
        log.info("============================= SyncNewEventRunner-getNewEvent start =============================");
        asyncService.getNewEvent();
    }
}

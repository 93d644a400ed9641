/*
 * Startup step order 3: launches the consumer that takes transactions from the transaction queue
 * and hands them to the block service. It follows the order 2 runner, which starts receiving
 * broadcast transactions.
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
@Order(3)
public class TransactionStreamQueueRunner implements CommandLineRunner {

    private static final Logger log = LoggerFactory.getLogger(TransactionStreamQueueRunner.class);

    @Autowired
    private AsyncService asyncService;

    @Override
    public void run(String... strings) {
        log.info("============================= TransactionStreamQueueRunner start =============================");
        // The call returns quickly in any case, because the consumer loop runs on a pool thread
        // that the method creates.
        asyncService.syncBroadCastTransaction();
    }
}

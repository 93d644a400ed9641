/*
 * Startup step order 2: right after the fast tail-block sync of order 1, starts the RPC job that
 * receives new broadcast transactions; the transaction consumer follows at order 3. Unlike the
 * other runners, it lets exceptions propagate out of run().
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
@Order(2)
public class SyncNewTransactionsRunner implements CommandLineRunner {

    private static final Logger log = LoggerFactory.getLogger(SyncNewTransactionsRunner.class);

    @Autowired
    private AsyncService asyncService;

    @Override
    public void run(String... strings) throws Exception {
        log.info("============================= SyncNewTransactionsRunner start =============================");
        asyncService.getNewTransactions();
    }
}

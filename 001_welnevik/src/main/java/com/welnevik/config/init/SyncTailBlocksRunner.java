/*
 * First startup step, order 1: calls the block service's fast sync before the other runners start
 * their streaming jobs. Exceptions are logged and swallowed here, so a failed fast sync does not
 * stop startup and the later runners still run.
 */
package com.welnevik.config.init;

import com.welnevik.service.BlockService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(1)
public class SyncTailBlocksRunner implements CommandLineRunner {

    private static final Logger log = LoggerFactory.getLogger(SyncTailBlocksRunner.class);

    @Autowired
    private BlockService blockService;

    @Override
    public void run(String... strings) {
        log.info("============================= SyncTailBlocksRunner start =============================");
        try {
            blockService.startFastSync();
        }catch (Exception e){
            log.error("SyncTailBlocksRunner Exception. Exception message：{}",e.toString());
        }
    }

}

/*
 * Periodically syncs the block chain through the block service, but only while the shared SyncFlag
 * is true.
 */
package com.welnevik.schedule;

import com.welnevik.config.cache.SyncFlag;
import com.welnevik.service.BlockService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class SyncResourcesTask {

    private static final Logger log = LoggerFactory.getLogger(SyncResourcesTask.class);

    @Autowired
    private BlockService blockService;

    /**
     * 每15秒钟触发定时器
     */
    @Scheduled(cron = "0/15 * *  * * ? ")
    public void blockChainSync(){
        try{
            // The cron fires at seconds 0, 15, 30 and 45 of every minute. While the flag is false,
            // its initial value, the tick does nothing. Exceptions are logged and not rethrown, so
            // the next tick still runs.
            if (SyncFlag.getInstance().getFlag()){
                blockService.syncBlockChain();
            }
        }catch (Exception e){
            log.error("execute[SyncResourcesTask-blockChainSync] Exception. Exception message：{}",e.toString());
        }
    }
}
